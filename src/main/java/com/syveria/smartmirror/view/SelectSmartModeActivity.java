/*
 * Lets the user pick how a smart mirror is provisioned, either by a module mode, by Bluetooth, or
 * by viewing mirror status. It also keeps the Bluetooth hint and spinner in step with the adapter
 * state. Setup starts with DeviceSetupController's requests stopped and BLE scan mode on, then a
 * permission check that either shows a dialog or sets refreshPending. Once refreshPending is set,
 * each onResume asks the controller for a fresh Bluetooth state. From onResume the activity is the
 * controller's panel and gets the Bluetooth, reset and setup-done callbacks, which may start
 * multicast provisioning. A finished setup shows a loading dialog and, 2000 ms later, opens
 * WaitingSettingsActivity.
 */
package com.syveria.smartmirror.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.SmartType;
import com.syveria.smartmirror.tools.PermissionType;

import app.ble.api.BleFacade;
import app.core.PermissionManager;
import app.core.SettingsListener;
import resources.AnimIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;
import app.util.ActivityUtils;
import app.util.Logger;
import app.util.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能配网模式选择界面
 *
 */
public class SelectSmartModeActivity extends BaseActivity implements View.OnClickListener, SettingsListener {
    /**
     * 计时器
     */
    private Timer timer;

    /**
     * 提示框
     */
    private AlertDialog dialog;

    /**
     * 蓝牙定位提示语
     */
    private TextView toggleText;

    /**
     * 状态转圈图标
     */
    private ImageView signalImage;

    /**
     * 加载帧动画
     */
    private AnimationDrawable loadingAnimation;

    /**
     * 圆圈转动动画效果
     */
    private Animation rotateAnimation;

    /**
     * 加载弹框中的转动图片
     */
    private ImageView loadingImage;

    /**
     * 标志位：是否需要刷新网络状态
     */
    private boolean refreshPending = false;

    /**
     * 销毁加载提示框
     */
    private void dismissDialog() {
        // A dialog is dismissed and dropped only while it is showing; a dialog that exists but is
        // hidden keeps its reference. The dialog field is shared by the permission and loading
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 定时取消
     */
    private void cancelTimer() {
        // Cancelling throws away any pending switch to the waiting page. Clearing the field lets
        // scheduleWaitingSettings build a new Timer, because a cancelled Timer cannot schedule
        // again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_select_smart_mode;
    }

    @Override
    int getTitleBarId() {

        // No title bar id is returned. The title text is set by hand in initViews through the
        // config_title view.
        return 0;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        // Outstanding controller requests are stopped before BLE scan mode is switched on for this
        // screen.
        DeviceSetupController.getInstance().stopRequests();
        DeviceSetupController.getInstance().setBleScanMode(true);
    }

    @Override
    void bindListeners() {
        // The back arrow is bound in initViews. The Bluetooth hint text gets its listener only
        // while Bluetooth is off (see onBluetoothChanged and onBluetoothChecked).
        findViewById(ViewIds.select_smart_modules).setOnClickListener(this);
        findViewById(ViewIds.select_smart_ble).setOnClickListener(this);
        findViewById(ViewIds.smart_mode_status).setOnClickListener(this);
    }

    @Override
    void initViews() {
        View view = findViewById(ViewIds.config_title);
        TextView titleView = view.findViewById(ViewIds.config_title_name);
        titleView.setText(getResources().getString(StringIds.sure_configuration_smart));

        toggleText = findViewById(ViewIds.select_smart_ble_tip);
        signalImage = findViewById(ViewIds.select_smart_ble_sign);
        // One Animation instance is shared by signalImage and the loading dialog image. The linear
        // interpolator keeps the rotation at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, AnimIds.rotate_clockwise);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        // 播放点动画
        ImageView loadingImg = findViewById(ViewIds.select_smart_mode_loading);
        // The cast requires the layout to give this ImageView an AnimationDrawable background; any
        // other drawable throws ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
        loadingAnimation.start();
        view.findViewById(ViewIds.config_back).setOnClickListener(this);

        // 检测设备的蓝牙权限状态
        checkBlePermission();
    }

    /**
     * 检测设备的蓝牙权限状态
     */
    private void checkBlePermission() {
        // If Bluetooth permission is needed and the dialog has not been shown before, it is shown
        // now with type 1. In every other case only refreshPending is set, so onResume refreshes
        // the Bluetooth state.
        if (PermissionUtils.needsBluetoothPermission(SelectSmartModeActivity.this)) {
            if (!PermissionManager.getInstance().isPermissionRequested(SelectSmartModeActivity.this, PermissionType.TYPE_PERMISSION_BLE)) {
                // Type 1 sends both buttons to the BLE branch of handleDialogAction. The null
                // title hides the title view. The third argument labels the left button and the
                // fourth the right.
                showPermissionDialog(1, null, getResources()
                        .getString(StringIds.ble_permission_tip), getResources().getString(StringIds.set_go),
                    getResources().getString(StringIds.cancel));
            } else {
                refreshPending = true;
            }
        } else {
            refreshPending = true;
        }
    }

    /**
     * 处理权限请求结果
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Request 1001 is the Bluetooth scan/connect request made from handleDialogAction. Only
        // the first result, BLUETOOTH_SCAN, is checked, and an empty array counts as a denial. The
        // outcome is recorded through the location-permission flags.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().setLocationPermission(SelectSmartModeActivity.this, false);
                // refreshPending doubles as a once-only guard: only the first path that finds it
                // false calls refreshBluetoothState directly, and later paths leave the refresh to
                // onResume.
                if (!refreshPending) {
                    refreshPending = true;
                    DeviceSetupController.getInstance().refreshBluetoothState();

                }
            } else {
                // If the denial is already recorded, a system prompt will not appear again. The
                // app details settings page opens with code 1002, and onActivityResult refreshes
                // the state when the user returns.
                if (PermissionManager.getInstance().isLocationPermissionDenied(SelectSmartModeActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 1002);
                } else {
                    // On a first denial the denial is recorded, and the Bluetooth state is still
                    // refreshed at most once.
                    PermissionManager.getInstance().setLocationPermission(SelectSmartModeActivity.this, true);
                    if (!refreshPending) {
                        refreshPending = true;
                        DeviceSetupController.getInstance().refreshBluetoothState();

                    }
                }
            }
        } else if (requestCode == 1004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().setBlePermission(SelectSmartModeActivity.this, false);
            } else {
                if (PermissionManager.getInstance().isBlePermissionDenied(SelectSmartModeActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 1005);
                } else {
                    PermissionManager.getInstance().setBlePermission(SelectSmartModeActivity.this, true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes come back from screens launched for the Bluetooth permission path (1001 from
        // the dialog, 1002 after a repeated denial), so the Bluetooth state is refreshed at most
        // once here. Code 1003 comes from location settings and only flags the refresh for
        // onResume.
        if (requestCode == 1001 || requestCode == 1002) {
            if (!refreshPending) {
                refreshPending = true;
                DeviceSetupController.getInstance().refreshBluetoothState();
            }
        } else if (requestCode == 1003) {
            refreshPending = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onClick(final View view) {
        // Each branch that leaves the screen calls stopAnimations first, which also clears the
        // controller's panel.
        int vId = view.getId();
        if (vId == ViewIds.config_back) {
            goToSmartSettings();

        } else if (vId == ViewIds.select_smart_ble_tip) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));

        } else if (vId == ViewIds.select_smart_modules) {
            // Module mode stops any running config, sets config type 1 with false and resets the
            // config state. It then opens OtherModeActivity with 0 under the key activityType.
            stopAnimations();
            DeviceSetupController.getInstance().stopConfig();
            DeviceSetupController.getInstance().setConfigType(1, false);
            DeviceSetupController.getInstance().resetConfigState();
            ActivityUtils.startActivityWithIntExtra(this, OtherModeActivity.class, AnimIds.to_right,
                AnimIds.secondary_to_right, 0, "activityType", true);

        } else if (vId == ViewIds.select_smart_ble) {
            stopAnimations();
            // Bluetooth mode sets config type 0 with true and passes no extra key. Unlike module
            // mode, it does not stop or reset the config.
            DeviceSetupController.getInstance().setConfigType(0, true);
            ActivityUtils.startActivityWithIntExtra(this, WaitingSettingsActivity.class, AnimIds.to_right,
                AnimIds.secondary_to_right, 0, null, true);

        } else if (vId == ViewIds.smart_mode_status) {
            stopAnimations();
            ActivityUtils.startActivityWithIntExtra(this, MirrorStatusActivity.class, AnimIds.to_right,
                AnimIds.secondary_to_right, 0, null, true);

        }
    }

    /**
     * 关闭提示弹窗
     */
    private void dismissCurrentDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 关闭页面之前的动画处理
     */
    private void stopAnimations() {
        // The panel is cleared first so controller callbacks stop reaching this screen.
        // loadingImage stays null until the loading dialog has been shown once, hence the check.
        DeviceSetupController.getInstance().setControlPanel(null);
        loadingAnimation.stop();
        signalImage.clearAnimation();
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }

    /**
     * 显示权限提示弹框
     */
    private void showPermissionDialog(int permissionType, String title, String message, String leftText,
                                      String rightText) {
        // Only one dialog is kept at a time: any dialog in the shared field is closed before a new
        // one takes its place.
        dismissCurrentDialog();
        dialog = new AlertDialog.Builder(this).create();
        // A non-cancelable dialog can only be closed through one of its two buttons.
        dialog.setCancelable(false);
        // show comes before the window is customised because AlertDialog installs its own content
        // on first show, which would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        // A full-screen window with a transparent background lets the custom layout draw its own
        // frame and dimming.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.dialog_confirm_create_caption);
        TextView titleView = window.findViewById(ViewIds.dialog_title);
        // A null or empty title hides the title view entirely; checkBlePermission always passes
        // null.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        TextView contentView = window.findViewById(ViewIds.dialog_desc);
        contentView.setText(message);
        TextView leftButton = window.findViewById(ViewIds.dialog_left_btn);
        leftButton.setText(leftText);
        TextView rightButton = window.findViewById(ViewIds.dialog_right_btn);
        rightButton.setText(rightText);
        // Each lambda captures permissionType, so a click is routed by the type this dialog was
        // built with.
        leftButton.setOnClickListener(v -> onDialogLeftClick(permissionType, v));
        rightButton.setOnClickListener(v -> onDialogRightClick(permissionType, v));
    }

    /**
     * 左侧
     */
    private void onDialogLeftClick(int permissionType, View v) {
        handleDialogAction(false, permissionType);
    }

    /**
     * 右侧
     */
    private void onDialogRightClick(int permissionType, View v) {
        handleDialogAction(true, permissionType);
    }

    private void handleDialogAction(boolean isRight, int permissionType) {
        dismissCurrentDialog();
        // Type 3 marks GPS as asked. The right button opens location settings with code 1003,
        // which only sets refreshPending on return; the left button only sets the flag.
        if (permissionType == 3) {
            PermissionManager.getInstance().setPermissionRequested(SelectSmartModeActivity.this,
                PermissionType.TYPE_PERMISSION_GPS, true);
            if (isRight) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1003);
            } else {
                refreshPending = true;
            }
        } else if (permissionType == 1) {
            // Marking BLE as asked stops checkBlePermission from showing this dialog again.
            PermissionManager.getInstance().setPermissionRequested(SelectSmartModeActivity.this,
                PermissionType.TYPE_PERMISSION_BLE, true);
            if (isRight) {
                // If a location denial is already recorded, the system prompt would not appear, so
                // app settings open with 1001. Otherwise the runtime request goes out, and its
                // result comes back through onRequestPermissionsResult to handlePermissionResult.
                if (PermissionManager.getInstance().isLocationPermissionDenied(SelectSmartModeActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 1001);
                } else {
                    ActivityCompat.requestPermissions(SelectSmartModeActivity.this,
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                        1001);
                }

            } else {
                // The left button skips the request and refreshes the Bluetooth state at most
                // once.
                if (!refreshPending) {
                    refreshPending = true;
                    DeviceSetupController.getInstance().refreshBluetoothState();
                }
            }
        }
    }

    /**
     * 在UI线程中显示加载弹框
     */
    private void showLoadingDialogOnUi() {
        showLoadingDialog();
    }

    /**
     * 显示加载弹框
     */
    private void showLoadingDialog() {
        // The loading dialog replaces any permission dialog. Its spinner uses the same
        // rotateAnimation as signalImage, and stopAnimations clears it later.
        dismissCurrentDialog();
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.activity_linking_loading);
        loadingImage = window.findViewById(ViewIds.activity_linking_loading_img);
        loadingImage.startAnimation(rotateAnimation);
    }


    /**
     * 返回智能设置界面
     */
    private void goToSmartSettings() {
        dismissCurrentDialog();
        if (dialog == null || !dialog.isShowing()) {
            // Teardown before going back: the panel is cleared, config and device search are
            // stopped, found BLE devices are cleared and the config state is reset. Only then does
            // SmartSettingsActivity open with the leftward animations.
            stopAnimations();
            DeviceSetupController.getInstance().stopConfig();
            DeviceSetupController.getInstance().stopDeviceSearch();
            DeviceSetupController.getInstance().clearBleDevices();
            DeviceSetupController.getInstance().resetConfigState();
            ActivityUtils.startActivityWithIntExtra(this, SmartSettingsActivity.class, AnimIds.to_left,
                AnimIds.secondary_to_left, 0, null, true);
        }
    }

    @Override
    public void onSetupDone(boolean areaSent) {
        // The panel is cleared so no more callbacks arrive. The page switch is then scheduled
        // before the dialog is posted, and runOnUiThread places the dialog on the UI thread
        // whichever thread delivered the callback.
        DeviceSetupController.getInstance().setControlPanel(null);
        DeviceSetupController.getInstance().resetConfigState();
        scheduleWaitingSettings(areaSent);
        if (!isFinishing()) {
            runOnUiThread(this::showLoadingDialogOnUi);
        }
    }

    /**
     * 启动等待设置页面的定时任务
     * 创建一个定时器，在指定延迟后切换到设置页面
     */
    private void scheduleWaitingSettings(boolean areaSent) {
        // The task runs on the Timer's own thread after 2000 ms, so it hands the page switch to
        // the UI thread. An earlier timer is cancelled first, so only the latest call switches.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            /**
             * 在UI线程中打开等待设置页面
             */
            private void openWaitingSettings(boolean areaSent) {
                // The loading dialog is closed and the spinners stopped before the switch.
                // areaSent goes as an int under sendArea: true becomes 1 and false becomes 0.
                dismissDialog();
                stopAnimations();
                ActivityUtils.startActivityWithIntExtra(SelectSmartModeActivity.this, WaitingSettingsActivity.class,
                        AnimIds.to_right, AnimIds.secondary_to_right, areaSent ? 1 : 0, "sendArea", true);
            }

            // Calling Timer.cancel from inside run lets this run finish while no further task can
            // execute on that timer.
            @Override
            public void run() {
                // 取消定时器
                cancelTimer();
                // 检查当前Activity是否正在销毁，避免在已销毁的Activity上操作UI
                if (!isFinishing()) {
                    // 在UI线程中切换到等待设置页面
                    runOnUiThread(() -> openWaitingSettings(areaSent));
                }
            }
        }, 2000L);
    }

    @Override
    public void onBluetoothChanged(boolean isOpen) {
        // On: the hint stops being clickable, shows the configuring text without the arrow, and
        // the spinner appears and rotates. Off: the hint links to Bluetooth settings with a right
        // arrow, and the spinner stops and is hidden.
        Logger.d("SelectSmartModeActivity", "onBleStatusChange:" + isOpen);
        if (isOpen) {
            toggleText.setOnClickListener(null);
            toggleText.setText(getResources().getString(StringIds.ble_configuring));
            toggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            signalImage.setVisibility(View.VISIBLE);
            signalImage.startAnimation(rotateAnimation);

        } else {
            toggleText.setOnClickListener(this);
            toggleText.setText(getResources().getString(StringIds.bluetooth_location_setting));
            toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
                null, getResources().getDrawable(DrawableIds.arrow_right), null);
            signalImage.clearAnimation();
            signalImage.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBluetoothChecked(boolean isOpen) {
        // Unlike onBluetoothChanged, the on branch neither sets the spinner visible nor removes
        // the hint's click listener. In both branches multicast-only provisioning starts when the
        // controller state is 0.
        Logger.d("SelectSmartModeActivity", "isOpen:" + isOpen);
        if (isOpen) {
            signalImage.startAnimation(rotateAnimation);
            toggleText.setText(getResources().getString(StringIds.ble_configuring));
            toggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (DeviceSetupController.getInstance().getState() == 0) {
                DeviceSetupController.getInstance().startSmartType(SmartType.MULTICAST_ONLY_TYPE);
            }
            // A BLE reconnect is tried only when no location permission is still needed.
            if (!PermissionUtils.needsLocationPermission(SelectSmartModeActivity.this)) {
                BleFacade.getInstance().reconnectIfPossible();
            }

        } else {
            signalImage.clearAnimation();
            signalImage.setVisibility(View.GONE);
            toggleText.setText(getResources().getString(StringIds.bluetooth_location_setting));
            toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
                null, getResources().getDrawable(DrawableIds.arrow_right), null);
            toggleText.setOnClickListener(this);
            // With Bluetooth off, BLE scanning stops, yet multicast provisioning can still start
            // below.
            BleFacade.getInstance().stopScan();
            if (DeviceSetupController.getInstance().getState() == 0) {
                DeviceSetupController.getInstance().startSmartType(SmartType.MULTICAST_ONLY_TYPE);
            }

        }
    }

    @Override
    public void onReset() {
        // After a reset, multicast-only provisioning restarts whenever the controller state is 0.
        if (DeviceSetupController.getInstance().getState() == 0) {
            DeviceSetupController.getInstance().startSmartType(SmartType.MULTICAST_ONLY_TYPE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so the delayed switch cannot start a page from a destroyed
        // activity. The dialog is dismissed so its window does not outlive the activity.
        cancelTimer();
        dismissDialog();
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToSmartSettings();
        }
        // Other keys reach the default handling. Back navigates explicitly instead of finishing.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceSetupController.getInstance().setControlPanel(this);
        // Runs on every resume while refreshPending is set, so once any path has set the flag,
        // each return to this screen refreshes the Bluetooth state again. The panel registered here
        // is cleared with null in stopAnimations and onSetupDone.
        if (refreshPending) {
            DeviceSetupController.getInstance().refreshBluetoothState();
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(int code) {
    }

}
