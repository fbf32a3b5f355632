/*
 * Shows the settings of the device that DeviceSetupController holds as current: its name, area,
 * firmware version and a sleep summary. It also opens the base-settings, weather, sleep-mode and
 * delete screens. Most row taps first re-check the device's upgrade state, and state 2 over Wi-Fi
 * shows the update prompt instead of the requested screen. Confirming an update shows a progress
 * dialog, starts a two-minute timeout and binds this activity for device-detail callbacks.
 * onUpdateProgress, onDeviceSelected, onUpdateFailed and the timeout then lead to either
 * finishConnect or the failure path, and both check isDetailBound before clearing the binding. The
 * one dialog field holds whichever dialog was opened last.
 */
package com.syveria.smartmirror.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.WifiBaseManager;
import com.syveria.smartmirror.customview.RoundProgressBar;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.SleepEntity;
import com.syveria.smartmirror.entity.UserEntity;

import app.ble.api.BleFacade;
import app.core.ActivityStack;
import app.core.ByteLengthFilter;
import app.core.DeviceEventListener;
import app.core.DeviceManager;
import provision.DeviceProvisioner;
import resources.AnimIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;
import app.ble.ThreadHelper;
import app.util.ActivityUtils;
import app.util.FormatUtils;
import app.util.ViewUtils;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener, DeviceEventListener {
    private Context context;
    /**
     * Snapshot of the controller's current device taken in initData. onClick, saveName and
     * showCurrentDialog re-read the controller instead, so the two can differ.
     */
    private LEDwifiAddress device;
    private TextView nameText, areaText, versionText, sleepText;
    private View headerView;
    private UserEntity userEntity;
    private SleepEntity sleepEntity;
    private ImageView statusImage;
    /**
     * Read from WifiBaseManager once in initViews and set to 0 by finishConnect. refreshDeviceInfo
     * shows the red dot for any non-zero value, and finishConnect uses "> 0" as its run-once
     * guard.
     */
    private int upgradeState;
    /**
     * Chooses what showCurrentDialog opens: true gives the update prompt, false gives the
     * up-to-date message.
     */
    private boolean updateAvailable = false;
    /**
     * Every show*Dialog method overwrites this field, so dismissDialog and the back key only reach
     * the most recently opened dialog.
     */
    private AlertDialog dialog;
    private RoundProgressBar progressBar;
    private Timer timer;
    /**
     * Set only by startTimeout and cleared by cancelTimers. One timeout is pending at most.
     */
    private TimerTask timeoutTask;

    @Override
    int getTitleBarId() {
        return ViewIds.devicesettings_bar;
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_de_set;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        context = this;
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        device = DeviceSetupController.getInstance().getCurrentDevice();
    }

    @Override
    void bindListeners() {
        headerView.findViewById(ViewIds.devicesettings_back).setOnClickListener(this);
        headerView.findViewById(ViewIds.titlebar_edit).setOnClickListener(this);
        findViewById(ViewIds.app_update).setOnClickListener(this);
        findViewById(ViewIds.weather).setOnClickListener(this);
        findViewById(ViewIds.device_status).setOnClickListener(this);
        findViewById(ViewIds.sleep_mode).setOnClickListener(this);
        findViewById(ViewIds.remove).setOnClickListener(this);
    }

    @Override
    void initViews() {
        headerView = findViewById(ViewIds.devicesettings_title);
        nameText = headerView.findViewById(ViewIds.devicesettings_name);
        if (device != null) {
            String name = device.getName();
            nameText.setText(name);
        }
        areaText = findViewById(ViewIds.area);
        versionText = findViewById(ViewIds.version);
        statusImage = findViewById(ViewIds.red_point);
        // The sleep row sits inside the stub's layout. Its views are not in the hierarchy until
        // inflate() runs, so the lookup on the next lines must come after it.
        ViewStub viewStub = findViewById(ViewIds.vs_device_sleep);
        viewStub.inflate();
        sleepText = findViewById(ViewIds.sleep);
        upgradeState = WifiBaseManager.getInstance().getUpgradeState(device);
        // An update pending over Wi-Fi opens the update prompt as soon as the screen opens, before
        // any tap.
        if (upgradeState == 2 && device.getWifiStatus() > 0) {
            updateAvailable = true;
            showCurrentDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Re-read on every tap, so each branch checks the connection state of whatever device is
        // current now.
        LEDwifiAddress currentDevice = DeviceSetupController.getInstance().getCurrentDevice();
        int id = v.getId();
        if (id == ViewIds.devicesettings_back) {
            exitActivity();
        } else if (id == ViewIds.titlebar_edit) {
            // Renaming is allowed over Wi-Fi unless upgrade state 2 is pending, in which case the
            // update prompt is shown instead. Over BLE the rename is allowed directly. With
            // neither connection only a toast appears.
            if (currentDevice.getWifiStatus() > 0) {
                int state = WifiBaseManager.getInstance().getUpgradeState(currentDevice);
                if (state == 2) {
                    updateAvailable = true;
                    showCurrentDialog();
                } else {
                    String name = nameText.getText().toString();
                    showRenameDialog(name);
                }
            } else if (currentDevice.getBleStatus() > 0) {
                String name = nameText.getText().toString();
                showRenameDialog(name);
            } else {
                ViewUtils.showToast(context, getResources().getString(StringIds.no_ble_device));
            }
        } else if (id == ViewIds.app_update) {
            if (currentDevice.getWifiStatus() > 0 && WifiBaseManager.getInstance().getUpgradeState(currentDevice) == 2) {
                updateAvailable = true;
                showCurrentDialog();
            } else {
                // Command 36 with a one-byte zero payload goes to the device before base settings
                // opens with request code 3001, which onActivityResult has no branch for.
                DeviceSetupController.getInstance().sendCommandToCurrent(36, new byte[]{0}, true);
                ActivityUtils.startActivityForResultWithEntityExtra(context,
                        BaseSettingsActivity.class,
                        AnimIds.slide_in_from_right,
                        AnimIds.slide_out_to_left,
                        null,
                        null,
                        3001);
            }
        } else if (id == ViewIds.weather) {
            if (currentDevice.getWifiStatus() > 0 && WifiBaseManager.getInstance().getUpgradeState(currentDevice) == 2) {
                updateAvailable = true;
                showCurrentDialog();
            } else {
                // Command 41 is sent, then the user entity travels under key "user" with request
                // code 3000. A result of 3001 brings back the "area" extra handled in
                // onActivityResult.
                DeviceSetupController.getInstance().sendCommandToCurrent(41, new byte[]{0}, true);
                Entity<UserEntity> entity = new Entity<>();
                entity.setVar(userEntity);
                entity.setDevice(device);
                ActivityUtils.startActivityForResultWithEntityExtra(context,
                        WeatherSettingsActivity.class,
                        AnimIds.slide_in_from_right,
                        AnimIds.slide_out_to_left,
                        entity,
                        "user",
                        3000);
            }
        } else if (id == ViewIds.sleep_mode) {
            if (currentDevice.getWifiStatus() > 0 && WifiBaseManager.getInstance().getUpgradeState(currentDevice) == 2) {
                updateAvailable = true;
                showCurrentDialog();
            } else {
                // Same command 36 as the base-settings row. The sleep entity goes under key "mode"
                // with request code 4000. The alarm's 24-hour flag is copied only when a user is
                // loaded.
                DeviceSetupController.getInstance().sendCommandToCurrent(36, new byte[]{0}, true);
                Entity<SleepEntity> entity = new Entity<>();
                entity.setVar(sleepEntity);
                if (userEntity != null) {
                    entity.setAlarm24Time(userEntity.getHour_24());
                }
                entity.setDevice(device);
                ActivityUtils.startActivityForResultWithEntityExtra(context,
                        SleepModeActivity.class,
                        AnimIds.slide_in_from_right,
                        AnimIds.slide_out_to_left,
                        entity,
                        "mode",
                        4000);
            }
        } else if (id == ViewIds.device_status) {
            // Over Wi-Fi, any non-zero upgrade state shows the update prompt and 0 shows the
            // up-to-date message. Without Wi-Fi, the status toast appears only when BLE status is
            // also 0. A BLE-only connection does nothing here.
            if (currentDevice.getWifiStatus() > 0) {
                updateAvailable = WifiBaseManager.getInstance().getUpgradeState(currentDevice) != 0;
                showCurrentDialog();
            } else if (currentDevice.getBleStatus() == 0) {
                ViewUtils.showDeviceStatusToast(context, currentDevice);
            }
        } else if (id == ViewIds.remove) {
            Entity<LEDwifiAddress> entity = new Entity<>();
            // Passes the snapshot device, not the controller's current one, under key "device".
            entity.setVar(device);
            ActivityUtils.startActivityWithEntityExtra(context,
                    DeleteDeviceActivity.class,
                    AnimIds.slide_in_from_right,
                    AnimIds.slide_out_to_left,
                    entity,
                    "device", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timeout so it cannot run finishConnect or onUpdateFailed against a
        // destroyed screen. The unbind and pop undo initData and onUpdateConfirm.
        cancelTimers();
        DeviceSetupController.getInstance().bindDeviceDetail(null, null);
        ActivityStack.getInstance().pop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open dialog and only leaves the screen when none is showing. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            } else {
                exitActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user and sleep entity are re-read on every resume. With no user, userEntity becomes
        // null but sleepEntity keeps its old value, and refreshSleepInfo then passes a null
        // summary.
        if ((userEntity = DeviceManager.getInstance().getCurrentUser()) != null) {
            sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
        }
        refreshSleepInfo();
    }

    @Override
    public void onProgress(int progress) {
        // Only progress value 36 reloads the sleep info; other values, or no current user, are
        // ignored.
        if (progress == 36 && (userEntity = DeviceManager.getInstance().getCurrentUser()) != null) {
            sleepEntity = userEntity.getSleep();
            refreshSleepInfo();
        }
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onUpdateFailed(final String address) {
        // Treated as a failed update: unbind, stop the timer, reset connections for the address,
        // then show the retry toast. The timeout also calls this when the version does not match.
        // Acts only while isDetailBound.
        if (DeviceSetupController.getInstance().isDetailBound()) {
            // Unbinding first makes a later isDetailBound check in finishConnect or another
            // callback fail.
            DeviceSetupController.getInstance().bindDeviceDetail(null, null);
            cancelTimers();
            DeviceProvisioner.getInstance().resetConnections(address);
            // May run on the Timer thread when reached from the timeout, so the dialog and toast
            // work is posted to the UI thread.
            runOnUiThread(() -> showConnectFailure());
        }
    }

    @Override
    public void onDeviceSelected(LEDwifiAddress device) {
        if (DeviceSetupController.getInstance().isDetailBound()) {
            // Compares the incoming device's version with the target for the snapshot device's
            // product name. On a match, finishConnect receives the snapshot's BSSID, not the
            // incoming device's.
            if (device.getVersion() == WifiBaseManager.getTargetVersion(this.device.getProduceName())) {
                finishConnect(this.device.getmBSSID());
            }
        }
    }

    @Override
    public void onUpdateProgress(int result, String address) {
        if (DeviceSetupController.getInstance().isDetailBound()) {
            // updateProgress changes the progress bar, so it is posted to the UI thread.
            runOnUiThread(() -> updateProgress(result, address));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 3000 &&
                    resultCode == 3001) {
                String area = data.getStringExtra("area");
                if (!TextUtils.isEmpty(area)) {
                    // A comma-separated area keeps its first non-empty piece. For example,
                    // ",Paris,France" splits into "", "Paris", "France" and becomes "Paris". If
                    // every piece is empty, the original string is kept.
                    if (area.contains(",")) {
                        String[] s = area.split(",");
                        for (String s_area : s) {
                            if (!TextUtils.isEmpty(s_area)) {
                                area = s_area;
                                break;
                            }
                        }
                    }
                    device.setArea(area);
                    areaText.setText(area);
                }
            } else if (requestCode == 4000 &&
                    resultCode == 4005) {
                // Unchecked cast of the serializable extra that SleepModeActivity returns under
                // "mode" with result 4005.
                Entity<SleepEntity> sleepEntityEntity = (Entity<SleepEntity>) data.getSerializableExtra("mode");
                sleepEntity = sleepEntityEntity.getVar();
                // The summary needs the user's 24-hour setting, so nothing changes without a
                // loaded user.
                if (sleepEntity != null && userEntity != null) {
                    String sleepTime = formatSleepSummary(userEntity.getHour_24(), sleepEntity);
                    if (sleepText != null)
                        sleepText.setText(sleepTime);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshSleepInfo() {
        // Stays null when the user or sleep entity is missing, and the sleep row then shows empty
        // text.
        String sleep = null;
        if (sleepEntity != null && userEntity != null) {
            sleep = formatSleepSummary(userEntity.getHour_24(),
                    sleepEntity);
        }
        refreshInBackground(sleep, device);
    }

    private String formatSleepSummary(int hour24, SleepEntity sleepEntity) {
        // An enabled schedule gives the formatted start-end range, then "@", then the policy
        // label. Any other value of getIsTurnon gives the wakeup_no string.
        if (sleepEntity.getIsTurnon() == 1) {
            return FormatUtils.formatTimeRange(
                    context,
                    hour24,
                    sleepEntity.getStartH(), sleepEntity.getStartM(),
                    sleepEntity.getEndH(), sleepEntity.getEndM()) +
                    "@" +
                    context.getResources().getString(StringIds.settings_sleep_mode_policy_task);
        } else {
            return context.getResources().getString(StringIds.wakeup_no);
        }
    }

    private void refreshInBackground(String sleepTime, LEDwifiAddress currentDevice) {
        // Always receives the snapshot device, so the area and version shown come from it and not
        // from the controller's current device.
        ThreadHelper.post(() -> refreshDeviceInfo(currentDevice, sleepTime));
    }

    private void refreshDeviceInfo(LEDwifiAddress currentDevice, String sleepTime) {
        String area = "";
        if (currentDevice != null) {
            area = currentDevice.getArea();
            // Same first-non-empty-piece rule as in onActivityResult.
            if (!TextUtils.isEmpty(area) && area.contains(",")) {
                String[] s = area.split(",");
                for (String s_area : s) {
                    if (!TextUtils.isEmpty(s_area)) {
                        area = s_area;
                        break;
                    }
                }
            }
        }
        areaText.setText(area);
        if (sleepText != null) {
            sleepText.setText(sleepTime);
        }
        // The connection check uses the controller's current device, but the version text comes
        // from the passed snapshot. With no connection the version is blanked and the red dot
        // hidden.
        if (DeviceSetupController.getInstance().getCurrentDevice() != null
                && (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0
                || DeviceSetupController.getInstance().getCurrentDevice().getBleStatus() > 0)) {
            versionText.setText(currentDevice.getStr_version());
            if (upgradeState == 0) {
                updateAvailable = false;
                statusImage.setVisibility(View.GONE);
            } else {
                updateAvailable = true;
                statusImage.setVisibility(View.VISIBLE);
            }
        } else {
            versionText.setText("");
            statusImage.setVisibility(View.GONE);
        }
    }

    private void exitActivity() {
        // Clears the detail binding, the current device, the current user and the UI callback
        // before finishing, so the next screen starts with none of them set.
        DeviceSetupController.getInstance().bindDeviceDetail(null, null);
        DeviceSetupController.getInstance().setCurrentDeviceOnly(null);
        DeviceManager.getInstance().setCurrentUser(null);
        DeviceSetupController.getInstance().setUiCallback(null);
        finish();
        overridePendingTransition(AnimIds.hold, AnimIds.slide_out_to_right);
    }

    /**
     * Shows the dialog for renaming the device.
     */
    private void showRenameDialog(String name) {
        if (context == null || isFinishing()) {
            return;
        }
        // The window is configured after show(). setContentView then replaces the AlertDialog's
        // built-in layout with the custom one.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_edit_devicename, null);
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(DrawableIds.dialog_shape);
        window.setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside the
        // dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText editText = window.findViewById(ViewIds.edittext);
        editText.setText(name);
        if (name != null) {
            // Puts the cursor after the prefilled name.
            editText.setSelection(name.length());
        }
        final ImageButton clearIb = window.findViewById(ViewIds.clear);
        TextView cancel = window.findViewById(ViewIds.edit_cancel);
        TextView ok = window.findViewById(ViewIds.edit_ok);
        // Replaces any filters the layout set with ByteLengthFilter(16) alone.
        InputFilter[] filters = {new ByteLengthFilter(16)};
        editText.setFilters(filters);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher only shows the clear button. Only clearInput hides it again, so
                // deleting text by hand leaves it visible.
                if (s != null && s.length() > 0) {
                    if (clearIb.getVisibility() == View.GONE) {
                        clearIb.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        clearIb.setOnClickListener(v -> clearInput(clearIb, editText, v));
        cancel.setOnClickListener(v -> onCancelClick(v));
        ok.setOnClickListener(v -> saveName(editText, v));
    }

    private static void clearInput(ImageButton clearIb, EditText editText, View v) {
        clearIb.setVisibility(View.GONE);
        editText.setText("");
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void saveName(EditText editText, View v) {
        try {
            // Input is trimmed, so an all-space name counts as empty, triggers the toast and keeps
            // the dialog open.
            String textContent = editText.getText().toString().trim();
            if (TextUtils.isEmpty(textContent)) {
                ViewUtils.showToast(context, context.getResources().getString(StringIds.tip_name_cannot_be_empty));
            } else if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0
                    || BleFacade.getInstance().isConnected()) {
                DeviceSetupController.getInstance().getCurrentDevice().setName(textContent);
                DeviceSetupController.getInstance().onDeviceRenamed(DeviceSetupController.getInstance().getCurrentDevice());
                DeviceSetupController.getInstance().setVersionKnown(true);
                nameText.setText(textContent);
                // The name goes to the device as command 35 with its UTF-8 bytes. For example,
                // "Hall" is sent as 4 bytes.
                byte[] value = textContent.getBytes(StandardCharsets.UTF_8);
                DeviceSetupController.getInstance().sendCommandToCurrent(35, value, true);
                dismissDialog();
            } else {
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. The dialog is left as it was.
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        if (context == null || isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_update_software, null);
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(DrawableIds.dialog_shape);
        window.setContentView(view);
        // The field keeps this bar after the dialog closes. updateProgress only checks it for
        // null.
        progressBar = window.findViewById(ViewIds.progress);
        progressBar.setProgress(0);
    }

    private void onUpdateConfirm(LEDwifiAddress pushDevice, View v) {
        // The prompt must be closed first because the new progress dialog takes over the single
        // dialog field. If Wi-Fi dropped meanwhile, nothing further happens.
        dismissDialog();
        if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0) {
            showProgressDialog();
            startTimeout();
            // The binding comes last, after the progress dialog and timeout exist, so early
            // callbacks already find both.
            DeviceSetupController.getInstance().bindDeviceDetail(this, pushDevice);
        }
    }

    private void onLaterClick(View v) {
        dismissDialog();
    }

    private void showActionDialog(boolean canUpdate, LEDwifiAddress device) {
        if (context == null || isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        View view;
        final Window window;
        if (canUpdate) {
            String name = device.getProduceName();
            int version = device.getVersion();
            view = LayoutInflater.from(context).inflate(LayoutIds.dialog_bluetooth_wearable, null);
            window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(DrawableIds.dialog_shape);
            window.setContentView(view);
            TextView cancel = window.findViewById(ViewIds.update_cancel);
            TextView ok = window.findViewById(ViewIds.update_ok);
            TextView message = window.findViewById(ViewIds.message);
            // Devices whose product name contains "8J12" and report a version below 38 get the
            // lower_version_warning text. All others get the standard update message.
            if (name.contains("8J12") && version < 38) {
                message.setText(context.getString(StringIds.lower_version_warning));
            } else {
                message.setText(context.getString(StringIds.software_update_message));
            }
            cancel.setText(context.getString(StringIds.later));
            ok.setText(context.getString(StringIds.update));
            ok.setOnClickListener(v -> onUpdateConfirm(device, v));
            cancel.setOnClickListener(v -> onLaterClick(v));
        } else {
            view = LayoutInflater.from(context).inflate(LayoutIds.dialog_warm_tip, null);
            window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(DrawableIds.dialog_shape);
            window.setContentView(view);
            TextView content = window.findViewById(ViewIds.message);
            // The device's version string fills the placeholder in device_latest_status.
            content.setText(String.format(context.getResources().getString(StringIds.device_latest_status), device.getStr_version()));
            TextView confirm = window.findViewById(ViewIds.confirm);
            confirm.setText(context.getResources().getString(StringIds.ok));
            confirm.setOnClickListener(v -> onOkClick(v));
        }
    }

    private void onOkClick(View v) {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showCurrentDialog() {
        // Uses the controller's current device rather than the snapshot field.
        showActionDialog(updateAvailable, DeviceSetupController.getInstance().getCurrentDevice());
    }

    private void updateProgress(int result, final String address) {
        if (progressBar != null) {
            progressBar.setProgress(result);
        }
        // A result of exactly 100 waits 1000 ms before finishConnect. Values above 100 only move
        // the bar.
        if (result == 100) {
            // The Handler is created here on the UI thread, because updateProgress is only reached
            // through runOnUiThread.
            new Handler().postDelayed(() -> onFinishConnect(address), 1000L);
        }
    }

    private void onFinishConnect(String address) {
        finishConnect(address);
    }

    private void showConnectFailure() {
        dismissDialog();
        showToastOnUi(context.getResources().getString(StringIds.tip_connect_ap_again));
    }

    private void showToastOnUi(String message) {
        runOnUiThread(() -> showToast(message));
    }

    private void showToast(String message) {
        ViewUtils.showToast(context, message);
    }

    private void showConnectSuccess(String version) {
        dismissDialog();
        statusImage.setVisibility(View.GONE);
        updateAvailable = false;
        versionText.setText(version);
        // finishConnect calls stopRequests first. This line starts the periodic temperature
        // request again.
        showToastOnUi(context.getResources().getString(StringIds.tip_device_connect_app));
        DeviceSetupController.getInstance().startPeriodicTempRequest();
    }

    /**
     * Gives the update two minutes, then checks whether the device reached the target version.
     */
    private void startTimeout() {
        // Drops any earlier timer, so a repeated confirm leaves only one pending timeout.
        cancelTimers();
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread. finishConnect and
                // onUpdateFailed therefore post their view work to the UI thread.
                cancelTimers();
                // A current-device version equal to the target counts as success. A mismatch or a
                // missing device takes the failure path through onUpdateFailed.
                if (DeviceSetupController.getInstance().getCurrentDevice() != null && device != null) {
                    if (DeviceSetupController.getInstance().getCurrentDevice().getVersion() == WifiBaseManager.getTargetVersion(device.getProduceName())) {
                        finishConnect(device.getmBSSID());
                    } else {
                        onUpdateFailed(device.getmBSSID());
                    }
                } else {
                    onUpdateFailed(null);
                }
            }
        };
        if (timer != null) {
            // 120000 ms, which is two minutes.
            timer.schedule(timeoutTask, 120000L);
        }
    }

    private void cancelTimers() {
        // Both fields are nulled, so calling this again or from inside the task itself does
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Runs at most once per update, and only while isDetailBound. upgradeState drops to 0 at once, so
     * later calls from the timeout, onDeviceSelected or the delayed 100% handler do nothing.
     */
    public void finishConnect(String address) {
        if (upgradeState > 0 && DeviceSetupController.getInstance().isDetailBound()) {
            upgradeState = 0;
            DeviceSetupController.getInstance().bindDeviceDetail(null, null);
            DeviceSetupController.getInstance().stopRequests();
            // The target version name is written to the snapshot device and reported to the
            // controller for the given address.
            final String version = WifiBaseManager.getInstance().getTargetVersionName(device);
            device.setStr_version(version);
            DeviceSetupController.getInstance().updateVersion(address, version);
            cancelTimers();
            // Connections for the address are reset just as on the failure path.
            DeviceProvisioner.getInstance().resetConnections(address);
            runOnUiThread(() -> showConnectSuccess(version));
        }
    }
}
