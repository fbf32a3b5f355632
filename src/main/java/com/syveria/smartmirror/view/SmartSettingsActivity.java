/*
 * An Android screen that collects Wi-Fi credentials for device setup and checks the prerequisites
 * first. It checks location permission, then location services, then Bluetooth permission, and
 * finally asks DeviceSetupController to check Bluetooth. The answer comes back through onResponse
 * and leads on to the Wi-Fi and SSID checks. The int field state records the first unmet
 * prerequisite and drives the tappable action text. A dialog "mode" int chooses what each dialog
 * button does in onDialogButton. On connect, the SSID, password and BSSID are written into the
 * controller's shared WifiInforModel and the next activity is started.
 */
package com.syveria.smartmirror.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;
import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.tools.PermissionType;

import resources.AnimIds;
import res.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import ble.callback.ResponseCallback;

import app.core.ActivityStack;
import app.core.PermissionManager;
import app.core.StatusListener;

import app.database.WifiPasswordStore;

import location.LocationHelper;

import app.util.ActivityUtils;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.WifiUtils;

/**
 * Acts as its own click, editor-action, status and response listener, so one instance receives UI
 * events and setup callbacks alike.
 */
public class SmartSettingsActivity extends BaseActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, StatusListener, ResponseCallback, TextView.OnEditorActionListener {
    private View rootView;
    private TextView ssidText, toggleText, actionText;
    private EditText manualSsidEdit, passwordEdit;
    private ImageButton wifiIcon, eyeButton;

    private Button connectButton;
    private Context appContext;
    /**
     * Written by refreshWifi, checkSsid, the SSID text watcher and the connect paths, so its value
     * depends on which ran last.
     */
    private String ssid, bssid;
    /**
     * Keyed by BSSID. A stored empty string means the user opted out of saving, while a null
     * lookup means nothing was stored.
     */
    private WifiPasswordStore passwordStore;
    /**
     * passwordSaved follows the eye button and decides whether the typed password is stored on
     * connect. ssidLocked makes a tap on the disabled password field open a settings screen
     * instead.
     */
    private boolean passwordSaved = true, ssidLocked = false;
    /**
     * ssidMode is 4 for manual SSID entry, 0 for the unsupported band, and otherwise the value
     * from WifiUtils.getWifiBand. state is 0 when nothing is blocking; 1, 2, 3, 5 show an action
     * prompt; 4 and 6 mark a denied permission.
     */
    private int ssidMode, state;
    /**
     * focusHolder takes focus when the keyboard is dismissed by an outside touch, so the edited
     * field loses focus and focusListener restores its idle look.
     */
    private LinearLayout contentLayout, focusHolder;
    private ScrollView scrollView;

    /**
     * At most one dialog is tracked. goBack and dismissDialog clear it only while it is showing.
     */
    private AlertDialog dialog;
    /**
     * Kept so adjustForKeyboard can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_smartsetting_wifi;
    }

    @Override
    void initData(Bundle savedInst) {
        appContext = this;
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        passwordStore = new WifiPasswordStore();
    }

    @Override
    int getTitleBarId() {
        return ViewIds.title_bar;
    }
    @Override
    void initViews() {
        // The title and the back button are looked up inside rootView, the other views from the
        // activity.
        rootView = findViewById(ViewIds.rootView);
        TextView titleText = rootView.findViewById(ViewIds.tv_title);
        titleText.setText(appContext.getString(StringIds.wifi_config));

        ssidText = findViewById(ViewIds.tv_ssid);

        manualSsidEdit = findViewById(ViewIds.et_ssid);
        passwordEdit = findViewById(ViewIds.et_password);

        toggleText = findViewById(ViewIds.tv_save);
        eyeButton = findViewById(ViewIds.ib_eye);
        connectButton = findViewById(ViewIds.bt_connect);
        wifiIcon = findViewById(ViewIds.bt_wifi);
        scrollView = findViewById(ViewIds.sv_main);
        contentLayout = findViewById(ViewIds.layout_content);
        focusHolder = findViewById(ViewIds.layout_focus_holder);
        actionText = findViewById(ViewIds.tv_action);

        // request permissions
        checkLocationPermission();
    }

    @Override
    void bindListeners() {
        rootView.findViewById(ViewIds.rl_back).setOnClickListener(this);
        findViewById(ViewIds.rl_help).setOnClickListener(this);

        connectButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        passwordEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnEditorActionListener(this);

        manualSsidEdit.setOnFocusChangeListener(focusListener);
        // Only in manual mode (ssidMode 4) does typing update ssid and enable connect. In other
        // modes the watcher ignores changes.
        manualSsidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ssidMode == 4) {
                    ssid = manualSsidEdit.getText().toString();
                    // A single space still enables connect, because trimming happens only in
                    // onConnectClicked.
                    connectButton.setEnabled(ssid.length() > 0);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.rl_back) {
            goBack();
        } else if (id == ViewIds.bt_connect) {
            onConnectClicked();
        } else if (id == ViewIds.ib_eye) {
            // Flips passwordSaved and the eye icon together, with a toast saying the password will
            // or won't be saved.
            if (passwordSaved) {
                updateEyeIcon(false);
                passwordSaved = false;
                Toast.makeText(appContext, appContext.getResources().getString(StringIds.phone_unsave_tip), Toast.LENGTH_SHORT).show();
            } else {
                updateEyeIcon(true);
                Toast.makeText(appContext, appContext.getResources().getString(StringIds.phone_save_tip), Toast.LENGTH_SHORT).show();
                passwordSaved = true;
            }
        } else if (id == ViewIds.bt_wifi) {
            // In manual mode the Wi-Fi icon reopens the guide dialog (mode 5). Otherwise it opens
            // the system Wi-Fi list.
            if (ssidMode == 4) {
                showAlertDialog(5, getResources().getString(StringIds.permission_wifi), getResources().getString(StringIds.manual_input_guide),
                        getResources().getString(StringIds.manual_input), getResources().getString(StringIds.prompt_ok));
            } else {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == ViewIds.et_password) {
            // While ssidLocked, the password field can't take focus, so a tap on it sends the user
            // to location settings when ssidMode is 0 and to Wi-Fi settings otherwise.
            if (ssidLocked) {
                if (ssidMode == 0) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }
        } else if (id == ViewIds.rl_help) {
            ActivityUtils.startActivityWithIntExtra(this, HelpActivity.class, AnimIds.slide_in_right, AnimIds.slide_out_left, 0, null,false);
        } else if (id == ViewIds.tv_action) {
            // The action text is clickable only for the states that updateState gives a listener.
            handleStateAction(state);
        }
    }

    /**
     * Back goes through goBack. Other keys go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        // Back is always consumed here. Other keys return the default handling's result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // While the password field has focus it shows plain text and no hint. On losing focus
            // it is masked again and the hint comes back.
            if (v.getId() == ViewIds.et_password) {
                if (hasFocus) {
                    // true makes the keyboard listener scroll the content up. false for the SSID
                    // field makes it scroll back to the top.
                    adjustForKeyboard(contentLayout, scrollView, true);
                    toggleText.setText(appContext.getResources().getString(StringIds.show_tip));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setHint("");
                } else {
                    toggleText.setText(appContext.getResources().getString(StringIds.pwd_tip));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setHint(SmartSettingsActivity.this.getResources().getString(StringIds.pwd_hint));
                }
            } else if (v.getId() == ViewIds.et_ssid) {
                if (hasFocus) {
                    adjustForKeyboard(contentLayout, scrollView, false);
                    manualSsidEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    manualSsidEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                }
            }
        }
    };

    private void checkLocationPermission() {
        if (PermissionUtils.needsLocationPermission(this)) {
            // Records state 1 first, so the action text offers the permission prompt even if the
            // dialog below is not shown.
            updateState(1);
            if (PermissionUtils.needsLocationPermission(this)) {
                // The dialog appears automatically only until a request is recorded. Both dialog
                // buttons record one, and after that the user reaches it through the action text.
                boolean requested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_PERMISSION_LOCATION);
                if (!requested) {
                    showAlertDialog(1, null, getResources().getString(StringIds.local_permission_tip),
                            getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
                }
            }
        } else {
            // Permission already held, so the chain moves on to location services and then
            // Bluetooth.
            checkGps();
        }
    }

    private void showAlertDialog(int mode, String title, String message, String leftText, String rightText) {
        // Any earlier dialog is closed first, so only one is tracked in dialog.
        dismissDialog();
        dialog = new AlertDialog.Builder(this).create();
        // With cancel disabled, only the two buttons (or back, through goBack) can close the
        // dialog.
        dialog.setCancelable(false);
        // The window is sized and given its custom layout after show(), replacing the builder's
        // default content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.dialog_smartsetting_alert);

        TextView titleText = window.findViewById(ViewIds.tv_dialog_title);
        // A null or empty title hides the title view, as every caller except mode 5 passes null.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        TextView subMessageText = window.findViewById(ViewIds.tv_submessage);
        subMessageText.setText(message);
        TextView leftBtn = window.findViewById(ViewIds.tv_cancel);
        leftBtn.setText(leftText);
        TextView rightBtn = window.findViewById(ViewIds.tv_ok);
        rightBtn.setText(rightText);

        // The left button runs the cancel path (false) and the right the confirm path (true) of
        // onDialogButton, both keyed by mode.
        leftBtn.setOnClickListener(v -> onLeftButtonClick(mode, v));
        rightBtn.setOnClickListener(v -> onRightButtonClick(mode, v));
    }

    /**
     * Redraws the SSID area from the live connection: unreadable name leads to manual entry, a
     * readable name to the band check, and no connection to the no-Wi-Fi state.
     */
    private void refreshWifi() {
        ssid = WifiUtils.getSsid(this);
        if (WifiUtils.isWifiConnected(this)) {
            if (ssid != null) {
                // This is the text the platform reports when the network name can't be read, and
                // it is compared case-insensitively.
                if (ssid.equalsIgnoreCase("<unknown ssid>")) {
                    // If the manual field is already visible and has text, it is left alone so a
                    // resume doesn't wipe what the user typed.
                    if (manualSsidEdit.getVisibility() == View.VISIBLE) {
                        String ssidString = manualSsidEdit.getText().toString();
                        if (TextUtils.isEmpty(ssidString)) {
                            showManualSsid();
                        }
                    } else {
                        showManualSsid();
                    }
                } else {
                    manualSsidEdit.setVisibility(View.GONE);
                    ssidText.setVisibility(View.VISIBLE);
                    wifiIcon.setImageResource(DrawableIds.wifi);
                    ssidText.setText(ssid);
                    // The band decides the layout: 0 means the network is not supported, any other
                    // value allows a password.
                    ssidMode = WifiUtils.getWifiBand(this);
                    if (ssidMode == 0) {
                        showUnsupportedNetwork();
                    } else {
                        showConnectedWifi();
                    }
                }
            } else {
                showNoWifi();
            }
        } else {
            showNoWifi();
        }
    }

    private void showUnsupportedNetwork() {
        // Locked and not focusable, so a tap on the password field goes to location settings
        // through onClick.
        ssidLocked = true;
        setEyeVisible(false);

        setPasswordEditable(false);
        passwordEdit.setText("");
        passwordEdit.setHint(appContext.getResources().getString(StringIds.not_static_tip));
        passwordEdit.setHintTextColor(appContext.getResources().getColor(ColorIds.callout_color));
        updateEyeIcon(false);

        connectButton.setEnabled(false);
        // Cleared so nothing is stored for this network.
        passwordSaved = false;
    }

    private void showManualSsid() {
        manualSsidEdit.setVisibility(View.VISIBLE);
        ssidText.setVisibility(View.GONE);
        ssidLocked = false;
        // Mode 4 makes the text watcher, onConnectClicked and the Wi-Fi icon use the manual SSID
        // field.
        ssidMode = 4;
        setEyeVisible(false);
        wifiIcon.setImageResource(DrawableIds.wifi_setting);
        setPasswordEditable(true);
        setSsidEditable(true);
        passwordEdit.setText("");
        passwordEdit.setHint(appContext.getResources().getString(StringIds.pwd_hint));

        // Stays disabled until the text watcher sees a non-empty SSID.
        connectButton.setEnabled(false);
        updateEyeIcon(false);
    }

    private void showNoWifi() {
        manualSsidEdit.setVisibility(View.GONE);
        ssidText.setVisibility(View.VISIBLE);
        wifiIcon.setImageResource(DrawableIds.wifi);
        ssidLocked = false;
        setEyeVisible(false);
        ssidText.setText(appContext.getString(StringIds.no_wifi));
        setPasswordEditable(false);
        passwordEdit.setText("");
        passwordEdit.setHint(appContext.getResources().getString(StringIds.pwd_hint));
        passwordEdit.setHintTextColor(appContext.getResources().getColor(ColorIds.hint_color));
        connectButton.setEnabled(false);
        updateEyeIcon(false);
    }

    /**
     * Fills the password field from the store using the current BSSID, with three outcomes:
     * nothing stored, opted out, or a saved password.
     */
    private void showConnectedWifi() {
        ssidLocked = false;
        setPasswordEditable(true);

        setEyeVisible(true);

        bssid = WifiUtils.getBssid(this);
        String savedPassword = passwordStore.getPassword(bssid);

        connectButton.setEnabled(true);
        // Nothing stored: saving defaults to on, with the eye open and an empty field.
        if (savedPassword == null) {
            passwordSaved = true;
            updateEyeIcon(true);
            passwordEdit.setText("");
            passwordEdit.setHint(appContext.getResources().getString(StringIds.pwd_hint));

            // Rebuilds the hint with a 14dp size span, replacing the plain hint set just above.
            SpannableString hintText = new SpannableString(appContext.getResources().getString(StringIds.pwd_hint));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            hintText.setSpan(sizeSpan, 0, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordEdit.setHint(new SpannableString(hintText));
        } else {
            // An empty stored value means the user chose not to save, so saving stays off for this
            // network.
            if (savedPassword.equals("")) {
                passwordSaved = false;
                updateEyeIcon(false);
                passwordEdit.setText("");
                passwordEdit.setHint(appContext.getResources().getString(StringIds.pwd_hint));
            } else {
                passwordEdit.setText(savedPassword);
                updateEyeIcon(true);
                passwordSaved = true;
            }
        }
        passwordEdit.setHintTextColor(appContext.getResources().getColor(ColorIds.hint_color));
    }

    /**
     * Both focus flags are set together so the field is editable or fully unfocusable, whether by
     * touch or by keyboard navigation.
     */
    private void setPasswordEditable(boolean flag) {
        if (flag) {
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusable(true);
        } else {
            passwordEdit.setFocusable(false);
            passwordEdit.setFocusableInTouchMode(false);
        }
    }

    private void setSsidEditable(boolean flag) {
        if (flag) {
            manualSsidEdit.setFocusableInTouchMode(true);
            manualSsidEdit.setFocusable(true);
        } else {
            manualSsidEdit.setFocusable(false);
            manualSsidEdit.setFocusableInTouchMode(false);
        }
    }

    private void updateEyeIcon(boolean flag) {
        if (flag) {
            eyeButton.setImageResource(DrawableIds.eye_open);
        } else {
            eyeButton.setImageResource(DrawableIds.eye_closed);
        }
    }

    /**
     * Only switches between VISIBLE and GONE. A view that is INVISIBLE is left unchanged.
     */
    private void setEyeVisible(boolean flag) {
        if (flag) {
            if (eyeButton.getVisibility() == View.GONE) {
                eyeButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (eyeButton.getVisibility() == View.VISIBLE) {
                eyeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first back press closes an open dialog. The next one drops the mode listener and leaves
     * with a reverse slide.
     */
    private void goBack() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        } else {
            DeviceSetupController.getInstance().setModeListener(null);
            finish();
            overridePendingTransition(AnimIds.slide_in_left, AnimIds.slide_out_right);
        }
    }

    /**
     * mode 1 is the short-password notice, which sets its own button and subtitle text. Other
     * modes keep the layout's text.
     */
    private void showInfoDialog(int mode) {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(LayoutIds.dialog_smartsetting_info);

        TextView confirmBtn = window.findViewById(ViewIds.tv_confirm);
        if (mode == 1) {
            confirmBtn.setText(getResources().getString(StringIds.prompt_confirm));
            TextView titleText = window.findViewById(ViewIds.tv_subtitle);
            titleText.setText(getResources().getString(StringIds.show_tip));
        }
        confirmBtn.setOnClickListener(v -> onInfoDialogClick(mode, v));
    }

    /**
     * Only type 0 goes on to Wi-Fi settings. Type 1 just closes.
     */
    private void onInfoDialogClick(int type, View view) {
        dismissDialog();
        if (type == 0) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Checks password length: 8 or more proceeds, 0 asks for confirmation (dialog mode 0), and 1
     * to 7 shows the short-password notice.
     */
    private void onConnectClicked() {
        String password = passwordEdit.getText().toString();
        int passwordLength = TextUtils.isEmpty(password) ? 0 : password.length();
        if (passwordLength > 7) {
            // Passwords longer than 50 keep their first 51 characters. For example, a 60-character
            // entry becomes 51 characters and a 51-character entry is unchanged.
            if (passwordLength > 50) {
                password = password.substring(0, 51);
            }

            // The manual SSID is trimmed, while the detected one is taken as displayed.
            if (ssidMode == 4) {
                ssid = manualSsidEdit.getText().toString().trim();
            } else {
                ssid = ssidText.getText().toString();
            }

            bssid = WifiUtils.getBssid(this);
            // When the SSID is unreadable nothing is stored, so no password is saved under an
            // unknown network.
            if (!ssid.equalsIgnoreCase("<unknown ssid>")) {
                if (passwordSaved) {
                    // Stores the password or an empty marker under the BSSID, and
                    // showConnectedWifi reads this back on the next visit.
                    passwordStore.savePassword(bssid, password);
                } else {
                    passwordStore.savePassword(bssid, "");
                }
            }
            startSelectMode(bssid, password);
        } else if (passwordLength == 0) {
            showAlertDialog(0, getResources().getString(StringIds.warn), getResources().getString(StringIds.tip_password),
                    getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_confirm));
        } else {
            showInfoDialog(1);
        }
    }

    /**
     * Returns true when the touch lies outside the focused EditText's window bounds, and false for
     * a null or non-EditText view. The comparisons are strict, so with left 40 and width 200, a
     * touch at x 240 counts as outside.
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void startSelectMode(String bssid, String password) {
        // Clears the listener before leaving, so controller callbacks no longer reach this
        // finishing screen.
        DeviceSetupController.getInstance().setModeListener(null);
        Intent intent = new Intent(appContext, SelectSmartModeActivity.class);
        // Reuses the controller's model if one exists, so fields it already holds and these
        // setters don't touch are kept.
        WifiInforModel wifiModel = DeviceSetupController.getInstance().getWifiInfo();
        if (wifiModel == null) {
            wifiModel = new WifiInforModel();
        }
        // Takes ssid from the field set by the caller, not from a parameter.
        wifiModel.ssid = ssid;
        wifiModel.pwd = password;
        // An empty or null BSSID is replaced by a fixed address string.
        wifiModel.bssid = TextUtils.isEmpty(bssid) ? "70:3a:d8:41:2d:10" : bssid;
        DeviceSetupController.getInstance().setWifiInfo(wifiModel);
        startActivity(intent);
        // Finished so back from the next screen does not return here.
        finish();
        overridePendingTransition(AnimIds.slide_in_right, AnimIds.slide_out_left);
    }
    @Override
    public void onResponse(Object result) {
        // The result must be a Boolean. A null would throw when it is unboxed in
        // postResponseCallback.
        postResponseCallback((Boolean) result);
    }

    public void postResponseCallback(Boolean result) {
        // false shows the Bluetooth-off prompt (state 3). true clears the state and moves on to
        // the Wi-Fi checks.
        if (!result) {
            updateState(3);
        } else {
            state = 0;
            checkWifi();
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, a touch outside the focused field hides the keyboard and moves focus to
        // focusHolder, so focusListener re-masks the password.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    focusHolder.setFocusableInTouchMode(true);
                    focusHolder.setFocusable(true);
                    focusHolder.requestFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For other events the window's views get the event first, with the activity's default
        // handling as the fallback.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onGpsChanged(boolean enabled) {
        // After a location change, the SSID may have become readable or unreadable, so both the
        // layout and the SSID check are redone.
        refreshWifi();
        checkSsid();
    }

    @Override
    public void onStatusChanged(int status) {
        refreshWifi();
    }

    @Override
    public void onBluetoothChanged(boolean enabled) {
        if (!isFinishing()) {
            // Skipped once finishing. Otherwise the state update runs on the UI thread, as it
            // touches views.
            runOnUiThread(() -> onWifiStateChanged(enabled));
        }
    }

    @Override
    public void onError(int error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the screens started for a result. 1001 is location settings, 1006 is app
        // details after a location denial, 1005 is Bluetooth settings, 1003 is Wi-Fi settings, and
        // 1008 is app details for Bluetooth permission. 1002 and 1004 have no case here.
        switch (requestCode) {
            case 1001:
                // Continues only if location was actually turned on. If not, the state 2 prompt
                // stays.
                if (LocationHelper.getInstance().isLocationEnabled(this)) {
                    state = 0;
                    if (!PermissionUtils.needsLocationPermission(this)) {
                        LocationHelper.getInstance().startLocating(DeviceSetupController.getInstance().getContext());
                    }
                    checkBluetoothPermission();
                }
                break;
            case 1006:
                if (!PermissionUtils.needsLocationPermission(this)) {
                    // The permission is now held, so the denied flag is cleared and the chain
                    // resumes at the location-services check.
                    PermissionManager.getInstance().setLocationPermission(this, false);
                    state = 0;
                    checkGps();
                }
                break;
            case 1005:
                checkWifi();
                break;
            case 1003:
                checkSsid();
                break;
            case 1008:
                if (!PermissionUtils.needsBluetoothPermission(this)) {
                    state = 0;
                    PermissionManager.getInstance().setBlePermission(this, false);
                    DeviceSetupController.getInstance().checkBluetooth(this);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume. goBack and startSelectMode remove it, and the Wi-Fi view is
        // redrawn in case settings changed while away.
        DeviceSetupController.getInstance().setModeListener(this);
        refreshWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the field's listener reference once destroyed. The views keep the listener they
        // were given.
        if (focusListener != null) {
            focusListener = null;
        }
        dismissDialog();
        ActivityStack.getInstance().pop(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done hides the keyboard and consumes the action, so the field doesn't run its default
        // Done handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void checkBluetoothPermission() {
        // Missing Bluetooth permission shows the state 5 prompt. Otherwise the controller checks
        // Bluetooth and answers through onResponse.
        if (PermissionUtils.needsBluetoothPermission(this)) {
            updateState(5);
        } else {
            DeviceSetupController.getInstance().checkBluetooth(this);
        }
    }

    private void checkGps() {
        // With location on, the state is cleared and locating starts only if permission is held.
        // The Bluetooth step runs either way.
        if (LocationHelper.getInstance().isLocationEnabled(this)) {
            state = 0;
            if (!PermissionUtils.needsLocationPermission(this)) {
                LocationHelper.getInstance().startLocating(DeviceSetupController.getInstance().getContext());
            }
            checkBluetoothPermission();
        } else {
            //gps disabled
            updateState(2);
            // As with location permission, the dialog appears automatically only until a request
            // is recorded.
            boolean requested = PermissionManager.getInstance().isPermissionRequested(this, PermissionType.TYPE_PERMISSION_GPS);
            if (!requested) {
                showAlertDialog(2, null, getResources().getString(StringIds.gps_close_tip),
                        getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
            }
        }
    }

    /**
     * Maps the shown state to its remedy: state 1 opens dialog mode 1, state 2 opens mode 2, state
     * 3 opens mode 6 and state 5 opens mode 8. States 4 and 6 open the app details page with
     * result codes 1006 and 1008.
     */
    private void handleStateAction(int state) {
        switch (state) {
            case 1:
                String locationPermissionMessage = getResources().getString(StringIds.local_permission_tip);
                showAlertDialog(1, null, locationPermissionMessage, getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
                break;
            case 2:
                String gpsTip = getResources().getString(StringIds.gps_close_tip);
                showAlertDialog(2, null, gpsTip, getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
                break;
            case 3:
                String bluetoothDisableTip = getResources().getString(StringIds.bluetooth_disable_tip);
                showAlertDialog(6, null, bluetoothDisableTip, getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
                break;
            case 4: {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String packageName = getPackageName();
                Uri url = Uri.parse("package:" + packageName);
                intent.setData(url);
                startActivityForResult(intent, 1006);
                break;
            }
            case 5:
                String bluetoothPermissionTip = getResources().getString(StringIds.nearby_device_permission_disable);
                showAlertDialog(8, null, bluetoothPermissionTip, getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_ok));
                break;
            case 6: {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String packageName = getPackageName();
                Uri url = Uri.parse("package:" + packageName);
                intent.setData(url);
                startActivityForResult(intent, 1008);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only moves between 0 and 3. Any other state, such as a missing permission, is left as it is
     * so its prompt remains.
     */
    private void onWifiStateChanged(boolean result) {
        if (result) {
            if (state == 3) {
                updateState(0);
            }
        } else if (state == 0) {
            updateState(3);
        }
    }

    private void checkWifi() {
        // Re-applies state 0 to reset the action text to the default label without an arrow.
        if (state == 0) {
            updateState(0);
        }
        if (WifiUtils.isWifiConnected(this)) {
            checkSsid();
        } else {
            String disconnectTip = getResources().getString(StringIds.wifi_disconnect_tip);
            // Not connected: dialog mode 3, whose confirm button opens Wi-Fi settings.
            showAlertDialog(3, null, disconnectTip, getResources().getString(StringIds.prompt_cancel), getResources().getString(StringIds.prompt_settings));
        }
    }

    private void checkSsid() {
        ssid = WifiUtils.getSsid(this);
        // A null or empty SSID does nothing. Only the unreadable name brings up the manual-entry
        // guide (mode 5).
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.equalsIgnoreCase("<unknown ssid>")) {
                showAlertDialog(5, getResources().getString(StringIds.permission_wifi), getResources().getString(StringIds.manual_input_guide),
                        getResources().getString(StringIds.manual_input), getResources().getString(StringIds.prompt_ok));
            }
        }
    }

    /**
     * Runs a dialog's button action by its type after closing it. Confirm runs the remedy; cancel
     * mostly records that the prompt was shown, so it isn't repeated automatically.
     */
    private void onDialogButton(boolean confirmAction, int type) {
        dismissDialog();
        Logger.d("SmartSettings", "dialogType:" + type + " buttonType;" + confirmAction);
        if (confirmAction) {
            switch (type) {
                case 0:
                    // Type 0 confirms going on with an empty password. This uses the same SSID
                    // choice as onConnectClicked.
                    if (ssidMode == 4) {
                        ssid = manualSsidEdit.getText().toString().trim();
                    } else {
                        ssid = ssidText.getText().toString();
                    }
                    bssid = WifiUtils.getBssid(this);
                    if (!ssid.equalsIgnoreCase("<unknown ssid>")) {
                        // Not saving stores an empty marker. Otherwise null is passed for this
                        // BSSID.
                        if (!passwordSaved) {
                            passwordStore.savePassword(bssid, "");
                        } else {
                            passwordStore.savePassword(bssid, null);
                        }
                    }
                    // Goes on with the fixed string 12345678 as the password rather than the empty
                    // field.
                    startSelectMode(bssid, "12345678");
                    break;
                case 1:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_LOCATION, true);
                    // Once the permission counts as denied, the runtime request is replaced by the
                    // app details page, whose result returns through 1006.
                    if (PermissionManager.getInstance().isLocationPermissionDenied(this)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        String packageName = getPackageName();
                        Uri url = Uri.parse("package:" + packageName);
                        intent.setData(url);
                        startActivityForResult(intent, 1006);
                    } else {
                        // The answer arrives in onRequestPermissionsResult under 1000.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
                    }
                    break;
                case 2:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_GPS, true);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1001);
                    break;
                case 3:
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1002);
                    break;
                case 4:
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1003);
                    break;
                case 5:
                    // The confirm button of the manual-entry guide (mode 5) opens general
                    // settings. Its cancel button runs no action, leaving the manual field in
                    // place.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1004);
                    break;
                case 6:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_STATE_BLE, true);
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 1005);
                    break;
                case 7:
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1006);
                    break;
                case 8:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_BLE, true);
                    if (PermissionManager.getInstance().isBlePermissionDenied(this)) {
                        Intent detailsIntent = new Intent();
                        detailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        String packageName = getPackageName();
                        Uri url = Uri.parse("package:" + packageName);
                        detailsIntent.setData(url);
                        startActivityForResult(detailsIntent, 1008);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1007);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_LOCATION, true);
                    break;
                case 2:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_GPS, true);
                    break;
                case 4:
                    // Type 4 cancel repeats the SSID check, which may show the guide dialog again.
                    checkSsid();
                    break;
                case 6:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_STATE_BLE, true);
                    // After declining to turn Bluetooth on, setup goes on to the Wi-Fi check
                    // anyway.
                    checkWifi();
                    break;
                case 8:
                    PermissionManager.getInstance().setPermissionRequested(this, PermissionType.TYPE_PERMISSION_BLE, true);
                    break;
                default:
                    break;
            }
        }
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // Only the first result, fine location, decides the outcome. Granting it resumes
                // the chain at checkGps.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    state = 0;
                    PermissionManager.getInstance().setLocationPermission(this, false);
                    checkGps();
                } else {
                    // State 4 is stored directly without updateState, so the action text keeps its
                    // previous label.
                    state = 4;
                    if (PermissionManager.getInstance().isLocationPermissionDenied(this)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        String packageName = getPackageName();
                        Uri url = Uri.parse("package:" + packageName);
                        intent.setData(url);
                        startActivityForResult(intent, 1006);
                    } else {
                        // Records the first denial, so the next denial goes to the app details
                        // page.
                        PermissionManager.getInstance().setLocationPermission(this, true);
                    }
                }
                break;
            case 1007:
                // As with location, only the first result, the scan permission, decides the
                // outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    state = 0;
                    PermissionManager.getInstance().setBlePermission(this, false);
                    DeviceSetupController.getInstance().checkBluetooth(this);
                } else {
                    // Same pattern as location, with the app details page returning through 1008.
                    state = 6;
                    if (PermissionManager.getInstance().isBlePermissionDenied(this)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        String packageName = getPackageName();
                        Uri url = Uri.parse("package:" + packageName);
                        intent.setData(url);
                        startActivityForResult(intent, 1008);
                    } else {
                        PermissionManager.getInstance().setBlePermission(this, true);
                    }
                }
                break;
        }
    }

    private void onLeftButtonClick(int type, View view) {
        // Left and right buttons differ only in the flag passed to onDialogButton.
        onDialogButton(false, type);
    }

    private void onRightButtonClick(int type, View view) {
        onDialogButton(true, type);
    }

    /**
     * Each call replaces the previous global layout listener. The scroll runs on every layout
     * pass, for example when the keyboard shows or hides.
     */
    private void adjustForKeyboard(LinearLayout contentView, ScrollView scrollView, boolean isOpen) {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // The lambda captures isOpen, so the listener keeps the direction of the field that last
        // took focus.
        keyboardListener = () -> scrollForKeyboard(isOpen, contentView, scrollView);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private static void scrollForKeyboard(boolean isOpen, LinearLayout contentView, ScrollView scrollView) {
        if (isOpen) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            //screen height
            int screenHeight = contentView.getRootView().getHeight();

            //input height
            int heightDifference = screenHeight - r.bottom;

            // A visible frame more than 100 px short of the root height counts as the keyboard
            // being open. Otherwise the content scrolls back to the top.
            if (heightDifference > 100) {
                int[] location = new int[2];
                scrollView.getLocationOnScreen(location);
                int view_y = location[1];
                int view_h = scrollView.getHeight();
                // Scrolls by half of how far the scroll view's bottom sits below the visible
                // frame. For example, root 2000, frame bottom 1200, and scroll view at y 300 with
                // height 1500 give d = 600 and a 300 px scroll.
                int d = view_y + view_h - r.bottom;
                int px = d / 2;
                contentView.scrollTo(0, px);
            } else {
                contentView.scrollTo(0, 0);
            }
        } else {
            contentView.scrollTo(0, 0);
        }
    }

    private void updateState(int state) {
        // The state is stored before the label is drawn, so onWifiStateChanged and
        // handleStateAction see the new value.
        this.state = state;
        switch (state) {
            // States 1, 2, 3 and 5 show their message with an arrow and make the text tappable.
            // Any other value, including 0, 4 and 6, shows the default label with no arrow and no
            // click listener.
            case 1:
                actionText.setText(getResources().getString(StringIds.location_permission_disable));
                actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableIds.arrow_right, 0);
                actionText.setOnClickListener(this);
                break;
            case 2:
                actionText.setText(getResources().getString(StringIds.gps_close));
                actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableIds.arrow_right, 0);
                actionText.setOnClickListener(this);
                break;
            case 3:
                actionText.setText(getResources().getString(StringIds.wifi_disconnect));
                actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableIds.arrow_right, 0);
                actionText.setOnClickListener(this);
                break;
            case 5:
                actionText.setText(getResources().getString(StringIds.permission_disable));
                actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableIds.arrow_right, 0);
                actionText.setOnClickListener(this);
                break;
            default:
                actionText.setText(getResources().getString(StringIds.bluetooth_connected));
                actionText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                actionText.setOnClickListener(null);
                break;
        }
    }

}
