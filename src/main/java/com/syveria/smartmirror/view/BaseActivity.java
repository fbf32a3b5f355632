/*
 * Gives each screen a fixed setup: onCreate makes the status bar translucent, sets the subclass
 * layout, then calls initData, applies the title bar margin, and calls initViews and
 * bindListeners, in that order. Subclasses can use loaded data when building views, and listeners
 * attach to views found in initViews. getResources keeps the font scale at 1.0 regardless of the
 * system setting. onResume makes the screen the controller's UI callback, and onDestroy releases
 * it.
 */
package com.syveria.smartmirror.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.syveria.smartmirror.control.DeviceSetupController;

import app.core.ProgressListener;

import app.util.ActivityUtils;
import app.util.ViewUtils;

public abstract class BaseActivity extends Activity implements ProgressListener {
	
    private boolean hasStatusBar = true;
    
    @Override
	public Resources getResources() {
	    // When the system font scale differs from 1.0, the configuration is forced to 1.0 and
	    // resources are rebuilt from a context with that configuration. scaledDensity is set to
	    // density × 1.0, so scaled text sizes match density-based sizes.
	    Resources res = super.getResources();
	    Configuration config = res.getConfiguration();
	    DisplayMetrics displayMetrics = res.getDisplayMetrics();
	    if (config.fontScale != 1.0f) {
	        config.fontScale = 1.0f;
	        res = createConfigurationContext(config).getResources(); 
	        displayMetrics.scaledDensity = displayMetrics.density *
	                config.fontScale;
	    }
	    return res;
	   
	}
    
    /**
     * 返回标题栏的布局id。
     */
    abstract int getTitleBarId();
    
    /**
     * 设置标题栏的其他设置。
     * @param activity    Activity引用。
     * @param titleId     标题栏id
     */
    private void applyTitleBar(Activity activity, int titleId) {
    	// A title bar id of 0 means the subclass has no title bar, so no top margin is applied.
    	if (titleId != 0) {
    	    // 设置标题栏高度
    	    ViewUtils.setTopMargin(this, titleId, hasStatusBar);
    	}
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasStatusBar = true;
        // 设置状态栏透明。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置Activity布局文件
        setContentView(getLayoutResId());
        // 初始化数据
        initData(savedInstanceState);
        // 为Activity添加标题栏。
        applyTitleBar(this, getTitleBarId());
        // 初始化子类布局的UI控件。
        initViews();
        // 为子类布局的UI控件绑定事件。
        bindListeners();
    }
    
    
    /**
     * 返回该Activity的布局id，供onCreate方法调用。
     */
    abstract int getLayoutResId();
    
    /**
     * 在onCreate中初始化数据。
     * @param savedInstanceState Bundle对象
     */
    abstract void initData(Bundle savedInstanceState);
    
    /**
     * 初始化子类布局的UI控件。
     */
    abstract void initViews();
    
    /**
     * 为子类布局的UI控件绑定事件。要在{@link #initViews()}调用后执行。
     */
    abstract void bindListeners();


    @Override
    protected void onDestroy() {
        ActivityUtils.restartOnFontScaleChange(this);
        // Releases the controller's callback unless a newer screen has taken it over.
        if (DeviceSetupController.getInstance().getUiCallback() == this) {
            DeviceSetupController.getInstance().setUiCallback(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume, so the most recently resumed screen is the one the
        // controller reports progress and errors to.
        DeviceSetupController.getInstance().setUiCallback(this);
        super.onResume();
    }
}
