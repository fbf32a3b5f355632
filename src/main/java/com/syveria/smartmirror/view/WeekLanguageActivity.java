/*
 * Lets the user choose between two weekday-name languages for the device, shows the current choice
 * and sends a new one. The starting value comes from the "week" intent extra, is reloaded from the
 * stored user on event 36, and is returned with 1011 to BaseSettingsActivity when leaving by back.
 * A checked change that the device link allows updates weekLanguage, checks the radio on the UI
 * thread, saves it on the current user and sends it as a one-byte command 44. The activity
 * registers on ActivityStack in initData and removes itself in onDestroy.
 */
package com.syveria.smartmirror.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;

import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import app.core.ActivityStack;
import app.core.DeviceManager;

import app.util.ActivityUtils;
import app.util.ViewUtils;

public class WeekLanguageActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * 星期语言组合框
     */
    private RadioGroup languageGroup;
    /**
     * 星期语言第一个选项
     */
    private RadioButton languageOneRadio;
    /**
     * 星期语言第二个选项
     */
    private RadioButton languageTwoRadio;

    /**
     * Language code: 1 for the first radio and 0 for the second; it stays 0 when no extras are
     * passed.
     */
    private int weekLanguage;

    private View rootView;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_week_language;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        ActivityStack.getInstance().push(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "week" key also yields 0, which checks the second option.
            weekLanguage = bundle.getInt("week", 0);
        }
    }

    @Override
    void bindListeners() {
        // 返回监听
        rootView.findViewById(ViewIds.back).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        ActivityUtils.setResultWithIntExtra(WeekLanguageActivity.this, BaseSettingsActivity.class, AnimIds.expand,
                                AnimIds.hold, weekLanguage, "week", 1011, true);
                    }
                });

        languageGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    public void onCheckedChanged(RadioGroup group, int checkId) {
                        // The first option requires a Wi-Fi status above 0, while the second
                        // requires isDeviceOnline to return 1; when the check fails, weekLanguage
                        // is not changed, nothing is saved or sent, and a status toast is shown.
                        if (checkId == languageOneRadio.getId()) {
                            if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() > 0) {
                                weekLanguage = 1;
                                refreshWeekLanguage(weekLanguage);
                                saveWeekLanguage(weekLanguage);
                            } else {
                                ViewUtils.showDeviceStatusToast(WeekLanguageActivity.this, DeviceSetupController.getInstance().getCurrentDevice());
                            }

                        } else if (checkId == languageTwoRadio.getId()) {
                            if (DeviceSetupController.getInstance().isDeviceOnline() == 1) {
                                weekLanguage = 0;
                                refreshWeekLanguage(weekLanguage);
                                saveWeekLanguage(weekLanguage);
                            } else {
                                ViewUtils.showDeviceStatusToast(WeekLanguageActivity.this, DeviceSetupController.getInstance().getCurrentDevice());
                            }
                        }
                    }
                });
    }

    @Override
    void initViews() {
        rootView = findViewById(ViewIds.activity_device_week_language);
        // 标题
        TextView title = findViewById(ViewIds.title_sub);
        title.setText(getResources().getString(StringIds.dialog_language_title));
        languageOneRadio = findViewById(ViewIds.language_one);
        languageTwoRadio = findViewById(ViewIds.language_two);
        languageGroup = findViewById(ViewIds.language_group);
        // Values other than 0 or 1 leave both buttons as they are, since checkLanguageRadio
        // handles only those two.
        refreshWeekLanguage(weekLanguage);
        // 按键状态
        postTouchEnabled(DeviceSetupController.getInstance()
                .isDeviceOnline());
    }

    @Override
    int getTitleBarId() {
        return ViewIds.activity_week_language_back;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.setResultWithIntExtra(WeekLanguageActivity.this, BaseSettingsActivity.class, AnimIds.expand,
                    AnimIds.hold, weekLanguage, "week", 1011, true);
            return true;
        }
        // Back is consumed, so the result is delivered only through the helper call above. Other
        // keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置语言按键是否可用
     *
     * @param errorCode
     */
    private void setTouchEnabled(int errorCode) {
        // Disabled buttons keep this activity as touch listener, so a tap shows the status toast;
        // enabling removes the listener before clicks are restored.
        if (errorCode == 0) {
            languageOneRadio.setClickable(false);
            languageTwoRadio.setClickable(false);
            languageOneRadio.setOnTouchListener(this);
            languageTwoRadio.setOnTouchListener(this);
        } else {
            languageOneRadio.setOnTouchListener(null);
            languageTwoRadio.setOnTouchListener(null);
            languageOneRadio.setClickable(true);
            languageTwoRadio.setClickable(true);
        }
    }

    /**
     * 选择一键中语言类型
     *
     * @param mode
     */
    private void checkLanguageRadio(int mode) {
        if (mode == 1) {
            languageOneRadio.setChecked(true);
            languageTwoRadio.setChecked(false);
        } else if (mode == 0) {
            languageOneRadio.setChecked(false);
            languageTwoRadio.setChecked(true);
        }
    }

    /**
     * 保存选择的语言类型
     *
     * @param mode
     */
    private void saveWeekLanguage(int mode) {
        refreshWeekLanguage(mode);
        // Storing and saving the user comes before the command is sent, so the stored value is
        // updated even if sending fails.
        DeviceManager.getInstance().getCurrentUser().setWeekLanguage(mode);
        DeviceManager.getInstance().saveCurrentUser();
        byte[] data = new byte[1];
        // Sends the field, which the listener sets to mode beforehand; the cast keeps the low 8
        // bits, so 0 and 1 pass unchanged.
        data[0] = (byte) weekLanguage;
        DeviceSetupController.getInstance().sendCommandToCurrent(44, data, true);
    }

    /**
     * 设置语言按键是否可用
     *
     * @param errorCode
     */
    private void postTouchEnabled(final int errorCode) {
        if (isFinishing()) {
            return;
        }
        // Skipped once finishing; otherwise runOnUiThread applies the change on the UI thread
        // whichever thread calls this.
        runOnUiThread(() -> setTouchEnabled(errorCode));
    }

    /**
     * 选择某种语言
     *
     * @param mode
     */
    private void refreshWeekLanguage(int mode) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> checkLanguageRadio(mode));
    }

    @Override
    public void onProgress(int event) {
        // Event 36 replaces the local value with the stored one each time it arrives, even after a
        // choice made on this screen.
        if (event == 36) {
            weekLanguage = DeviceManager.getInstance().getCurrentUser().getWeekLanguage();
            refreshWeekLanguage(weekLanguage);
        }
    }

    @Override
    public void onError(int errorCode) {
        postTouchEnabled(errorCode);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Only attached while the options are disabled; returning false leaves the touch to the
        // radio, which does not toggle while unclickable.
        if (id == ViewIds.language_one || id == ViewIds.language_two) {
            ViewUtils.showDeviceStatusToast(this, DeviceSetupController
                    .getInstance().getCurrentDevice());
        }
        return false;
    }
}
