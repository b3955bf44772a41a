/*
 * Caches strings, byte arrays and serialized objects as files in one directory, with one file per
 * key named after the key's hashCode. Instances are shared per directory path and process id
 * through a static map. Byte and object writes can carry an expiry header built by ExpiryCodec.
 * Reads through getString and getBytes2 check that header: once it has passed they delete the file
 * and return null, and otherwise they strip the header. FileStore maps keys to files and keeps a
 * running byte size and file count, first filled by a directory scan that it hands to
 * AppContextHolder.execute.
 */
package com.cyralin.novel.util;

import android.content.Context;

import com.cyralin.novellibrary.base.AppContextHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheManager {

    /**
     * The key is the absolute directory path plus "_" and the process id, so each process gets its
     * own instance for the same directory.
     */
    private static Map<String, CacheManager> instances = new HashMap<>();

    public static CacheManager getInstance(Context context) {
        // Uses the "data" subfolder under PathConfig.getCacheDir().
        return getInstance(context, "data");
    }

    public static CacheManager getInstance(Context context, String uniqueName) {
        // The limits are 50,000,000 bytes and Integer.MAX_VALUE files, and FileStore keeps them in
        // maxSize and maxCount.
        int max50M = 50000000;
        return getInstance(new File(PathConfig.getCacheDir(), uniqueName), max50M, Integer.MAX_VALUE);
    }

    public static CacheManager getInstance(File rootDir) {
        int max50M = 50000000;
        return getInstance(rootDir, max50M, Integer.MAX_VALUE);
    }

    /**
     * 增加进程唯一标识
     */
    public static CacheManager getInstance(File rootDir, long bytesMax, int filesMax) {
        CacheManager manager = instances.get(rootDir.getAbsoluteFile() + pidSuffix());
        if (manager == null) {
            manager = new CacheManager(rootDir, bytesMax, filesMax);
            instances.put(rootDir.getAbsolutePath() + pidSuffix(), manager);
        }
        return manager;
    }

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }

    private FileStore store;

    /**
     * Creates the directory if it is missing, so it exists before FileStore scans it.
     */
    private CacheManager(File file, long max, int count) {
        if (!file.exists()) {
            file.mkdirs();
        }
        store = new FileStore(file, max, count);
    }

    /**
     * Writes the text as it is, with no expiry header, using FileWriter's default charset. A null
     * value is stored as an empty file. Write errors are printed, and the file is recorded in
     * FileStore even when writing failed.
     */
    public void putString(String key, String valueString) {
        File file = store.buildFile(key);
        BufferedWriter bos = null;
        try {
            bos = new BufferedWriter(new FileWriter(file), 1 * 1024);
            String result = valueString;
            if (valueString == null) {
                result = "";
            }
            bos.write(result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            store.recordFile(file);
        }

    }

    /**
     * Returns null when the file is missing, when reading throws, or when its expiry header has
     * passed, in which case the file is also deleted. Otherwise it returns the text after the
     * header, or the whole text if there is no header.
     */
    public String getString(String key) {
        File file = store.getFile(key);
        String result = null;
        if (file.exists()) {
            BufferedReader bw = null;
            try {
                bw = new BufferedReader(new FileReader(file));
                char[] buf = new char[1024];
                int n;
                String value = "";
                // Raw characters are read, so line breaks are kept as stored.
                while ((n = bw.read(buf)) != -1) {
                    value += new String(buf, 0, n);
                }
                if (ExpiryCodec.hasExpired(value)) {  // has expired
                    remove(key);
                    return null;
                } else {
                    result = ExpiryCodec.unwrap(value);  // unwrap object
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized on this instance together with getBytes2. The whole array replaces any earlier
     * content. recordFile adds one file and the new length even when the write overwrote an
     * existing key.
     */
    public synchronized void putBytes(String key, byte[] bytes) {
        File file = store.buildFile(key);
        FileUtils.ensureFile(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            store.recordFile(file);
        }

    }

    /**
     * Cache bytes, optional the cache time.
     *
     * @param key         cache key
     * @param bytes       The data
     * @param saveSeconds Seconds to save
     */
    public void putBytesWithExpiry(String key, byte[] bytes, int saveSeconds) {
        // The header records the current time and saveSeconds. With 60, for example, reads return
        // null once more than 60,000 ms have passed since the write. A negative value gives an end
        // time already in the past, so the entry reads as expired at once.
        putBytes(key, ExpiryCodec.wrap(saveSeconds, bytes));
    }

    /**
     * Reads the whole file into an array sized by its length with a single read call, then applies
     * the same expiry check as getString. A missing file, an exception or an expired entry all
     * give null.
     */
    public synchronized byte[] getBytes2(String key) {
        RandomAccessFile randomAccessFile = null;
        byte[] tmpbytes = null;
        try {
            File file = store.getFile(key);
            if (!file.exists()) {
                return tmpbytes;
            }
            randomAccessFile = new RandomAccessFile(file, "r");
            byte[] inbuff = new byte[(int) randomAccessFile.length()];
            randomAccessFile.read(inbuff);
            if (ExpiryCodec.hasExpired(inbuff)) {
                remove(key);
                return null;
            } else {
                return ExpiryCodec.unwrap(inbuff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return tmpbytes;
    }

    /**
     * 本地序列化并缓存数据
     *
     * @param key      key键值
     * @param obj      对象数据
     */
    public void putObject(String key, Serializable obj) {
        // -1 takes the path without an expiry header, so the entry never expires by time.
        putObjectWithExpiry(key, obj, -1);
    }

    /**
     * 本地序列化并缓存数据
     *
     * @param key         key键值
     * @param obj         对象数据
     * @param saveSeconds 缓存时间，单位妙，传入-1使用默认永久
     */
    public void putObjectWithExpiry(String key, Serializable obj, int saveSeconds) {
        ByteArrayOutputStream bops = null;
        ObjectOutputStream oos = null;
        try {
            bops = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bops);
            // A serialization error, such as a non-serializable field inside obj, is printed and
            // nothing is written.
            oos.writeObject(obj);
            byte[] msg = bops.toByteArray();
            //缓存
            if (saveSeconds != -1) {
                // Any value other than -1 adds a header, including 0. With 0 the entry counts as
                // expired as soon as the clock moves past the millisecond of the write.
                putBytesWithExpiry(key, msg, saveSeconds);
            } else {
                putBytes(key, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * 获取序列化对象
     *
     * @param key key键值
     */
    public Object getObject(String key) {
        // A null from getBytes2 means the entry was missing, expired or unreadable, and it is
        // returned as null. Bytes that fail to deserialize also give null because obj stays unset.
        byte[] bytes = getBytes2(key);
        if (bytes != null) {
            Object obj = null;
            ByteArrayInputStream bips = null;
            ObjectInputStream ois = null;
            try {
                bips = new ByteArrayInputStream(bytes);
                ois = new ObjectInputStream(bips);
                obj = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bips != null) {
                    try {
                        bips.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return obj;
        }
        return null;
    }

    public boolean remove(String key) {
        // Returns File.delete's result, which is false when no file existed for the key.
        return store.removeFile(key);
    }

    /**
     * Holds the cache directory and the limits, along with totalSize and fileCount. Those two are
     * atomics, so several threads can update them.
     */
    public class FileStore {

        protected File directory;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;

        private FileStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;

            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExistingFiles();
        }

        private void scanExistingFiles() {
            // The scan runs through AppContextHolder.execute, so its totals can arrive after later
            // recordFile calls and replace the counts those calls made. The counters are set only
            // when listFiles returns an array.
            AppContextHolder.execute(new Runnable() {
                @Override
                public void run() {
                    File[] files = directory.listFiles();
                    int totalUsedSpace = 0;
                    int fileCount = 0;
                    if (files != null) {
                        for (File file : files) {
                            totalUsedSpace += file.length();
                            fileCount++;
                        }
                        totalSize.set(totalUsedSpace);
                        FileStore.this.fileCount.set(fileCount);
                    }
                }
            });
        }

        private void recordFile(File file) {
            fileCount.addAndGet(1);
            totalSize.addAndGet(file.length());
        }

        private File getFile(String key) {
            return buildFile(key);
        }

        private File buildFile(String key) {
            // Keys with equal hashCode values share a file. For example, "Aa" and "BB" both map to
            // "2112", so writing one overwrites the other.
            return new File(directory, key.hashCode() + "");
        }

        private boolean removeFile(String key) {
            File f = getFile(key);
            return f.delete();
        }

    }

    /**
     * The header is a timestamp in milliseconds, zero-padded to 13 characters, then '-', the keep
     * seconds and one space. With 60 seconds, for example, the data is prefixed by 13 digits
     * followed by "-60 ".
     */
    private static class ExpiryCodec {
        private static boolean hasExpired(String codeStr) {
            return hasExpired(codeStr.getBytes());
        }

        private static boolean hasExpired(byte[] bytes) {
            String[] parts = splitHeader(bytes);
            // Data without a recognizable header never expires.
            if (parts == null || parts.length != 2) {
                return false;
            }
            String head = parts[0];
            // strip the leading zeros added by buildHeader
            while (head.length() > 1 && head.startsWith("0")) {
                head = head.substring(1, head.length());
            }
            long start = Long.valueOf(head);  // created timestamp
            long keeps = Long.valueOf(parts[1]);  // keep seconds
            // The entry is live up to and including start plus keeps times 1000 ms. With keeps 60,
            // that is start + 60000.
            if (System.currentTimeMillis() > start + keeps * 1000L) {  // 时间过期了
                return true;
            }
            return false;
        }

        private static byte[] wrap(int seconds, byte[] wholeBytes) {
            byte[] header = buildHeader(seconds).getBytes();
            byte[] combined = new byte[header.length + wholeBytes.length];
            System.arraycopy(header, 0, combined, 0, header.length);
            System.arraycopy(wholeBytes, 0, combined, header.length, wholeBytes.length);
            return combined;
        }

        private static String unwrap(String codeStr) {
            if (codeStr != null && hasHeader(codeStr.getBytes())) {
                // Cuts at the first space in the string, which is the header's trailing space when
                // a header matched.
                return codeStr.substring(codeStr.indexOf(' ') + 1, codeStr.length());
            }
            return codeStr;
        }

        private static byte[] unwrap(byte[] wholeBytes) {
            if (hasHeader(wholeBytes)) {
                // Copies everything after the header's space to the end.
                return copyRange(wholeBytes, indexOfSpace(wholeBytes, ' ') + 1, wholeBytes.length);
            }
            return wholeBytes;
        }

        private static boolean hasHeader(byte[] wholeBytes) {
            // Matches a 13-character timestamp, '-' at index 13, at least one digit of seconds,
            // then a space. Both numbers must parse. Data without a header that happens to start
            // with this shape is treated as having one.
            if (!(wholeBytes != null
                    && wholeBytes.length > 15
                    && wholeBytes[13] == '-'
                    && indexOfSpace(wholeBytes, ' ') > 14)) {
                // Rejects data shorter than the 16-byte minimum header (13 digits, '-', one digit
                // and a space), or data whose first space comes before index 15.
                return false;
            }
            try {
                Long.parseLong(new String(copyRange(wholeBytes, 0, 13)));
                // parseLong accepts a leading sign, so a header written with negative seconds
                // still counts as a header.
                Long.parseLong(new String(copyRange(wholeBytes, 14, indexOfSpace(wholeBytes, ' '))));
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private static String[] splitHeader(byte[] wholeBytes) {
            if (hasHeader(wholeBytes)) {
                String timeStamp = new String(copyRange(wholeBytes, 0, 13));  // timestamp length is 13
                String seconds = new String(copyRange(wholeBytes, 14, indexOfSpace(wholeBytes, ' ')));  // 13 is the index of '-', so start from 14
                return new String[]{timeStamp, seconds};
            }
            return null;
        }

        /**
         * Returns the index of the first byte equal to c, or -1 when there is none.
         */
        private static int indexOfSpace(byte[] bytes, char c) {
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Behaves like Arrays.copyOfRange: a from greater than to throws, and a range that runs
         * past the end is padded with zero bytes.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0,
                    Math.min(original.length - from, newLength));
            return copy;
        }

        private static String buildHeader(int seconds) {
            // A clock value shorter than 13 digits gets leading zeros. A 12-digit value gets one
            // '0', so for values of up to 13 digits the '-' sits at index 13, where hasHeader
            // looks for it.
            String header = "" + System.currentTimeMillis();
            //make sure header is 13 length at least
            while (header.length() < 13) {
                header = "0" + header;
            }
            header += "-" + seconds + " ";
            return header;
        }
    }
}
