/*
 * Shows an error page with two retry buttons and a title bar. The controller's wifi info
 * configType decides the tip text and which screen each retry opens. The left title button and the
 * back key both go to Main2Activity. The right title button opens ProblemActivity. Every move goes
 * through ActivityUtils.startActivityWithIntExtra with an int extra of 0, and only the
 * ProblemActivity call passes false as its last argument.
 */
package com.syveria.smartmirror.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;

import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import app.util.ActivityUtils;

public class ErrorActivity extends BaseActivity implements View.OnClickListener {


    @Override
    int getTitleBarId() {
        return 0;
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_error;
    }

    @Override
    void initData(Bundle savedInstanceState) {

    }

    @Override
    void bindListeners() {
        findViewById(ViewIds.btn_retry).setOnClickListener(this);
        findViewById(ViewIds.btn_retry_mode).setOnClickListener(this);
    }

    @Override
    void initViews() {
        View titleView = findViewById(ViewIds.error_title);
        // The title bar's right-hand text is used as a button and is labelled with the errors
        // string.
        TextView title = titleView.findViewById(ViewIds.titlebar_right);
        title.setText(getResources().getString(StringIds.errors));
        title.setOnClickListener(this);
        titleView.findViewById(ViewIds.titlebar_left).setOnClickListener(this);
        TextView tip = findViewById(ViewIds.tip);
        // Only configType 1 replaces the tip text. Missing wifi info or any other type keeps the
        // layout's own text.
        if (DeviceSetupController.getInstance().getWifiInfo() != null
                && DeviceSetupController.getInstance().getWifiInfo().configType == 1) {
            tip.setText(getResources().getString(StringIds.checking_network_instead));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.titlebar_left) {
            ActivityUtils.startActivityWithIntExtra(this,
                    Main2Activity.class,
                    AnimIds.hold,
                    AnimIds.slide_out_to_right,
                    0,
                    null,
                    true);
        } else if (id == ViewIds.titlebar_right) {
            ActivityUtils.startActivityWithIntExtra(this,
                    ProblemActivity.class,
                    AnimIds.slide_in_from_right,
                    AnimIds.slide_out_to_left,
                    0,
                    null,
                    false);
        } else if (id == ViewIds.btn_retry) {
            // Missing info or configType 0 leads to SmartSettingsActivity. Every other value leads
            // to WaitingSettingsActivity.
            if (DeviceSetupController.getInstance().getWifiInfo() == null
                    || DeviceSetupController.getInstance().getWifiInfo().configType == 0) {
                ActivityUtils.startActivityWithIntExtra(this,
                        SmartSettingsActivity.class,
                        AnimIds.hold,
                        AnimIds.slide_out_to_right,
                        0,
                        null,
                        true);
            } else {
                ActivityUtils.startActivityWithIntExtra(this,
                        WaitingSettingsActivity.class,
                        AnimIds.hold,
                        AnimIds.slide_out_to_right,
                        0,
                        null,
                        true);
            }
        } else if (id == ViewIds.btn_retry_mode) {
            // This test is the reverse of the retry button's. With configType 2, for example,
            // retry opens WaitingSettingsActivity and this button opens ApModeActivity. Missing
            // info here also leads to ApModeActivity.
            if (DeviceSetupController.getInstance().getWifiInfo() != null
                    && DeviceSetupController.getInstance().getWifiInfo().configType == 1) {
                ActivityUtils.startActivityWithIntExtra(this,
                        EzModeActivity.class,
                        AnimIds.slide_in_from_right,
                        AnimIds.slide_out_to_left,
                        0,
                        null,
                        true);
            } else {
                ActivityUtils.startActivityWithIntExtra(this,
                        ApModeActivity.class,
                        AnimIds.slide_in_from_right,
                        AnimIds.slide_out_to_left,
                        0,
                        null,
                        true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Main2Activity, not the previous screen. Other keys reach default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.startActivityWithIntExtra(this,
                    Main2Activity.class,
                    AnimIds.hold,
                    AnimIds.slide_out_to_right,
                    0,
                    null,
                    true);
        }
        // Back is always consumed, even though it navigates away. Other keys go to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
