/*
 * Lets the user pick which weather server the mirror device uses, shows the stored choice, and
 * sends a changed choice to the device. initViews picks the layout once: either an extended group
 * of five or six radio buttons or a basic group of three. The extendedLayout flag then steers each
 * later step. A checked change runs through onGroupChecked, onServerSelected, sendServerSetting
 * and updateSelection, which store the code on the current user, send command 40 and check the
 * matching button on the UI thread. Button clickability follows the device's online state and
 * error codes, and the back button or back key returns the code to WeatherSettingsActivity.
 */
package com.syveria.smartmirror.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveria.smartmirror.control.WifiBaseManager;
import com.syveria.smartmirror.control.DeviceSetupController;

import resources.AnimIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import resources.ViewIds;

import app.ble.api.BleFacade;

import app.core.DeviceManager;

import app.util.PacketUtils;
import app.util.ActivityUtils;
import app.util.ViewUtils;

public class WeatherSourceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * 来源选择RadioGroup
     */
    private RadioGroup serverGroup;
    /**
     * 第一个来源选择
     */
    private RadioButton defaultRadio;
    /**
     * 第二个来源选择
     */
    private RadioButton server1Radio;
    /**
     * 第三个来源选择
     */
    private RadioButton server2Radio;
    /**
     * 第四个来源选择
     */
    private RadioButton server3Radio;
    
    /**
     * 第五个来源选择
     */
    private RadioButton server0Radio;
    
    /**
     * 第六个来源选择
     */
    private RadioButton server4Radio;
    /**
     * 上下文
     */
    private Context context;

    /**
     * Starts at 0 when there is no current user. In the three-option layout this makes
     * updateSelection switch to 1, which is sent only when there is a current user.
     */
    private int server;

    /**
     * Cleared by every call to sendServerSetting, including the automatic switch from 0 to 1 in
     * the three-option layout; once false it stays false for this activity, so onProgress stops
     * reloading the stored server.
     */
    private boolean autoUpdate = true;

    /**
     * True when the device supports the extended source list. It is fixed in initViews and read by
     * the methods that touch the buttons, because defaultRadio and server0Radio are only found in
     * that layout and stay null otherwise.
     */
    private boolean extendedLayout;

    private View rootView;

    @Override
    int getLayoutResId() {
        return LayoutIds.activity_weather_source;
    }

    @Override
    void initData(Bundle savedInstanceState) {
        context = this;
        if (DeviceManager.getInstance().getCurrentUser() != null) {
            server = DeviceManager.getInstance().getCurrentUser().getServer();
        }
    }

    @Override
    void bindListeners() {
        rootView.findViewById(ViewIds.back).setOnClickListener(this);
        serverGroup.setOnCheckedChangeListener((group, checkedId) -> onGroupChecked(group, checkedId));
    }

    @Override
    void initViews() {
        rootView = findViewById(ViewIds.activity_device_weather_source);
        TextView title = findViewById(ViewIds.title_sub);
        title.setText(context.getResources().getString(StringIds.weather_source_title));
        // The layout choice depends on the current device and is made once; both ViewStubs exist,
        // but only one is inflated, so only that group's buttons can be found afterwards.
        extendedLayout = WifiBaseManager.getInstance().hasExtendedSources(DeviceSetupController.getInstance().getCurrentDevice());
        if (extendedLayout) {
        	//具备第六选项
            ((ViewStub) findViewById(ViewIds.six_stub)).inflate();
            serverGroup = findViewById(ViewIds.six_group);
            defaultRadio = findViewById(ViewIds.six_one);
            server1Radio = findViewById(ViewIds.six_two);
            server2Radio = findViewById(ViewIds.six_three);
            server3Radio = findViewById(ViewIds.six_four);
            server0Radio = findViewById(ViewIds.six_five);
            // server4Radio is only looked up when the sixth source is supported, so it stays null
            // otherwise; setButtonsEnabled and checkServerRadio test for null before using it.
            if (WifiBaseManager.getInstance().hasSixthSource(DeviceSetupController.getInstance().getCurrentDevice())) {
                server4Radio = findViewById(ViewIds.six_six);
                server4Radio.setVisibility(View.VISIBLE);
            }
        } else {
          //三个选项
            ((ViewStub) findViewById(ViewIds.five_stub)).inflate();
            serverGroup = findViewById(ViewIds.five_group);
            server1Radio = findViewById(ViewIds.five_one);
            server2Radio = findViewById(ViewIds.five_two);
            server3Radio = findViewById(ViewIds.five_three);
        }
        // Shows the stored code, or 0 when there is no current user, before any listener reacts to
        // the buttons.
        updateSelection(server);
        // The int from isDeviceOnline goes through the same rule as onError codes: 0 disables the
        // options, and any other value enables them.
        postButtonsEnabled(DeviceSetupController.getInstance().isDeviceOnline());
    }

    /**
     * 设置按钮是否可用
     *
     * @param errorCode
     */
    private void setButtonsEnabled(int errorCode) {
        // While disabled, the buttons stop being clickable but get this activity as touch
        // listener, so a tap shows the device status toast instead of changing the choice.
        // Enabling removes the listener and restores clicks.
        if (errorCode == 0) {
        	//不可用
            if (extendedLayout) {
                defaultRadio.setClickable(false);
                server0Radio.setClickable(false);
                defaultRadio.setOnTouchListener(this);
                server0Radio.setOnTouchListener(this);
                if (server4Radio != null) {
                    server4Radio.setClickable(false);
                    server4Radio.setOnTouchListener(this);
                }
            }
            server1Radio.setClickable(false);
            server2Radio.setClickable(false);
            server3Radio.setClickable(false);
            server1Radio.setOnTouchListener(this);
            server2Radio.setOnTouchListener(this);
            server3Radio.setOnTouchListener(this);
        } else {
        	//可用
            if (extendedLayout) {
                defaultRadio.setOnTouchListener(null);
                server0Radio.setOnTouchListener(null);
                defaultRadio.setClickable(true);
                server0Radio.setClickable(true);
                if (server4Radio != null) {
                    server4Radio.setClickable(true);
                    server4Radio.setOnTouchListener(null);
                }
            }
            server1Radio.setOnTouchListener(null);
            server2Radio.setOnTouchListener(null);
            server3Radio.setOnTouchListener(null);
            server1Radio.setClickable(true);
            server2Radio.setClickable(true);
            server3Radio.setClickable(true);
        }
    }

    /**
     * 检查已选择的server对应的Button
     *
     * @param selection
     */
    private void checkServerRadio(int selection) {
    	//服务器
        switch (selection) {
        // Codes map to buttons as 0 fifth, 1 second, 2 third, 3 fourth and 255 first; each case
        // sets one button and clears all the others, so a single button stays checked.
        case 0:
            defaultRadio.setChecked(false);
            server1Radio.setChecked(false);
            server2Radio.setChecked(false);
            server3Radio.setChecked(false);
            server0Radio.setChecked(true);
            if (server4Radio != null) {
                server4Radio.setChecked(false);
            }
            break;
        case 1:
            defaultRadio.setChecked(false);
            server1Radio.setChecked(true);
            server2Radio.setChecked(false);
            server3Radio.setChecked(false);
            server0Radio.setChecked(false);
            if (server4Radio != null) {
                server4Radio.setChecked(false);
            }
            break;
        case 2:
            defaultRadio.setChecked(false);
            server1Radio.setChecked(false);
            server2Radio.setChecked(true);
            server3Radio.setChecked(false);
            server0Radio.setChecked(false);
            if (server4Radio != null) {
                server4Radio.setChecked(false);
            }
            break;
        case 3:
            defaultRadio.setChecked(false);
            server1Radio.setChecked(false);
            server2Radio.setChecked(false);
            server3Radio.setChecked(true);
            server0Radio.setChecked(false);
            if (server4Radio != null) {
                server4Radio.setChecked(false);
            }
            break;
        case 255:
            defaultRadio.setChecked(true);
            server1Radio.setChecked(false);
            server2Radio.setChecked(false);
            server3Radio.setChecked(false);
            server0Radio.setChecked(false);
            if (server4Radio != null) {
                server4Radio.setChecked(false);
            }
            break;
       
        // Any other code, such as 4, checks the sixth button when it exists and otherwise falls
        // back to the fifth, the same button as code 0.
        default:
            defaultRadio.setChecked(false);
            server1Radio.setChecked(false);
            server2Radio.setChecked(false);
            server3Radio.setChecked(false);
            if (server4Radio != null) {
                server0Radio.setChecked(false);
                server4Radio.setChecked(true);
            } else {
            	 server0Radio.setChecked(true);
            }
            break;
        }
    }
   
    /**
     * 检查三个选择的服务器对应的Button
     *
     * @param selection
     */
    private void checkBasicRadio(int selection) {
        // Code 0 never arrives here because updateSelection redirects it; 3 and any unlisted code
        // check the third button.
        switch (selection) {
        case 1:
            server1Radio.setChecked(true);
            server2Radio.setChecked(false);
            server3Radio.setChecked(false);
            break;
        case 2:
            server1Radio.setChecked(false);
            server2Radio.setChecked(true);
            server3Radio.setChecked(false);
            break;
        case 3:
        default:
            server1Radio.setChecked(false);
            server2Radio.setChecked(false);
            server3Radio.setChecked(true);
            break;
        }
    }

    /**
     * 保存server配置并发送server配置
     *
     * @param server
     */
    private void sendServerSetting(int server) {
        // Cleared before the user check, so even when nothing is sent, later event 41 reloads no
        // longer replace the selection.
        autoUpdate = false;
        updateSelection(server);
        byte[] data;
        // Without a current user nothing is stored or sent.
        if (DeviceManager.getInstance().getCurrentUser() == null) {
            return;
        }
        // Stores the field rather than the parameter; both callers set the field to the same value
        // before calling, so the two match.
        DeviceManager.getInstance().getCurrentUser().setServer(this.server);
        DeviceManager.getInstance().saveCurrentUser();
        // The packet combines the user's roll-screen and today-weather settings with the server
        // code, so a server change resends those two values as they are stored.
        data = PacketUtils.buildHeader(
        		DeviceManager.getInstance().getCurrentUser().getRollScreen(),
        		DeviceManager.getInstance().getCurrentUser().getTodayWeather(), this.server);
        DeviceSetupController.getInstance().sendCommandToCurrent(40, data, true);
    }

    /**
     * 设置按钮是否可用
     *
     * @param errorCode
     */
    private void postButtonsEnabled(final int errorCode) {
        // Skipped once the activity is finishing. runOnUiThread moves the button changes onto the
        // UI thread whichever thread calls this.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> setButtonsEnabled(errorCode));
    }

    /**
     * 刷新已选择server对应的Button
     *
     * @param selection
     */
    private void updateSelection(int selection) {
        if (isFinishing()) {
            return;
        }
        if (extendedLayout) {
            runOnUiThread(() -> checkServerRadio(selection));
        } else {
            // The three-option layout has no button for code 0, so 0 is replaced by 1 and sent;
            // sendServerSetting calls back here with 1, which only updates the buttons. Example:
            // stored server 0 becomes 1, the first basic button is checked and, with a current
            // user, command 40 carries 1.
            if (selection == 0) {
                server = 1;
                sendServerSetting(1);
            } else {
                runOnUiThread(() -> checkBasicRadio(selection));
            }
        }
    }

    /**
     * 选中相应server
     *
     * @param id
     */
    private void onServerSelected(int id) {
        // Selection is refused with a status toast only when the Wi-Fi status is 0 or less and BLE
        // is not connected; either link is enough to proceed.
        if (DeviceSetupController.getInstance().getCurrentDevice().getWifiStatus() <= 0 && !BleFacade.getInstance().isConnected()) {
            ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
        } else {
            // Ids map to codes as first button 255, fifth 0, sixth 4 and the rest by position. An
            // id matching none of the tested buttons leaves server as it was, and that value is
            // still sent.
            if (extendedLayout) {
                if (id == defaultRadio.getId()) {
                    server = 255;
                } else if (id == server1Radio.getId()) {
                    server = 1;
                } else if (id == server2Radio.getId()) {
                    server = 2;
                } else if (id == server3Radio.getId()) {
                    server = 3;
                } else if (id == server0Radio.getId()) {
                    server = 0;
                } else if (id == server4Radio.getId()) {
                    server = 4;
                }
            } else {
                if (id == server1Radio.getId()) {
                    server = 1;
                } else if (id == server2Radio.getId()) {
                    server = 2;
                } else if (id == server3Radio.getId()) {
                    server = 3;
                }
            }
            sendServerSetting(server);
        }
    }

    @Override
    int getTitleBarId() {
        return ViewIds.activity_weather_source_back;
    }

    @Override
    public void onProgress(int event) {
        // Event 41 reloads the stored server, but only until the user has chosen one here, and
        // only with a current user.
        if (event == 41 && autoUpdate && DeviceManager.getInstance().getCurrentUser() != null) {
            server = DeviceManager.getInstance().getCurrentUser().getServer();
            updateSelection(server);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.back) {
            // Returns the current code under the key "server" with 5002 to
            // WeatherSettingsActivity, using the same call as the back key so both exits deliver
            // the same result.
            ActivityUtils.setResultWithIntExtra(context, WeatherSettingsActivity.class, AnimIds.expand, AnimIds.hold,
            		server, "server", 5002, true);
        }
    }

    private void onGroupChecked(RadioGroup group, int id) {
        onServerSelected(id);
    }

    @Override
    public void onError(int errorCode) {
        // Error codes reuse the enable rule: 0 disables every option, and nonzero enables them.
        postButtonsEnabled(errorCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.setResultWithIntExtra(context, WeatherSettingsActivity.class, AnimIds.expand, AnimIds.hold,
            		server, "server", 5002, true);
            return true;
        }
        // Back is consumed, so the default back handling never runs, and the result is delivered
        // only through the helper call above. Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only called while the options are disabled, since setButtonsEnabled attaches this
        // listener just then. Returning false leaves the touch to the button itself, which does
        // not toggle while unclickable.
        int id = v.getId();
        if (extendedLayout) {
            if (id == ViewIds.six_one || id == ViewIds.six_two || id == ViewIds.six_three || id == ViewIds.six_four || id == ViewIds.six_five || id == ViewIds.six_six) {
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        } else {
            if (id == ViewIds.five_one || id == ViewIds.five_two || id == ViewIds.five_three) {
                ViewUtils.showDeviceStatusToast(context, DeviceSetupController.getInstance().getCurrentDevice());
            }
        }
        return false;
    }
}
