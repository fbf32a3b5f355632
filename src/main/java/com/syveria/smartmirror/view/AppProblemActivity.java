/*
 * Shows a static screen whose only action is leaving. The title-bar close control and the back key
 * both finish the activity with the same transition pair, so the two exits look identical. No data
 * is loaded, and no listener is bound besides that close control.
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

public class AppProblemActivity extends BaseActivity {

    @Override
    public void onProgress(int code) {}

    @Override
    public void onError(int code) {}

    @Override
    int getLayoutResId() {
        return LayoutIds.b;
    }

    @Override
    void initData(Bundle savedInstanceState) {

    }

    @Override
    void bindListeners() {

    }

    @Override
    void initViews() {
        View titleView = findViewById(DrawableIds.w1);
        TextView title = titleView.findViewById(DrawableIds.k2);
        title.setText(getResources().getString(StringIds.o0));
        // The listener is set on a child of the title view, so the title layout must contain the
        // close control's id.
        titleView.findViewById(DrawableIds.k).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition call follows finish() so this exit uses these animations instead
                // of the default ones.
                overridePendingTransition(AttrIds.f, AttrIds.i);
            }
        });
    }

    @Override
    int getTitleBarId() {
        return 0;
    }

    /**
     * Back is consumed and finishes the screen here; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(AttrIds.f, AttrIds.i);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
