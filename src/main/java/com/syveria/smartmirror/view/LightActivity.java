/*
 * Lets the user pick one of three light levels for the current user's sleep settings and sends the
 * choice to the current device. initData takes the level from the current user's sleep object, or
 * from the "light" intent extra when that user has none. initViews checks the button that matches
 * the level held at that point, and the device's WiFi status decides whether the buttons accept
 * taps. A new selection is stored, saved and sent as a one-byte command, but only while the WiFi
 * status is above zero. Back, from the key or the title button, returns the level to
 * SleepModeActivity as the "light" result.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.SleepEntity;

import app.core.ActivityStack;
import app.core.DeviceManager;
import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.util.ActivityUtils;

public class LightActivity extends BaseActivity implements View.OnClickListener {

    private View titleBar;
    private Context context;
    private RadioButton radioLow;
    private RadioButton radioMid;
    private RadioButton radioHigh;
    private SleepEntity sleepEntity;
    private RadioGroup lightGroup;
    /**
     * Starts at 30, which is 0x1E, the high level, until initData reads the stored level. This is
     * also the value handed back to SleepModeActivity when the screen closes.
     */
    private int light = 30;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_light;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        context = this;
        // The activity is pushed onto the shared activity stack here and popped in onDestroy.
        ActivityStack.getInstance().push(this);
        sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
        // When the current user has no sleep object, the caller must supply an Entity under
        // "light" whose var is a SleepEntity, because the level is read from it on the next lines.
        if (sleepEntity == null) {
            Entity entity = (Entity) getIntent().getSerializableExtra("light");
            sleepEntity = (SleepEntity) entity.getVar();
        }
        light = sleepEntity.getLight();
    }

    @Override
    void bindListeners() {
        titleBar.findViewById(DrawableIds.ib_head_back).setOnClickListener(this);
        // The listener is set on the group rather than on each button, so one handler sees every
        // selection.
        lightGroup.setOnCheckedChangeListener(this::onCheckedChanged);
    }

    // 只有设备 WiFi 在线时才发送亮度
    private void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
        // Each button maps to a level: low is 0x0A (10), mid is 0x14 (20) and high is 0x1E (30).
        // When the WiFi status is 0 or below, nothing is stored or sent, so the held level keeps
        // its previous value.
        if (checkedId == radioLow.getId()) {
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0) {
                light = 0x0A;
                sendLightCommand(light);
            }
        } else if (checkedId == radioMid.getId()) {
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0) {
                light = 0x14;
                sendLightCommand(light);
            }
        } else if (checkedId == radioHigh.getId()) {
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0) {
                light = 0x1E;
                sendLightCommand(light);
            }
        }
    }

    /**
     * The buttons are rechecked, the level is written to this screen's sleep object, and the level
     * is then sent as command 0x22. The byte cast keeps the low eight bits, which hold 10, 20 or
     * 30 unchanged.
     */
    private void sendLightCommand(int light) {
        updateChecked(light);
        sleepEntity.setLight(light);
        // Both this screen's copy and the current user's sleep object, when it has one, are
        // updated before saveCurrentSleep, so the saved sleep carries the new level.
        if (DeviceManager.getInstance().getCurrentUser().getSleep() != null) {
            DeviceManager.getInstance().getCurrentUser().getSleep().setLight(light);
        }
        DeviceManager.getInstance().saveCurrentSleep();
        DeviceSetupController.getInstance().sendCommandToCurrent(0x22, new byte[]{(byte) light}, false);
    }

    @Override
    public void onProgress(int progress) {
        // Only progress 0x24 (36) is handled, and only with a current user. It reloads the level
        // from the current user and rechecks the buttons.
        if (progress == 0x24 && DeviceManager.getInstance().getCurrentUser() != null) {
            sleepEntity = DeviceManager.getInstance().getCurrentUser().getSleep();
            light = sleepEntity.getLight();
            updateChecked(light);
        }
    }

    @Override
    public void onError(int errorCode) {
        // The error code is reused as the enable flag. A code of 0 disables the three buttons, and
        // any other code enables them.
        updateClickable(errorCode);
    }

    /**
     * Runs on the UI thread, so callers on other threads may use it. A value of 0 makes all three
     * buttons unclickable and anything else makes them clickable. initViews passes the WiFi
     * status, so a status of 0 locks the current choice.
     */
    private void updateClickable(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == 0) {
                    radioLow.setClickable(false);
                    radioMid.setClickable(false);
                    radioHigh.setClickable(false);
                } else {
                    radioLow.setClickable(true);
                    radioMid.setClickable(true);
                    radioHigh.setClickable(true);
                }
            }
        });
    }

    /**
     * Checks exactly one button for each of the three known levels and clears the other two
     * explicitly. Any other level, such as 25, matches no case and leaves the buttons as they are.
     */
    private void updateChecked(final int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (level) {
                    case 0x0A:
                        radioLow.setChecked(true);
                        radioMid.setChecked(false);
                        radioHigh.setChecked(false);
                        break;
                    case 0x14:
                        radioLow.setChecked(false);
                        radioMid.setChecked(true);
                        radioHigh.setChecked(false);
                        break;
                    case 0x1E:
                        radioLow.setChecked(false);
                        radioMid.setChecked(false);
                        radioHigh.setChecked(true);
                        break;
                }
            }
        });
    }

    @Override
    void initViews() {
        titleBar = findViewById(DrawableIds.light_title_bar);
        TextView titleText = titleBar.findViewById(DrawableIds.tv_light_title);
        titleText.setText(getResources().getString(StringIds.light_title));
        radioLow = findViewById(DrawableIds.rb_light_low);
        radioMid = findViewById(DrawableIds.rb_light_mid);
        radioHigh = findViewById(DrawableIds.rb_light_high);
        lightGroup = findViewById(DrawableIds.rg_light);
        // The held level is shown as checked, and the WiFi status decides whether the buttons can
        // be tapped.
        updateChecked(light);
        updateClickable(DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus());
    }

    @Override
    int getTitleBarId() {
        return DrawableIds.light_top_bar;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == DrawableIds.ib_head_back) {
            // Returns the level to SleepModeActivity under "light" with code 4003 and the back
            // animations, exactly as the back key does.
            ActivityUtils.setResultWithIntExtra(context, SleepModeActivity.class, AttrIds.back_enter, AttrIds.back_exit, light, "light", 4003, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in initData.
        ActivityStack.getInstance().pop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.setResultWithIntExtra(context, SleepModeActivity.class, AttrIds.back_enter, AttrIds.back_exit, light, "light", 4003, true);
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
