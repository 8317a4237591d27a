/*
 * Wraps platform lookups for the ANDROID_ID, the OS release and the model, and derives a stable
 * UUID from the ANDROID_ID.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device identifiers sent with requests and feedback.
 */
public class IDUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * The same UUID for the same device: it is made from the ANDROID_ID.
     */
    public static String getDeviceUUID(Context context) {
        // String.valueOf turns a null id into the text "null", so a name-based UUID is still made
        // instead of throwing.
        return UUID.nameUUIDFromBytes(String.valueOf(getAndroidId(context)).getBytes()).toString();
    }
}
