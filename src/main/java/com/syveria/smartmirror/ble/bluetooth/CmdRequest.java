package com.syveria.smartmirror.ble.bluetooth;

import com.syveria.smartmirror.ble.bluetooth.base.CmdStat;

import ble.codec.HexUtil;

/**
 * One BLE packet of a command: the reply type it waits for, its bytes and whether the mirror has
 * answered it. Not the Wi-Fi command com.syveria.smartmirror.entity.CmdRequest.
 */
public class CmdRequest {
    private final CmdStat type;
    private final byte[] datas;
    private int priorityCode;
    private volatile boolean complete = false;

    public CmdRequest(CmdStat type, byte[] datas) {
        this.type = type;
        this.datas = datas;
    }

    public CmdStat getType() {
        return type;
    }

    public byte[] getDatas() {
        return datas;
    }

    /**
     * The packet offset (byte 2) read unsigned.
     */
    public void setPriorityCode(int priorityCode) {
        this.priorityCode = priorityCode;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public String toString() {
        return "CmdRequest{" + type + ", " + priorityCode + ", " + (datas == null ? "null" : HexUtil.toHex(datas)) + ", complete=" + complete + "}";
    }
}
