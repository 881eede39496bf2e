/*
 * Returns a string that identifies the device: the system's ANDROID_ID when there is one,
 * otherwise a random UUID generated once and stored through SpHelper so later calls return the
 * same value.
 */
package cn.a.a.a;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about the device.
 */
public class DeviceUtils {

  private static final String KEY_PHONE_SN = "KEY_PHONE_SN";

  /**
   * The device's ANDROID_ID, which stays the same for this install. Where the system gives none,
   * a random id is made once and kept with SpHelper.
   */
  public static String getPhoneSn(Context context) {
    String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (sn == null) {
      // SpHelper must already be initialised for this read and the write below.
      sn = SpHelper.get(KEY_PHONE_SN, (String) null);
      if (sn == null) {
        sn = UUID.randomUUID().toString();
        SpHelper.put(KEY_PHONE_SN, sn);
      }
    }
    return sn;
  }
}
