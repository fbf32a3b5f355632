/*
 * Runs a repeating BLE scan on a single scheduled thread. Between restarts of the platform scan it
 * calls the subclass's onScanTick. start stores the callback and interval, startScan schedules
 * scanRunnable at that interval, and stopScan cancels the schedule. The first tick after startScan
 * begins scanning; later ticks count up past maxCycles and then stop, pause and restart the scan.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;

import app.util.Logger;
import ble.scan.ScanCallback;
import com.syveria.smartmirror.ble.scanner.ScanManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 说明：低功耗Le扫描的对象
 */

public abstract class LeScanner {

    private ScanManager scanManager;
    private boolean scanning = false;//本类是否处于扫描状态
    private ScanCallback callback;//需要使用的回调

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture scanFuture;
    private int scanIntervalMs = 1500;        //扫描间隔
    private int maxCycles = 0;                //最大循环次数
    private int cycleCount = 0;               //循环计数
    private Boolean runFlag = null;           //运行标志


    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With maxCycles 5 and 1500 ms, the tick at 0 s starts the scan. The ticks from
                // 1.5 to 9 s raise cycleCount from 0 to 6 and call onScanTick. The tick at 10.5 s
                // sees 6 > 5 and restarts the scan.
                if (runFlag) {
                    //运行开始
                    cycleCount = 0;
                    runFlag = false;
                    if (scanManager == null) {
                        scanManager = ScanManager.getInstance();
                    }
                    scanManager.startScan(callback);
                    scanning = true;
                } else {
                    if (cycleCount > maxCycles) {
                        //运行完成
                        cycleCount = 0;
                        scanManager.stopScan(callback);
                        onScanTick();
                        Thread.sleep(500);
                        // Skips the restart if stopScan cleared scanning during the pause.
                        if (scanning) {
                            scanManager.startScan(callback);
                        }
                    } else {
                        //不走等待
                        ++cycleCount;
                        onScanTick();
                    }
                }

            } catch (Exception e) {
                Logger.error("LeScanner", "scan runnable error:" + e.toString());
                // Any failure cancels the schedule, then schedules a fresh one if the adapter is
                // still enabled. An interrupted pause is stopScan cancelling the schedule, so the
                // scan stays stopped.
                stopScan();
                if (!(e instanceof InterruptedException) && BleConnection.getInstance().isAdapterEnabled()) {
                    startScan();
                }
            }
        }
    };

    /**
     * 初始化
     */
    public boolean start(ScanCallback callback, BluetoothAdapter adapter, int intervalMs) {
        // The adapter is only checked for null and is not stored. Scanning begins only on a later
        // startScan call.
        boolean result = false;
        if (callback != null && adapter != null) {
            this.callback = callback;
            setScanInterval(intervalMs);
            result = true;
        }
        return result;
    }

    /**
     * 返回是否处于扫描状态
     */
    public boolean isScanning() {
        return scanning;
    }

    public void setScanInterval(int intervalMs) {
        // Values under 500 ms are ignored and the previous interval is kept, 1500 by default;
        // maxCycles is still recomputed.
        if (intervalMs >= 500) {
            this.scanIntervalMs = intervalMs;
        }
        // 30000 divided by the interval, capped at 5. For example, 1500 ms gives 20, capped to 5,
        // and 10000 ms gives 3. A new interval takes effect only when startScan next schedules the
        // task.
        int tempMaxLoops = (30000 / scanIntervalMs);
        maxCycles = tempMaxLoops > 5 ? 5 : tempMaxLoops;
    }

    public void startScan() {
        this.runFlag = true;
        // If the task is still scheduled, only runFlag is reset, so its next tick restarts the
        // cycle at the old interval.
        if (scanFuture == null || scanFuture.isCancelled() || scanFuture.isDone()) {
            scanFuture = executor.scheduleAtFixedRate(scanRunnable, 0, scanIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    public void stopScan() {
        try {
            // Interrupts a tick that is sleeping. If the future is null this line throws, and the
            // catch still marks scanning false.
            scanFuture.cancel(true);
            ScanManager.getInstance().stopScan(callback);
            scanning = false;
        } catch (Exception e) {
            scanning = false;
        }
    }

    abstract void onScanTick();

}
