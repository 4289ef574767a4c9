/*
 * Builds a content URI that names a file by its absolute path under the given authority.
 */
package com.melsatix.ad.plugin.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Content URIs for files the host's file provider serves under the given authority. The host
 * declares that provider; this only names the file for it.
 */
public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
