package com.syveria.smartmirror.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.util.FormatUtils;
import resources.ViewIds;

/**
 * One mirror's page on the main screen: its name, area, temperature in the app's unit, humidity
 * and whether it is reached over Wi-Fi or BLE. A tap opens the mirror's settings through
 * DeviceSetupController.setCurrentDevice.
 */
public class DeviceFragment extends Fragment {

    private static final String KEY_DEVICE = "device";
    private static final String KEY_APP_UNIT = "appUnit";

    public static DeviceFragment newInstance(LEDwifiAddress device, int appUnit) {
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(new Bundle());
        fragment.setDevice(device, appUnit);
        return fragment;
    }

    /**
     * Hands the page newer data; the page shows it when its view is next created.
     */
    public void setDevice(LEDwifiAddress device, int appUnit) {
        getArguments().putParcelable(KEY_DEVICE, device);
        getArguments().putInt(KEY_APP_UNIT, appUnit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LEDwifiAddress device = getArguments().getParcelable(KEY_DEVICE);
        int appUnit = getArguments().getInt(KEY_APP_UNIT);
        View page = inflater.inflate(LayoutIds.fragment_device, container, false);
        ((TextView) page.findViewById(ViewIds.device_name)).setText(device.getName());
        ((TextView) page.findViewById(ViewIds.device_area)).setText(device.getArea());
        // Unit 1 is ℉ and 0 is ℃; a temperature out of range gives an empty string.
        String temp = FormatUtils.formatTemperature(device.getTempUnit(), appUnit, device.getTemp(), 1);
        ((TextView) page.findViewById(ViewIds.device_temp)).setText(temp.isEmpty() ? getString(StringIds.no_reading) : temp + (appUnit == 1 ? "℉" : "℃"));
        ((TextView) page.findViewById(ViewIds.device_humidity)).setText(device.getHumidity() == null ? getString(StringIds.no_reading) : device.getHumidity() + "%");
        TextView state = page.findViewById(ViewIds.device_state);
        if (device.getWifiStatus() > 0) {
            state.setText(StringIds.device_state_wifi);
        } else if (device.getBleStatus() > 0) {
            state.setText(StringIds.device_state_ble);
        } else {
            state.setText(StringIds.wifiNotConnected);
        }
        page.findViewById(ViewIds.device_page).setOnClickListener(v -> DeviceSetupController.getInstance().setCurrentDevice(device));
        return page;
    }
}
