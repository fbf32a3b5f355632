/*
 * Generic wrapper that pairs a payload of any type with the device it belongs to and two int
 * markers. The class only stores and prints the markers and never reads them itself.
 */
package com.syveria.smartmirror.entity;

import java.io.Serializable;

/**
 * 消息包装类
 */
public class Entity<T> implements Serializable {
    /**
     * Payload of type T; it is null until setVar is called.
     */
    private T var ;
    /**
     * The default 0 matches neither listed code.
     */
    private int alarm24Time = 0; //1:24小时消息 2:闹钟
    private int alarm = 1; //1:普通消息 2:第n个闹钟

    private LEDwifiAddress device;

    public int getAlarm() {
        return alarm;
    }

    public int getAlarm24Time() {
        return alarm24Time;
    }

    public LEDwifiAddress getDevice() {
        return device;
    }

    public T getVar() {
        return var;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setAlarm24Time(int alarm24Time) {
        this.alarm24Time = alarm24Time;
    }

    public void setDevice(LEDwifiAddress device) {
        this.device = device;
    }

    public void setVar(T var) {
        this.var = var;
    }

    @Override
    public String toString() {
        return "Entity{" +
                "var=" + var +
                ", device=" + device +
                ", alarm24Time=" + alarm24Time +
                ", alarm=" + alarm +
                '}';
    }
}
