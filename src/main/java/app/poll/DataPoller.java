/*
 * Fetches a list for the chosen data type on a single scheduler thread and passes it to a
 * ListCallback. configure sets listener and interval, startPolling sets the type and starts the
 * periodic task, and stopPolling cancels it; a running flag shared with the task makes ticks
 * alternate between dispatching and restarting.
 */
package app.poll;

import com.syveria.smartmirror.udp.RequestDataType;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import protocol.CommandEncoder;

public class DataPoller
{
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private ScheduledFuture pollTask;

    private ListCallback listener;

    private int intervalMs = 3000;

    private boolean running = false;

    private RequestDataType dataType= RequestDataType.TYPE_TEMP;

    /**
     * A tick with running clear sets it and dispatches; the next cancels the task and schedules a
     * new one with zero delay, whose first tick dispatches, so dispatches stay one interval apart.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if(!running){
                running = true;
                dispatchData();
            }else{
                cancelPoll();
                schedulePoll();
            }
        }
    };

    private void dispatchData(){
        List list=CommandEncoder.getDataList(dataType);
        // Nothing is dispatched without a listener or once running was cleared; types other than
        // the two below are ignored.
        if(listener==null||!running)return;
        switch (dataType){
            case TYPE_NEW_DEVICE:
                listener.onNewDeviceList(list);
                break;
            case TYPE_TEMP:
                listener.onTempList(list);
                break;
        }
    }

    /**
     * Periods under 500 ms are ignored, keeping 3000 by default.
     */
    private void setIntervalMs(int period)
    {
        if (period < 500) return;

        this.intervalMs = period;
    }
    private void schedulePoll()
    {
        // A live task is kept, so a second startPolling only changes the type read on later ticks.
        if (pollTask == null || pollTask.isCancelled() || pollTask.isDone())
        {
            pollTask = scheduler
                    .scheduleAtFixedRate(pollRunnable, 0,
                            this.intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    //取消周期性获取信息
    private void cancelPoll()
    {
        try
        {
            if (pollTask != null)
                pollTask.cancel(true);
            running = false;
        }
        catch (Exception e)
        {
            running = false;
            e.printStackTrace();
        }
    }

    public void configure(ListCallback listener, int intervalMs){
        if(listener!=null){
            this.setIntervalMs(intervalMs);
            this.listener = listener;
        }
    }

    public void startPolling(RequestDataType type)
    {
        dataType=type;
        schedulePoll();
    }

    public void stopPolling()
    {
        cancelPoll();
    }
}
