/*
 * Static helpers that write a whole string to a path, replacing what was there, read a whole file
 * back as a string, and delete a file. Text is encoded and decoded as UTF-8. writeFile reports
 * failure by returning false, and readFile reports it by throwing.
 */
package com.pelbezo.diary.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text reads and writes in UTF-8.
 */
public class FileStore {
    public static boolean writeFile(String path, String text) {
        // FileOutputStream creates the file or truncates an existing one, and try-with-resources
        // closes it on every path.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Throws when the file is missing or cannot be read.
     */
    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static void deleteFile(String path) {
        // The boolean result is ignored, so a missing file is not an error.
        new File(path).delete();
    }
}
