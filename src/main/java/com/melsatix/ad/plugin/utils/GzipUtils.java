/*
 * Gzips the UTF-8 bytes of a string in memory and returns the stream that holds the whole
 * compressed result.
 */
package com.melsatix.ad.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip for upload bodies.
 */
public class GzipUtils {

    /**
     * Compresses the UTF-8 bytes of text.
     */
    public static ByteArrayOutputStream compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes("UTF-8"));
        } finally {
            // Closing writes the gzip trailer into out, and the bytes are only complete after
            // that, which is why out is returned after the finally.
            gzip.close();
        }
        return out;
    }
}
