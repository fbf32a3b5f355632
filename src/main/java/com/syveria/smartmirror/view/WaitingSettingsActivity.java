/*
 * Shows a progress ring while a mirror is being set up over the network, then sends the user to
 * the main screen, an area-setting screen or back to the smart settings screen, depending on how
 * setup ends. A Timer ticks a counter on a background thread. handleProgress checks the
 * controller's state and posts each value to the UI thread. There onProgressResult updates the
 * ring and, at 100, chooses between success, an error screen and one of three dialogs. The
 * activity registers itself with the controller as its control panel, and the Bluetooth and reset
 * callbacks resend the config command. One AlertDialog field is shared by every dialog, and
 * onDestroy tears down timers, scan mode and the panel.
 */
package com.syveria.smartmirror.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.SmartType;
import com.syveria.smartmirror.customview.RoundProgressBar;

import app.core.ActivityStack;
import app.core.SettingsListener;
import provision.DeviceProvisioner;
import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;
import app.ble.ThreadHelper;
import app.util.ActivityUtils;
import app.util.ViewUtils;
import app.util.WifiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingSettingsActivity extends BaseActivity implements SettingsListener {
    /**
     * Root of the waiting layout; the tip text and the skip button are looked up inside it rather
     * than on the whole window.
     */
    private View waitingView;

    private RoundProgressBar progressBar;
    /**
     * Created together in startProgressTimer and cleared together in stopTimers; null means no
     * ticking is in progress.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    private AlertDialog dialog;
    /**
     * Set only just before the system Wi-Fi screen opens, so onResume restarts progress once on
     * return and not on every resume.
     */
    private boolean returningFromWifi;
    /**
     * Counts progress ticks seen in configType 1 while the phone's SSID lacks the hotspot prefix;
     * it is reset at 100 and when the limit trips.
     */
    private int retryCount = 0;

    @Override
    void initData(Bundle savedInstanceState) {
        // initViews reads this field for its string lookup, so it must be set before initViews
        // runs.
        context = this;
        ActivityStack.getInstance().push(this);

    }

    @Override
    void bindListeners() {
        // Hands this activity to the controller as its control panel; resetState, handleProgress
        // and onDestroy set it back to null.
        DeviceSetupController.getInstance().setControlPanel(this);
        DeviceSetupController.getInstance().setBleScanMode(true);
        waitingView.findViewById(ViewIds.btn_scan).setOnClickListener(view -> onSkipClick(view));
        // In this class sendConfigCommand is reached only from the Bluetooth and reset callbacks
        // and from onResume after the Wi-Fi screen, so the first config command comes from one of
        // those callbacks.
        DeviceSetupController.getInstance().refreshBluetoothState();
    }


    @Override
    void initViews() {
        waitingView = findViewById(ViewIds.waiting_view);
        TextView tipContent = waitingView.findViewById(ViewIds.tv_tip_content);
        // A non-zero configType picks the Bluetooth wording; a missing Wi-Fi info object or
        // configType 0 picks the plain waiting text.
        if (DeviceSetupController.getInstance().getWifiInfo() != null && DeviceSetupController.getInstance().getWifiInfo().configType != 0) {
            tipContent.setText(context.getString(StringIds.waiting_setting_ble));
        } else {
            tipContent.setText(context.getString(StringIds.waiting_setting));
        }
        progressBar = findViewById(ViewIds.progress_bar);
        // The ring starts ticking as soon as the views exist, before any config command has been
        // sent.
        startProgressTimer();
    }

    private void onSkipClick(View view) {
        // resetState runs first so that configuring and searching have stopped before the settings
        // screen opens.
        resetState();
        goToSmartSettings();
    }

    /**
     * Detaches this activity, stops configuration and device search, turns scan mode off and stops
     * the progress timer; the skip button, the back key and the 100 tick all pass through here.
     */
    private void resetState() {
        DeviceSetupController.getInstance().setControlPanel(null);
        DeviceSetupController.getInstance().stopConfig();
        DeviceSetupController.getInstance().stopDeviceSearch();
        DeviceSetupController.getInstance().setBleScanMode(false);
        stopTimers();
    }

    /**
     * Negative button of the choice dialog. Purpose 0 sends command 32 with 0x00 and goes to the
     * main screen only if the area was already sent, otherwise it asks again with a purpose 1
     * dialog; purpose 1 goes straight to the main screen.
     */
    private void onLaterClick(int purpose, View view) {
        // Dismissing first nulls the shared field, so a follow-up showChoiceDialog builds a fresh
        // dialog instead of dropping the request as one already showing.
        dismissDialog();
        if (purpose == 0) {
            if (DeviceSetupController.getInstance().getWifiInfo().sendArea) {
                DeviceSetupController.getInstance().sendCommandToCurrent(32, new byte[]{0x00}, false);
                ViewUtils.showToast(getApplicationContext(), context.getResources().getString(StringIds.setting_ok_entry_main));
                goToMain();
            } else {
                showChoiceDialog(1, context.getResources().getString(StringIds.retry_area_settings), context.getResources().getString(StringIds.hint),
                        context.getResources().getString(StringIds.common_btn_setting));
            }
        } else {
            ViewUtils.showToast(getApplicationContext(), context.getResources().getString(StringIds.setting_ok_entry_main));
            goToMain();
        }
    }

    /**
     * Handler for the positive button of the choice dialog. Purpose 0 sends command 32 with 0x01,
     * the opposite payload of onLaterClick. Any other purpose opens AreaSettingsActivity with
     * "isWaittingSettings" set to 1.
     */
    private void onConfirmClick(int purpose, View view) {
        dismissDialog();
        if (purpose == 0) {
            DeviceSetupController.getInstance().sendCommandToCurrent(32, new byte[]{0x01}, false);
            if (DeviceSetupController.getInstance().getWifiInfo().sendArea) {
                ViewUtils.showToast(getApplicationContext(), context.getResources().getString(StringIds.setting_ok_entry_main));
                goToMain();
            } else {
                showChoiceDialog(1, context.getResources().getString(StringIds.retry_area_settings), context.getResources().getString(StringIds.hint),
                        context.getResources().getString(StringIds.common_btn_setting));
            }
        } else {
            ViewUtils.showToast(getApplicationContext(), context.getResources().getString(StringIds.setting_ok_entry_main));
            // Unlike the other branches this one does not call goToMain, so the controller state
            // and configType are left as they are.
            ActivityUtils.startActivityWithIntExtra(context, AreaSettingsActivity.class, AnimIds.slide_in_left, AnimIds.slide_out_right, 1, "isWaittingSettings", true);
        }
    }

    /**
     * Wired to the config-failure dialog's retry view; it leaves for the smart settings screen
     * rather than restarting setup here.
     */
    private void onSettingsClick(View view) {
        dismissDialog();
        goToSmartSettings();
    }

    private void openWifiSettings(View view) {
        // Must be set before leaving so onResume can tell a return from the Wi-Fi screen apart
        // from other resumes.
        returningFromWifi = true;
        dismissDialog();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A negative request code delivers no result, so the return is detected in onResume
        // through returningFromWifi rather than in onActivityResult.
        startActivityForResult(intent, -1);
    }

    /**
     * Runs one second after a successful finish: if the device already has its area it goes to the
     * main screen, otherwise it asks with a purpose 1 choice dialog.
     */
    private void checkSendArea() {
        if (DeviceSetupController.getInstance().getWifiInfo().sendArea) {
            ViewUtils.showToast(getApplicationContext(), context.getResources().getString(StringIds.setting_ok_entry_main));
            goToMain();
            return;
        }
        showChoiceDialog(1, context.getResources().getString(StringIds.retry_area_settings), context.getResources().getString(StringIds.hint),
                context.getResources().getString(StringIds.common_btn_setting));
    }

    /**
     * Runs on the UI thread for each tick. Below 100 it only updates the ring, plus off-hotspot
     * counting in configType 1. At 100 it stops everything through resetState and picks an
     * outcome: a true flag waits one second and then checks the area; otherwise configType 1
     * chooses by SSID between the error screen and the Wi-Fi dialog, and other types compare the
     * stored BSSID with the current one or report a network timeout.
     */
    private void onProgressResult(int progress, boolean matchedBssid) {
        progressBar.setProgress(progress, true);
        if (progress == 100) {
            // Resetting here means a restart from onResume counts off-hotspot ticks from zero.
            retryCount = 0;
            resetState();
            if (!matchedBssid) {
                if (DeviceSetupController.getInstance().getWifiInfo().configType == 1) {
                    String ssid = WifiUtils.getSsid(context);
                    // An SSID that still contains the hotspot prefix leads to the error screen; a
                    // null SSID or any other network opens the Wi-Fi settings dialog.
                    if (ssid != null && ssid.contains("WiseMirror-")) {
                        ActivityUtils.startActivityWithIntExtra(this, ErrorActivity.class, AnimIds.slide_in_right, AnimIds.slide_out_left, 0, null, true);
                    } else {
                        showWifiSettingsDialog();
                    }
                } else if (WifiUtils.isWifiConnected(context)) {
                    String bssid = WifiUtils.getBssid(context);
                    // Example: a stored BSSID that differs from the one now connected gives error
                    // dialog type 1 (unexpected Wi-Fi); an equal one opens the error screen.
                    if (!DeviceSetupController.getInstance().getWifiInfo().bssid.equals(bssid)) {
                        showErrorDialog(1);
                    } else {
                        ActivityUtils.startActivityWithIntExtra(this, ErrorActivity.class, AnimIds.slide_in_right, AnimIds.slide_out_left, 0, null, true);
                    }
                } else {
                    // Type 2 falls to the network-timeout text in showErrorDialog.
                    showErrorDialog(2);
                }
            } else {
                // The flag is true only on the state-3 path in handleProgress.
                ThreadHelper.postDelayed(() -> checkSendArea(), 1000L);
            }
        } else if (DeviceSetupController.getInstance().getWifiInfo().configType == 1) {
            // Still connected to another network than the mirror's hotspot: give up after 20 ticks
            String ssid = WifiUtils.getSsid(context);
            // A null SSID counts neither way. The counter is not cleared when the SSID does carry
            // the prefix, so 21 off-hotspot ticks in total trip the limit, about 25 seconds at 1.2
            // s each if they come back to back.
            if (ssid != null && !ssid.startsWith("WiseMirror-")) {
                retryCount++;
                if (retryCount > 20) {
                    retryCount = 0;
                    // Unlike resetState, this leaves the control panel registered and scan mode
                    // on.
                    stopTimers();
                    DeviceSetupController.getInstance().stopDeviceSearch();
                    DeviceSetupController.getInstance().stopConfig();
                    showWifiSettingsDialog();
                }
            }
        }
    }

    /**
     * Only button of the error dialog, so every error type leads back to the smart settings
     * screen.
     */
    private void onExitClick(View view) {
        dismissDialog();
        goToSmartSettings();
    }

    private void goToSmartSettings() {
        // configType goes back to 0 before leaving, so sendConfigCommand takes the broadcast path
        // next time.
        DeviceSetupController.getInstance().getWifiInfo().configType = 0;
        ActivityUtils.startActivityWithIntExtra(context, SmartSettingsActivity.class, AnimIds.slide_in_left, AnimIds.slide_out_right, 0, null, true);
    }


    private void goToMain() {
        // The first call finishes the activity, so any later call is skipped.
        if (context != null && !((Activity) context).isFinishing()) {
            stopTimers();
            DeviceSetupController.getInstance().stopDeviceSearch();
            // State 0 and configType 0 match the starting branches of sendConfigCommand for a new
            // setup.
            DeviceSetupController.getInstance().setState(0);
            DeviceSetupController.getInstance().setBleScanMode(false);
            DeviceSetupController.getInstance().getWifiInfo().configType = 0;
            Intent intent = new Intent(this, Main2Activity.class);
            // If a Main2Activity is already in the task, the activities above it are closed
            // instead of a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ((Activity) context).finish();
            // Called right after startActivity and finish so this slide replaces the default
            // transition.
            overridePendingTransition(AnimIds.slide_in_left, AnimIds.slide_out_right);
        }
    }

    /**
     * One dialog field is shared by all three dialog builders. A request made while a dialog is
     * showing is dropped. negativeText labels the negative button and positiveText the positive
     * one, and both buttons receive the same purpose.
     */
    private void showChoiceDialog(int purpose, String content, String negativeText, String positiveText) {
        if (context != null) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
            }
            if (context == null) {
                return;
            }
            // A request is also dropped while the activity is finishing, so no window is shown for
            // a closing screen.
            if (!dialog.isShowing() && !isFinishing()) {
                View view = LayoutInflater.from(context).inflate(LayoutIds.choice_dialog, null);
                // Not cancelable, so only the two buttons close it, and each dismisses before
                // acting.
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                // The window is configured after show(); full-screen size with a transparent
                // background lets the inflated layout fill the screen without the default dialog
                // frame.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setContentView(view);
                TextView tvContent = window.findViewById(ViewIds.tv_content);
                tvContent.setText(content);
                TextView tvNegative = window.findViewById(ViewIds.tv_negative);
                tvNegative.setText(negativeText);
                TextView tvPositive = window.findViewById(ViewIds.tv_positive);
                tvPositive.setText(positiveText);
                tvNegative.setOnClickListener((v) -> onLaterClick(purpose, v));
                tvPositive.setOnClickListener((v) -> onConfirmClick(purpose, v));
            }
        }
    }

    /**
     * Called on the Timer thread. Controller state 3 ends progress at once as a success; otherwise
     * the tick is passed on, and at 100 the timer is stopped and the panel detached first.
     * Example: state 3 at tick 40 posts 100 with true and skips ticks 41 to 99.
     */
    private void handleProgress(final int progress) {
        if (DeviceSetupController.getInstance().getState() == 3) {
            stopTimers();
            DeviceSetupController.getInstance().setControlPanel(null);
            postProgress(100, true);
        } else {
            if (progress == 100) {
                stopTimers();
                DeviceSetupController.getInstance().setControlPanel(null);
            }
            postProgress(progress, false);
        }
    }

    /**
     * Hops from the Timer thread to the UI thread, where the ring and dialogs are touched.
     */
    private void postProgress(final int progress, final boolean matchedBssid) {
        runOnUiThread(() -> onProgressResult(progress, matchedBssid));
    }


    @Override
    int getTitleBarId() {
        return ViewIds.tb_waiting_settings;
    }


    /**
     * Same shared-dialog rules as showChoiceDialog. Type 0 shows the login timeout text, 1 the
     * unexpected Wi-Fi text and any other value the network timeout text; its single button leads
     * to onExitClick.
     */
    private void showErrorDialog(int type) {
        if (context != null) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
            }
            if (context == null) {
                return;
            }
            if (!dialog.isShowing() && !isFinishing()) {
                View view = LayoutInflater.from(context).inflate(LayoutIds.setting_exception_dialog, null);
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setContentView(view);
                TextView tvTitle = window.findViewById(ViewIds.tv_content);
                if (type == 0) {
                    tvTitle.setText(context.getResources().getString(StringIds.err_login_timeout));
                } else if (type == 1) {
                    tvTitle.setText(context.getResources().getString(StringIds.err_login_unexpected_wifi));
                } else {
                    tvTitle.setText(context.getResources().getString(StringIds.err_network_timeout));
                }
                TextView tvConfirm = window.findViewById(ViewIds.tv_confirm);
                tvConfirm.setText(context.getResources().getString(StringIds.ok));
                tvConfirm.setOnClickListener(v -> onExitClick(v));
            }
        }

    }

    /**
     * Nulling the field makes the next dialog builder create a new AlertDialog; a dialog that
     * exists but is not showing is kept and reused.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // Advances the progress from 0 to 100, one step every 1.2 seconds
    private void startProgressTimer() {
        // Stopping first keeps a restart from leaving two timers ticking; each new task starts its
        // own count at 0.
        stopTimers();
        timer = new Timer();
        timerTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                // The count stops at 100, so 101 ticks are delivered: the first at once, and the
                // value 100 arrives 100 × 1.2 = 120 seconds later.
                if (count < 101) {
                    handleProgress(count);
                    count++;
                }
            }
        };
        if (timer != null) {
            timer.schedule(timerTask, 0, 1200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the dialog, timers, scan mode, stack entry, control panel and provisioner
        // callback, so none of them keeps pointing at this activity.
        dismissDialog();
        stopTimers();
        DeviceSetupController.getInstance().setBleScanMode(false);
        ActivityStack.getInstance().pop(this);
        DeviceSetupController.getInstance().setControlPanel(null);
        DeviceProvisioner.getInstance().setCallback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets and leaves for the smart settings screen, and the event is consumed; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetState();
            goToSmartSettings();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only configType 1 reacts, and only once per trip to the Wi-Fi screen, because the flag
        // is cleared straight away.
        if (DeviceSetupController.getInstance().getWifiInfo().configType == 1) {
            if (returningFromWifi) {
                returningFromWifi = false;
                startProgressTimer();
                sendConfigCommand();
            }
        }
    }

    /**
     * configType 0 uses broadcast mode: state 0 starts it, state 1 stops the running config before
     * starting again, and other states retry. Any other configType only calls connectToWifi, and
     * only in state 0.
     */
    private void sendConfigCommand() {
        if (DeviceSetupController.getInstance().getWifiInfo().configType == 0) {
            switch (DeviceSetupController.getInstance().getState()) {
                case 0:
                    DeviceSetupController.getInstance().startSmartType(SmartType.BROCAST_ONLY_TYPE);
                    break;
                case 1:
                    DeviceSetupController.getInstance().stopConfig();
                    DeviceSetupController.getInstance().startSmartType(SmartType.BROCAST_ONLY_TYPE);
                    break;
                default:
                    DeviceSetupController.getInstance().retrySmartType(SmartType.BROCAST_ONLY_TYPE);
                    break;
            }
        } else {
            if (DeviceSetupController.getInstance().getState() == 0) {
                DeviceSetupController.getInstance().connectToWifi();
            }
        }
    }

    @Override
    public void onSetupDone(boolean areaSent) {

    }

    @Override
    public void onBluetoothChanged(boolean isOn) {
        // The command is resent whether Bluetooth was switched on or off.
        sendConfigCommand();
    }

    @Override
    public void onBluetoothChecked(boolean enabled) {
        // Only an enabled result sends the command.
        if (enabled) {
            sendConfigCommand();
        }
    }

    @Override
    public void onReset() {
        sendConfigCommand();
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_waiting_settings;
    }

    /**
     * Synchronized because it is called both from the Timer thread through handleProgress and from
     * the UI thread.
     */
    private synchronized void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Same shared-dialog rules as showChoiceDialog. The open view leaves for the system Wi-Fi
     * screen; the retry view goes to the smart settings screen.
     */
    private void showWifiSettingsDialog() {
        if (context != null) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
            }
            if (context == null) {
                return;
            }
            if (!dialog.isShowing() && !isFinishing()) {
                View view = LayoutInflater.from(context).inflate(LayoutIds.config_failure_dialog, null);
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setContentView(view);
                TextView tvSettings = window.findViewById(ViewIds.tv_open);
                TextView tvRetry = window.findViewById(ViewIds.tv_retry);
                tvRetry.setOnClickListener((v) -> onSettingsClick(v));
                tvSettings.setOnClickListener((v) -> openWifiSettings(v));
            }
        }
    }
}
