// Replacement for the maker's mobile SDK member MediaLibrary (saveImageToPhotoLib), written from its callers.
package com.obvator.mobilesdk.sdk.medialibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class MediaLibrary {
    /** copies the image file into MediaStore's images; returns the new item's uri, or null when the copy failed */
    public static String saveImageToPhotoLib(Context context, String imagePath, String title, String description)
            throws FileNotFoundException {
        File file = new File(imagePath == null ? "" : imagePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(imagePath);
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e("MediaLibrary", "save image failed: " + e);
            resolver.delete(uri, null, null);
            return null;
        }
        return uri.toString();
    }
}
