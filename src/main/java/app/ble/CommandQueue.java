/*
 * Serializes BLE commands so that only one is in flight: each BleCommand carries a list of
 * CmdRequests that go out one at a time through BleConnection. enqueue rejects a command whose
 * key, the type name plus the hex of its first data, is already pending; otherwise it stores the
 * command in the high, normal or low list and calls runNext. runNext starts the head of the
 * highest non-empty list unless the current command is still unsent. Each reply either sends the
 * next request or ends the command through finishRequest, which marks it sent, frees its key and
 * calls runNext before the caller's callback runs.
 */
package app.ble;

import android.text.TextUtils;

import com.syveria.smartmirror.ble.bluetooth.CmdRequest;
import com.syveria.smartmirror.ble.bluetooth.CommandPriority;
import com.syveria.smartmirror.ble.bluetooth.CommandType;
import com.syveria.smartmirror.ble.bluetooth.base.ConnState;

import app.util.Logger;
import ble.callback.ResponseCallback;
import ble.codec.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CommandQueue {

    private static final String TAG = "a";
    /**
     * The queues are static and shared by every instance. pendingKeys and currentRequest belong to
     * each instance separately.
     */
    private static final ArrayList normalQueue = new ArrayList();
    private static final ArrayList highQueue = new ArrayList();
    private static final ArrayList lowQueue = new ArrayList();
    /**
     * A command blocks the queue until finishRequest marks it sent; runNext tests exactly that.
     */
    private volatile BleCommand currentRequest = null;
    /**
     * Keys of commands that are queued or running; a second command with the same key is dropped
     * until the first finishes or fails.
     */
    private final HashSet pendingKeys = new HashSet();

    /**
     * Priority is strict: a normal command waits while any high one is queued, and low ones run
     * only when both other lists are empty. A command with no requests is removed, and the next
     * one is tried by recursion.
     */
    private void runNext() {

        if (this.currentRequest == null || this.currentRequest.isSent()) {
            Logger.info(CommandQueue.TAG, "RunningNextCommand:(H,N,L)" + "(" + highQueue.size() + "," + normalQueue.size() + "," + lowQueue.size() + ")");
            if (highQueue.size() > 0) {
                BleCommand command = (BleCommand) highQueue.get(0);
                List requests = command.getRequests();
                this.highQueue.remove(0);
                if (requests != null && requests.size() > 0) {
                    this.setCurrentRequest(command);
                    this.sendCommand(requests, 0, command.callback, command.getType());
                } else {
                    this.runNext();
                }
            } else {
                if (normalQueue.size() > 0) {
                    BleCommand command = (BleCommand) normalQueue.get(0);
                    List requests = command.getRequests();
                    this.normalQueue.remove(0);
                    Logger.info(CommandQueue.TAG, "RunningNextCommand:" + requests.toString());
                    if (requests != null && requests.size() > 0) {
                        this.setCurrentRequest(command);
                        this.sendCommand(requests, 0, command.callback, command.getType());
                    } else {
                        this.runNext();
                    }
                } else {
                    if (this.lowQueue.size() > 0) {
                        BleCommand command = (BleCommand) lowQueue.get(0);
                        List requests = command.getRequests();
                        this.lowQueue.remove(0);
                        if (requests != null && requests.size() > 0) {
                            this.setCurrentRequest(command);
                            this.sendCommand(requests, 0, command.callback, command.getType());
                        } else {
                            this.runNext();
                        }
                    }
                }
            }
        } else {
            // Another command is still unsent, so the new one stays in its list until
            // finishRequest calls runNext again.
            Logger.info("", "正在执行读写操作，当前请求未完成，已添加进指令队列，请稍等");
        }

    }

    /**
     * Two commands of the same type whose getFirstData bytes match therefore share a key, even if
     * their later requests differ.
     */
    private String getRequestKey(final BleCommand command) {
        return HexUtil.toHex(command.getFirstData());
    }

    /**
     * Frees the key and posts onFailure with the DISCONNECT ordinal through ThreadHelper; with a
     * null callback nothing is done, not even key removal.
     */
    private void failRequest(BleCommand command) {
        ResponseCallback callback = command.callback;
        String type = command.getType().name();
        if (BaseBleManager.isDebugEnabled()) {
            Logger.debug("", "failedCallback:" + type);
        }

        if (callback != null) {
            String requestKey = type + getRequestKey(command);
            if (!TextUtils.isEmpty(requestKey) && pendingKeys.contains(requestKey)) {
                if (BaseBleManager.isDebugEnabled()) {
                    Logger.debug(CommandQueue.TAG, "typeHashSet.remove1:" + requestKey);
                }
                pendingKeys.remove(requestKey);
            }

            ThreadHelper.post(new Runnable() {
                public void run() {
                    try {
                        callback.onFailure(ConnState.DISCONNECT.ordinal(), "Error:Ble is already disconnected!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    private void finishRequest(CommandType type) {
        String requestKey = null;
        // A finish for a type other than the current command's marks nothing and frees no key, yet
        // runNext still runs; with the current command still unsent, it then only logs.
        if (this.currentRequest != null && type == this.currentRequest.getType()) {
            if (BaseBleManager.isDebugEnabled()) {
                Logger.info("finishReqeust", this.currentRequest.getType() + "-" + Arrays.toString(this.currentRequest.getFirstData()) + "-" + this.currentRequest.isSent());
            }
            requestKey = this.currentRequest.getType().name() + getRequestKey(this.currentRequest);
            this.currentRequest.setSent(true);
        }

        if (!TextUtils.isEmpty(requestKey) && this.pendingKeys.contains(requestKey)) {
            if (BaseBleManager.isDebugEnabled()) {
                Logger.debug(CommandQueue.TAG, "typeHashSet.remove2:" + requestKey);
            }

            this.pendingKeys.remove(requestKey);
        }

        this.runNext();
    }

    /**
     * Sends the requests in order by index. A reply matches when it has more than two bytes and
     * its bytes 0 and 2 equal those of the request, so each request's data needs at least three
     * bytes. With two requests, a matching first reply sends index 1, and a matching second reply
     * finishes the command and passes that last reply to onResponse. A short or mismatched reply
     * finishes the command with 502 and the reply bytes decoded as a string; a transport failure
     * passes its own code through.
     */
    private void sendCommand(final List requests, final int index, final ResponseCallback callback, final CommandType type) {
        final CmdRequest request = (CmdRequest) requests.get(index);
        Logger.debug(CommandQueue.TAG, "sendCMD cmdRequest:" + request.toString());
        BleConnection.getInstance().enqueueRequest(request, new ResponseCallback() {
            public void onResponse(Object datas) {
                Logger.debug(CommandQueue.TAG, "sendCMD 返回");
                byte[] data = (byte[]) datas;
                if (data.length > 2) {
                    if (request.getDatas()[0] == data[0] && request.getDatas()[2] == data[2]) {
                        int nextIndex = index + 1;
                        if (nextIndex < requests.size()) {
                            sendCommand(requests, nextIndex, callback, type);
                        } else {
                            // finishRequest runs before the caller's callback, so the next queued
                            // command may already be sent by the time the caller hears the result.
                            finishRequest(type);
                            if (callback != null) {
                                callback.onResponse(datas);
                            }
                        }
                    } else {
                        finishRequest(type);
                        if (callback != null) {
                            callback.onFailure(502, new String(data));
                        }
                    }
                } else {
                    finishRequest(type);
                    if (callback != null) {
                        callback.onFailure(502, new String(data));
                    }
                }
            }

            public void onFailure(int code, final String message) {
                finishRequest(type);
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    private synchronized void setCurrentRequest(final BleCommand command) {
        if (BaseBleManager.isDebugEnabled()) {
            Logger.info(TAG, "setCurrentRequest " + (command != null ? command.toString() : "null"));
        }
        this.currentRequest = command;
    }

    /**
     * Fails every queued command that has a type, then empties the lists and all keys. The running
     * command is left alone and finishes on its own reply; because its key is gone, an identical
     * command can be enqueued in the meantime.
     */
    protected synchronized void clearAll() {
        BleCommand bleCommand;
        int i;
        for (i = 0; i < highQueue.size(); ++i) {
            bleCommand = (BleCommand) this.highQueue.get(i);
            if (bleCommand != null && bleCommand.getType() != null) {
                this.failRequest(bleCommand);
            }
        }

        this.highQueue.clear();

        for (i = 0; i < normalQueue.size(); ++i) {
            bleCommand = (BleCommand) this.normalQueue.get(i);
            if (bleCommand != null && bleCommand.getType() != null) {
                this.failRequest(bleCommand);
            }
        }

        this.normalQueue.clear();

        for (i = 0; i < lowQueue.size(); ++i) {
            bleCommand = (BleCommand) this.lowQueue.get(i);
            if (bleCommand != null && bleCommand.getType() != null) {
                this.failRequest(bleCommand);
            }
        }

        this.lowQueue.clear();
        this.pendingKeys.clear();
    }

    /**
     * Null or typeless commands, duplicates by key, and commands without requests are ignored,
     * with no callback. Otherwise the key is recorded and the command goes to the list for its
     * priority; any priority other than HIGH or NORMAL falls into the low list.
     */
    protected void enqueue(final BleCommand command) {
        if (command != null && command.getType() != null) {
            final String requestKey = command.getType().name() + getRequestKey(command);
            if (this.pendingKeys.contains(requestKey)) {
                Logger.info(CommandQueue.TAG, "contains:" + requestKey);
                return;
            }
            if (command.getRequests() != null && command.getRequests().size() > 0) {
                this.pendingKeys.add(requestKey);
                if (BaseBleManager.isDebugEnabled()) {
                    Logger.info(CommandQueue.TAG, "enqueue:" + requestKey);
                }
                CommandPriority priority = command.getPriority();
                if (priority == CommandPriority.HIGH) {
                    // An element equal to the command under its equals is replaced in place and
                    // keeps its position; otherwise the command is appended.
                    int index = highQueue.indexOf(command);
                    if (index != -1) {
                        this.highQueue.set(index, command);
                    } else {
                        this.highQueue.add(command);
                    }
                } else if (priority == CommandPriority.NORMAL) {
                    int index = normalQueue.indexOf(command);
                    if (index != -1) {
                        this.normalQueue.set(index, command);
                    } else {
                        this.normalQueue.add(command);
                    }
                } else {
                        int index = lowQueue.indexOf(command);
                        if (index != -1) {
                            this.lowQueue.set(index, command);
                        } else {
                            this.lowQueue.add(command);
                        }

                }

                this.runNext();
            }
        }
    }
}
