/*
 * Gives static access to a Handler on the main looper for post and postDelayed. When the class
 * loads, it also starts a HandlerThread named workThread whose looper backs a second handler.
 */
package app.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装线程构造
 */

public abstract class ThreadHelper {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Looper workLooper;
    private static Handler workHandler;
    private static ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    static {
        HandlerThread workThread=new HandlerThread("workThread");
        workThread.start();
        // getLooper waits until the started thread has prepared its looper, so workHandler is
        // built on a live looper.
        workLooper=workThread.getLooper();
        workHandler=new Handler(workLooper);
    }

    public static void postDelayed(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }

    public static void post(Runnable action) {
        mainHandler.post(action);
    }

    public static Handler getMainHandler(){
        return mainHandler;
    }
}
