/*
 * Packages one outgoing command as a list of CmdRequest packets plus the callback to notify. The
 * constructor stores the priority, type, payload and callback, then calls buildRequests.
 * buildRequests casts the payload to the model that the type needs, asks PacketBuilder for the
 * packet arrays and wraps each array in a CmdRequest. Each CmdRequest is tagged with a CmdStat and
 * with a priority code read from its packet. Commands sort by type, not by priority, and the sent
 * flag changes only through setSent.
 */
package app.ble;

import com.syveria.smartmirror.ble.bluetooth.CmdRequest;
import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.CommandType;
import com.syveria.smartmirror.ble.bluetooth.base.CmdStat;
import com.syveria.smartmirror.ble.bluetooth.mode.BaseSettingsModel;
import com.syveria.smartmirror.ble.bluetooth.mode.DeviceModel;
import com.syveria.smartmirror.ble.bluetooth.mode.NightModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WeatherModel;
import com.syveria.smartmirror.ble.bluetooth.mode.WifiInforModel;

import ble.callback.ResponseCallback;
import ble.codec.PacketBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义发送的一条命令（可能包括多个request）及回调
 */

public class BleCommand implements Comparable {
    private CommandType type;
    /**
     * Never null, because the constructor replaces a null argument with CommandPriority.LOW.
     */
    private CommandPriority priority;
    /**
     * Filled once in the constructor with one CmdRequest per packet from PacketBuilder, in the
     * same order. It stays empty for a type the switch does not handle.
     */
    private List requests;
    public ResponseCallback callback;
    public Object payload;
    /**
     * False on construction, and only setSent changes it.
     */
    private boolean sent = false;

    public BleCommand(CommandPriority priority, CommandType type, Object info, ResponseCallback callback) {
        if (priority == null) {
            priority = CommandPriority.LOW;
        }
        this.priority = priority;
        this.type = type;
        this.payload = info;
        // The callback must be stored before buildRequests runs, because the device name case
        // reports an invalid name through it during construction.
        this.callback = callback;
        requests=buildRequests(type,info);
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Every case follows the same pattern: build byte arrays from the payload, then wrap each
     * array in a CmdRequest. The payload must be the model that the type expects, or the cast
     * throws ClassCastException. A null type makes the switch throw NullPointerException.
     */
    private List buildRequests(CommandType type, Object info) {
        List<CmdRequest> result = new ArrayList<>();
        switch (type) {
            case SendWeekLanguage:
                BaseSettingsModel languageModel = (BaseSettingsModel) info;
                // Writes a setting code into the caller's model before building. If the same model
                // object is later passed for another setting type, that case overwrites cmd with
                // its own code.
                languageModel.cmd = (byte) 0x31;
                byte[][] language = PacketBuilder.buildSettings(languageModel);
                for (byte[] datas : language) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendWeekLanguage, datas);
                    // The third byte of each packet becomes the priority code, masked so it reads
                    // unsigned from 0 to 255; for example, a byte of -1 yields 255. Every packet
                    // must therefore hold at least three bytes.
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendDeviceName:
                byte[][] names = PacketBuilder.buildDeviceName((DeviceModel) info);
                // This is the only builder whose result is checked for null. A null name array
                // leaves the request list empty and reports code 501 instead of throwing.
                if (names != null)
                    for (byte[] datas : names) {
                        CmdRequest cbs = new CmdRequest(CmdStat.SEND_DEVICE_NAME, datas);
                        cbs.setPriorityCode(datas[2] & 0xff);
                        result.add(cbs);
                    }
                else {
                    // With no callback the failure goes unreported, and the command simply carries
                    // no requests.
                    if (callback != null)
                        callback.onFailure(501, "Error:Invalid Parameter.");
                }
                break;
            case SendKeytone:
                BaseSettingsModel keymodel = (BaseSettingsModel) info;
                keymodel.cmd = (byte) 0x01;
                byte[][] keytones = PacketBuilder.buildSettings(keymodel);
                for (byte[] datas : keytones) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendKeytone, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendHFormate:
                BaseSettingsModel hmodel = (BaseSettingsModel) info;
                hmodel.cmd = (byte) 0x02;
                byte[][] hformate = PacketBuilder.buildSettings(hmodel);
                for (byte[] datas : hformate) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendHFormate, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendDMFormate:
                BaseSettingsModel dmmodel = (BaseSettingsModel) info;
                dmmodel.cmd = (byte) 0x03;
                byte[][] dmformate = PacketBuilder.buildSettings(dmmodel);
                for (byte[] datas : dmformate) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendDMFormate, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendTempUnit:
                BaseSettingsModel umodel = (BaseSettingsModel) info;
                umodel.cmd = (byte) 0x04;
                byte[][] tmpunit = PacketBuilder.buildSettings(umodel);
                for (byte[] datas : tmpunit) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendTempUnit, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendBrightness:
                BaseSettingsModel bmodel = (BaseSettingsModel) info;
                bmodel.cmd = (byte) 0x06;
                byte[][] brightness = PacketBuilder.buildSettings(bmodel);
                for (byte[] datas : brightness) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendBrightness, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;

            case SendNightMode:
                byte[][] nightswitch = PacketBuilder.buildNightSwitch((NightModel) info);
                for (byte[] datas : nightswitch) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendNightMode, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendNightTime:
                byte[][] nighttime = PacketBuilder.buildNightTime((NightModel) info);
                for (byte[] datas : nighttime) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendNightTime, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendNightBrightness:
                byte[][] nightbright = PacketBuilder.buildNightBrightness((NightModel) info);
                for (byte[] datas : nightbright) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendNightBrightness, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case sendWifiInfor:
                byte[][] wifiinfo = PacketBuilder.buildWifiConfig((WifiInforModel) info);
                for (byte[] datas : wifiinfo) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendWifiInfor, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendArea:
                byte[][] area = PacketBuilder.buildWeatherArea((WeatherModel) info);
                for (byte[] datas : area) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendArea, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
            case SendWeatherSettings:
                byte[][] wfs = PacketBuilder.buildWeatherData((WeatherModel) info);
                for (byte[] datas : wfs) {
                    CmdRequest cbs = new CmdRequest(CmdStat.SendWeatgerSettings, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }

                break;
            // The two read cases ignore info and take their packets from query builders that need
            // no arguments.
            case ReadSettings:
                byte[][] status = PacketBuilder.buildQueryStatus();
                for (byte[] datas : status) {
                    CmdRequest cbs = new CmdRequest(CmdStat.ReadSettings, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;

            case ReadWeatherSettings:
                byte[][] queryinfo = PacketBuilder.buildQueryInfo();
                for (byte[] datas : queryinfo) {
                    CmdRequest cbs = new CmdRequest(CmdStat.ReadWeatherSettings, datas);
                    cbs.setPriorityCode(datas[2] & 0xff);
                    result.add(cbs);
                }
                break;
        }
        return result;
    }

    /**
     * Enum compareTo orders by declaration position in CommandType, so two commands of the same
     * type compare equal whatever their priority.
     */
    public int compareByType(BleCommand another) {
        return this.type.compareTo(another.type);
    }

    /**
     * Returns the bytes of the first request and requires at least one request. On an empty list
     * the get call throws IndexOutOfBoundsException.
     */
    public byte[] getFirstData() {
        return ((CmdRequest) requests.get(0)).getDatas();
    }

    public CommandPriority getPriority() {
        return priority;
    }

    /**
     * Delegates to compareByType, so any argument that is not a BleCommand throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return this.compareByType((BleCommand) another);
    }

    /**
     * Returns the field itself, so changes made through it alter this command's requests.
     */
    public List getRequests() {
        return requests;
    }

    public CommandType getType() {
        return type;
    }
}
