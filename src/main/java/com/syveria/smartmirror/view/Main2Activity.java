/*
 * Hosts the main screen: a tabbed pager with one page per known device, or an empty view with an
 * add-device button, plus a sliding side menu. DeviceSetupController supplies the device list and
 * calls back through WifiConnectListener. On a fresh start, it shows the privacy dialog first.
 * Once privacy is accepted and devices exist, it walks a chain of checks: location permission,
 * GPS, Bluetooth permission, then Bluetooth state. Each step prompts through a shared dialog. The
 * dialog buttons, activity results and permission results each lead on to the next step.
 */
package com.syveria.smartmirror.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.syveria.smartmirror.adapter.DeviceFragmentPagerAdapter;
import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.customview.ActivityLinkSpan;
import com.syveria.smartmirror.customview.NoScrollViewPager;
import com.syveria.smartmirror.customview.SlidingMenu.SlidingMenu;
import com.syveria.smartmirror.customview.SlipSwitch;
import com.syveria.smartmirror.customview.tablayout.SlidingTabLayout;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.tools.PermissionType;

import app.ble.api.BleFacade;
import app.core.PermissionManager;
import app.core.WifiConnectListener;
import app.resources.ids.AttrIds;
import app.resources.ids.ColorIds;
import app.resources.ids.DimenIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.MenuIds;
import app.resources.ids.StringIds;
import app.util.ActivityUtils;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.ViewUtils;

import java.util.List;

public class Main2Activity extends FragmentActivity implements View.OnClickListener, WifiConnectListener, SlidingMenu.OnOpenedListener{
    private View titleBar;
    private Context context;
    private SlidingMenu slidingMenu;
    private SlipSwitch unitSwitch;
    private NoScrollViewPager vp_condition_pages;
    private DeviceFragmentPagerAdapter deviceFragmentPagerAdapter;
    private ImageButton ib_head_question;
    private ImageButton ib_head_rate;
    private ImageButton ib_head_left;
    private SlidingTabLayout stb_condition_pages;
    private LinearLayout ll_content_layout;
    private View emptyView;
    private View emptyAddDeviceButton;
    /**
     * Holds the unit setting, 1 or 0. initState loads it, the menu switch writes it, and each
     * device page receives it through the pager adapter.
     */
    private int appUnit;
    /**
     * Only one prompt dialog is kept. showAlertDialog dismisses the previous one before replacing
     * it.
     */
    private AlertDialog alertDialog;
    /**
     * isResume gates list refreshes and the rate icons. startDone is set once by onAppUpdateAvailable.
     */
    private boolean isResume = true;
    private boolean startDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a translucent status bar before the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(LayoutIds.activity_main2);
        // initState must run before initViews, because initViews uses context to build the menu
        // and appUnit to build the device pages.
        initState();
        ViewUtils.setTopMargin(this, DrawableIds.main_top_bar, true);
        initViews();
        bindListeners();
        // Registers for WiFi changes here; onDestroy unregisters.
        DeviceSetupController.getInstance().registerWifiChange();
        DeviceSetupController.getInstance().checkForAppUpdate();
        // Runs last, once the views exist, because its dialogs and checks build on them.
        dealStartState();
    }

    /**
     * Syncs the switch from appUnit each time the menu opens, so it reflects the saved value.
     */
    @Override
    public void onOpened() {
        //sliding menu打开了
        unitSwitch.setChecked(appUnit == 1);
    }

    @Override
    public void onAppUpdateAvailable() {
        // Only the first notice counts. If it arrives while paused, onResume shows the icons
        // later.
        if (!startDone) {
            startDone = true;
            showRateWhenReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the controller's current device each time this list screen comes back to the
        // front.
        DeviceSetupController.getInstance().setCurrentDeviceOnly(null);
        isResume = true;
        // This runs after onCreate's dealStartState has read these flags. Clearing the version
        // flag here therefore only affects a later dealStartState.
        if (DeviceSetupController.getInstance().isVersionKnown() || DeviceSetupController.getInstance().getPendingDevice() != null) {
            DeviceSetupController.getInstance().setVersionKnown(false);
        }
        // Reloads the list on every resume, which covers any change notices skipped while paused.
        updateListState(DeviceSetupController.getInstance().getDevices());
        showRateWhenReady();
        DeviceSetupController.getInstance().startPeriodicTempRequest();
    }

    @Override
    public void onDeviceListChanged() {
        // The controller may call this from any thread, so the refresh is posted to the UI thread.
        // It is skipped while paused, and onResume reloads the list anyway.
        if (isResume) {
            runOnUiThread(() -> refreshDeviceList());
        }
    }

    @Override
    public void onDeviceFound(LEDwifiAddress deviceInfo) {//发现新设备，跳转到设备配置界面
        showDeviceSettingsPage();
    }

    @Override
    public Resources getResources() {
        // When the system font scale is not 1, this rebuilds the resources from a configuration
        // with fontScale forced to 1, so text keeps its designed size. It also sets scaledDensity
        // to density times 1. For example, fontScale 1.3 with density 2.0 yields scaledDensity 2.0
        // instead of 2.6, so sp sizes render like dp.
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        float scale = configuration.fontScale;
        if (scale != 1) {
            configuration.fontScale = 1;
            Context configurationContext = createConfigurationContext(configuration);
            res = configurationContext.getResources();
            displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
        }
        return res;
    }

    /**
     * Builds the side menu from layout_sliding_menu and attaches it to this activity. initViews
     * looks up the unit switch and rate button inside it, so it must be built before those
     * lookups.
     */
    private SlidingMenu createSlidingMenu(Context context) {
        SlidingMenu mSlidingMenu = new SlidingMenu(context);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setShadowWidthRes(ColorIds.shadow_width);
        mSlidingMenu.setShadowDrawable(DimenIds.menu_shadow);
        mSlidingMenu.setBehindOffsetRes(ColorIds.behind_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setOffsetFadeDegree(0.8f);
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.setMenu(LayoutIds.layout_sliding_menu);
        mSlidingMenu.attachToActivity(this, 0);
        return mSlidingMenu;
    }

    /**
     * Opens DeviceSettingsActivity with no extras.
     */
    private void showDeviceSettingsPage() {
        ActivityUtils.startActivityWithEntityExtra(Main2Activity.this, DeviceSettingsActivity.class, AttrIds.page_enter, AttrIds.page_exit,
                null, null, false);
    }

    /**
     * 控制设备列表的刷新
     */
    private void refreshDeviceList() {
        List<LEDwifiAddress> deviceList = DeviceSetupController.getInstance().getDevices();
        updateListState(deviceList);
    }

    /**
     * The checks run only when neither a known version nor a pending device is set. Without
     * accepted privacy, the privacy dialog comes first, and its accept handler resumes the chain.
     * With an empty device list, no check runs at all.
     */
    private void dealStartState() {
        if (!DeviceSetupController.getInstance().isVersionKnown() && DeviceSetupController.getInstance().getPendingDevice() == null) {
            boolean isPrivacyAccept = PermissionManager.getInstance().isPrivacyAccepted(this);
            if (isPrivacyAccept) {//不需要启动权限申请
                if (DeviceSetupController.getInstance().getDevices().size() > 0) {
                    checkLocationState();
                }
            } else {
                showPrivacyDialog();
            }
        }
    }

    private void checkLocationState() {
        // Each step prompts at most once, recorded in PermissionManager, and then moves on to the
        // next step. The dialog appears only when needsLocationPermission is true and no request is
        // recorded. Every other path goes to the GPS check.
        boolean isAccess = PermissionUtils.needsLocationPermission(this);
        if (isAccess) {
            boolean isLocationRequested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_PERMISSION_LOCATION);
            if (isLocationRequested) {//如果已经请求过了，需要检查GPS是否开启
                checkGpsState();
            } else {
                showAlertDialog(1, null, getResources().getString(StringIds.tip_location_permission),
                        getResources().getString(StringIds.alert_cancel), getResources().getString(StringIds.alert_confirm));
            }
        } else {
            checkGpsState();
        }
    }

    /**
     * Second step. When GPS is off and no GPS prompt has been recorded, dialog action 3 is shown.
     * Every other path moves on to the Bluetooth permission step.
     */
    private void checkGpsState() {
        boolean isGpsEnabled = DeviceSetupController.getInstance().isGpsEnabled();
        if (!isGpsEnabled) {
            boolean isGpsRequested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_PERMISSION_GPS);
            if (isGpsRequested) {//检查是否已申请GPS权限
                proceedBleCheck();
            } else {
                showAlertDialog(3, null, getResources().getString(StringIds.tip_gps_off),
                        getResources().getString(StringIds.alert_cancel), getResources().getString(StringIds.alert_confirm));
            }
        } else {//如果GPS已经开启，则需要检查是否有蓝牙权限
            proceedBleCheck();
        }
    }

    /**
     * Third step. It follows the same pattern as the location step: dialog action 4 appears only
     * when the permission is needed and has not been prompted before. Otherwise it goes to the
     * Bluetooth state check.
     */
    private void proceedBleCheck() {
        boolean isBleAccess = PermissionUtils.needsBluetoothPermission(this);
        if (isBleAccess) {//检查该权限是否需要请求，否需要则检查蓝牙状态，是需要则进行弹框提示
            boolean isBleRequested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_PERMISSION_BLE);
            if (isBleRequested) {
                checkBleState();
            } else {
                showAlertDialog(4, null, getResources().getString(StringIds.tip_bluetooth_permission),
                        getResources().getString(StringIds.alert_cancel), getResources().getString(StringIds.alert_confirm));
            }
        } else {
            checkBleState();
        }
    }

    /**
     * Last step. When the Bluetooth layer reports ready, it asks it to reconnect. Otherwise it
     * prompts once with action 6, and after that prompt nothing further runs.
     */
    private void checkBleState() {
        boolean isReady = BleFacade.getInstance().isReady();
        if (isReady) {
            BleFacade.getInstance().reconnectIfPossible();
        } else {//检查是否需要请求
            boolean isBleStateRequested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_STATE_BLE);
            if (!isBleStateRequested) {
                showAlertDialog(6, null, getResources().getString(StringIds.tip_bluetooth_off),
                        getResources().getString(StringIds.alert_cancel), getResources().getString(StringIds.alert_confirm));
            }
        }
    }

    private void initState() {
        //禁用日志输出
        context = this;
        // Turns off output through the shared Logger flag for the whole app, not only this screen.
        Logger.enabled = false;
        appUnit = PermissionManager.getInstance().getAppUnit(context);
    }


    private void initViews() {
        slidingMenu = createSlidingMenu(context);
        unitSwitch = slidingMenu.findViewById(DrawableIds.switch_unit);
        ib_head_rate = slidingMenu.findViewById(DrawableIds.ib_menu_rate);
        titleBar = findViewById(DrawableIds.main_title_bar);
        TextView title = titleBar.findViewById(DrawableIds.tv_main_title);
        ib_head_left = titleBar.findViewById(DrawableIds.ib_head_left);
        title.setText(context.getResources().getString(StringIds.main_title));
        ib_head_question = titleBar.findViewById(DrawableIds.ib_head_question);
        ll_content_layout = findViewById(DrawableIds.ll_content_layout);
        stb_condition_pages = this.findViewById(DrawableIds.stb_condition_pages);
        vp_condition_pages = this.findViewById(DrawableIds.vp_condition_pages);
        // Inflates the navigation bar stub only when the device has no hardware menu key.
        if (ActivityUtils.hasNoHardwareMenuKey(this)) {
            ((ViewStub) findViewById(DrawableIds.v_stub_navigation_bar)).inflate();
        }
        // Shows the pager or the empty view for whatever list the controller already holds.
        updateListState(DeviceSetupController.getInstance().getDevices());
    }

    private void bindListeners() {
        titleBar.findViewById(DrawableIds.ib_head_left).setOnClickListener(this);
        slidingMenu.findViewById(DrawableIds.menu_close).setOnClickListener(this);
        slidingMenu.findViewById(DrawableIds.menu_terms).setOnClickListener(this);
        slidingMenu.findViewById(DrawableIds.menu_policy).setOnClickListener(this);
        slidingMenu.findViewById(DrawableIds.menu_feedback).setOnClickListener(this);
        ib_head_rate.setOnClickListener(this);
        ib_head_question.setOnClickListener(this);
        DeviceSetupController.getInstance().setViewListener(this);
        slidingMenu.setOnOpenedListener(this);
        // Switching on stores 1 and switching off stores 0, and the value is persisted at once.
        // The device pages only receive the new unit when updateDevicePages next passes appUnit to
        // the adapter.
        unitSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean slipStatus) {
                appUnit = slipStatus ? 1 : 0;
                PermissionManager.getInstance().setAppUnit(context, appUnit);
            }

            @Override
            public void onBlocked() {
            }
        });
    }

    private void updateListState(List<LEDwifiAddress> devices) {
        // With devices, the pager is shown and any existing empty view is hidden, with its button
        // listener cleared. With none, the pager is hidden and the empty view is shown.
        if (devices.size() > 0) {
            ll_content_layout.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyAddDeviceButton.setOnClickListener(null);
                emptyView.setVisibility(View.GONE);
            }
            updateDevicePages(DeviceSetupController.getInstance().getPendingDevice());
        } else {
            ll_content_layout.setVisibility(View.GONE);
            // A ViewStub can be inflated only once, so the first empty list inflates it and later
            // ones reuse the kept view. In both branches emptyAddDeviceButton is set before its
            // listener is attached.
            if (emptyView == null) {
                ViewStub viewStub = findViewById(DrawableIds.v_stub_no_device);
                emptyView = viewStub.inflate();
                emptyAddDeviceButton = emptyView.findViewById(DrawableIds.btn_add_device);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            emptyAddDeviceButton.setOnClickListener(this);
        }
    }

    private void updateDevicePages(final LEDwifiAddress pendingDevice) {
        // Clears the pager's child views before the adapter and tabs are rebound.
        vp_condition_pages.removeAllViews();
        // Builds title and BSSID arrays parallel to the controller's list, and finds the pending
        // device's index by BSSID. With no pending device or no match, the index stays 0. For
        // example, devices A, B and C with B pending give position 1.
        int position = 0;
        String[] mTitles = new String[DeviceSetupController.getInstance().getDevices().size()];
        String[] mBssids = new String[DeviceSetupController.getInstance().getDevices().size()];
        for (int i = 0; i < DeviceSetupController.getInstance().getDevices().size(); ++i) {
            LEDwifiAddress deviceInfo = (LEDwifiAddress) DeviceSetupController.getInstance().getDevices().get(i);
            mTitles[i] = deviceInfo.getName();
            mBssids[i] = deviceInfo.getmBSSID();
            if (pendingDevice != null && pendingDevice.getmBSSID().equals(mBssids[i])) {
                position = i;
            }
        }
        // The first call creates the adapter and opens the chosen tab directly. Later calls only
        // update the data, and they jump to a tab, animated, only when a device is pending.
        // Clearing the pending device makes that jump happen once.
        if (deviceFragmentPagerAdapter == null) {
            deviceFragmentPagerAdapter = new DeviceFragmentPagerAdapter(getSupportFragmentManager(),
                    DeviceSetupController.getInstance().getDevices(), mTitles, mBssids, appUnit);
            vp_condition_pages.setAdapter(deviceFragmentPagerAdapter);
            stb_condition_pages.setViewPager(vp_condition_pages);
            stb_condition_pages.setCurrentTab(position);
        } else {
            deviceFragmentPagerAdapter.updateData(DeviceSetupController.getInstance().getDevices(), mTitles, mBssids, appUnit);
            stb_condition_pages.setViewPager(vp_condition_pages);
            if (pendingDevice != null) {
                DeviceSetupController.getInstance().setPendingDevice(null);
                stb_condition_pages.setCurrentTab(position, true);
                stb_condition_pages.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceSetupController.getInstance().unregisterWifiChange();
        ActivityUtils.restartOnFontScaleChange(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == DrawableIds.ib_head_left) {
            slidingMenu.toggle();
        } else if (vId == DrawableIds.ib_head_question || vId == DrawableIds.btn_add_device) {
            //smart settings界面
            goToSmartSettings();
        } else if (vId == DrawableIds.menu_close) {
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            }
        } else if (vId == DrawableIds.menu_terms) {
            goToPrivacy();
        } else if (vId == DrawableIds.menu_policy) {
            goToPrivacyService();
        } else if (vId == DrawableIds.menu_feedback) {
            //APP问题反馈
            goToProblemFeedback();
        } else if (vId == DrawableIds.ib_menu_rate) {
            //评分
            goToRate();
        }
    }

    /**
     * Type 1 is the same value that the privacy dialog's service link passes, and type 0 matches
     * its policy link.
     */
    private void goToPrivacyService() {
        ActivityUtils.startActivityWithIntExtra(this, PrivacyActivity.class, AttrIds.page_enter, AttrIds.page_exit, 0x01,
                "type", false);
    }

    private void goToPrivacy() {
        ActivityUtils.startActivityWithIntExtra(this, PrivacyActivity.class, AttrIds.page_enter, AttrIds.page_exit, 0,
                "type", false);
    }

    private void goToProblemFeedback() {
        // Opens the feedback screen with the value 0 and no extra key.
        ActivityUtils.startActivityWithIntExtra(this, AppProblemActivity.class, AttrIds.page_enter, AttrIds.page_exit, 0x00,
                null, false);
    }

    /**
     * Both flags are required. startDone comes from the first update notice and isResume from
     * onResume, so whichever arrives second shows the icons.
     */
    private void showRateWhenReady() {
        if (isResume && startDone) {
            runOnUiThread(() -> showTopIcons());
        }
    }

    /**
     * Reveals the rate button in the menu and swaps the menu icon for its badge variant.
     */
    private void showTopIcons() {
        ib_head_rate.setVisibility(View.VISIBLE);
        ib_head_left.setImageResource(MenuIds.ic_head_menu_badge);
    }

    private void showAlertDialog(final int dialogAction, final String title, final String content,
                                 final String cancelButton,
                                 final String confirmButton) {
        // Replaces any showing prompt with a non-cancelable, full-screen one built from
        // dialog_alert. The window layout and content are set after show(), so the dialog's own
        // setup does not replace them. A null or empty title hides the title view.
        dismissAlertDialog();
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            //设置大小
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent); // 去掉白色正方形背景
            window.setContentView(LayoutIds.dialog_alert);
            TextView alertTitle = window.findViewById(DrawableIds.tv_alert_title);
            if (!TextUtils.isEmpty(title)) {
                alertTitle.setText(title);
            } else {
                alertTitle.setVisibility(View.GONE);
            }
            TextView tv_alert_message = window.findViewById(DrawableIds.tv_alert_message);
            tv_alert_message.setText(content);
            TextView tv_cancel = window.findViewById(DrawableIds.tv_alert_cancel);
            tv_cancel.setText(cancelButton);
            TextView tv_confirm = window.findViewById(DrawableIds.tv_alert_confirm);
            tv_confirm.setText(confirmButton);
            // Both buttons carry dialogAction into handleDialog, which dismisses the dialog and
            // chooses the next step.
            tv_cancel.setOnClickListener((view) -> onNegativeClicked(dialogAction, view));
            tv_confirm.setOnClickListener((view) -> onPositiveClicked(dialogAction, view));
        }
    }

    private void onNegativeClicked(int dialogAction, View view) {
        handleDialog(false, dialogAction);
    }

    private void onPositiveClicked(int dialogAction, View view) {
        handleDialog(true, dialogAction);
    }

    private void dismissAlertDialog() {
        // The field is cleared only when a showing dialog was dismissed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * 跳转到Setting界面
     */
    private void goToSmartSettings() {
        // Opens smart settings with value 0 under "isMain".
        ActivityUtils.startActivityWithIntExtra(context, SmartSettingsActivity.class, AttrIds.settings_enter, AttrIds.settings_exit, 0,
                "isMain", false);
    }

    /**
     * The message is assembled from five string parts. The service and policy parts become links
     * that open PrivacyActivity with type 1 and type 0. This dialog is held locally, not in
     * alertDialog, so showAlertDialog never dismisses it.
     */
    private void showPrivacyDialog() {
        final AlertDialog alertPrivacy = new AlertDialog.Builder(this).setCancelable(false).create();
        alertPrivacy.show();
        Window privacyWindow = alertPrivacy.getWindow();
        if (privacyWindow != null) {
            privacyWindow.setContentView(LayoutIds.dialog_alert);
            //设置大小
            privacyWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            privacyWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            privacyWindow.setGravity(Gravity.CENTER);
            //去掉白色正方形背景
            privacyWindow.setBackgroundDrawableResource(android.R.color.transparent);
            TextView mTitle = privacyWindow.findViewById(DrawableIds.tv_alert_title);
            TextView mContent = privacyWindow.findViewById(DrawableIds.tv_alert_message);
            TextView mConfirm = privacyWindow.findViewById(DrawableIds.tv_alert_confirm);
            TextView mCancel = privacyWindow.findViewById(DrawableIds.tv_alert_cancel);
            mTitle.setText(getResources().getString(StringIds.privacy_dialog_title));
            String title = getResources().getString(StringIds.privacy_content_head);
            String privacyServer = getResources().getString(StringIds.privacy_service_link);
            String tips = getResources().getString(StringIds.privacy_content_tips);
            String privacy = getResources().getString(StringIds.privacy_policy_link);
            String end = getResources().getString(StringIds.privacy_content_end);
            SpannableString privacyServerSpan = new SpannableString(privacyServer);
            SpannableString privacySpan = new SpannableString(privacy);
            ActivityLinkSpan activitySpanServer = new ActivityLinkSpan(this, PrivacyActivity.class,
                    Color.parseColor("#00A2FF"), 1);
            ActivityLinkSpan activitySpanPrivacy = new ActivityLinkSpan(this, PrivacyActivity.class,
                    Color.parseColor("#00A2FF"), 0);
            privacyServerSpan.setSpan(activitySpanServer, 0, privacyServer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacySpan.setSpan(activitySpanPrivacy, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContent.setText(title);
            mContent.append(privacyServerSpan);
            mContent.append(tips);
            mContent.append(privacySpan);
            mContent.append(end);
            //此处一定要调用，否则点击的文字没有效果
            mContent.setMovementMethod(LinkMovementMethod.getInstance());
            mConfirm.setText(StringIds.privacy_agree);
            mConfirm.setOnClickListener((view) -> onPrivacyAccepted(alertPrivacy, view));
            mCancel.setVisibility(View.VISIBLE);
            mCancel.setText(StringIds.privacy_disagree);
            mCancel.setOnClickListener((view) -> onPrivacyDeclined(alertPrivacy, view));
        }
    }

    /**
     * Declining closes the dialog, finishes the activity and ends the process, so the app cannot
     * be used without accepting.
     */
    private void onPrivacyDeclined(AlertDialog alertPrivacy, View view) {
        alertPrivacy.cancel();
        finish();
        System.exit(0);
    }
    /**
     * Acceptance is persisted so that dealStartState skips this dialog next time. The check chain
     * then starts only if devices exist.
     */
    private void onPrivacyAccepted(AlertDialog alertPrivacy, View view) {
        alertPrivacy.cancel();
        PermissionManager.getInstance().setPrivacyAccepted(this, true);
        if (DeviceSetupController.getInstance().getDevices().size() > 0) {
            checkLocationState();
        }
    }

    private void goToRate() {
        openMarket();
    }

    /**
     * 去应用市场评分
     */
    private void openMarket() {
        // First tries a store app through a market URI for this package. If no activity handles
        // it, startActivity throws, and the same intent is retried with a web page address. A
        // second failure is only printed.
        String myPackage = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + myPackage);
        Intent toMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(toMarketIntent);
        } catch (Exception e) {
            toMarketIntent.setData(Uri.parse("https://zhushou.360.cn/detail/index/soft_id/3988121?recrefer=SE" +
                    "_D_WiseMirror"));
            try {
                startActivity(toMarketIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // action: 1 定位权限, 3 GPS, 4 蓝牙权限, 6 蓝牙开关, 7 修改系统设置
    private void handleDialog(boolean positive, int action) {
        // Every action first records that its prompt was shown, so the step that raised it skips
        // the dialog on later runs. A positive answer opens a permission request or a settings
        // page, and the result returns through onActivityResult or onPermissionResult to continue
        // the chain. A negative answer moves straight on to the next step; action 6 simply stops.
        dismissAlertDialog();
        if (action == 1) {
            PermissionManager.getInstance().setPermissionRequested(context, PermissionType.TYPE_PERMISSION_LOCATION, true);
            if (positive) {
                // Once PermissionManager reports location as denied, the system request is skipped
                // and the app's details settings page opens instead.
                boolean isLocationDenied = PermissionManager.getInstance().isLocationPermissionDenied(this);
                if (isLocationDenied) {//已拒绝，再次询问
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1001);
                } else {
                    ActivityCompat.requestPermissions(Main2Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 1001); // 第一次询问
                }
            } else {
                checkGpsState();
            }
        } else if (action == 3) {
            PermissionManager.getInstance().setPermissionRequested(context, PermissionType.TYPE_PERMISSION_GPS, true);
            if (positive) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1003);
            } else {
                proceedBleCheck();
            }
        } else if (action == 4) {
            PermissionManager.getInstance().setPermissionRequested(context, PermissionType.TYPE_PERMISSION_BLE, true);
            if (positive) {
                // As with location: a recorded denial opens app settings, and otherwise the system
                // asks for scan and connect.
                boolean isBleDenied = PermissionManager.getInstance().isBlePermissionDenied(context);
                if (isBleDenied) {//需要打开设置页面进行相关权限的设置
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1004);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT}, 1004);
                }
            } else {
                checkBleState();
            }
        } else if (action == 6) {
            PermissionManager.getInstance().setPermissionRequested(context, PermissionType.TYPE_STATE_BLE, true);
            if (positive) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(intent, 1006);
            }
        } else if (action == 7) {
            PermissionManager.getInstance().setPermissionRequested(context, PermissionType.TYPE_PERMISSION_SETTINGS, true);
            if (positive) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1007);
            } else {
                proceedBleCheck();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code continues the chain from the step after the one that launched the page.
        // Codes 1001 and 1002 (location) lead to the GPS check, 1003 (GPS settings) and 1007 lead
        // to the Bluetooth permission step, and 1004 and 1005 lead to the Bluetooth state check.
        // Other codes, including 1006, do nothing here.
        switch (requestCode) {
            case 1001:
            case 1002:
                checkGpsState();
                break;
            case 1003:
                proceedBleCheck();
                break;
            case 1004:
            case 1005:
                checkBleState();
                break;
            case 1007:
                proceedBleCheck();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onPermissionResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Continues the chain after the system permission dialog: 1001 is location and 1004 is
     * Bluetooth.
     */
    private void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 1001) {
            // Only the first result decides, although two permissions are requested. An empty
            // result, from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant clears the stored denial flag before moving on to GPS.
                PermissionManager.getInstance().setLocationPermission(this, false);
                checkGpsState();
            } else {
                // When PermissionManager reports a denial, app settings open with code 1002 and
                // return through onActivityResult. Otherwise the denial is stored and the chain
                // moves on.
                boolean isLocationDenied = PermissionManager.getInstance().isLocationPermissionDenied(this);
                if (isLocationDenied) {//已拒绝，再次询问
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1002);
                } else {
                    PermissionManager.getInstance().setLocationPermission(this, true);
                    checkGpsState();
                }
            }
        } else if (requestCode == 1004) {
            // Same pattern as location: a grant clears the stored flag, and a recorded denial
            // opens app settings with 1005.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().setBlePermission(this, false);
                checkBleState();
            } else {
                boolean isBleDenied = PermissionManager.getInstance().isBlePermissionDenied(this);
                if (isBleDenied) {//需要打开设置页面进行相关权限的设置
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1005);
                } else {
                    PermissionManager.getInstance().setBlePermission(this, true);
                    checkBleState();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back closes an open menu, or otherwise sends the user to the home screen without
            // finishing. Other keys get the default handling.
            if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                slidingMenu.showContent(true);
            } else {
                //进入HOME
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Starting the home screen puts the app in the background while this activity
                // stays alive.
                context.startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
