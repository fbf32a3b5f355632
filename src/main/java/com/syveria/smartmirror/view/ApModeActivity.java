/*
 * Shows a titled screen with two exits, both going through ActivityUtils.startActivityWithIntExtra
 * with the same trailing true flag. The title-bar close control and the back key both go to
 * ErrorActivity, while the second control opens OtherModeActivity. The screen loads no data and
 * ignores progress and error callbacks.
 */
package com.syveria.smartmirror.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import app.util.ActivityUtils;

public class ApModeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onProgress(int code) {}

    @Override
    public void onError(int code) {}

    @Override
    int getLayoutResId() {
        return LayoutIds.a;
    }

    @Override
    void initData(Bundle savedInstanceState) {

    }

    @Override
    void bindListeners() {
        // Only the second control is bound here; the close control is bound in initViews because
        // it lives inside the title view.
        findViewById(DrawableIds.S).setOnClickListener(this);
    }

    @Override
    void initViews() {
        View titleView = findViewById(DrawableIds.J1);
        TextView title = titleView.findViewById(DrawableIds.k2);
        title.setText(getResources().getString(StringIds.n0));
        titleView.findViewById(DrawableIds.k).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == DrawableIds.k) {
            ActivityUtils.startActivityWithIntExtra(this, ErrorActivity.class, AttrIds.f, AttrIds.i, 0, null, true);

        } else if (v.getId() == DrawableIds.S) {
            // OtherModeActivity receives the int 2 under key "activityType"; the close path sends
            // 0 with a null key and a different transition pair.
            ActivityUtils.startActivityWithIntExtra(this, OtherModeActivity.class, AttrIds.h, AttrIds.g, 2, "activityType", true);
        }
    }

    @Override
    int getTitleBarId() {
        return 0;
    }

    /**
     * Back is consumed, so the default back handling never runs; back behaves like the close
     * control. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.startActivityWithIntExtra(this, ErrorActivity.class, AttrIds.f, AttrIds.i, 0, null, true);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
