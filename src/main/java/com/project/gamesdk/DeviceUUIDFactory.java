/*
 * Produces one device UUID per process and keeps it in shared preferences so it survives restarts.
 * The first constructor call loads the stored value or derives a new one, stores it, and caches it
 * in a static field. Later instances reuse that field, so getDeviceUuid returns the same value for
 * every instance.
 */
package com.project.gamesdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUUIDFactory {
    protected static final String PREFS_FILE = "my_unique_device_id_prefs.xml";
    protected static final String PREFS_DEVICE_ID = "my_unique_device_id";
    /**
     * volatile, together with the double check below, lets threads read the cached value without
     * locking while it is built at most once.
     */
    protected static volatile UUID uuid;

    public DeviceUUIDFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            // Known buggy ANDROID_ID shared by many devices; fall back to the device id or a random UUID
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes gives a name-based UUID, so the same
                                // ANDROID_ID always maps to the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Without READ_PHONE_STATE the device id is null and a random UUID
                                // is used, which stays stable only because it is stored below.
                                final String deviceId = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                        ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : null;

                                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
