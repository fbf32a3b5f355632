/*
 * Converts dp and sp to pixels, resets the top margin of a layout found by id, and shows short
 * toasts. One toast is chosen from a device's Wi-Fi status, its product name and the BLE
 * connection state read from BleFacade.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syveria.smartmirror.ble.bluetooth.base.ConnState;
import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import app.ble.api.BleFacade;
import app.resources.ids.StringIds;

public abstract class ViewUtils {

    public static int dpToPx(Context pContext, float dp) {
        final float scale = pContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 25 dp
        // at density 2.75 gives 68.75 + 0.5 and then 69.
        return (int) (dp * scale + 0.5f);
    }

    public static int spToPx(Context pContext, float sp) {
        // scaledDensity includes the user's font scale, so the same sp value grows with the system
        // font size.
        final float scale = pContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }


    public static void setTopMargin(Activity pActivity, int pViewId,boolean isHasStatusBar) {
        // Only a LinearLayout or ConstraintLayout is changed; a missing id or any other view type
        // leaves the view alone. Either branch replaces the view's whole layout params with
        // match-parent width and wrap-content height.
        View v=pActivity.findViewById(pViewId);
        if (v instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) v;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(isHasStatusBar){
                params.topMargin = dpToPx(pActivity.getApplicationContext(), 25);
            }else{
                // Without a status bar the margin shrinks by the bar's height, e.g. 75 px at
                // density 3 minus a 72 px bar leaves 3 px.
                params.topMargin = dpToPx(pActivity.getApplicationContext(), 25)- ActivityUtils.getStatusBarHeight();
            }
            layout.setLayoutParams(params);
        }else if(v instanceof ConstraintLayout){
            ConstraintLayout layout = (ConstraintLayout) v;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(isHasStatusBar){
                params.topMargin = dpToPx(pActivity.getApplicationContext(), 25);
            }else{
                params.topMargin = dpToPx(pActivity.getApplicationContext(), 25)- ActivityUtils.getStatusBarHeight();
            }
            layout.setLayoutParams(params);
        }
    }

    public static void showDeviceStatusToast(Context pContext, LEDwifiAddress pLEDwifiAddress){
        // A null context shows nothing, and a Wi-Fi status other than 0 shows nothing either.
        if(pContext != null){
            // Only products whose name contains 2M09 check a BLE status; for them a BLE status of
            // 0 or less falls back to the Wi-Fi toast.
            if (pLEDwifiAddress.getProduceName().contains("2M09")) {
                if (pLEDwifiAddress.getWifiStatus() ==0) {
                    // With BLE status above 0, a toast appears only while BLE is timed out,
                    // disconnected (or never connected) or connecting. Other states stay silent.
                    if(pLEDwifiAddress.getBleStatus()>0){
                        ConnState bleState = BleFacade.getInstance().getConnState();
                        // A null connection state counts as DISCONNECT, so it also shows the BLE
                        // toast.
                        switch (bleState == null ? ConnState.DISCONNECT : bleState){
                            case CONNECT_TIMEOUT:
                            case DISCONNECT:
                            case CONNECTING:
                                Toast.makeText(pContext,pContext.getResources().getString(StringIds.bleNotConnected), Toast.LENGTH_SHORT).show();
                                break;

                        }
                    }else{
                        Toast.makeText(pContext,pContext.getResources().getString(StringIds.wifiNotConnected), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (pLEDwifiAddress.getWifiStatus() ==0) {
                    Toast.makeText(pContext,pContext.getResources().getString(StringIds.wifiNotConnected), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void showToast(Context pContext, String pMsg){
        if(pContext == null){
            // With no context given, the toast uses DeviceSetupController's context; if that is
            // null too, nothing is shown.
            if(DeviceSetupController.getInstance().getContext() != null){
                Toast.makeText(DeviceSetupController.getInstance().getContext(),pMsg, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(pContext,pMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
