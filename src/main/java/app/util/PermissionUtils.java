/*
 * Checks and requests the runtime permissions for location, Bluetooth scan and connect, and
 * writing system settings, and shows a full-screen confirmation dialog whose button can start the
 * location request. Each check depends on the API level: location below Android 6.0 goes through
 * PermissionChecker with the Binder caller's pid and uid, Bluetooth counts only from Android 12,
 * and write-settings only from 6.0. The methods are static and keep no state.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import app.resources.ids.BoolIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

public abstract class PermissionUtils {

    public static boolean needsLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Missing either location permission counts as needing the request, so false is
            // returned only when both are granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else if (PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, Binder.getCallingPid(), Binder.getCallingUid(), activity.getPackageName()) != PermissionChecker.PERMISSION_GRANTED || PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, Binder.getCallingPid(), Binder.getCallingUid(), activity.getPackageName()) != PermissionChecker.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static void requestLocationPermission(Activity activity) {
        // Asks for both location permissions together with request code 0, so the activity's
        // onRequestPermissionsResult receives its answer under that code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    public static void showLocationDialog(final Activity activity) {
        // requestPermission true with mode 0 is the only combination for which the confirm button
        // goes on to start the location request.
        showPermissionDialog(activity, StringIds.locationPermissionTip, true, 0);
    }

    public static boolean needsBluetoothPermission(Activity activity) {
        // Below Android 12 these permissions are not checked at runtime, so the method returns
        // false there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean needsWriteSettingsPermission(Context context) {
        // Before Android 6.0 writing settings needs no runtime grant, so false is returned.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so the confirm button is the only
     * way to close it. context must be an Activity whenever requestPermission is true and
     * requestMode is 0, because it is cast for the request.
     */
    private static void showPermissionDialog(final Context context, final int messageId, final boolean requestPermission, final int requestMode) {
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        // Content is set after show(), because AlertDialog builds its own layout when first shown
        // and would replace anything set earlier. The MATCH_PARENT values make the window fill both
        // directions.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(BoolIds.dialogBackground);
        window.setContentView(LayoutIds.permissionDialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAttributes(window.getAttributes());
        ((TextView) window.findViewById(DrawableIds.messageText)).setText(messageId);
        ((TextView) window.findViewById(DrawableIds.confirmButton)).setText(context.getResources().getString(StringIds.confirm));
        window.findViewById(DrawableIds.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The dialog is cancelled in every case; other modes or requestPermission false
                // only close it.
                if (requestPermission && requestMode == 0) {
                    requestLocationPermission((Activity) context);
                }
            }
        });
    }
}
