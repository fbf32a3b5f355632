/*
 * Runs a single Bluetooth LE link to one device: connecting, turning on notifications, sending
 * queued command frames with timed resends, and routing device replies to one callback per command
 * type. Connecting by MAC starts a 15 s timeout and then connectGatt. onConnected starts service
 * discovery. onServicesDiscovered either marks a device with the upgrade name as connected or
 * writes the notify descriptor, and the link counts as connected once onDescriptorWrite succeeds.
 * enqueueRequest feeds runNextCommand, which sends one request at a time on commandTimer until
 * processDataChange maps a reply to its CmdStat and requestCallback completes it. commandTimer and
 * retryCount are shared by descriptor writes and command resends, and onDisconnected runs
 * recoverParams to fail every outstanding request.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syveria.smartmirror.ble.bluetooth.CmdRequest;
import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.CommandType;
import com.syveria.smartmirror.ble.bluetooth.base.BaseModel;
import com.syveria.smartmirror.ble.bluetooth.base.CmdStat;
import com.syveria.smartmirror.ble.bluetooth.base.ConnState;
import com.syveria.smartmirror.ble.bluetooth.base.Enable;
import com.syveria.smartmirror.ble.bluetooth.mode.LeDeviceEntity;

import app.util.Logger;
import ble.callback.DeviceCallback;
import ble.callback.ResponseCallback;
import ble.codec.FrameParser;
import ble.codec.HexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙控制器
 */
public class BleConnection extends BaseBleManager  implements BleUuids{
    private final static String TAG = "k";

    /**
     * 每种指令对应的回调.
     */
    private static final HashMap<CmdStat, ResponseCallback> callbacksByType = new HashMap<>();

    /**
     * 等待发送的指令.
     */
    private static final ArrayList<CmdRequest> pendingRequests = new ArrayList<>();

    private UUID serviceUuid;

    //recode some connect info
    private volatile String deviceMac;

    /**
     * Set by failCurrentRequest just before requestCallback. Volatile because the failure runnable
     * posted by requestCallback reads this value on another thread.
     */
    private volatile int errorCode;
    private volatile String errorMessage;
    /**
     * Receives connection state, scan results, read data, adapter power and bond changes. Every
     * notification is skipped while it is null.
     */
    private DeviceCallback callback;

    /**
     * Starts null, so the first setConnectState call always notifies. Repeating the same state is
     * ignored.
     */
    private ConnState connState;

    /**
     * Return code from the last reply frame. A frame whose third byte is not zero keeps the
     * previous code, so it is dispatched as the same command type again.
     */
    private byte lastReturnCode;// 命令返回状态


    // ================== Ble连接相关变量，status等 ===================
    /**
     * all the scanned devices store.
     */
    private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();

    /**
     * the status of connect ,false is disconnect , true is connect.
     */
    private boolean connected = false;

    /**
     * is connecting ?
     */
    private boolean connecting = false;

    /**
     * One-shot 15 s connect timeout. It is cancelled when service discovery succeeds or when
     * recoverParams runs.
     */
    private Timer connectTimer = null;

    // ================== Ble通讯相关队列，小包数据，状态。 ===================

    /**
     * 指令请求队列.
     */
    private CommandQueue commandQueue = new CommandQueue();

    /**
     * 当前的请求, 用以重发发送失败的包.
     */
    private volatile CmdRequest currentRequest = null;

    /**
     * now retry command count.
     */
    protected volatile int retryCount = 0;

    /**
     * max send count of one command.
     */
    protected volatile int retryLimit = 3;

    /**
     * 连续n个包失败则连接超时.
     */
    protected volatile int failCount = 0;
    /**
     * every command resend period (ms).
     */
    protected volatile long timeoutMillis = 5 * 1000L;

    /**
     * Holds either the descriptor-write retry task or the command resend task, never both.
     * resetRetryState cancels whichever one is live.
     */
    protected volatile Timer commandTimer = null;

    /**
     * Only NOTIFY makes onDescriptorWrite mark the link connected. BOTH also enables plain
     * notification, and any other mode enables nothing.
     */
    private Enable notifyMode = Enable.NOTIFY;

    // ================== 升级相关 ===================
    private boolean sdkOtaRunning = false;
    /**
     * While true, sendCommand rejects every command with code 410. It is set when the connected
     * device reports the upgrade name.
     */
    private boolean bleUpgrading = false;
    private boolean bleDfuWorking = false;
    /**
     * pendingList and the two flags below are only reset here, by recoverDfuParams and
     * finishDownRunning.
     */
    final ArrayList<String> pendingList = new ArrayList<>();
    volatile boolean downRunning = false;
    volatile boolean downFinished = false;

    private boolean logEnabled = true;
    /**
     * Thread-safe buffer, because appendLog is reached from the resend timer thread through
     * writeData as well as from callers.
     */
    private StringBuffer logBuffer = new StringBuffer();
    /**
     * Each log line begins with this timestamp: year to milliseconds, separated by hyphens.
     */
    final SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());


    private void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Writes one frame to the write characteristic of SERVICE_UUID. It returns false when there is
     * no GATT or service, or when the stack refuses the write. WRITE_TYPE_DEFAULT asks for an
     * acknowledged write, which onCharacteristicWrite logs.
     */
    private boolean writeData(byte[] data, boolean retryOnce) {
        if (mBluetoothGatt == null) {
            Logger.warn(TAG, "gatt==null");
            return false;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(BleUuids.SERVICE_UUID);

        if (gattService == null) {
            Logger.warn(TAG, "gattService==null");
            return false;
        }
        Logger.warn(TAG,"发送数据长度："+data.length);
        BluetoothGattCharacteristic writeCharacteristic = gattService.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean writeResult = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        // When retryOnce is true, a write that returns false is tried once more at once.
        if (retryOnce && !writeResult) {
            writeResult = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
        // A failed write leaves action empty, and appendLog drops empty messages, so only accepted
        // writes reach the log buffer.
        String action = "";
        if (writeResult) {
            action = describeWrite(data, retryOnce);
        }
        logWrite(action);
        if (debugEnabled)
            Logger.warn(TAG, "\n" + "write():" + writeResult + " " + HexUtil.toHex(data));
        return writeResult;
    }

    /**
     * Resends of an unfinished current request are logged by command type name. Every other write
     * is logged as the hex of its bytes.
     */
    private String describeWrite(byte[] data, boolean retryOnce) {
        if (retryOnce && currentRequest != null && !currentRequest.isComplete()) {
            return "正在发送" + currentRequest.getType().name() + "...";
        }
        return " " + HexUtil.toHex(data) + "...";
    }

    /**
     * 发送下一个命令， 如果当前的命令没有完成（回调回来）.
     */
    private synchronized void runNextCommand() {
        // Only one request is in flight at a time. A new one is taken only after requestCallback
        // marks the current one complete or recoverParams clears it.
        if ((currentRequest != null) && (!currentRequest.isComplete())) {
            return; // 发送下一个 直到这个命令完成。
        }
        if (debugEnabled)
            Logger.debug(TAG, "RunningNextCommand:" + pendingRequests.size());
        if (!pendingRequests.isEmpty()) {
            // Requests run in insertion order, because enqueueRequest appends new ones and
            // replaces duplicates in place.
            CmdRequest cmdRequest = pendingRequests.get(0);
            pendingRequests.remove(0);
            if (cmdRequest != null) {
                setCurrentRequest(cmdRequest);
                // The first timer tick fires at once and does the first send, so retryLimit 3
                // means three transmissions in total.
                this.scheduleTimer(0, (int) getTimeoutMillis(), getRetryLimit());
            } else {
                // Skips null entries by recursing until a real request is found or the list is
                // empty.
                runNextCommand();
            }
        }
    }

    /**
     * Both the bonded and the unbonded state end up here, and both report onDisconnected on the
     * main thread.
     */
    private void notifyBondChanged() {
        ThreadHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDisconnected();
                }
            }
        });
    }

    private void postBluetoothPower(boolean enabled) {
        ThreadHelper.getMainHandler().post(() -> {
            notifyPowerChanged(enabled);
        });
    }

    /**
     * Any missing input, or a missing characteristic or config descriptor, drops the link and
     * returns false. Otherwise it returns true once the descriptor write is scheduled, whether or
     * not the local notification switch succeeded. enable=true with NOTIFY writes the notification
     * value, enable=true with any other mode writes the indication value, and enable=false writes
     * the disable value.
     */
    private boolean enableNotification(BluetoothGattService gattService, UUID characUuid, boolean enable, Enable en) {
        if (mBluetoothGatt == null || en == Enable.NONE || gattService == null || characUuid == null) {
            if (debugEnabled)
                Logger.warn(TAG, "(mBluetoothGatt==null)" +
                        (mBluetoothGatt == null) + " ,(en==Enable.NONE) " +
                        (en == Enable.NONE) + "  ,(gattService==null) " +
                        (gattService == null) + " ,(CharacUUID == null) " +
                        (characUuid == null));
            disconnect();
            return false;
        }

        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characUuid);
        if (characteristic == null) {
            Logger.warn(TAG, "(dataCharacteristic==null)");
            disconnect();
            return false;
        }
        // A failed local switch is only logged. The descriptor write still goes ahead.
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            if (debugEnabled)
                Logger.warn("", "Failed to set the notification status.");
        } else {
            if (debugEnabled)
                Logger.warn("", "The notification status was changed.");
        }

        final BluetoothGattDescriptor configDescriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
        if (configDescriptor == null) {
            if (debugEnabled)
                Logger.warn("", "Unable to get config descriptor.");
            disconnect();
            return false;
        }
        configDescriptor.setValue(enable ? (en == Enable.NOTIFY ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        // The descriptor write shares commandTimer and retryCount with command resends. It runs at
        // 0, 1 and 2 s, and the tick at 3 s drops the GATT. A successful onDescriptorWrite
        // cancels the timer.
        resetRetryState();
        // Any command resend timer running on commandTimer was already cancelled by
        // resetRetryState above.
        commandTimer = new Timer();
        commandTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (retryCount++ < 3) {// 最多写3次
                    if (mBluetoothGatt != null && configDescriptor != null) {
                        mBluetoothGatt.writeDescriptor(configDescriptor);
                    } else {
                        disconnectGatt(mBluetoothGatt);
                        resetRetryState();
                    }
                } else {
                    disconnectGatt(mBluetoothGatt);
                    resetRetryState();
                }
            }
        }, 0, 1000);

        return true;
    }


    // ================== base ===================

    /**
     * set and notify current connect status -> ConnState.
     */
    private void setConnectState(ConnState c) {
        // Every caller's state is logged, even a repeated one that produces no callback.
        Logger.debug(TAG, "connectStateChange:" + c.name());
        if (this.connState == c)
            return;
        this.connState = c;
        if (callback != null)
            callback.onConnStateChanged(deviceAddress, connState);
    }

    /**
     * the connection failed or timed out, release the gatt and notify.
     */
    private void handleConnectError(ConnState state) {
        // The teardown only runs while connecting is set, which connectByMac sets before
        // connecting. A timeout after the connection finished, or after a direct connectDevice
        // call, only clears the current request.
        Logger.debug(TAG, "connecterror:" + state.name());
        setCurrentRequest(null);
        if (connecting) {
            connecting = false;
            disconnect();
            closeGatt(mBluetoothGatt);
            // Clearing connectRequested and connected together lets connectByMac accept a new
            // attempt.
            connectRequested = false;
            connected = false;
            if (state == ConnState.CONNECT_TIMEOUT && debugEnabled) {
                Logger.debug(TAG, "CONNECT_ERROR");
            }
            setConnectState(state);
        }
    }

    /**
     * 解析设备返回的数据, 并回调对应的指令.
     */
    private void processDataChange(BluetoothGatt gatt, byte[] data) {
        // Reads the return code from a frame with third byte 0 and fourth byte 0xA5. For example,
        // a frame whose bytes 2 to 4 are 00 A5 06 sets code 6, which maps to SendBrightness. A
        // third byte of 0 with any other fourth byte gives code 0, which maps to SendWifiInfor.
        if ((data[2] & 0xff) == 0) {
            if ((data[3] & 0xff) == 0xA5) {
                lastReturnCode = data[4];
            } else {
                lastReturnCode = 0;
            }
        }
        Logger.debug(TAG, "datasChangeProcess 当前指令返回：" + (lastReturnCode & 0xff));
        CmdStat stat;
        // Codes are matched as decimal values, with 0x31 equal to 49. Unlisted codes, including 5
        // and 7 to 10, return without any callback, so a pending request keeps resending.
        switch (lastReturnCode) {
            case 0:
                stat = CmdStat.SendWifiInfor;
                break;
            case 1:
                stat = CmdStat.SendKeytone;
                break;
            case 2:
                stat = CmdStat.SendHFormate;
                break;
            case 3:
                stat = CmdStat.SendDMFormate;
                break;
            case 4:
                stat = CmdStat.SendTempUnit;
                break;
            case 6:
                stat = CmdStat.SendBrightness;
                break;
            case 11:
                stat = CmdStat.SendArea;
                break;
            case 12:
                stat = CmdStat.SendNightMode;
                break;
            case 13:
                stat = CmdStat.SendNightTime;
                break;
            case 14:
                stat = CmdStat.SendNightBrightness;
                break;
            case 15:
                stat = CmdStat.SEND_DEVICE_NAME;
                break;
            case 16:
                stat = CmdStat.ReadSettings;
                break;
            case 22:
                stat = CmdStat.ReadWeatherSettings;
                break;
            case 48:
                stat = CmdStat.SendWeatgerSettings;
                break;
            case 0x31:
                stat = CmdStat.SendWeekLanguage;
                break;
            default:
                return;
        }
        // Stopping the retry timer before the callback keeps the timer from resending a command
        // the device has already answered. A response of another type leaves the timer running.
        if (currentRequest != null && currentRequest.getType() == stat) {
            // resetRetryState also zeroes failCount, so one answered command clears the run of
            // write failures.
            resetRetryState();
        }
        requestCallback(stat, data, true);
    }

    /**
     * Clears both the running and the finished flag, so the next download starts from an idle
     * state.
     */
    private void finishDownRunning() {
        if (debugEnabled) {
            Logger.warn("", "downRunningFinish");
        }
        downRunning = false;
        downFinished = false;
    }

    /**
     * Private, so the only instance is the one built by InstanceHolder.
     */
    private BleConnection() {
        super();
    }

    /**
     * The holder class is initialised on the first call, which is when the single instance is
     * built.
     */
    public static BleConnection getInstance() {
        return InstanceHolder.get();
    }

    //*********************************************** public **********************************************************

    public void appendLog(String message) {
        // No-op when logging is off or the message is null or empty. It recreates the buffer if it
        // was cleared to null.
        if (!this.logEnabled) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (this.logBuffer == null) {
            this.logBuffer = new StringBuffer();
        }
        this.logBuffer.append("\n" + this.timestampFormat.format(new Date())
                + "--->" + message);
    }

    /**
     * connect to a device and check it.
     */
    public boolean connectDevice(final BluetoothDevice device, boolean autoConnect) {
        // Cancels the previous attempt's timeout so that only the newest one can fire.
        cancelTimer(connectTimer);
        this.connectTimer = new Timer();
        // The timeout fires once after 15 s, and the handling is posted to the main thread so it
        // runs in order with the connect call posted below.
        this.connectTimer.schedule(new TimerTask() {
            private void onConnectTimeout() {
                handleConnectError(ConnState.CONNECT_TIMEOUT);
            }

            @Override
            public void run() {
                ThreadHelper.getMainHandler().post(() -> onConnectTimeout());
            }
        }, 15 * 1000L);
        // The GATT connect also runs on the main thread. The method returns true before it has
        // started, so the result only shows through state callbacks.
        ThreadHelper.getMainHandler().post(() -> {
            connectGatt(device, autoConnect);
        });
        return true;
    }

    /**
     * connect to a device according the mac address.
     */
    public boolean connectByMac(String mac) {
        // Refuses a null adapter, an empty MAC, or a link that is already connecting or connected.
        // getRemoteDevice throws IllegalArgumentException for a malformed address string.
        if (bluetoothAdapter == null || TextUtils.isEmpty(mac)) {
            return false;
        }
        if (connecting || connected) {
            Logger.debug(TAG, "connectLeDevice mac isConnecting:" + connecting + " connectState:" + connected);
            return false;
        }
        BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(mac);
        if(dev==null) return false;
        // connecting must be set before connectDevice so that handleConnectError acts on a
        // timeout.
        connecting = true;
        return connectDevice(dev, false);
    }

    /**
     * Rejection takes precedence in this order: not connected gives 403, then an upgrade in
     * progress gives 410, then OTA running gives 412. A command whose request list cannot be built
     * gives 501. None of these reach the queue.
     */
    public void sendCommand(CommandPriority priority, CommandType commandType, BaseModel params, ResponseCallback rsp) {
        if (!connected || bleUpgrading || sdkOtaRunning) {
            if (rsp != null) {
                if (!connected) {
                    rsp.onFailure(403, "Error:Connect firstly or wait for connection");
                } else {
                    if (bleUpgrading) {
                        rsp.onFailure(410, "Error:手环处于ble升级状态，无法执行其他指令");
                    } else {
                        rsp.onFailure(412, "Error:启动ota，无法执行其他指令");
                    }
                }
            }
            return;
        }

        BleCommand bleCommand = new BleCommand(priority, commandType, params, rsp);
        if (bleCommand.getRequests() == null) {
            if (rsp != null) {
                rsp.onFailure(501, "Error:Invalid Parameter.");
            }
            return;
        }

        commandQueue.enqueue(bleCommand);
    }


    /**
     * push the CmdRequest into  pendingRequests , and run next command if allow.
     *
     * @return true if push success.
     */
    public synchronized boolean enqueueRequest(CmdRequest cmdRequest, ResponseCallback responseCallback) {
        // Rejects a null request, a missing type, or null or empty data, and returns false without
        // queueing.
        if (cmdRequest == null || cmdRequest.getType() == null || cmdRequest.getDatas() == null || cmdRequest.getDatas().length <= 0) {
            return false;
        }
        if (debugEnabled)
            Logger.debug(TAG, "enqueue:" + cmdRequest.getType().name());

        // Only one callback is kept per command type. Queueing a second request of the same type
        // replaces the first one's callback, so the first reply for that type fires the newer
        // callback.
        if (responseCallback != null) {
            callbacksByType.put(cmdRequest.getType(), responseCallback);
        }
        // indexOf relies on CmdRequest equality. An equal request already waiting is overwritten
        // in its existing slot instead of being added again.
        int i = pendingRequests.indexOf(cmdRequest);
        if (i == -1) {
            pendingRequests.add(cmdRequest);
        } else {
            pendingRequests.set(i, cmdRequest);
        }
        runNextCommand();
        return true;

    }

    public ConnState getConnState() {
        return connState;
    }

    //*********************************************** override **********************************************************


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only logs the result. Command completion waits for a reply frame on the notify
        // characteristic, not for this acknowledgement.
        if (debugEnabled) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.info(TAG, "Write status=" + status + "-->" + (characteristic.getValue() == null ? "null" : HexUtil.toHex(characteristic.getValue())));
            } else {
                Logger.warn(TAG, "write failed!" + status);
            }
        }
    }

    /**
     * Stops scanning and starts service discovery. The connection counts as established only
     * later, in onServicesDiscovered or onDescriptorWrite.
     */
    @Override
    public void onConnected(BluetoothGatt gatt) {
        stopScanLeAsync();

        //discover services
        connectRequested = true;
        // Discovery cannot start without a GATT, so the 15 s connect timer is left to fail the
        // attempt.
        if (mBluetoothGatt == null) {

            Logger.debug(TAG, "mBluetoothGatt==null");
            return;
        }
        mBluetoothGatt.discoverServices();
    }

    /**
     * Total transmissions allowed per request, the first send included.
     */
    protected int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (debugEnabled)
            Logger.debug(TAG, "onReadRemoteRssi：" + rssi + " status=" + status);
    }

    /**
     * 获取重发超时时间 (默认5秒).
     */
    protected long getTimeoutMillis() {
        // The resend period is the larger of this value and 3000 ms. With the default 5000 ms, a
        // request goes out at 0, 5 and 10 s and fails on the tick at 15 s.
        return timeoutMillis;
    }

    /**
     * A success status stops the descriptor retry timer and, for the main service in NOTIFY mode,
     * marks the link connected. An error status is only logged while the timer keeps rewriting the
     * descriptor.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (debugEnabled)
                Logger.warn(TAG, "Notify Success,status=" + status);
            resetRetryState();
            if (notifyMode == Enable.NOTIFY && serviceUuid.equals(BleUuids.SERVICE_UUID)) {
                String gtWatchDfu = gatt.getDevice().getName();
                if (gtWatchDfu != null) {
                    gtWatchDfu = gtWatchDfu.trim();
                }
                // Matches the trimmed advertised name exactly. This is the same upgrade check as
                // in onServicesDiscovered, so an upgrade device reports CONNECTED and then DFU.
                if ("GT-WATCH-DFU".equals(gtWatchDfu)) {
                    if (debugEnabled)
                        Logger.debug(TAG, "DFU?" + gtWatchDfu);
                    bleUpgrading = true;
                    if (!connected) {
                        connecting = false;
                        connected = true;
                        stopScanLeAsync();
                        setConnectState(ConnState.CONNECTED);
                        setConnectedAddress(deviceAddress);
                    }

                    setConnectState(ConnState.DFU);
                } else {
                    bleUpgrading = false;
                    if (!connected) {
                        connecting = false;
                        connected = true;
                        stopScanLeAsync();
                        // The regular path records the address from the GATT device before
                        // announcing CONNECTED, while the upgrade path records deviceAddress
                        // afterwards.
                        setConnectedAddress(gatt.getDevice().getAddress());
                        setConnectState(ConnState.CONNECTED);
                    }
                }
            }
        } else {
            if (debugEnabled)
                Logger.warn(TAG, "Notify failed,status=" + status);
        }
    }

    /**
     * Failed reads are dropped without any callback.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (debugEnabled) {
                Logger.debug(TAG, "read successfully!" + "  status=" + status + "-->" + (characteristic.getValue() == null ? "null" : HexUtil.toHex(characteristic.getValue())));
            }
            // Read values reach the callback only when the read succeeded.
            if (this.callback != null) {
                callback.onDataReceived(gatt.getDevice().getAddress(), characteristic.getValue());
            }
        }
    }

    public boolean isBleDfuWorking() {
        return this.bleDfuWorking;
    }

    /**
     * Every notification's UUID is logged, but only frames from the notify characteristic are
     * decoded.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (debugEnabled)
            Logger.debug(TAG, "onCharaChanged" + "\n" + "-->" + (characteristic.getValue() == null ? "null" : HexUtil.toHexDelimited(characteristic.getValue(), false)));
        Logger.warn(TAG, "UUID:" + characteristic.getUuid().toString());
        if (characteristic.getUuid().equals(BleUuids.NOTIFY_CHARACTERISTIC_UUID)) {//NOTIFY_CHARACTERISTIC_UUID
            processDataChange(gatt, characteristic.getValue());
        }
    }

    /**
     * False when no scan task exists.
     */
    public boolean isScanning() {
        return scanTask != null && scanTask.isScanning();
    }


    /**
     * Success cancels the connect timeout, even though the regular path only becomes connected
     * after the descriptor write. A failure status drops the link.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (debugEnabled)
                Logger.warn(TAG, "discoverServices successfully! ");
            Logger.warn(TAG, "discoverServices stopTimer(connectTimer):");
            cancelTimer(connectTimer);
            //检查连接的是不是DFU设备
            String  gtWatchDfu =gatt.getDevice().getName();
            if(gtWatchDfu!=null){
                gtWatchDfu =gtWatchDfu.trim();
            }
            if (debugEnabled)
                Logger.debug(TAG, "DFU?" + gtWatchDfu);
            // An upgrade device skips notification setup entirely and is marked connected straight
            // away.
            if ("GT-WATCH-DFU".equals(gtWatchDfu)) {
                bleUpgrading = true;
                if (!connected) {
                    connecting = false;
                    connected = true;
                    stopScanLeAsync();
                    setConnectState(ConnState.CONNECTED);
                    setConnectedAddress(deviceAddress);
                }

                setConnectState(ConnState.DFU);
            } else {
                // serviceUuid must be set before the descriptor write completes, because
                // onDescriptorWrite compares it with SERVICE_UUID.
                serviceUuid = BleUuids.SERVICE_UUID;
                BluetoothGattService gattService = gatt.getService(serviceUuid);
                enableNotifyMode(gattService, BleUuids.NOTIFY_CHARACTERISTIC_UUID, true);
            }
        } else {
            if (debugEnabled)
                Logger.warn(TAG, gatt.getDevice().getAddress() + "failed to discoverServices(GATT internal error)， status: " + status);

            disconnect();

        }
    }

    /**
     * recoverParams runs first, so every waiting callback fails before the GATT is closed and
     * DISCONNECT is reported. DISCONNECT is not reported while bleDfuWorking is set. Exceptions
     * are printed and swallowed.
     */
    @Override
    public void onDisconnected(BluetoothGatt gatt, int status) {

        try {
            connectRequested = false;
            recoverParams();

            terminateConnection(gatt, status);
            closeGatt(gatt);
            if (!isBleDfuWorking()) {
                setConnectState(ConnState.DISCONNECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base class.
     */
    @Override
    public void onScanResults(List<ScanResult> results) {
        super.onScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }

    /**
     * Only devices with a non-empty name matching the two checked names and a scan record are
     * kept. Field 3 of the parsed record, minus its first four characters, is hex-decoded and
     * stored. Any parse exception only skips this result.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        try {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();


            if (!TextUtils.isEmpty(name) && null != result.getScanRecord()) {
                if (name.startsWith("WiseMirror_BLE") || name.equals("WISE")) {

                    String[] fields = FrameParser.parseFrame(result.getScanRecord().getBytes());
                    if(fields==null || fields.length==0 || TextUtils.isEmpty(fields[3])) return;
                    byte[] scanRecord = HexUtil.fromHex(fields[3].substring(4));
                    // scannedDevices and scannedEntities are filled together, so an index in one is
                    // the same device in the other.
                    int position = indexOfDevice(device);
                    // A new device is appended to both lists. A known one has its name, signal and
                    // record refreshed in place.
                    if (position == -1) {
                        LeDeviceEntity leEntity = new LeDeviceEntity();
                        leEntity.deviceName = name;
                        leEntity.deviceMac = device.getAddress();
                        // Stored as a magnitude, so a reading of -60 dBm becomes 60.
                        leEntity.rssi = Math.abs(result.getRssi());
                        leEntity.scanRecord = scanRecord;
                        leEntity.setDevice(device);
                        scannedEntities.add(leEntity);
                        scannedDevices.add(device);

                    } else {

                        scannedEntities.get(position).deviceName = name;
                        scannedEntities.get(position).rssi = Math.abs(result.getRssi());
                        scannedEntities.get(position).scanRecord = scanRecord;
                    }
                }
            }
        } catch (Exception e) {
            if (debugEnabled)
                Logger.debug("scan parser error", e.toString());
        }
    }



    /**
     * A null action becomes empty, which appendLog then ignores.
     */
    protected void logWrite(String action) {
        String actionValue = action;
        if (actionValue == null) {
            actionValue = "";
        }
        appendLog(actionValue);
    }

    @Override
    public void onBondStateChanged(int state) {
        Logger.debug(TAG, "bluBondState:" + state);
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                notifyBondChanged();
                break;
            case BluetoothDevice.BOND_BONDING:
                break;
            case BluetoothDevice.BOND_BONDED:
                notifyBondChanged();
                break;
        }
    }

    /**
     * Reads the write characteristic of SERVICE_UUID only while connected. The value arrives
     * through onCharacteristicRead and then callback.onDataReceived.
     */
    public void readData(String mac) {
        if (connected && mBluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(BleUuids.SERVICE_UUID).getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
            mBluetoothGatt.readCharacteristic(characteristic);
        }

    }


    /**
     * Only the final on and off states notify the callback, on the main thread. The transitional
     * states are ignored.
     */
    @Override
    public void onAdapterStateChanged(int state) {
        if (debugEnabled)
            Logger.debug(TAG, "bluetoothStateChange:" + FrameParser.stateName(state));
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                postBluetoothPower(false);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_ON:

                postBluetoothPower(true);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
        }
    }


    /**
     * The receiver is registered on every call. After the first successful call, pairingFlag makes
     * later calls respond true at once without checking the adapter or scanning again. An unusable
     * adapter gives 401 and leaves pairingFlag unset, so a later call retries.
     */
    public void init(Context context, ResponseCallback rspCallback) {
        this.context = context;
        registerReceiver(context);

        if (pairingFlag) {
            if (rspCallback != null) {
                rspCallback.onResponse(true);
            }
            return;
        }

        if (!initAdapter()) {
            if (rspCallback != null) {
                rspCallback.onFailure(401, "蓝牙不可用");
            }
            return;
        }
        startScan();
        pairingFlag = true;
        if (rspCallback != null) {
            rspCallback.onResponse(true);
        }
    }


    /**
     * Results are reported only when no connection is under way and a callback exists. The list is
     * null when nothing was found.
     */
    @Override
    public void onScanTimeout() {
        //回调给展示页面
        if (!connecting && !connected && callback != null) {
            ArrayList<LeDeviceEntity> devices = null;
            if (scannedEntities != null && scannedEntities.size() > 0) {
                // A copy is handed over because both scan lists are cleared right after the
                // callback, so the next scan starts empty.
                devices = new ArrayList<>();
                for (int i = 0; i < scannedEntities.size(); i++) {
                    devices.add(scannedEntities.get(i));
                }
            }
            callback.onLeDevicesFound(devices);
            scannedDevices.clear();
            scannedEntities.clear();
        }
    }


    /**
     * Runs on the main thread, and does nothing if a scan is already running.
     */
    public void startScanLeAsync() {
        ThreadHelper.getMainHandler().post(() -> {
            startScanLe();
        });
    }

    public void stopScanLeAsync() {
        ThreadHelper.getMainHandler().post(() -> {
            stopScanLe();
        });
    }

    /**
     * deviceAddress is recorded before connecting so that state callbacks report it. On API 23 and
     * later, TRANSPORT_LE forces an LE connection to dual-mode devices.
     */
    private void connectGatt(BluetoothDevice device, boolean autoConnect) {
        deviceAddress = device.getAddress();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(getContext(), autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(getContext(), autoConnect, mGattCallback);
        }
        setConnectState(ConnState.CONNECTING);
    }

    /**
     * index of the device in the scanned devices.
     */
    private int indexOfDevice(BluetoothDevice device) {
        // Uses BluetoothDevice equality, which compares addresses, so repeated advertisements from
        // one device map to one entry.
        return scannedDevices.indexOf(device);
    }

    private void notifyPowerChanged(boolean enabled) {
        if (this.callback != null)
            this.callback.onConnectChanged(enabled);
    }

    /**
     * Starts only when a scan task exists and is not already scanning.
     */
    private void startScanLe() {
        if (this.scanTask != null && !this.isScanning()) {
            this.scanTask.startScan();
        }
    }

    private void stopScanLe() {
        Logger.debug(TAG, "stopScanLe isScanning():" + isScanning());
        if (this.scanTask != null && isScanning()) {
            this.scanTask.stopScan();
        }
    }

    // ================== 升级相关 ===================
    private void setSdkOta(boolean running) {
        this.sdkOtaRunning = running;
    }

    /**
     * Clears the pending list, download flags, OTA flag and upgrade flag together.
     */
    private void recoverDfuParams() {
        if (isDebugEnabled())
            Logger.debug("", "Ota: Recovery Dfu Params");
        this.pendingList.clear();
        finishDownRunning();
        setSdkOta(false);
        this.bleUpgrading = false;
    }

    /**
     * when stop or disconnect or ,call the reset Params.
     */
    private synchronized void recoverParams() {
        // Leaves the link idle: stops resends and the connect timeout, clears the connection
        // flags, fails every outstanding request with a disconnect error, and empties both queues.
        if (debugEnabled)
            Logger.debug(TAG, "recoveryParams:isBleDfuWorking=" + this.bleDfuWorking + " isSdkOta=" + this.sdkOtaRunning);
        resetRetryState();
        Logger.debug(TAG, "recoveryParams stopTimer(connectTimer)");
        cancelTimer(connectTimer);
        connecting = false;
        connected = false;

        //check the params having requests ,send callback first.

        if(currentRequest!=null && !currentRequest.isComplete()) {
            // failCallback fires only for types that still have a callback, so a type shared by
            // the current and a pending request is notified once.
            failCallback(currentRequest.getType());
        }
        setCurrentRequest(null);

        for (int i = 0; i < pendingRequests.size(); i++) {
            CmdRequest request = pendingRequests.get(i);
            if (request != null) {
                if (request.getType() != null) {
                    failCallback(request.getType());
                }
            }
        }

        // Pending requests are failed before the list is cleared, and callbacks are looked up
        // before callbacksByType is cleared. Reversing either order would drop the failure
        // notifications.
        pendingRequests.clear();

        callbacksByType.clear();

        commandQueue.clearAll();

        // OTA state is reset only when an OTA run is flagged and no upgrade session is working.
        if (!bleDfuWorking && sdkOtaRunning) {
            recoverDfuParams();
        }
    }


    /**
     * Each callback is removed before it is posted, so it fires at most once. A reply that matches
     * the current request also completes it and starts the next one, whether the callback existed
     * or not.
     */
    private void requestCallback(CmdStat type, final Object data, boolean success) {
        if (type == null) {
            return;
        }
        final ResponseCallback rsp = callbacksByType.get(type);
        Logger.debug(TAG, "requestCallback:" + type.name());
        if (rsp != null) {
            callbacksByType.remove(type);
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG,"---------callback--------"+success);
                    if (success) {
                        rsp.onResponse(data);
                    } else {
                        rsp.onFailure(errorCode, errorMessage);
                    }

                }
            });
        }
        if (currentRequest != null && currentRequest.getType() == type) {
            currentRequest.setComplete(true);
            runNextCommand();
        }
    }

    /**
     * Reports a disconnect, using the ordinal of ConnState.DISCONNECT as the code. It does not
     * touch currentRequest or start the next command.
     */
    private void failCallback(CmdStat type) {
        final ResponseCallback rsp = callbacksByType.get(type);
        if (debugEnabled) {
            Logger.debug("", "failedCallback:" + type.name());
        }

        if (rsp != null) {
            callbacksByType.remove(type);
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    rsp.onFailure(ConnState.DISCONNECT.ordinal(), "Error:Ble is already disconnected!");
                }
            });
        }

    }


    /**
     * The failure goes through requestCallback with the code and message stored first. That call
     * can already start the next queued request before the link is dropped.
     */
    private void failCurrentRequest(int code, String message) {
        if (currentRequest != null) {
            errorCode = code;
            errorMessage = message;
            requestCallback(currentRequest.getType(), null, false);
            disconnect();
        }
    }

    /**
     * Each timer tick makes one attempt. A successful write counts toward retryLimit, and a failed
     * one counts toward failCount. For example, if every write fails, ticks at 0, 5, 10, 15 and 20
     * s raise failCount to 5, and the tick at 25 s fails the request with code 500.
     */
    private void retryCurrent(int retryLimit) {
        if (retryCount < retryLimit && failCount < 5) {// 连续5次错误，断开连接
            if (currentRequest != null && writeData(currentRequest.getDatas(), true)) {
                retryCount++;
            } else {
                failCount++;
            }
        } else {
            failCurrentRequest(500, "指令重发超时失败");
        }
    }

    /**
     * Replaces any earlier timer and zeroes both counters, so each request starts with a fresh
     * retry budget.
     */
    private void scheduleTimer(long delay, long intervals, final int retryLimit) {
        resetRetryState();
        commandTimer = new Timer();
        commandTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                retryCurrent(retryLimit);
            }
        }, delay, (intervals < 3000L ? 3000L : intervals));
    }

    /**
     * set up current CmdRequest.
     */
    private synchronized void setCurrentRequest(CmdRequest request) {
        if (debugEnabled)
            Logger.debug(TAG, "setCurrentRequest " + (request != null ? request.toString() : "null"));
        this.currentRequest = request;
    }

    private void setConnectedAddress(String address) {
        this.deviceMac = address;
    }

    /**
     * Both NOTIFY and BOTH enable plain notification, and any other mode skips setup. The result
     * of enableNotification is ignored.
     */
    private void enableNotifyMode(BluetoothGattService dataService, UUID dataCharacUUID, boolean enable) {
        if (notifyMode == Enable.NOTIFY) {
            enableNotification(dataService, dataCharacUUID, enable, Enable.NOTIFY);
        } else if (notifyMode == Enable.BOTH) {
            enableNotification(dataService, dataCharacUUID, enable, Enable.NOTIFY);
        }
    }

    /**
     * Called on a reply, on descriptor success, on reset and when a new timer is scheduled.
     * Timer.cancel can be called from inside the timer's own task.
     */
    private void resetRetryState() {
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }
        retryCount = 0;
        failCount = 0;
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /**
     * Holder idiom. The instance is created when this class is first initialised, which happens on
     * the first getInstance call.
     */
    private abstract static class InstanceHolder {
        private static BleConnection instance = new BleConnection();

        static BleConnection get() {
            return instance;
        }
    }

}
