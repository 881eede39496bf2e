// Stand-in for the image picker library (com.luck.picture.lib), written from its callers
// (NewRepairsActivity, ElectricChargeDetailActivity, PictureAdapter): only the members they use.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's entry point: a(activity) starts a pick, a(data) reads the picked images back from
 * the result Intent.
 */
public class b_2 {

    private static Context context;
    private final Activity activity;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 a(Activity activity) {
        context = activity.getApplicationContext();
        return new b_2(activity);
    }

    /**
     * Opens the picker for a media type (d.a_2.b() is images; images are all this stand-in asks for).
     */
    public PickOptions a(int mimeType) {
        return new PickOptions(activity);
    }

    /**
     * The picked images of the result Intent (its ClipData, else its data Uri), each as a file path.
     */
    public static List<com.luck.picture.lib.f.b_2> a(Intent data) {
        List<com.luck.picture.lib.f.b_2> media = new ArrayList<>();
        if (data == null) {
            return media;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    media.add(new com.luck.picture.lib.f.b_2(path(clipData.getItemAt(i).getUri())));
                }
            }
        } else if (data.getData() != null) {
            media.add(new com.luck.picture.lib.f.b_2(path(data.getData())));
        }
        return media;
    }

    /**
     * A file: Uri gives its path; a content: Uri is copied to a file in the cache dir.
     */
    private static String path(Uri uri) {
        if (!"content".equals(uri.getScheme()) || context == null) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return uri.getPath();
        }
    }
}
