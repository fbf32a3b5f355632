/*
 * Keeps a device list keyed by BSSID and periodically sends each device that has a network address
 * a CmdRequest built with 100 and a single zero byte, on a single scheduler thread. The add,
 * remove and update methods edit the list in place while the task reads it; a running flag shared
 * with the task makes ticks alternate between pinging and restarting.
 */
package app.poll;

import com.syveria.smartmirror.control.DeviceSetupController;
import com.syveria.smartmirror.entity.CmdRequest;
import com.syveria.smartmirror.entity.LEDwifiAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceHeartbeat
{
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private ScheduledFuture pollTask;

    private boolean running = false;

    private List<LEDwifiAddress> devices=new ArrayList();

    /**
     * The tick at 1000 ms pings; the one at 4500 ms cancels and reschedules with a 1000 ms delay,
     * so the next ping is at 5500 ms and pings repeat every 4500 ms.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if(!running){
                running = true;
                pingDevices();
            }else{
                cancelPoll();
                startPolling();
            }
        }
    };

    private void pingDevices(){
        if(devices.size()>0) {
            // Walks from the end and stops once cancelPoll clears running; devices with no network
            // address are skipped.
            for(int i=devices.size()-1;i>=0&&running;i--){
                LEDwifiAddress dev=devices.get(i);
                if(dev.getmInetAddress()!=null)
                    DeviceSetupController.getInstance().sendCommand( new CmdRequest(dev, 100, new byte[]{0}));
            }
        }
    }

    /**
     * A device with a known BSSID replaces its entry; a new one is appended.
     */
    public void addDevice(LEDwifiAddress dev){
        if(devices.size()>0) {
            for(int i=0;i<devices.size();i++){
                if(devices.get(i).getmBSSID().equals(dev.getmBSSID())){
                    devices.set(i,dev);
                    return;
                }
            }
            devices.add(dev);
        }else{
            devices.add(dev);
        }
    }

    public void removeDevice(String mac){
        for(LEDwifiAddress dev:devices){
            if(dev.getmBSSID().equals(mac)){
                // Breaking right after the removal avoids the ConcurrentModificationException the
                // for-each iterator would throw on its next step; only the first match is removed.
                devices.remove(dev);
                break;
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later adds and removes change it too.
     */
    public void setDevices(List<LEDwifiAddress> list){
        this.devices=list;
    }

    public void startPolling()
    {
        if (pollTask == null || pollTask.isCancelled() || pollTask.isDone())
        {
            pollTask = scheduler.scheduleAtFixedRate(pollRunnable,1000,3500, TimeUnit.MILLISECONDS);
        }
    }

    public void restartPolling(){
        startPolling();
    }

    //取消周期性获取信息
    public void cancelPoll()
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

    public void stopPolling()
    {
        cancelPoll();
    }

    /**
     * Copies address, product name and name onto the stored entry, leaving area and version;
     * unknown BSSIDs are ignored.
     */
    public void updateDevice(LEDwifiAddress dev){
        if(devices.size()>0) {
            for(int i=devices.size()-1;i>=0;i--){
                LEDwifiAddress old=devices.get(i);
                if(old.getmBSSID().equals(dev.getmBSSID())){
                    old.setmInetAddress(dev.getmInetAddress());
                    old.setProduceName(dev.getProduceName());
                    old.setName(dev.getName());
                    devices.set(i,old);
                    return;
                }
            }
        }
    }

    /**
     * Sets the area on the entry whose BSSID equals mac; no match, no change.
     */
    public void setDeviceArea(String mac,String area){
        LEDwifiAddress ledn;
        if(devices.size()>0) {
            for(int i=devices.size()-1;i>=0;i--){
                ledn=devices.get(i);
                if(ledn.getmBSSID().equals(mac)){
                    ledn.setArea(area);
                    devices.set(i,ledn);
                    return;
                }
            }
        }
    }

    /**
     * Copies both version fields, product name and name onto the matching entry; no match, no
     * change.
     */
    public void updateDeviceVersion(LEDwifiAddress dev){
        LEDwifiAddress ledn;
        if(devices.size()>0) {
            for(int i=devices.size()-1;i>=0;i--){
                ledn=devices.get(i);
                if(ledn.getmBSSID().equals(dev.getmBSSID())){
                    ledn.setVersion(dev.getVersion());
                    ledn.setStr_version(dev.getStr_version());
                    ledn.setProduceName(dev.getProduceName());
                    ledn.setName(dev.getName());
                    devices.set(i,ledn);
                    return;
                }
            }
        }
    }
}
