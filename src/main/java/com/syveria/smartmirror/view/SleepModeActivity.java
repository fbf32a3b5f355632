/*
 * Shows and edits a sleep schedule: a start time, an end time and an on/off switch read from the
 * SleepEntity passed under mode. Flipping the switch updates the entity and the current user's
 * stored sleep settings, then sends command 32 to the current device. The time and light rows open
 * child screens for results 4000 and 4002, whose results are copied back into sleepEntity. Back
 * returns the entity to DeviceSettingsActivity with result 4005. Progress 36 reloads every field
 * from the current user, and onError decides whether the switch is locked. The activity is pushed
 * onto ActivityStack in initData and popped in onDestroy.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.customview.SlipSwitch;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.SleepEntity;

import app.core.ActivityStack;
import app.core.DeviceManager;
import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;
import app.util.ActivityUtils;
import app.util.FormatUtils;
import app.util.ViewUtils;

/**
 * 睡眠模式
 *
 */
public class SleepModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 开始时间
     */
    private TextView startText;

    /**
     * 结束时间
     */
    private TextView endText;

    /**
     * 睡眠 实体
     */
    private SleepEntity sleepEntity;

    /**
     * 滑动开关
     */
    private SlipSwitch slipSwitch;

    /**
     * 当前上下文
     */
    private Context context;

    /**
     * 标题栏
     */
    private View rootView;

    /**
     * 开始时间 小时
     */
    private int startHour;

    /**
     * 开始时间 分钟
     */
    private int startMinute;

    /**
     * 结束时间 小时
     */
    private int endHour;

    /**
     * 结束时间 分钟
     */
    private int endMinute;

    /**
     * 小时格式（12Hour or 24Hour）
     */
    private int hourFormat = 0;

    /**
     * 开关状态（0-关闭，1-开启）
     */
    private int turnOn = 0;

    /**
     * 禁用开关（true-禁用开关，false-启用开关）
     */
    private void updateSwitchPrevention(int code) {
        // An error code of 0 locks the switch and any other code unlocks it: onError(0) prevents
        // switching, while onError(5) allows it.
        slipSwitch.setPreventSwitch(code == 0);
    }

    /**
     * 更新定时开关及时间段显示
     */
    private void refreshUi() {
        // Any non-zero turnOn shows the switch as on.
        slipSwitch.setChecked(turnOn != 0);
        updateTimeTexts(startHour, startMinute, endHour, endMinute);
    }

    /**
     * 更新开始和结束时间
     */
    private void updateTimeTexts(int startH, int startM, int endH, int endM) {
        // With no sleepEntity the time views keep their layout text even though the fields hold 0.
        // An empty formatted string also leaves the previous text in place.
        if (sleepEntity != null) {
            // 格式化开始时间
            String startTime = FormatUtils.formatTime(context, hourFormat, startH, startM);
            if (!TextUtils.isEmpty(startTime)) {
                startText.setText(startTime);
            }
            // 格式化结束时间
            String endTime = FormatUtils.formatTime(context, hourFormat, endH, endM);
            if (!TextUtils.isEmpty(endTime)) {
                endText.setText(endTime);
            }
        }
    }

    /**
     * 在UI线程中刷新界面
     */
    private void refreshOnUiThread() {
        // The finishing check keeps a late progress callback from touching views. runOnUiThread
        // runs at once when already on the UI thread, as it is from initViews.
        if (!isFinishing()) {
            runOnUiThread(this::refreshUi);
        }

    }

    @Override
    int getLayoutResId() {

        return LayoutIds.activity_sleep_mode;
    }

    @Override
    int getTitleBarId() {

        return ViewIds.title_bar;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        context = this;
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        // A missing mode extra leaves sleepEntity null, the times at 0 and the switch off. getVar
        // must hold a SleepEntity, or the cast throws.
        Entity entity = (Entity) getIntent().getSerializableExtra("mode");
        if (entity != null) {
            sleepEntity = (SleepEntity) entity.getVar();
            // hourFormat stays 0 unless both the entity and a current user exist.
            if (DeviceManager.getInstance().getCurrentUser() != null) {
                hourFormat = DeviceManager.getInstance().getCurrentUser().getHour_24();
            }

        }
        if (sleepEntity != null) {
            startHour = sleepEntity.getStartH();
            startMinute = sleepEntity.getStartM();
            endHour = sleepEntity.getEndH();
            endMinute = sleepEntity.getEndM();
            turnOn = sleepEntity.getIsTurnon();
        }
    }

    @Override
    void initViews() {
        rootView = findViewById(ViewIds.common_title);
        ((TextView) (rootView.findViewById(ViewIds.common_title_name))).setText(getResources().getString(StringIds
            .sleep_setting_light_screen));
        startText = findViewById(ViewIds.sleep_close_time);
        endText = findViewById(ViewIds.sleep_open_time);
        slipSwitch = findViewById(ViewIds.switch_sleep_mode);
        // 设备状态为0时禁用开关
        boolean controlPrevented = DeviceSetupController.getInstance().isDeviceOnline() == 0;
        slipSwitch.setPreventSwitch(controlPrevented);
        refreshOnUiThread();
    }

    @Override
    void bindListeners() {
        rootView.findViewById(ViewIds.title_bar_back).setOnClickListener(this);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        findViewById(ViewIds.sleep_light).setOnClickListener(this);
        slipSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {

            @Override
            public void onSwitchChanged(boolean isOn) {
                // turnOn becomes 1 for on and 0 for off, the same value the command byte carries.
                if (isOn) {
                    turnOn = 1;
                } else {
                    turnOn = 0;
                }
                if (sleepEntity != null) {
                    sleepEntity.setIsTurnon(turnOn);
                    DeviceManager.getInstance().getCurrentUser().getSleep().setIsTurnon(turnOn);
                    DeviceManager.getInstance().saveCurrentSleep();
                }
                // Command 32 carries a single byte, 1 for on and 0 for off. The local entity and
                // the current user's stored sleep settings, when there are any, are updated and
                // pushed first, so both match what is sent.
                DeviceSetupController.getInstance().sendCommandToCurrent(32,
                    new byte[]{(byte) turnOn}, true);
            }

            @Override
            public void onBlocked() {
                // Touching a locked switch shows a toast describing the current device's status.
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.title_bar_back) {
            Entity entity = new Entity<>();
            entity.setVar(sleepEntity);
            // The hour format travels with the entity, so the receiver formats times the same way.
            entity.setAlarm24Time(hourFormat);
            ActivityUtils.setResultWithEntityExtra(context, DeviceSettingsActivity.class, AnimIds.to_left,
                    AnimIds.secondary_to_left, entity, "mode", 4005, true);

        } else if (viewId == ViewIds.sleep_close_time || viewId == ViewIds.sleep_open_time) {
            // Command 36 is sent with a single 0 byte before the time picker opens. onProgress
            // reacts to a progress value of 36 by reloading from the current user.
            DeviceSetupController.getInstance().sendCommandToCurrent(36,
                new byte[]{0}, true);
            Entity entity = new Entity<>();
            entity.setVar(sleepEntity);
            entity.setAlarm24Time(hourFormat);
            // 打开休眠和唤醒时间以设置时间
            ActivityUtils.startActivityForResultWithEntityExtra(context, SleepTimeActivity.class, AnimIds
                    .to_down, AnimIds.secondary_to_top, entity, "time",
                4000);

        } else if (viewId == ViewIds.sleep_light) {
            Entity entity = new Entity<>();
            entity.setVar(sleepEntity);
            // The light screen gets the entity under light. Only result 4003 for request 4002 is
            // applied.
            ActivityUtils.startActivityForResultWithEntityExtra(context, LightActivity.class, AnimIds.to_down,
                    AnimIds.secondary_to_top, entity, "light", 4002);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4000 with result 4001 brings the new times, and request 4002 with result 4003 the
        // light level; both are copied into sleepEntity so the entity sent back on exit carries them.
        if (requestCode == 4000 && resultCode == 4001) {
            // This path expects data with a time extra, and expects sleepEntity to be non-null
            // when it copies into it.
            Entity entity = (Entity) data.getSerializableExtra("time");
            SleepEntity setEntity = (SleepEntity) entity.getVar();
            if (setEntity != null) {
                startHour = setEntity.getStartH();
                startMinute = setEntity.getStartM();
                endHour = setEntity.getEndH();
                endMinute = setEntity.getEndM();
                sleepEntity.setStartH(startHour);
                sleepEntity.setStartM(startMinute);
                sleepEntity.setEndH(endHour);
                sleepEntity.setEndM(endMinute);
                updateTimeTexts(startHour, startMinute, endHour, endMinute);
            }
        } else if (requestCode == 4002 && resultCode == 4003) {
            // If the light extra is missing, the current light value is kept.
            sleepEntity.setLight(data.getIntExtra("light", sleepEntity.getLight()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 36 && DeviceManager.getInstance().getCurrentUser() != null) {
            // sleepEntity is replaced by the current user's sleep object, and turnOn and
            // hourFormat are reloaded alongside the times before the UI refreshes.
            sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
            startHour = sleepEntity.getStartH();
            startMinute = sleepEntity.getStartM();
            endHour = sleepEntity.getEndH();
            endMinute = sleepEntity.getEndM();
            turnOn = sleepEntity.getIsTurnon();
            hourFormat = DeviceManager.getInstance().getCurrentUser().getHour_24();
            refreshOnUiThread();

        }
    }

    @Override
    public void onError(int errorCode) {
        // The error code is applied on the UI thread, and not at all once the screen is finishing.
        if (!isFinishing()) {
            runOnUiThread(() -> updateSwitchPrevention(errorCode));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Entity entity = new Entity<>();
            entity.setVar(sleepEntity);
            entity.setAlarm24Time(hourFormat);
            ActivityUtils.setResultWithEntityExtra(context, DeviceSettingsActivity.class, AnimIds.to_left,
                AnimIds.secondary_to_left, entity, "mode", 4005, true);

            return true;
        }
        // Back returns the entity with result 4005, the same as the title bar back button. Other
        // keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
