/*
 * Plays a frame animation taken from the gif image's background while the user follows the shown
 * steps. OK sets the controller's wifi configType to 0 and opens WaitingSettingsActivity. The
 * title back button and the back key return to ErrorActivity. Every exit path stops the animation
 * before starting the next screen.
 */
package com.syveria.smartmirror.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;

import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import app.util.ActivityUtils;

public class EzModeActivity extends BaseActivity implements View.OnClickListener {
    private AnimationDrawable animation;

    @Override
    int getTitleBarId() {
        return 0;
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_ez_mode;
    }

    @Override
    void initData(Bundle savedInstanceState) {

    }

    @Override
    void bindListeners() {
        findViewById(ViewIds.ok).setOnClickListener(this);
    }

    @Override
    void initViews() {
        View titleView = findViewById(ViewIds.ez_mode_title);
        TextView title = titleView.findViewById(ViewIds.titlebar_title);
        title.setText(getResources().getString(StringIds.waiting_settings));
        titleView.findViewById(ViewIds.titlebar_back).setOnClickListener(this);
        ImageView gif = findViewById(ViewIds.gif);
        // The cast requires the layout to give the gif view an AnimationDrawable background, or it
        // throws.
        animation = (AnimationDrawable) gif.getBackground();
        animation.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.titlebar_back) {
            animation.stop();
            ActivityUtils.startActivityWithIntExtra(this,
                    ErrorActivity.class,
                    AnimIds.hold,
                    AnimIds.slide_out_to_right,
                    0,
                    null,
                    true);
        } else if (v.getId() == ViewIds.ok) {
            animation.stop();
            // After this reset to 0, a later retry on ErrorActivity opens SmartSettingsActivity,
            // and its mode retry opens ApModeActivity.
            DeviceSetupController.getInstance().getWifiInfo().configType = 0;
            ActivityUtils.startActivityWithIntExtra(this,
                    WaitingSettingsActivity.class,
                    AnimIds.slide_in_from_right,
                    AnimIds.slide_out_to_left,
                    0,
                    null,
                    true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animation.stop();
            ActivityUtils.startActivityWithIntExtra(this,
                    ErrorActivity.class,
                    AnimIds.hold,
                    AnimIds.slide_out_to_right,
                    0,
                    null,
                    true);
        }
        // Back is consumed after navigating. Other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
