/*
 * Stores app settings and permission bookkeeping in two SharedPreferences files. "ledwifiapp"
 * holds the unit value (default 1) and the privacy-accepted flag. "wifLED" holds the BLE and
 * location denied flags plus one int bitmask of which permission prompts were already requested.
 * Every accessor opens the file again on each call. Every writer uses apply, so the new value is
 * visible in memory at once and is written to disk in the background. One shared instance comes
 * from the holder class.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.syveria.smartmirror.tools.PermissionType;

public class PermissionManager {

    public static PermissionManager getInstance() {
        return InstanceHolder.getInstance();
    }


    public int getAppUnit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ledwifiapp", Context.MODE_PRIVATE);
        // A missing key reads as 1, so the unit is 1 until setAppUnit stores another value.
        return preferences.getInt("appunit", 1);
    }


    public boolean isPrivacyAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ledwifiapp", Context.MODE_PRIVATE);
        return preferences.getBoolean("privacy", false);
    }


    public void setAppUnit(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences("ledwifiapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("appunit", value);

        editor.apply();
    }


    public boolean isBlePermissionDenied(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        // Reads false until setBlePermission has stored a value, so "denied" is never assumed on a
        // fresh install.
        return preferences.getBoolean("blePermission", false);
    }

    public boolean isLocationPermissionDenied(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        return preferences.getBoolean("locationPermission", false);
    }

    public void setBlePermission(Context context, boolean denied) {
        SharedPreferences preferences = context.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("blePermission", denied);

        editor.apply();
    }

    public void setLocationPermission(Context context, boolean denied) {
        SharedPreferences preferences = context.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("locationPermission", denied);

        editor.apply();
    }

    public void setPrivacyAccepted(Context context, boolean accepted) {
        SharedPreferences preferences = context.getSharedPreferences("ledwifiapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("privacy", accepted);

        editor.apply();
    }


    /**
     * Each type owns one bit of the stored int: location 1, GPS 2, settings 4, BLE permission 8,
     * BLE state 16. Example: a stored 10 (binary 01010) makes GPS and BLE permission true and the
     * rest false. A missing key reads 0, so every type starts as not requested.
     */
    public boolean isPermissionRequested(Context ctx, PermissionType type) {
        SharedPreferences sh = ctx.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        int requested = sh.getInt("requestPermission", 0);
        switch (type) {
            case TYPE_PERMISSION_LOCATION: {
                return ((requested & 0x00000001)) == 0x00000001;
            }
            case TYPE_PERMISSION_GPS: {
                // The bit is masked and then shifted down to position 0, so the comparison with 1
                // works the same way for every bit.
                return ((requested & 0x00000002) >> 1) == 0x00000001;
            }
            case TYPE_PERMISSION_SETTINGS: {
                return ((requested & 0x00000004) >> 2) == 0x00000001;
            }
            case TYPE_PERMISSION_BLE: {
                return ((requested & 0x00000008) >> 3) == 0x00000001;
            }
            case TYPE_STATE_BLE: {
                return ((requested & 0x00000010) >> 4) == 0x00000001;
            }
        }
        // Any type not handled above reports false.
        return false;
    }

    /**
     * Read-modify-write on the shared mask, so the other types' bits are preserved. Example:
     * stored 10, setting settings to true stores 14. Then setting GPS to false stores 12. A type
     * with no case writes the mask back unchanged.
     */
    public void setPermissionRequested(Context ctx, PermissionType type, boolean request) {
        SharedPreferences sh = ctx.getSharedPreferences("wifLED", Context.MODE_PRIVATE);
        int requested = sh.getInt("requestPermission", 0);
        switch (type) {
            case TYPE_PERMISSION_LOCATION: {
                // request=true sets the type's bit, request=false clears it.
                requested = request ? requested | 0x00000001 : requested & ~0x00000001;
                break;
            }
            case TYPE_PERMISSION_GPS: {
                requested = request ? requested | 0x00000002 : requested & ~0x00000002;
                break;
            }
            case TYPE_PERMISSION_SETTINGS: {
                requested = request ? requested | 0x00000004 : requested & ~0x00000004;
                break;
            }
            case TYPE_PERMISSION_BLE: {
                requested = request ? requested | 0x00000008 : requested & ~0x00000008;
                break;
            }
            case TYPE_STATE_BLE: {
                requested = request ? requested | 0x00000010 : requested & ~0x00000010;
                break;
            }
        }
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt("requestPermission", requested);
        editor.apply();
    }

    /**
     * The holder's INSTANCE is created when the holder class is first initialized. JVM class
     * initialization runs that once, so getInstance needs no locking.
     */
    private static abstract class InstanceHolder {

        private final static PermissionManager INSTANCE = new PermissionManager();

        static PermissionManager getInstance() {
            return INSTANCE;
        }
    }
}
