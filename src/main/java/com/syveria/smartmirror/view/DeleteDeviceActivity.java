/*
 * Confirmation screen for deleting one device. The device comes from the "device" intent extra, or
 * from the current device when the extra wraps no value. Confirming runs deleteDevice on a cached
 * thread pool. It removes the device through the controller, finishes the open
 * DeviceSettingsActivity, marks the version as known, and then, on the UI thread, shows a toast
 * and finishes this screen. Back opens DeviceSettingsActivity again. Progress and error callbacks
 * are ignored.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.Entity;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import java.io.Serializable;

import app.core.ActivityStack;

import app.util.ActivityUtils;
import app.util.ExecutorUtils;
import app.util.ViewUtils;

public class DeleteDeviceActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private View rootView;
    
    // 要删除的设备。
    private LEDwifiAddress device;
    
    /**
     * 在UI线程显示删除设备成功的提示。
     */
    private void showDeleteSuccess() {
    	// Runs on the UI thread because deleteDevice posts it with runOnUiThread.
    	ViewUtils.showToast(context, context.getString(StringIds.device_deleted));
        finishWithTransition();
    }
    
    /**
     * Runs on a pool thread, so the toast and finish are posted back to the UI thread as the last
     * step.
     */
    private void deleteDevice() {
        // 调用调控中心删除设备的方法。
        DeviceSetupController.getInstance().removeDevice(device);
        // The device settings screen is closed because it belongs to the device just removed.
        ActivityStack.getInstance().finishActivity(DeviceSettingsActivity.class);
        DeviceSetupController.getInstance().setVersionKnown(true);
        runOnUiThread(DeleteDeviceActivity.this::showDeleteSuccess);
    }
    
    /**
     * 点击确认删除设备按钮后，销毁自身。
     */
    private void finishWithTransition() {
        // The current device is cleared before finishing, so later screens do not see the removed
        // device as current.
        DeviceSetupController.getInstance().setCurrentDeviceOnly(null);
        finish();
        overridePendingTransition(AttrIds.back_in, AttrIds.back_out);
    }
    
    @Override
    public void onProgress(int progress) {
        // DO NOTHING.
    }

    @Override
    public void onError(int err) {
        // DO NOTHING.
    }


    @Override
    int getTitleBarId() {
        return DrawableIds.delete_device_layout;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == DrawableIds.title_back) {
            // 返回按钮
    		ActivityUtils.startActivityWithIntExtra(context,
    				DeviceSettingsActivity.class, AttrIds.back_in, AttrIds.back_out, 0, null, true);
        } else if (vid == DrawableIds.delete_confirm) {
            // 异步执行删除操作。
        	ExecutorUtils.runOnCachedPool(this::deleteDevice);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }
    
    // 点击返回按钮，跳回上一层页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		ActivityUtils.startActivityWithIntExtra(context, DeviceSettingsActivity.class,
    				AttrIds.back_in, AttrIds.back_out, 0, null, true);
            return true;
        }
        // Only back is consumed, and it goes to the device settings screen.
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	int getLayoutResId() {
		return LayoutIds.activity_delete_device;
	}


	@Override
	void initData(Bundle savedInstanceState) {
		context = this;
        ActivityStack.getInstance().push(this);
        
        Intent intent = getIntent();
        // When the extra is present but its wrapped value is null, the current device is used
        // instead.
        Serializable serializable = intent.getSerializableExtra("device");
        if (serializable != null) {
            device = (LEDwifiAddress) ((Entity) serializable).getVar();
        	if (device == null) {
        		device = DeviceSetupController.getInstance().getCurrentDevice();
        	}
        }
	}


	@Override
	void bindListeners() {
		rootView.findViewById(DrawableIds.title_back).setOnClickListener(this);
        findViewById(DrawableIds.delete_confirm).setOnClickListener(this);
	}


	@Override
	void initViews() {
		rootView = findViewById(DrawableIds.delete_device_title_bar);
        // 删除提示文本
 		TextView messageText = findViewById(DrawableIds.delete_device_message);
 		
 		// 标题栏
 		((TextView) rootView.findViewById(DrawableIds.title_text)).setText(
 				getResources().getString(StringIds.delete_device_title));
 		// The device name is formatted into the confirmation message.
 		String deviceName = device.getName();
 		// 设置设备名称
 		messageText.setText(String.format(
 				getResources().getString(StringIds.delete_device_message), 
 				deviceName
 				));
	}

}
