/*
 * Reads whole files as text and closes streams without letting close errors escape.
 */
package com.torrinia.freewifi.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is dropped; other exceptions still propagate.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The text is decoded once at the end, so a multi-byte character split across two
            // 4096-byte reads stays whole. An empty file gives an empty string.
            return out.toString("utf-8");
        } finally {
            closeQuietly(in);
        }
    }
}
