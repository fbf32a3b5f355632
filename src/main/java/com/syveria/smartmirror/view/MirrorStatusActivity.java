/*
 * Screen that offers a choice between the mirror setup path and another mode while it is
 * registered as the control panel of the shared DeviceSetupController, which calls back through
 * the SettingsListener methods. bindListeners registers it and refreshes Bluetooth state.
 * onBluetoothChecked and onReset start multicast-only setup whenever the controller reports state
 * 0. When setup finishes, onSetupDone shows a non-cancelable loading dialog, and a Timer opens
 * WaitingSettingsActivity two seconds later from the UI thread.
 */
package com.syveria.smartmirror.view;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.SmartType;

import app.ble.api.BleFacade;
import app.core.SettingsListener;
import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.util.ActivityUtils;
import app.util.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MirrorStatusActivity extends BaseActivity implements View.OnClickListener,
        SettingsListener {

    /**
     * 加载弹窗
     */
    private AlertDialog mDialog;
    /**
     * Spinning image inside the loading dialog, kept so dismissDialogAndAnimation can clear its
     * rotation when the dialog goes.
     */
    private ImageView mIvLoading;

    /**
     * 加载动画
     */
    private AnimationDrawable mLoadingAnimation;
    /**
     * Pending two-second delay before WaitingSettingsActivity opens; null when nothing is
     * scheduled, because cancelTimer resets it, including from inside the task itself.
     */
    private Timer mTimer;

    /**
     * Goes to SelectSmartModeActivity with fade transitions, but does nothing while the loading
     * dialog shows, so the delayed hand-off started by onSetupDone cannot be abandoned.
     */
    private void returnToPreviousActivity() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Detaches from the controller before leaving so later setup callbacks stop reaching this
        // screen.
        DeviceSetupController.getInstance().setControlPanel(null);
        stopAnimation();
        ActivityUtils.startActivityWithIntExtra(this, SelectSmartModeActivity.class,
                AttrIds.fade_in_anim, AttrIds.fade_out_anim, 0, null, true);
    }

    private void showLoadingDialog() {
        createLoadingDialog();
    }

    private void createLoadingDialog() {
        // Full screen with a transparent background and not cancelable, so a back press cannot
        // close it; dismissDialogAndAnimation is what removes it.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCancelable(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.loading_dialog_layout);
        mIvLoading = window.findViewById(DrawableIds.dialog_loading_image);
        Animation loadingAnimation = AnimationUtils.loadAnimation(this,
                AttrIds.rotate_anim);
        // The linear interpolator keeps the rotation at constant speed instead of easing at the
        // start and end of each cycle.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        mIvLoading.startAnimation(loadingAnimation);
    }

    private void scheduleWaitingSettings(boolean areaSent) {
        mTimer = new Timer();
        // The task runs on the Timer's background thread. It cancels the timer itself so mTimer is
        // null afterwards, and it posts the hand-off to the UI thread because that touches views.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimer();
                // Skips the hand-off if the activity is already finishing when the 2000 ms delay
                // ends.
                if (!isFinishing()) {
                    runOnUiThread(() -> openWaitingSettings(areaSent));
                }
            }
        }, 2000L);
    }

    /**
     * Runs on the UI thread. It dismisses the loading dialog and stops the status animation before
     * opening WaitingSettingsActivity with slide transitions.
     */
    private void openWaitingSettings(boolean areaSent) {
        dismissDialogAndAnimation();
        stopAnimation();
        ActivityUtils.startActivityWithIntExtra(MirrorStatusActivity.this,
                WaitingSettingsActivity.class, AttrIds.slide_in_anim,
                AttrIds.slide_out_anim, areaSent ? 1 : 0,
                "sendArea", true);
    }

    /**
     * Repeat calls do nothing once mTimer is null, which lets both the task and onDestroy call it.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * mDialog is nulled only when it was showing; the spinner's animation is cleared in either
     * case.
     */
    private void dismissDialogAndAnimation() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
        }
    }

    /**
     * Stops the frame animation started in initViews; it does nothing if initViews never ran or
     * the animation already stopped.
     */
    private void stopAnimation() {
        if (mLoadingAnimation != null && mLoadingAnimation.isRunning()) {
            mLoadingAnimation.stop();
        }
    }

    /**
     * Resets setup, shows the loading dialog on the UI thread, and 2000 ms later opens
     * WaitingSettingsActivity with 1 if the area was sent and 0 if it was not.
     */
    @Override
    public void onSetupDone(boolean areaSent) {
        // The panel is cleared before scheduling, so no more controller callbacks reach this
        // screen during the two-second wait.
        DeviceSetupController.getInstance().setControlPanel(null);
        DeviceSetupController.getInstance().resetConfigState();
        scheduleWaitingSettings(areaSent);
        if (!isFinishing()) {
            // Dialog creation is posted with runOnUiThread rather than assuming this callback
            // arrives on the UI thread.
            runOnUiThread(this::showLoadingDialog);
        }
    }

    /**
     * With Bluetooth on, a pairing in progress reconnects only when location permission is granted.
     * With Bluetooth off, a pairing in progress is reset.
     */
    @Override
    public void onBluetoothChanged(boolean isOpened) {
        if (isOpened) {
            if (BleFacade.getInstance().isPairing() && !PermissionUtils.needsLocationPermission(this)) {
                BleFacade.getInstance().reconnectIfPossible();
            }
        } else {
            if (BleFacade.getInstance().isPairing()) {
                BleFacade.getInstance().stopScan();
            }
        }
    }

    /**
     * Progress and error reports are ignored on this screen.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onBluetoothChecked(boolean enabled) {
        // The enabled flag is not consulted. Only state 0 starts multicast-only setup, and any
        // other state leaves the controller untouched.
        if (DeviceSetupController.getInstance().getState() == 0) {
            DeviceSetupController.getInstance().startSmartType(SmartType.MULTICAST_ONLY_TYPE);
        }
    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onReset() {
        // Same rule as onBluetoothChecked.
        if (DeviceSetupController.getInstance().getState() == 0) {
            DeviceSetupController.getInstance().startSmartType(SmartType.MULTICAST_ONLY_TYPE);
        }
    }

    @Override
    int getTitleBarId() {
        // Returns 0 for the title bar id; initViews sets up its own title container instead.
        return 0;
    }

    @Override
    void bindListeners() {
        findViewById(DrawableIds.mirror_button).setOnClickListener(this);
        findViewById(DrawableIds.other_button).setOnClickListener(this);
        // Registration comes before refreshBluetoothState, so any callback that call produces
        // reaches this activity.
        DeviceSetupController.getInstance().setControlPanel(this);
        DeviceSetupController.getInstance().refreshBluetoothState();
    }

    @Override
    void initViews() {
        View view = findViewById(DrawableIds.title_bar_container);
        TextView text = view.findViewById(DrawableIds.title_text);
        text.setText(getResources().getString(StringIds.mirror_status_text));
        View button = view.findViewById(DrawableIds.back_button);
        button.setOnClickListener(this);

        // The cast needs the image's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        ImageView loadingImage = findViewById(DrawableIds.loading_image);
        //noinspection ConstantConditions
        mLoadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        mLoadingAnimation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps a pending task from opening a screen after destroy.
        // Dismissing the dialog keeps its window from leaking. Destroyed without leaving (the
        // leaving paths clear the panel first), it detaches from the controller here.
        super.onDestroy();
        cancelTimer();
        dismissDialogAndAnimation();
        if (!isFinishing()) {
            DeviceSetupController.getInstance().setControlPanel(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are matched by id. Back, mirror and other buttons each leave the screen, and any
        // other id does nothing.
        if (id == DrawableIds.back_button) {
            returnToPreviousActivity();
            return;
        }

        if (id == DrawableIds.mirror_button) {
            stopAnimation();
            DeviceSetupController.getInstance().setControlPanel(null);
            // On the mirror path, config type 0 is set with flag true, then
            // WaitingSettingsActivity opens without a named extra.
            DeviceSetupController.getInstance().setConfigType(0, true);
            ActivityUtils.startActivityWithIntExtra(this, WaitingSettingsActivity.class,
                    AttrIds.slide_in_anim, AttrIds.slide_out_anim, 0, null,
                    true);
            return;
        }
        if (id == DrawableIds.other_button) {
            stopAnimation();
            DeviceSetupController.getInstance().setControlPanel(null);
            // On the other path, any running config is stopped and its state reset around choosing
            // type 1 with flag false. OtherModeActivity gets activityType 1, which its back
            // handling maps to this screen.
            DeviceSetupController.getInstance().stopConfig();
            DeviceSetupController.getInstance().setConfigType(1,
                    false);
            DeviceSetupController.getInstance().resetConfigState();
            ActivityUtils.startActivityWithIntExtra(this, OtherModeActivity.class,
                    AttrIds.slide_in_anim, AttrIds.slide_out_anim, 1,
                    "activityType", true);
        }
    }

    /**
     * Other keys reach default handling. Back goes through
     * returnToPreviousActivity and is blocked while the dialog shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToPreviousActivity();
        }
        // Back is consumed even when returnToPreviousActivity ignored it because the dialog was
        // showing.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.mirror_status_layout;
    }

    @Override
    void initData(Bundle savedInstanceState) {
    }
}
