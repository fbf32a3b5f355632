/*
 * Shows a privacy or agreement page in a WebView, chosen by the "type" extra, with a progress bar
 * that hides when loading reaches 100. getResources is overridden to pin the font scale to 1.0, so
 * text here ignores the system font size. The close button and the back key both detach the chrome
 * client and destroy the WebView before finishing with fade transitions.
 */
package com.syveria.smartmirror.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ids.AttrIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.util.ActivityUtils;
import app.util.ViewUtils;

public class PrivacyActivity extends AppCompatActivity {

    private View mTitleBar;
    private WebView mPrivacyWebView;
    private ProgressBar mProgressBar;

    /**
     * The chrome client is cleared before destroy so progress callbacks no longer reach
     * mProgressBar.
     */
    private void closeActivity() {
        if (mPrivacyWebView != null) {
            // 清除客户端
            mPrivacyWebView.setWebChromeClient(null);
            mPrivacyWebView.destroy();
        }
        finish();
        overridePendingTransition(AttrIds.fade_in_anim,
                AttrIds.fade_out_anim);
    }

    private void initListeners() {
        mTitleBar.findViewById(DrawableIds.close_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
        mPrivacyWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initLayoutAndData(int type) {
        mTitleBar = findViewById(DrawableIds.privacy_title_bar);
        TextView title = mTitleBar.findViewById(DrawableIds.privacy_title_text);
        mPrivacyWebView = findViewById(DrawableIds.web_view);
        mProgressBar = findViewById(DrawableIds.progress_bar);
        // LOAD_NO_CACHE fetches the page from the network each time instead of using a cached
        // copy.
        mPrivacyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = "https://privacy.example/privacy/content?privacyType="
                + getResources().getString(StringIds.privacy_type);
        // Type 1 appends agreementType with the same resource string and uses the agreement title;
        // 0 or any other value gets the privacy title.
        if (type == 1) {
            url += "&agreementType="
                    + getResources().getString(StringIds.privacy_type);
            title.setText(getResources().getString(StringIds.agreement_title));
        } else {
            title.setText(getResources().getString(StringIds.privacy_title));
        }
        mPrivacyWebView.loadUrl(url);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // For a system scale of 1.3, for example, the resources come from a context with scale
        // 1.0, and scaledDensity is set to density times 1.0, so sp sizes equal dp sizes. The
        // Configuration from super is also changed in place.
        if (config.fontScale != 1.0F) {
            config.fontScale = 1.0F;
            res = createConfigurationContext(config).getResources();
            metrics.scaledDensity = metrics.density * config.fontScale;
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is added before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(LayoutIds.privacy_layout);
        ViewUtils.setTopMargin(this, DrawableIds.privacy_top_view,
                true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // type stays 0, the privacy page, when the intent carries no extras.
        int type = 0;
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initLayoutAndData(type);
        initListeners();
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.restartOnFontScaleChange(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
