package com.cyralin.mopnovel.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/** 捕捉文件夹
 * The Class CaptureFiles. Contains path and uri of the captured image file.
 */
public class CaptureFiles {

    /**
     * These fields are static state shared across the whole process, and each prepareCaptureFile
     * call overwrites them.
     */
    public static String capturePath;
    public static Uri captureUri;
    public static boolean captureInProgress = false;

    /**
     * 准备捕捉的文件
     *
     * @param context
     *            the context
     *
     */
    public static void prepareCaptureFile(Context context) {
        // If the directory cannot be created, getPackageDataDir returns null and no capture file
        // is prepared.
        //返回外部存储/Android/data/包名/temp
        File dir = getPackageDataDir(context, "temp");
        if (dir == null) {
            capturePath = null;
            captureUri = null;
            return;
        }
        File file = new File(

                dir
                ,
                "outPutImage" + ".png"
        );
        // Always the same file name, so each capture replaces the previous image.
        capturePath = file.getAbsolutePath();
        // The camera app gets the file through the app's FileProvider: a file:// address is
        // refused from Android 7 on.
        captureUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }


    /** 获取程序data dir的路径<br/>
     * For <code>context</code> being<br/>
     * <code>com.test.abc<code><br/>
     * returns /mnt/sdcard/Android/data/com.test.abc/folder<br/>
     *
     * @param context
     *            the context
     * @param folder
     *            the folder
     * @return the package data dir, or null if it could not be created
     */
    public static File getPackageDataDir(Context context, String folder) {
        //返回文件路径
        File file1 = new File(Environment.getExternalStorageDirectory(), "Android"); //外部存储/Android
        File file2 = new File(file1, "data");
        File file3 = new File(file2, context.getPackageName()); //外部存储/Android/data/包名
        File file = new File(file3, folder); //外部存储/Android/data/包名/folder

        // An existing path is returned without checking that it is a directory.
        if (!file.exists()) {
            if (!file.mkdirs())
                return null;
        }
        return file;
    }
}
