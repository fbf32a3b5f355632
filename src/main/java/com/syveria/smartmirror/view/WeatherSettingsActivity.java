/*
 * Shows and edits a device's weather settings: a roll-screen switch, the area and the weather
 * source. initData loads values from the current user and device, and updateView draws them on the
 * UI thread. The switch saves the user and sends command 40. Area and source come back from child
 * screens through onActivityResult, or are reloaded when onProgress receives code 41. onError
 * controls whether the switch may change. Back and the area row both return the area to the device
 * settings screen with result 3001.
 */
package com.syveria.smartmirror.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.control.WifiBaseManager;
import com.syveria.smartmirror.customview.SlipSwitch;
import com.syveria.smartmirror.entity.UserEntity;

import app.core.ActivityStack;
import app.core.DeviceManager;
import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;
import app.util.ActivityUtils;
import app.util.PacketUtils;
import app.util.ViewUtils;

public class WeatherSettingsActivity extends BaseActivity implements View.OnClickListener {
    private View settingsRoot;
    private SlipSwitch rollSwitch;
    private TextView areaText;
    private TextView serverText;
    /**
     * rollScreen is 1 when on and 0 when off, and server is a source code read by setServerText;
     * both stay 0 when there is no current user.
     */
    private int rollScreen;
    private int server;
    /**
     * May hold a comma-separated list until updateView or onActivityResult cuts it down to its
     * first non-empty part.
     */
    private String area;
    private UserEntity user;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_weather_settings;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        ActivityStack.getInstance().push(this);
        user = DeviceManager.getInstance().getCurrentUser();
        if (user != null) {
            rollScreen = user.getRollScreen();
            server = user.getServer();
        }
        // Without a current device, area stays null.
        if (DeviceSetupController.getInstance().getCurrentDevice() != null) {
            area = DeviceSetupController.getInstance().getCurrentDevice().getArea();
        }
    }

    @Override
    void bindListeners() {
        // The area row is looked up inside the settings root, the other two rows on the whole
        // window.
        settingsRoot.findViewById(ViewIds.ll_area).setOnClickListener(this);
        findViewById(ViewIds.ll_weather).setOnClickListener(this);
        findViewById(ViewIds.ll_server).setOnClickListener(this);
        rollSwitch.setOnSwitchListener(new SlipSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean isOpen) {
                // An open switch maps to 1 and a closed one to 0. The value is stored on the user
                // and saved before command 40 is built from the saved user's roll, weather and
                // server values. Without a current user nothing is stored or sent.
                if (isOpen) {
                    rollScreen = 1;
                } else {
                    rollScreen = 0;
                }
                if (user != null) {
                    user.setRollScreen(rollScreen);
                }
                if (DeviceManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                DeviceManager.getInstance().getCurrentUser().setRollScreen(rollScreen);
                DeviceManager.getInstance().saveCurrentUser();
                byte[] data = PacketUtils.buildHeader(rollScreen, DeviceManager.getInstance().getCurrentUser().getTodayWeather(), DeviceManager.getInstance().getCurrentUser().getServer());
                DeviceSetupController.getInstance().sendCommandToCurrent(40, data, true);
            }

            @Override
            public void onBlocked() {
                ViewUtils.showDeviceStatusToast(WeatherSettingsActivity.this, DeviceSetupController.getInstance().getCurrentDevice());
            }
        });
    }

    @Override
    void initViews() {
        settingsRoot = findViewById(ViewIds.settings_root);
        TextView rollScreenTitle = settingsRoot.findViewById(ViewIds.tv_title);
        rollScreenTitle.setText(getResources().getString(StringIds.settings_rollscreen));
        rollSwitch = findViewById(ViewIds.sw_rollscreen);
        areaText = findViewById(ViewIds.tv_area);
        serverText = findViewById(ViewIds.tv_server);
        // The switch is blocked at once if the controller reports the device offline (0).
        postPreventSwitch(DeviceSetupController.getInstance().isDeviceOnline());
        postUpdateView();
    }

    private void updateView() {
        // Example: ",A,B" becomes "A". The field itself is overwritten, so the cut value is what
        // back and the area row later hand on.
        if (!TextUtils.isEmpty(area) && area.contains(",")) {
            String[] locations = area.split(",");
            for (final String position : locations) {
                if (!TextUtils.isEmpty(position)) {
                    area = position;
                    break;
                }
            }
        }
        areaText.setText(area);
        setServerText(server);
        // Any value other than 1 shows the switch off.
        rollSwitch.setChecked(rollScreen == 1);
    }

    /**
     * Devices with extended sources get their own label for each of 0 to 3 and for 255, and a
     * default label for anything else. Other devices share one label for 0 and 1, have one for 2,
     * and show the last label for every other value, so 3 and 255 look the same there.
     */
    private void setServerText(int server) {
        if (WifiBaseManager.getInstance().hasExtendedSources(DeviceSetupController.getInstance().getCurrentDevice())) {
            switch (server) {
                case 0:
                    serverText.setText(getResources().getString(StringIds.one_server));
                    break;
                case 1:
                    serverText.setText(getResources().getString(StringIds.one_server_m1_uart));
                    break;
                case 2:
                    serverText.setText(getResources().getString(StringIds.oidc_server));
                    break;
                case 3:
                    serverText.setText(getResources().getString(StringIds.oidc_m1_uart_server));
                    break;
                case 255:
                    serverText.setText(getResources().getString(StringIds.end_server));
                    break;
                default:
                    serverText.setText(getResources().getString(StringIds.default_server));
            }
        } else {
            switch (server) {
                case 0:
                case 1:
                    serverText.setText(getResources().getString(StringIds.one_server_m1_uart));
                    break;
                case 2:
                    serverText.setText(getResources().getString(StringIds.oidc_server));
                    break;
                default:
                    serverText.setText(getResources().getString(StringIds.oidc_m1_uart_server));
            }
        }

    }

    private void postPreventSwitch(final int isOnline) {
        // Posting lets both initViews and onError change the switch from the UI thread.
        runOnUiThread(() -> applyPreventSwitch(isOnline));
    }

    private void postUpdateView() {
        // No redraw is queued once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(() -> updateView());
        }
    }

    /**
     * 0 means offline and blocks the switch, and any other value lets it move; onError passes its
     * code straight in, so error code 0 blocks and any other code unblocks.
     */
    private void applyPreventSwitch(int isOnline) {
        rollSwitch.setPreventSwitch(isOnline == 0);
    }

    @Override
    public void onProgress(int progress) {
        // Only code 41 is handled here. It reloads area, server and roll from the controller and
        // the manager, and other codes are ignored. With no current user, server and roll stay.
        switch (progress) {
            case 41:
                this.area = DeviceSetupController.getInstance().getCurrentDevice().getArea();
                user = DeviceManager.getInstance().getCurrentUser();
                if (user != null) {
                    server = user.getServer();
                    rollScreen = user.getRollScreen();
                }
                postUpdateView();
                break;
        }
    }

    @Override
    public void onError(int errorCode) {
        postPreventSwitch(errorCode);
    }

    @Override
    int getTitleBarId() {
        return ViewIds.tb_weather_settings;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.ll_area) {
            // Same result as the back key.
            ActivityUtils.setResultWithStringExtra(this, DeviceSettingsActivity.class, AnimIds.slide_in_left, AnimIds.slide_out_right, area, "area", 3001, true);
        } else if (id == ViewIds.ll_weather) {
            // Both child screens use request code 5000; onActivityResult tells them apart by
            // result code, 5001 for an area and 5002 for a source.
            ActivityUtils.startActivityForResultWithIntExtra(this, AreaSettingsActivity.class, AnimIds.slide_in_right, AnimIds.slide_out_left, 0, "isWaittingSettings", 5000);
        } else if (id == ViewIds.ll_server) {
            // Command 41 with 0x00 is sent before the source screen opens.
            DeviceSetupController.getInstance().sendCommandToCurrent(41, new byte[]{0x00}, true);
            ActivityUtils.startActivityForResultWithIntExtra(this, WeatherSourceActivity.class, AnimIds.slide_in_right, AnimIds.slide_out_left, 0, "isWaittingSettings", 5000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back hands the area to DeviceSettingsActivity with 3001; other keys get the default
            // handling.
            ActivityUtils.setResultWithStringExtra(this, DeviceSettingsActivity.class, AnimIds.slide_in_left, AnimIds.slide_out_right, area, "area", 3001, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5000) {
            if (resultCode == 5001) {
                // An empty or missing area still replaces the field but leaves the label
                // unchanged; a non-empty one is cut to its first non-empty comma part, as in
                // updateView.
                area = data.getStringExtra("area");
                if (!TextUtils.isEmpty(area)) {
                    if (area.contains(",")) {
                        for (String position : area.split(",")) {
                            if (!TextUtils.isEmpty(position)) {
                                area = position;
                                break;
                            }
                        }
                    }

                    areaText.setText(area);
                }
            } else if (resultCode == 5002) {
                // A missing extra gives source 0.
                server = data.getIntExtra("server", 0);
                setServerText(server);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
