/*
 * Reads and writes text, JPEG bitmaps and raw streams as files named by a folder plus a file name.
 * Writers go through openOutput, which creates the folder and opens the file. copy moves data in 8
 * KB chunks, and close releases each stream in a finally block, ignoring close errors. A null
 * input or a file that cannot be opened makes a method return early, with null where it returns a
 * value.
 */
package com.liu.mframe.helps;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File I/O for the cache folders. A folder argument ends with "/" and the file name is appended
 * to it. Nothing here throws: failures are logged.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    public static void creatDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // only surfaces when the file is opened.
            dir.mkdirs();
        }
    }

    public static boolean checkFileExists(String dir, String fileName) {
        return new File(dir + fileName).exists();
    }

    /**
     * The file's text (UTF-8), or null when the file is missing or cannot be read.
     */
    public static String getStringFromFile(String dir, String fileName) {
        InputStream in = getfileInputStream(dir + fileName);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded after the whole file is read, so a multi-byte character split
            // across two 8 KB reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read " + dir + fileName, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static void saveStringToFile(String dir, String fileName, String content) {
        if (content == null) {
            return;
        }
        OutputStream out = openOutput(dir, fileName);
        if (out == null) {
            return;
        }
        try {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "write " + dir + fileName, e);
        } finally {
            close(out);
        }
    }

    public static void saveBitmap(String dir, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = openOutput(dir, fileName);
        if (out == null) {
            return;
        }
        try {
            // The bitmap is written as JPEG at quality 90 whatever the file name's extension, so
            // any transparency in the bitmap is dropped.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            close(out);
        }
    }

    /**
     * A stream on the file, or null when it does not exist.
     */
    public static InputStream getfileInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static void saveInputStreamToFile(InputStream in, String dir, String fileName) {
        if (in == null) {
            return;
        }
        OutputStream out = openOutput(dir, fileName);
        try {
            if (out != null) {
                copy(in, out);
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + dir + fileName, e);
        } finally {
            // The input stream is closed even when the output file could not be opened, since this
            // method takes ownership of it.
            close(in);
            close(out);
        }
    }

    private static OutputStream openOutput(String dir, String fileName) {
        creatDir(dir);
        try {
            // FileOutputStream truncates an existing file, so each save replaces the old content.
            return new FileOutputStream(dir + fileName);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "open " + dir + fileName, e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, and n can be smaller than the buffer, so
        // only n bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
