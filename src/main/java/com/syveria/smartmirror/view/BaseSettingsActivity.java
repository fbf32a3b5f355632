/*
 * Settings screen for the current user's device. initData copies the user's switch values,
 * brightness and week language into fields, and initViews shows them. Each switch toggle saves the
 * new value to the current user and sends it to the device as a command. Progress 36 from the
 * controller reloads every value. An error code locks the switches when it is 0 and unlocks them
 * otherwise. The brightness and week-language rows open child screens for a result, which updates
 * the fields. Back leaves with a result for the device settings screen.
 */
package com.syveria.smartmirror.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.customview.SlipSwitch;
import com.syveria.smartmirror.entity.LEDwifiAddress;
import com.syveria.smartmirror.entity.UserEntity;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import java.net.InetAddress;

import app.core.ActivityStack;
import app.core.DeviceManager;

import app.util.ActivityUtils;
import app.util.ViewUtils;

public class BaseSettingsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private View settingsView;
    private TextView brightnessText;
    /**
     * keySoundSwitch is only non-null for product "8J11", so every use of it is null-checked.
     */
    private SlipSwitch keySoundSwitch, hour24Switch, dayMonthSwitch, unitSwitch;
    
    /**
     * These defaults stay in effect when there is no current user: key sound off, 12-hour clock,
     * day-month on, unit on.
     */
    private int keySound = 0, hour24 = 0, dayMonth = 1;
    private int unit = 1;
    
    private UserEntity userEntity;
    
    private int brightness, timeDate, weekLanguage;
    
    private TextView weekLanguageText;

    private TextView ipText;
    
    /**
     * Holds the full address for the IP dialog, while the screen shows only a masked form.
     */
    private String ipAddress;


    // 点击按钮后弹出的提示对话框
    private AlertDialog dialog;
    
    /**
     * 关闭加载对话框。
     */
    private void dismissDialog() {
        // Nulling the field after dismissing lets showMessageDialog build a new dialog next time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    private void refreshSettingsOnUi() {
        bindSwitchStates();
    }
    
    private void onDialogCancel(View v) {
        dismissDialog();
    }
    
    /**
     * 刷新亮度文本。
     * @param level 亮度等级
     */
    private void updateBrightnessText(int level) {
        // Bands: 30 or less is low, 31 to 60 is medium, and above 60 is high. For example, 50
        // shows medium and 86 shows high.
        if (level <= 30) {
            brightnessText.setText(getResources().getString(StringIds.brightness_low));
        }
        else if (level <= 60) {
            brightnessText.setText(getResources().getString(StringIds.brightness_medium));
        }
        else {
            brightnessText.setText(getResources().getString(StringIds.brightness_high));
        }
    }
    
    private void refreshSwitchLock(final int status) {
        // Once the activity is finishing, the lock state is not posted to the UI thread.
        if (isFinishing()) {
            return;
        }
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// status非0时允许切换开关
    			if (status != 0) {
    			    if (keySoundSwitch != null) {
    			        keySoundSwitch.setPreventSwitch(false);
    			    }
    			    hour24Switch.setPreventSwitch(false);
    			    dayMonthSwitch.setPreventSwitch(false);
    			    unitSwitch.setPreventSwitch(false);
    			} else {
    			    if (keySoundSwitch != null) {
    			        keySoundSwitch.setPreventSwitch(true);
    			    }
    			    hour24Switch.setPreventSwitch(true);
    			    dayMonthSwitch.setPreventSwitch(true);
    			    unitSwitch.setPreventSwitch(true);
    			}
    		}
    	});
    	
    }
    
    /**
     * 显示提示对话框。
     * @param message 消息内容
     */
    private void showMessageDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // Only one dialog at a time: a call while one exists is ignored, even if it is not
        // showing.
        if (dialog != null) {
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        View messageView = LayoutInflater.from(context).inflate(LayoutIds.dialog_message, null);
        // The dialog cannot be cancelled, so the close button, which calls dismissDialog, is the
        // only way to remove it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 窗口将占用整个屏幕。
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
        // 让布局居中于屏幕。
        window.setGravity(Gravity.CENTER);
        // 窗口背景设置为透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Content is set on the window after show(), and the message and button are then found
        // through window.findViewById, so this must come before those lookups.
        window.setContentView(messageView);
        
        // 给窗口绑定事件。
        TextView content = window.findViewById(DrawableIds.dialog_message);
        content.setText(message);
        TextView cancelButton = window.findViewById(DrawableIds.dialog_button);
        cancelButton.setText(context.getResources().getString(StringIds.dialog_close));
        cancelButton.setOnClickListener((v) -> BaseSettingsActivity.this.onDialogCancel(v));
    }
    
    /**
     * 根据星期语言的值显示对应的文本。
     */
    private void updateWeekLanguageText(int value) {
        // Values other than 0 and 1 leave the current text unchanged.
        switch (value) {
            case 0:
                weekLanguageText.setText(context.getResources().getString(
                        StringIds.week_language_default));
                break;
            case 1:
                weekLanguageText.setText(context.getResources().getString(
                        StringIds.week_language_alternative));
                break;
            default : 
                break;
        }
    }
    
    /**
     * 根据获得的数据显示对应的开关。
     */
    private void bindSwitchStates() {
        // The switches are looked up here, so this call from initViews is where hour24Switch,
        // dayMonthSwitch and unitSwitch are first assigned. refreshSwitchLock and bindListeners
        // depend on that.
        dayMonthSwitch = findViewById(DrawableIds.switch_day_month);
        dayMonthSwitch.setChecked(dayMonth != 0);
        if (keySoundSwitch != null) {
            keySoundSwitch.setChecked(keySound != 0);
        }
        hour24Switch = findViewById(DrawableIds.switch_hour_24);
        hour24Switch.setChecked(hour24 != 0);
        unitSwitch = findViewById(DrawableIds.switch_unit);
        unitSwitch.setChecked(unit != 0);
        // The week language row is inflated only for "8J11" with a current user in initViews, so
        // weekLanguageText is null otherwise.
        if (weekLanguageText != null) {
        	updateWeekLanguageText(weekLanguage);
        }
        updateBrightnessText(brightness);
        // The IP row is filled only when there is a current device with a non-empty address.
        // Otherwise it keeps its previous text.
        LEDwifiAddress device = DeviceSetupController.getInstance().getCurrentDevice();
        if (device != null) {
        	InetAddress deviceAddress = device.getmInetAddress();
        	if (deviceAddress != null) {
        		ipAddress = deviceAddress.getHostAddress();
        		if (!TextUtils.isEmpty(ipAddress)) {
        			// 只显示IP地址的前三段
        			int location = ipAddress.lastIndexOf('.') + 1;
        			String maskedAddress = ipAddress.substring(0, location);
        			maskedAddress += "*";
        			ipText.setText(maskedAddress);
        		}
        	}
        }
        
    }
    
    @Override
    public void onProgress(final int progress) {
    	// Only progress 36 reloads every value from the current user. Other values, or no current
    	// user, are ignored.
    	switch (progress) {
		case 36:
			userEntity = DeviceManager.getInstance().getCurrentUser();
			if (userEntity == null) {
				break;
			}
	        keySound = userEntity.getKey_sound();
	        hour24 = userEntity.getHour_24();
	        dayMonth = userEntity.getDay_month();
	        unit = userEntity.getUnit();
	        brightness = userEntity.getBrightness();
	        timeDate = userEntity.getTime_date();
	        weekLanguage = userEntity.getWeekLanguage();
	        // The screen refresh is posted to the UI thread and skipped once the activity is
	        // finishing. The fields are updated either way.
	        if (!isFinishing()) {
            	runOnUiThread(BaseSettingsActivity.this::refreshSettingsOnUi);
            }
			break;

		default:
			break;
		}
        
    }
    @Override
    public void onError(int err) {
    	// The error code is used as the lock status: 0 locks every switch, and any other value
    	// unlocks them.
    	refreshSwitchLock(err);
    }
    
    @Override
    int getTitleBarId() {
        return DrawableIds.settings_layout;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // 1000 is the request code used when opening BrightnessActivity, which answers with result
        // 1001 and a "brightness" extra. The default is 30 when the extra is missing.
        case 1000:
        	if (resultCode == 1001) {
        		brightness = data.getIntExtra("brightness", 30);
        		userEntity.setBrightness(brightness);
        		updateBrightnessText(brightness);
        	}
        	break;
        case 1004:
        	if (resultCode == 1005) {
        		timeDate = data.getIntExtra("time", 0);
        		userEntity.setTime_date(timeDate);
        	}
        	break;
        case 1010 :
        	if (resultCode == 1011) {
        		// 1010 pairs with the week-language launch in onClick, and result 1011 carries the
        		// value under "week", defaulting to 0.
        		weekLanguage = data.getIntExtra("week", 0);
        		userEntity.setWeekLanguage(weekLanguage);
        		updateWeekLanguageText(weekLanguage);
        	}
        default:
        	break;
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onClick(View v) {
        int vid = v.getId();

        if (vid == DrawableIds.title_back) {
        	// The callback is cleared before leaving so this screen stops receiving progress. 3005
        	// and the back animations go to ActivityUtils for the return to
        	// DeviceSettingsActivity.
        	DeviceSetupController.getInstance().setUiCallback(null);
            ActivityUtils.setResultWithStringExtra(context,
                    DeviceSettingsActivity.class, AttrIds.back_in, AttrIds.back_out,
                    null, null, 3005, true);
        } else if (vid == DrawableIds.item_brightness) {
            // 亮度
        	DeviceSetupController.getInstance().sendCommandToCurrent(36, new byte[] {0}, true);
            ActivityUtils.startActivityForResultWithIntExtra(context,
                    BrightnessActivity.class, AttrIds.forward_in, AttrIds.forward_out, brightness, "brightness", 1000);
        } else if (vid == DrawableIds.item_week_language) {
        	// Same command as for brightness but with false as the last argument. The week screen
        	// gets the current value under "week" and request code 1010.
        	DeviceSetupController.getInstance().sendCommandToCurrent(36, new byte[] {0}, false);
        	ActivityUtils.startActivityForResultWithIntExtra(context,
        			WeekLanguageActivity.class, AttrIds.forward_in, AttrIds.forward_out, weekLanguage, "week", 1010);
        } else if (vid == DrawableIds.item_ip_address) {
            // IP地址
        	showMessageDialog(String.format(context.getString(StringIds.ip_address_message), ipAddress));
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed after super.onDestroy, and the activity is then removed from
        // ActivityStack, balancing the push in initData.
        dismissDialog();
        ActivityStack.getInstance().pop(this);
    }
    
    /**
     * 点击返回按钮，跳回上一层页面。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed; other keys get the default handling. Back leaves only when no
    	// dialog is showing, and the dialog cannot be cancelled.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (dialog == null || !dialog.isShowing()) {
	        	DeviceSetupController.getInstance().setUiCallback(null);
                ActivityUtils.setResultWithStringExtra(context,
                        DeviceSettingsActivity.class, AttrIds.back_in, AttrIds.back_out, null,
                        null, 3005, true);
	        }
	        return true;
	    }
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    int getLayoutResId() {
        return LayoutIds.activity_base_settings;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        context = this;
        // The context is set first because the view and dialog code reads it. The push here is
        // balanced by the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        
        // With no current user the field defaults are kept, and later code checks userEntity
        // before writing to it.
        userEntity = DeviceManager.getInstance().getCurrentUser();
        if (userEntity != null) {
            keySound = userEntity.getKey_sound();
            hour24 = userEntity.getHour_24();
            dayMonth = userEntity.getDay_month();
            unit = userEntity.getUnit();
            brightness = userEntity.getBrightness();
            timeDate = userEntity.getTime_date();
            weekLanguage = userEntity.getWeekLanguage();
        }
    }

    @Override
    void bindListeners() {
        // title_back is looked up inside settingsView, which initViews assigns before this runs.
        settingsView.findViewById(DrawableIds.title_back).setOnClickListener(this);
        findViewById(DrawableIds.item_brightness).setOnClickListener(this);
        findViewById(DrawableIds.item_ip_address).setOnClickListener(this);
        
        // The key-sound listener writes to userEntity without a null check. That holds because the
        // switch exists only when initViews found a current user with product "8J11".
        if (keySoundSwitch != null) {
	        keySoundSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {
	
	            @Override
	            public void onSwitchChanged(boolean status) {
	                if (status) {
	                    keySound = 1;
	                } else {
	                    keySound = 0;
	                }
	                // Both the held entity and DeviceManager's current user are updated before
	                // saving. Then command 1 carries the new value as one byte, 0 or 1.
	                userEntity.setKey_sound(keySound);
	                DeviceManager.getInstance().getCurrentUser().setKey_sound(keySound);
	                DeviceManager.getInstance().saveCurrentUser();
	                DeviceSetupController.getInstance().sendCommandToCurrent(1, new byte[] {(byte) keySound}, true);
	            }
	
	            @Override
	            public void onBlocked() {
	            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
	            }
	        });
        }
        
        hour24Switch.setOnSwitchListener(new SlipSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                if (status) {
                    hour24 = 1;
                } else {
                    hour24 = 0;
                }
                // When there is no current user, saving is skipped but command 2 is still sent.
                // The day-month and unit switches follow the same pattern with commands 3 and 4.
                if (userEntity != null) {
                    userEntity.setHour_24(hour24);
                    DeviceManager.getInstance().getCurrentUser().setHour_24(hour24);
                    DeviceManager.getInstance().saveCurrentUser();
                }
                DeviceSetupController.getInstance().sendCommandToCurrent(2, new byte[] {(byte) hour24}, true);
            }

            @Override
            public void onBlocked() {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        });
        
        dayMonthSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {

            @Override
            public void onSwitchChanged(boolean status) {
                if (status) {
                    dayMonth = 1;
                } else {
                    dayMonth = 0;
                }
                if (userEntity != null) {
                    userEntity.setDay_month(dayMonth);
                    DeviceManager.getInstance().getCurrentUser().setDay_month(dayMonth);
                    DeviceManager.getInstance().saveCurrentUser();
                }
                DeviceSetupController.getInstance().sendCommandToCurrent(3, new byte[] {(byte) dayMonth}, true);
            }

            @Override
            public void onBlocked() {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        });
        
        unitSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {

            @Override
            public void onSwitchChanged(boolean status) {
                if (status) {
                    unit = 1;
                } else {
                    unit = 0;
                }
                if (userEntity != null) {
                    userEntity.setUnit(unit);
                    DeviceManager.getInstance().getCurrentUser().setUnit(unit);
                    DeviceManager.getInstance().saveCurrentUser();
                }
                DeviceSetupController.getInstance().sendCommandToCurrent(4, new byte[] {(byte) unit}, true);
            }

            @Override
            public void onBlocked() {
            	ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        });
        
        // The week-language row is made clickable under the same condition that inflates its stub
        // in initViews.
        if (userEntity != null && userEntity.getProduceName().equals("8J11")) {
            findViewById(DrawableIds.item_week_language).setOnClickListener(this);
        }
        
    }

    @Override
    void initViews() {
        
        settingsView = findViewById(DrawableIds.settings_title_bar);
        
        brightnessText = findViewById(DrawableIds.brightness_text);
        
        ((TextView) settingsView.findViewById(DrawableIds.title_text))
                .setText(getResources().getString(StringIds.settings_title));
        
        // Both stubs are inflated only for product "8J11". For other products, weekLanguageText
        // and keySoundSwitch stay null.
        if (userEntity != null && userEntity.getProduceName().equals("8J11")) {
        	((ViewStub) findViewById(DrawableIds.stub_week_language)).inflate();
            weekLanguageText = findViewById(DrawableIds.week_language_text);
            
            ((ViewStub) findViewById(DrawableIds.stub_key_sound)).inflate();
           keySoundSwitch = findViewById(DrawableIds.switch_key_sound);
        }
        
        ipText = findViewById(DrawableIds.ip_text);
        
        // The loaded values are shown first. The device online state is then applied as the lock
        // status, where 0 locks the switches.
        bindSwitchStates();
        refreshSwitchLock(DeviceSetupController.getInstance().isDeviceOnline());
    
    }


}
