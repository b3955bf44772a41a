/*
 * Maps book ids and chapter positions to files under PathConfig.getBookDir, and offers general
 * file helpers for creating directories and files, writing text, measuring and deleting trees, and
 * formatting byte counts. A chapter path is the book directory, then the book id, then the chapter
 * number with a .txt suffix, so getBookFilePath names the folder holding buildCacheFilePath's
 * files. These paths depend on PathConfig.initPaths having run; before that the book directory is
 * the bare "/book/". The create, write, delete and measure helpers catch and log failures instead
 * of throwing them.
 */
package com.cyralin.novel.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * With book dir ".../cache/book/", bookId "42" and position 3, this yields
     * ".../cache/book/42/3.txt".
     */
    public static String buildCacheFilePath(String bookId, int chapterPosition) {
        StringBuilder builder = new StringBuilder();
        builder.append(PathConfig.getBookDir());
        builder.append(bookId);
        builder.append(File.separator);
        builder.append(chapterPosition);
        builder.append(".txt");
        return builder.toString();
    }


    public static File getCacheFile(String bookId, int chapterPosition) {
        return new File(
                buildCacheFilePath(bookId, chapterPosition));
    }

    public static void deleteCacheFile(String bookId, int chapterPosition) {
        File file = new File(
                buildCacheFilePath(bookId, chapterPosition));
        if (file != null && file.exists()) {
            // The result of delete is ignored, and a missing file is simply skipped.
            file.delete();
        }
    }


    /**
     * 书籍文件
     */
    public static File getBookFilePath(String bookId) {

        return new File(
                PathConfig.getBookDir() + bookId);
    }


    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * 确保文件夹存在
     */
    public static String ensureDirectory(String path) {
        // Creates missing parents first by recursion, then the directory itself. It returns the
        // absolute path only when the parent already existed; otherwise it returns path as given.
        // A path with no parent makes getParentFile() null, and the resulting exception is caught
        // and path returned.
        try {
            File file = new File(path);
            if (file.getParentFile().exists()) {
                if (!file.exists()) {
                    file.mkdir();
                }
                return file.getAbsolutePath();
            } else {
                ensureDirectory(file.getParentFile().getAbsolutePath());
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 确保文件存在
     */
    public static synchronized String ensureFile(File file) {
        // Synchronized on FileUtils.class, so concurrent ensureFile calls run one at a time.
        // Missing parent directories are created through ensureDirectory. Any failure, such as
        // createNewFile throwing, makes the method return an empty string.
        try {
            if (file.getParentFile().exists()) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                return file.getAbsolutePath();
            } else {
                ensureDirectory(file.getParentFile().getAbsolutePath());
                if (!file.exists()) {
                    file.createNewFile();
                }
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将String写入到文件
     */
    public static void writeStringToFile(String filePath, String value) {
        OutputStream out = null;
        OutputStreamWriter outStringWriter = null;
        try {
            // FileOutputStream without an append flag truncates any existing file, and
            // OutputStreamWriter uses the platform default charset.
            out = new FileOutputStream(filePath);
            outStringWriter = new OutputStreamWriter(out);
            outStringWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStringWriter != null) {
                try {
                    // Closing the writer also closes the underlying stream, so the second close
                    // has no further effect.
                    outStringWriter.close();
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 文件尺寸格式化
     */
    public static String formatSize(long size) {
        DecimalFormat aDecimalFormat = new DecimalFormat("0.00");
        // Always reports megabytes with two decimals: 1572864 bytes gives "1.50M" and 1024 bytes
        // gives "0.00M".
        String result = aDecimalFormat.format((double) size / (1024 * 1024));
        return result + "M";
    }


    /**
     * 递归删除文件夹及文件夹下所有文件
     */
    public static boolean deleteRecursively(File file) throws IOException {
        boolean isDeleteItem = false;

        try {
            if (file != null && file.isFile()) {
                isDeleteItem = file.delete();
            } else if (file != null && file.isDirectory()) {
                // Children are deleted first because File.delete fails on a non-empty directory.
                // Their individual results are ignored, so the return value reports only whether
                // this top item was removed. Null or nonexistent input returns false.
                File[] files = file.listFiles();

                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }

                    isDeleteItem = file.delete();
                } else {
                    isDeleteItem = file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDeleteItem;
    }

    /**
     * 取得文件夹的大小
     *
     * @param dir 文件夹目录
     * @return long 文件夹大小
     */
    public static long getDirSize(String dir) throws Exception {
        File f = new File(dir);
        long dirSize = 0;
        try {
            // listFiles returns null for a plain file or an unreadable directory, which gives a
            // size of 0; subdirectories are summed recursively.
            File flist[] = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        dirSize = dirSize + getDirSize(flist[i].getAbsolutePath());
                    } else {
                        dirSize = dirSize + flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }
}
