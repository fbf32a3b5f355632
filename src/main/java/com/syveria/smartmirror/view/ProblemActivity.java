/*
 * Static help screen with a title bar. Its back button and the back key both finish it with fade
 * transitions. The BaseActivity hooks for progress, errors, listeners and data are left empty.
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

public class ProblemActivity extends BaseActivity {

    private void closeActivity() {
        finish();
        overridePendingTransition(AttrIds.fade_in_anim, AttrIds.fade_out_anim);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    int getTitleBarId() {
        // Returns 0 for the title bar id; initViews looks up its own title bar.
        return 0;
    }

    @Override
    void bindListeners() {
    }

    @Override
    void initViews() {
        // The back listener is attached here in initViews, which is why bindListeners is empty.
        View titleBar = findViewById(DrawableIds.problem_title_bar);
        TextView titleText = titleBar.findViewById(DrawableIds.title_text);
        titleText.setText(getResources().getString(StringIds.problem_title));
        View title_button = titleBar.findViewById(DrawableIds.back_button);
        title_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        // Back is consumed after closeActivity has finished the screen; other keys use the
        // superclass result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    int getLayoutResId() {
        return LayoutIds.problem_layout;
    }

    @Override
    void initData(Bundle savedInstanceState) {
    }
}
