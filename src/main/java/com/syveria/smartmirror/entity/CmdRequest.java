/*
 * Describes one command addressed to a device: the target LEDwifiAddress, an int command type, a
 * raw byte payload and a completion flag. Equality and hashing use only the device and the command
 * type, so neither the payload nor the completion state affects identity. Sorting orders requests
 * by command type alone.
 */
package com.syveria.smartmirror.entity;

import java.io.Serializable;
import java.util.Arrays;

public class CmdRequest  implements Serializable,Comparable<CmdRequest>{

    private LEDwifiAddress device;
    private int type_cmd;
    private byte[] datas;
    /**
     * Starts false and changes only through setComplete.
     */
    private boolean isComplete  = false;

    /**
     * Keeps the array reference it is given, so later writes to that array show through getDatas.
     */
    public CmdRequest(LEDwifiAddress device, int type_cmd, byte[] datas) {
        this.device = device;
        this.type_cmd = type_cmd;
        this.datas = datas;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass, an instance of a subclass never equals a plain
        // CmdRequest.
        if (o == null || getClass() != o.getClass()) return false;

        CmdRequest that = (CmdRequest) o;

        if (type_cmd != that.type_cmd) return false;
        // device must be non-null here, otherwise this line throws NullPointerException.
        return device.equals(that.device);

    }



    public byte[] getDatas() {
        return datas;
    }

    public LEDwifiAddress getDevice() {
        return device;
    }

    public int getType_cmd() {
        return type_cmd;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by combining the device hash times 31 plus the type; for example, device
        // hash 5 and type 3 give 158.
        int result = device.hashCode();
        result = 31 * result + type_cmd;
        return result;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public void setDevice(LEDwifiAddress device) {
        this.device = device;
    }

    public void setType_cmd(int type_cmd) {
        this.type_cmd = type_cmd;
    }

    @Override
    public String toString() {
        return "CmdRequest{" +
                "device=" + device +
                ", type_cmd=" + type_cmd +
                ", datas=" + Arrays.toString(datas) +
                ", isComplete=" + isComplete +
                '}';
    }

    @Override
    public int compareTo(CmdRequest cmdRequest) {
        if(getType_cmd()>cmdRequest.getType_cmd()){
            return 1;
        }else if(getType_cmd()<cmdRequest.getType_cmd()){
            return -1;
        }
        return 0;
    }
}
