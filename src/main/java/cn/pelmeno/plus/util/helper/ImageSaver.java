/*
 * Writes bitmaps as JPEG files under an IGOPLUS folder in external storage, then asks the media
 * scanner to index each file so that gallery apps can list it.
 */
package cn.pelmeno.plus.util.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.pelmeno.plus.GoPlusApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

  /**
   * Falls back to a fixed path when external storage is not mounted.
   */
  public static final String storageDir = Environment.getExternalStorageState()
      .equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
      .getAbsolutePath() : "/mnt/sdcard";

  public static final String appStorageDir = storageDir + "/IGOPLUS";

  /**
   * directory is appended to appStorageDir as it stands, so it needs a leading slash: "/photos"
   * gives ".../IGOPLUS/photos". Missing folders are created, and an existing file of the same name
   * is overwritten at JPEG quality 80. IOException reaches the caller.
   */
  public static void saveBitmap(Bitmap bitmap, String filename, String directory)
      throws IOException {
    directory = appStorageDir + directory;
    File dir = new File(directory);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    File file = new File(directory, filename);
    if (!file.exists()) {
      file.createNewFile();
    }
    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    bos.flush();
    bos.close();

    // The scan broadcast is sent only after the stream is closed, so the scanner sees the finished
    // file.
    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    scannerIntent.setData(Uri.fromFile(file));
    GoPlusApplication.getInstance().sendBroadcast(scannerIntent);
  }
}
