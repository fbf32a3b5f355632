/*
 * Drives CommandQueue through the notify path of the BleConnection singleton: commands built here
 * record their callbacks in done, replies are fed in as notifications, and the asserts read which
 * callbacks fired and in what order.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.CommandType;
import com.syveria.smartmirror.ble.bluetooth.mode.BaseSettingsModel;

import ble.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One command in flight; the rest wait HIGH, NORMAL, LOW, and each moves on only on the mirror's
 * reply to its packet.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {
    /**
     * Callback log shared by every command of a test; a failure appends its code to the name, so
     * "brightness502" means brightness failed with 502.
     */
    private final List<String> done = new ArrayList<>();

    private BleCommand command(CommandPriority priority, CommandType type, final String name) {
        BaseSettingsModel model = new BaseSettingsModel();
        model.bStatus = new byte[]{1};
        return new BleCommand(priority, type, model, new ResponseCallback() {
            public void onResponse(Object data) { done.add(name); }
            public void onFailure(int code, String error) { done.add(name + code); }
        });
    }

    /**
     * Sends the notification a mirror would give for command, echoing the sequence byte of its
     * first packet, or that byte plus one when sameSequence is false, ahead of the 0xA5 marker and
     * cmd.
     */
    private void reply(BleCommand command, int cmd, boolean sameSequence) {
        byte seq = command.getFirstData()[0];
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.setValue(new byte[]{sameSequence ? seq : (byte) (seq + 1), 9, 0, (byte) 0xA5, (byte) cmd});
        BleConnection.getInstance().onCharacteristicChanged(null, notify);
        // Runs what the connection posted to the main looper, so the callbacks have fired before
        // the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void highRunsBeforeLowAndAWrongReplyFailsWith502() {
        CommandQueue queue = new CommandQueue();
        BleCommand keytone = command(CommandPriority.NORMAL, CommandType.SendKeytone, "keytone");
        BleCommand unit = command(null, CommandType.SendTempUnit, "unit");
        BleCommand brightness = command(CommandPriority.HIGH, CommandType.SendBrightness, "brightness");
        queue.enqueue(keytone);
        queue.enqueue(unit);
        queue.enqueue(brightness);

        reply(unit, 0x04, true);      // not sent yet: waits behind keytone and the HIGH brightness
        reply(keytone, 0x01, true);
        // Keytone's reply let the HIGH brightness go out next, so unit is still waiting and this
        // reply finishes nothing.
        reply(unit, 0x04, true);
        assertEquals(List.of("keytone"), done);
        // The sequence is one off from brightness's packet; the final assert shows brightness then
        // fails with 502 and unit is sent.
        reply(brightness, 0x06, false);
        reply(unit, 0x04, true);
        assertEquals(List.of("keytone", "brightness502", "unit"), done);
    }

    @Test
    public void aSettingsReadIsAnsweredByItsOwnReply() {
        CommandQueue queue = new CommandQueue();
        BleCommand read = command(CommandPriority.NORMAL, CommandType.ReadSettings, "read");
        queue.enqueue(read);
        reply(read, 0x10, true);
        assertEquals(List.of("read"), done);
    }
}
