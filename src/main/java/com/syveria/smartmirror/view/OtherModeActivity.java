/*
 * Screen that guides the user onto the device's Wi-Fi network and through the write-settings
 * permission before Wi-Fi setup runs through DeviceSetupController. bindListeners checks the
 * permission. While it is still needed, a dialog offering the system settings page appears, but
 * only if PermissionManager has no record of an earlier request. Once it is granted,
 * startWifiSetup gets a callback that opens WaitingSettingsActivity on true and calls setup again
 * on false. Results from the Wi-Fi and write-settings screens return through onActivityResult
 * under two request codes. The permission and loading dialogs share mDialog, and each builder
 * dismisses the previous one first.
 */
package com.syveria.smartmirror.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.syveria.smartmirror.tools.PermissionType;

import app.core.PermissionManager;
import app.core.SettingsListener;
import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.MenuIds;
import app.resources.ids.StringIds;
import app.ble.api.BleFacade;
import app.util.ActivityUtils;
import app.util.PermissionUtils;
import app.util.WifiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OtherModeActivity extends BaseActivity implements View.OnClickListener,
        SettingsListener {

    /**
     * 延时器
     */
    private Timer mTimer;

    /**
     * 权限及加载弹窗
     */
    private AlertDialog mDialog;

    /**
     * 加载弹窗中的图片
     */
    private ImageView mIvLoading;

    /**
     * Wi-Fi 连接动画
     */
    private ImageView mIvAnimationImage;
    /**
     * Rotation loaded once in initViews and reused each time setWifiImageVisible(true) restarts
     * the Wi-Fi image.
     */
    private Animation mAnimation;
    /**
     * Status line whose text, end icon and clickability updateActionState switches with the
     * permission state.
     */
    private TextView mTvAction;
    /**
     * Which screen launched this one, read from the activityType extra; it stays 0 when the intent
     * has no extras.
     */
    private int mActivityType;
    private View mTitleBar;

    /**
     * Unlike dismissDialogAndAnimation, it leaves the spinner's animation alone; the builders use
     * it before replacing mDialog.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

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
     * Both dialog buttons mark the settings permission as requested, so checkWriteSettingsState
     * will not show this dialog again on its own; the action text can still open settings.
     */
    private void onPermissionLaterClicked(View view) {
        PermissionManager.getInstance().setPermissionRequested(this,
                PermissionType.TYPE_PERMISSION_SETTINGS, true);
        dismissDialog();
    }

    /**
     * Dismisses first so no dialog is left over when the settings screen returns under request
     * code 3922.
     */
    private void onPermissionSettingsClicked(View view) {
        dismissDialog();
        PermissionManager.getInstance().setPermissionRequested(this,
                PermissionType.TYPE_PERMISSION_SETTINGS, true);
        requestAppSettings();
    }

    /**
     * Opens the system write-settings page for this package. Its result arrives under request code
     * 3922, which checks the permission again.
     */
    private void requestAppSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(settingsIntent, 3922);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the UI thread after a true result. It stops the Wi-Fi animation and selects config
     * type 1 with flag true before opening WaitingSettingsActivity.
     */
    private void onWifiConnected() {
        mIvAnimationImage.clearAnimation();
        DeviceSetupController.getInstance().setConfigType(1, true);
        ActivityUtils.startActivityWithIntExtra(this, WaitingSettingsActivity.class,
                AttrIds.slide_in_anim, AttrIds.slide_out_anim, 0, null, true);
    }

    /**
     * Results are ignored once the activity is finishing. A false result calls
     * requestPermissionCheck again, so setup restarts until it reports true or the screen
     * finishes.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isFinishing()) {
            return;
        }
        if (isGranted) {
            runOnUiThread(this::onWifiConnected);
        } else {
            requestPermissionCheck();
        }
    }

    /**
     * With true, the action text gets a check icon and a click listener and the Wi-Fi animation is
     * hidden. With false, the listener and icon are removed and the spinning image is shown. As a
     * result, onClick's action_text branch is reachable only while the permission is needed.
     */
    private void updateActionState(boolean needsPermission) {
        if (needsPermission) {
            mTvAction.setText(getResources().getString(StringIds.wifi_connected_text));
            mTvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, MenuIds.check_icon, 0);
            mTvAction.setOnClickListener(this);
            setWifiImageVisible(false);
        } else {
            mTvAction.setOnClickListener(null);
            mTvAction.setText(getResources().getString(StringIds.wifi_not_connected_text));
            mTvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, 0, 0);
            setWifiImageVisible(true);
        }
    }

    /**
     * 权限申请 requestCode
     */
    private void handleActivityResultCode(int requestCode) {
        // 3921 comes from the Wi-Fi settings screen or from a direct call in onClick, and 3922
        // from the write-settings screen. resultCode is not checked, so each branch runs whatever
        // the user did there.
        switch (requestCode) {
            case 3921:
                mIvAnimationImage.clearAnimation();
                // Detaches from the controller and starts WaitingSettingsActivity before finish(),
                // so this screen leaves the back stack; the transition override follows finish().
                DeviceSetupController.getInstance().setControlPanel(null);
                DeviceSetupController.getInstance().setConfigType(1,
                        true);
                startActivity(new Intent(this, WaitingSettingsActivity.class));
                finish();
                overridePendingTransition(AttrIds.slide_in_anim,
                        AttrIds.slide_out_anim);
                break;

            case 3922:
                // After settings returns, a granted permission starts Wi-Fi setup. If it is still
                // needed, only the action text is updated, with no dialog.
                boolean needsPermission = PermissionUtils.needsWriteSettingsPermission(this);
                updateActionState(needsPermission);
                if (!needsPermission) {
                    requestPermissionCheck();
                }
                break;

            default:
                break;
        }
    }

    private void requestPermissionCheck() {
        // The callback's argument is cast to Boolean before onPermissionResult handles it.
        DeviceSetupController.getInstance().startWifiSetup(isGranted ->
                onPermissionResult((Boolean) isGranted));
    }

    private void setWifiImageVisible(boolean isVisible) {
        if (isVisible) {
            mIvAnimationImage.setVisibility(View.VISIBLE);
            mIvAnimationImage.startAnimation(mAnimation);
        } else {
            mIvAnimationImage.clearAnimation();
            mIvAnimationImage.setVisibility(View.GONE);
        }
    }

    private void checkWriteSettingsState() {
        // Called from bindListeners, so the check and any dialog happen as soon as the screen's
        // listeners are bound.
        boolean needsPermission = PermissionUtils.needsWriteSettingsPermission(this);
        updateActionState(needsPermission);
        if (!needsPermission) {
            requestPermissionCheck();
        } else {
            if (!PermissionManager.getInstance().isPermissionRequested(this,
                    PermissionType.TYPE_PERMISSION_SETTINGS)) {
                // showPermissionDialog 权限 弹窗
                showPermissionDialog(null, getResources().getString(StringIds.permission_title),
                        getResources().getString(StringIds.permission_message),
                        getResources().getString(StringIds.permission_settings_text));
            }
        }
    }

    private void showPermissionDialog(String dialogTitle, String content, String laterText,
                                      String settingsText) {
        dismissDialog();
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCancelable(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.permission_dialog_layout);
        TextView dialogTitleView = window.findViewById(DrawableIds.dialog_title);
        // A null or empty title hides this view. For the call in checkWriteSettingsState,
        // dialogTitle is null, and content, laterText and settingsText receive the permission
        // title, message and settings strings in that order.
        if (!TextUtils.isEmpty(dialogTitle)) {
            dialogTitleView.setText(dialogTitle);
        } else {
            dialogTitleView.setVisibility(View.GONE);
        }
        TextView dialogTv = window.findViewById(DrawableIds.dialog_message);
        dialogTv.setText(content);
        TextView laterTv = window.findViewById(DrawableIds.positive_button);
        laterTv.setText(laterText);
        TextView permitTv = window.findViewById(DrawableIds.negative_button);
        permitTv.setText(settingsText);

        // positive_button is wired to the later handler and negative_button to the settings
        // handler, matching the labels set above.
        laterTv.setOnClickListener(this::onPermissionLaterClicked);
        permitTv.setOnClickListener(this::onPermissionSettingsClicked);
    }

    private void createLoadingDialog() {
        // Any permission dialog is dismissed first because both dialogs share mDialog. This one is
        // full screen, transparent and not cancelable, with a linearly spinning image.
        dismissDialog();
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
        loadingAnimation.setInterpolator(new LinearInterpolator());
        mIvLoading.startAnimation(loadingAnimation);
    }

    private void showLoadingDialog() {
        createLoadingDialog();
    }

    /**
     * 开启定时器
     */
    private void scheduleWaitingSettings(boolean areaSent) {
        // Cancelling first means a second onSetupDone replaces the pending hand-off instead of
        // adding a second one.
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimer();
                // On the timer thread it skips if the activity is finishing; otherwise it moves
                // the hand-off to the UI thread.
                if (!isFinishing()) {
                    runOnUiThread(() -> openWaitingSettings(areaSent));
                }
            }
        }, 2000L);
    }

    /**
     * 开启WaitingSettings
     */
    private void openWaitingSettings(boolean areaSent) {
        // Detaches from the controller here, since onSetupDone in this class does not.
        DeviceSetupController.getInstance().setControlPanel(null);
        dismissDialogAndAnimation();
        ActivityUtils.startActivityWithIntExtra(OtherModeActivity.this,
                WaitingSettingsActivity.class, AttrIds.slide_in_anim,
                AttrIds.slide_out_anim, areaSent ? 1 : 0,
                "sendArea", true);
    }

    /**
     * 点击返回按钮
     */
    private void handleBackAction() {
        // Back is ignored while either dialog shows, since both are non-cancelable and held in
        // mDialog.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mIvAnimationImage.clearAnimation();
        // Only type 0 stops the controller's config. Values other than 0, 1 and 2 leave the screen
        // in place with only the Wi-Fi animation cleared.
        switch (mActivityType) {
            case 0:
                DeviceSetupController.getInstance().stopConfig();
                ActivityUtils.startActivityWithIntExtra(this, SelectSmartModeActivity.class,
                        AttrIds.fade_in_anim, AttrIds.fade_out_anim,
                        0, null, true);
                break;

            case 1:
                ActivityUtils.startActivityWithIntExtra(this, MirrorStatusActivity.class,
                        AttrIds.fade_in_anim, AttrIds.fade_out_anim,
                        0, null, true);
                break;

            case 2:
                ActivityUtils.startActivityWithIntExtra(this, ApModeActivity.class,
                        AttrIds.fade_in_anim, AttrIds.fade_out_anim,
                        0, null, true);
                break;

            default:
                break;
        }
    }

    @Override
    int getTitleBarId() {
        return DrawableIds.title_bar_id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by requestCode alone; resultCode and data are not used.
        handleActivityResultCode(requestCode);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mActivityType = bundle.getInt("activityType", 0);
        }
    }

    @Override
    public void onBluetoothChecked(boolean enabled) {
    }

    @Override
    void bindListeners() {
        // Uses mTitleBar from initViews, so it depends on initViews having run first.
        mTitleBar.findViewById(DrawableIds.back_button).setOnClickListener(this);
        findViewById(DrawableIds.wifi_button).setOnClickListener(this);
        // This may show the permission dialog or start Wi-Fi setup straight away.
        checkWriteSettingsState();
    }

    @Override
    void initViews() {
        mTitleBar = findViewById(DrawableIds.other_mode_title_bar);
        TextView text = mTitleBar.findViewById(DrawableIds.title_text);
        text.setText(getResources().getString(StringIds.other_mode_title));
        mIvAnimationImage = findViewById(DrawableIds.wifi_animation_image);
        //noinspection ConstantConditions
        mAnimation = AnimationUtils.loadAnimation(this, AttrIds.rotate_anim);
        mAnimation.setInterpolator(new LinearInterpolator());

        mTvAction = findViewById(DrawableIds.action_text);
    }

    @Override
    public void onError(int code) {
    }

    /**
     * Resets setup, shows the loading dialog, and 2000 ms later opens WaitingSettingsActivity with
     * 1 for the area sent and 0 for not.
     */
    @Override
    public void onSetupDone(boolean areaSent) {
        // The config state is reset before scheduling. The loading dialog then replaces any
        // permission dialog, because createLoadingDialog dismisses mDialog first.
        DeviceSetupController.getInstance().resetConfigState();
        scheduleWaitingSettings(areaSent);
        if (!isFinishing()) {
            runOnUiThread(this::showLoadingDialog);
        }
    }

    @Override
    public void onBluetoothChanged(boolean isOpened) {
        if (isOpened) {
            // Reconnecting while pairing requires location permission, and pairing stops scanning
            // when Bluetooth is turned off.
            if (BleFacade.getInstance().isPairing() && !PermissionUtils.needsLocationPermission(this)) {
                BleFacade.getInstance().reconnectIfPossible();
            }
        } else {
            if (BleFacade.getInstance().isPairing()) {
                BleFacade.getInstance().stopScan();
            }
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DrawableIds.back_button) {
            handleBackAction();
            return;
        }

        if (id == DrawableIds.wifi_button) {
            // A null SSID counts as not being on the device network. An SSID containing the fixed
            // prefix handles 3921 at once. Otherwise the Wi-Fi settings screen opens, and 3921
            // runs on return whichever network was chosen.
            String ssid = WifiUtils.getSsid(this);
            // State 1 is set before either branch.
            DeviceSetupController.getInstance().setState(1);
            if (ssid != null && ssid.contains("WiseMirror-")) {
                handleActivityResultCode(3921);
            } else {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 3921);
            }
            return;
        }
        if (id == DrawableIds.action_text) {
            // Reachable only while updateActionState(true) has attached the listener.
            requestAppSettings();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending hand-off and closes any dialog so its window is not left attached after
        // destroy.
        cancelTimer();
        dismissDialogAndAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
        }
        // Back is consumed even when handleBackAction ignored it because a dialog was showing.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.other_mode_layout;
    }
}
