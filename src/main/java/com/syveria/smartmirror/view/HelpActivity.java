/*
 * Shows a static help page with only a title. The title bar back button and the hardware back key
 * both finish it with the same hold/slide-out-to-right transition.
 */
package com.syveria.smartmirror.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

public class HelpActivity extends BaseActivity {
    @Override
    int getTitleBarId() {
        return 0;
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_help;
    }

    @Override
    void initData(Bundle savedInstanceState) {

    }

    @Override
    void bindListeners() {

    }

    @Override
    void initViews() {
        View titleView = findViewById(ViewIds.help_title);
        TextView title = titleView.findViewById(ViewIds.titlebar_title);
        title.setText(getResources().getString(StringIds.set_feedback_help_center));
        titleView.findViewById(ViewIds.titlebar_back).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
        // Must come right after finish() so this exit animation replaces the default one.
        overridePendingTransition(AnimIds.hold, AnimIds.slide_out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AnimIds.hold, AnimIds.slide_out_to_right);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
