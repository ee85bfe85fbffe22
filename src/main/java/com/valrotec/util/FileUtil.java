/*
 * Wraps java.io for text reads and writes, path checks and deletion. Failure is reported through
 * null or false plus a printed stack trace rather than by throwing. writeFile creates missing
 * parent folders through getParentPath and createParentDirs before opening its FileWriter. Both
 * read and write close their stream through a closeQuietly overload in a finally block.
 */
package com.valrotec.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

public class FileUtil {

    public static String readFile(String filePath) {
        return readFile(filePath, "UTF-8");
    }

    /**
     * Returns null when the path is not a regular file or reading fails, including for an
     * unsupported encoding. Otherwise the lines are joined with \r\n and the trailing newline is
     * dropped; an empty file yields "".
     */
    public static String readFile(String filePath, String encoding) {
        File file = new File(filePath);
        BufferedReader reader = null;
        String laststr = null;
        StringBuilder mStringBuilder = new StringBuilder("");
        if (file != null && file.isFile()) {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(file), encoding));
                String tempString = null;
                try {
                    while ((tempString = reader.readLine()) != null) {
                        // A separator is added only once the builder holds text, so leading empty
                        // lines vanish: the lines "", "a" give "a".
                        if (!mStringBuilder.toString().equals("")) {
                            mStringBuilder.append("\r\n");
                        }
                        mStringBuilder.append(tempString);
                    }
                    laststr = mStringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(reader);
            }
        }
        return laststr;
    }

    public static void closeQuietly(Reader closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Flush and close run in separate try blocks, so a failed flush still lets close run.
     */
    public static void closeQuietly(Writer closeable) {
        if (closeable != null) {
            try {
                closeable.flush();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FileWriter uses the platform default charset, while readFile defaults to UTF-8. With append
     * false, an existing file is truncated. The method returns true once write succeeds; a failure
     * in the later flush or close is only printed.
     */
    public static boolean writeFile(String file, String data, boolean append) {
        boolean success = false;
        FileWriter out = null;// 声明文件输出类的引用

        try {
            // Null or empty data returns false before any folder or file is created.
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            createParentDirs(file);
            // 实例化输出类，如果不存在will创建之，true表示在文件末尾添加数据
            out = new FileWriter(file, append);
            out.write(data);// 写入字符串数据
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return success;
    }

    /**
     * Returns everything before the last separator: "a/b/c.txt" gives "a/b", "c.txt" and "/x" give
     * "", and null or empty input comes back unchanged.
     */
    public static String getParentPath(String file) {

        int lastIndex = -1;
        if (!TextUtils.isEmpty(file)) {
            lastIndex = file.lastIndexOf(File.separator);
            if (lastIndex == -1) {
                file = "";
            } else {
                file = file.substring(0, lastIndex);
            }
        }
        return file;
    }

    public static boolean appendFile(String file, String data) {
        return writeFile(file, data, true);
    }

    /**
     * Returns true if the parent already exists as a folder or mkdirs creates it, and false for a
     * path with no parent part. writeFile ignores this result.
     */
    public static boolean createParentDirs(String file) {
        boolean ret = false;
        String dirs = getParentPath(file);
        if (TextUtils.isEmpty(dirs)) {
            ret = false;
        } else {
            File d = new File(dirs);
            ret = d.exists() && d.isDirectory();
            if (!ret) {
                ret = d.mkdirs();
            }
        }
        return ret;

    }

    public static boolean isFile(String file) {
        boolean ret = false;
        if (!TextUtils.isEmpty(file)) {
            File f = new File(file);
            ret = f.exists() && f.isFile();
        }
        return ret;
    }

    public static boolean isDirectory(String dir) {
        boolean ret = false;
        if (!TextUtils.isEmpty(dir)) {
            File d = new File(dir);
            ret = d.exists() && d.isDirectory();
        }
        return ret;
    }

    /**
     * Deletes a file, or a folder tree bottom-up. Returns true for empty input or a path that does
     * not exist, and false for a path that is neither a file nor a folder. Results of deleting
     * children are not checked.
     */
    public static boolean deleteRecursively(String folder) {
        boolean success = true;
        if (!TextUtils.isEmpty(folder)) {
            File fold = new File(folder);
            if (fold.exists()) {
                if (fold.isFile()) {
                    success = fold.delete();
                } else if (fold.isDirectory()) {
                    if (fold != null && fold.listFiles() != null
                            && fold.length() > 0) {
                        File[] files = fold.listFiles();
                        for (File f : files) {
                            if (f.isFile()) {
                                f.delete();
                            } else if (f.isDirectory()) {
                                deleteRecursively(f.getAbsolutePath());
                            }
                        }
                    }
                    // File.delete fails on a non-empty folder, so this returns true only if every
                    // child was removed above.
                    success = fold.delete();
                } else {
                    success = false;
                }
            }
        }
        return success;
    }
}
