/*
 * Screen for picking one of three brightness levels for the current device. It starts from the
 * "brightness" intent extra and checks the matching radio button. Picking a button, when the
 * device is reachable over Wi-Fi or BLE, saves the level to the current user and sends command 6.
 * Otherwise it shows a status toast. When the device is reported offline and BLE is down, the
 * buttons become unclickable and touching one shows the toast. Back returns the level to
 * BaseSettingsActivity with result 1001.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.UserEntity;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import app.ble.api.BleFacade;

import app.core.ActivityStack;
import app.core.DeviceManager;

import app.util.ActivityUtils;
import app.util.ViewUtils;

public class BrightnessActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private Context context;
    private View rootView;
    private RadioGroup radioGroup;
    private RadioButton lowRadio, midRadio, highRadio;
    
    private UserEntity userEntity;
    /**
     * Stays 0 when the intent has no extras bundle. This is the value returned on back.
     */
    private int brightness;
    
    private void applyBrightness(int value) {
        // The radio is re-checked for the value before saving it to both user objects. Command 6
        // then carries the level as one byte.
        refreshRadioCheckedOnUi(value);
        if (userEntity != null) {
            userEntity.setBrightness(value);
            DeviceManager.getInstance().getCurrentUser().setBrightness(value);
            DeviceManager.getInstance().saveCurrentUser();
        }
        // 发送灯光亮度命令。
        DeviceSetupController.getInstance().sendCommandToCurrent(
        		6,
        		new byte[] {(byte) value}, true);
    }
    
    private void updateRadioEnabledOnUi(final int progress)  {
    	if (isFinishing()) {
    		return;
    	}
    	runOnUiThread(() -> BrightnessActivity.this.setRadiosEnabled(progress));
    }
    
    private void refreshRadioCheckedOnUi(final int value) {
    	if (isFinishing()) {
    		return;
    	}
    	runOnUiThread(() -> BrightnessActivity.this.setRadioChecked(value));
    }
    
    private void onBrightnessSelected(RadioGroup group, int id) {
        if (id == lowRadio.getId()) {
            // The device counts as reachable when its Wi-Fi status is above 0 or BLE is connected.
            // Otherwise only the toast is shown and brightness keeps its old value.
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0 || BleFacade.getInstance().isConnected()) {
                // The levels 30, 50 and 86 fall in the low, medium and high bands of
                // setRadioChecked, so the re-check in applyBrightness keeps the chosen button.
                brightness = 30;
                // 发送修改灯光亮度命令。
                applyBrightness(brightness);
            } else {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        }
        else if (id == midRadio.getId()) {
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0 || BleFacade.getInstance().isConnected()) {
                brightness = 50;
                applyBrightness(brightness);
            } else {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        }
        else if (id == highRadio.getId()) {
            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0 || BleFacade.getInstance().isConnected()) {
                brightness = 86;
                applyBrightness(brightness);
            } else {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        }
    }
    
    private void setRadiosEnabled(final int progress) {
        // Locks only when the state is 0 and BLE is not connected. The touch listener then shows
        // the status toast in place of a selection.
        if (progress == 0 && !BleFacade.getInstance().isConnected()) {
            lowRadio.setClickable(false);
            midRadio.setClickable(false);
            highRadio.setClickable(false);
            lowRadio.setOnTouchListener(this);
            midRadio.setOnTouchListener(this);
            highRadio.setOnTouchListener(this);
        } else {
            // 本意是取消touch监听。
            lowRadio.setOnTouchListener(null);
            lowRadio.setOnTouchListener(null);
            midRadio.setOnTouchListener(null);
            highRadio.setOnTouchListener(null);
            lowRadio.setClickable(true);
            midRadio.setClickable(true);
            highRadio.setClickable(true);
        }
    }
    
    /**
     * Bands: 30 or less checks low, 31 to 60 checks medium, and above 60 checks high. For example,
     * the default of 30 checks low.
     */
    private void setRadioChecked(int brightness) {
        if (brightness <= 30) {
            lowRadio.setChecked(true);
            midRadio.setChecked(false);
            highRadio.setChecked(false);
        }
        else if (brightness <= 60) {
            lowRadio.setChecked(false);
            midRadio.setChecked(true);
            highRadio.setChecked(false);
        }
        else {
            lowRadio.setChecked(false);
            midRadio.setChecked(false);
            highRadio.setChecked(true);
        }
    }
    

    @Override
	public void onProgress(int progress) {
    	// Any progress value reloads the brightness from the current user, when there is one. Once
    	// bindListeners has run, a check change made here also reaches onBrightnessSelected.
    	userEntity = DeviceManager.getInstance().getCurrentUser();
    	if (userEntity == null) {
    		return;
    	}
        brightness = userEntity.getBrightness();
        refreshRadioCheckedOnUi(brightness);
	}

	@Override
	public void onError(int err) {
		// The error code is used as the online state, where 0 locks the buttons unless BLE is
		// connected.
		updateRadioEnabledOnUi(err);
	}

    @Override
    int getTitleBarId() {
    	return DrawableIds.brightness_layout;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == DrawableIds.title_back) {
            // Result code 1001 and the "brightness" key are what BaseSettingsActivity reads for
            // its request 1000.
            ActivityUtils
                    .setResultWithIntExtra(context, BaseSettingsActivity.class,
                            AttrIds.back_in, AttrIds.back_out, brightness, "brightness",
                            1001, true);
        }
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.setResultWithIntExtra(context, BaseSettingsActivity.class,
                    AttrIds.back_in, AttrIds.back_out, brightness, "brightness", 1001, true);
        }
        // Only back is consumed; it returns a result and leaves.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == DrawableIds.radio_brightness_low || id == DrawableIds.radio_brightness_medium || id == DrawableIds.radio_brightness_high) {
            ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            // The touch is not consumed, so whether the button changes depends on the clickable
            // state set in setRadiosEnabled.
            return false;
        }
        return false;
	}

	@Override
	int getLayoutResId() {
		return LayoutIds.activity_brightness;
	}

	@Override
	void initData(Bundle savedInstanceState) {
		context = this;
        ActivityStack.getInstance().push(this);
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The value falls back to 30 when a bundle exists but has no "brightness" entry.
            brightness = bundle.getInt("brightness", 30);
        }
        userEntity = DeviceManager.getInstance().getCurrentUser();
	}

	@Override
	void bindListeners() {
		rootView.findViewById(DrawableIds.title_back).setOnClickListener(this);
		// The listener is set after initViews. Because onCreate runs on the UI thread, the initial
		// check posted there runs at once, before this listener exists, and sends no command.
		radioGroup.setOnCheckedChangeListener((group, id) -> onBrightnessSelected(group, id));
	}

	@Override
	void initViews() {
		rootView = findViewById(DrawableIds.brightness_title_bar);

		((TextView) findViewById(DrawableIds.title_text)).setText(
				context.getResources().getString(StringIds.brightness_title));

		lowRadio = findViewById(DrawableIds.radio_brightness_low);
		midRadio = findViewById(DrawableIds.radio_brightness_medium);
		highRadio = findViewById(DrawableIds.radio_brightness_high);
		radioGroup = findViewById(DrawableIds.radio_group_brightness);
		// The radio is checked from the intent value, then the buttons are locked or unlocked from
		// the controller's online state.
		refreshRadioCheckedOnUi(brightness);
		updateRadioEnabledOnUi(DeviceSetupController.getInstance().isDeviceOnline());
	}


}
