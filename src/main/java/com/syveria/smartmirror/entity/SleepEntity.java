/*
 * Holds one device's sleep-period setting: an on flag, start and end times as separate hour and
 * minute ints, a screen brightness and a time-format flag. It also carries the device's Mac, name
 * and manufacturer string. Each setter stores its value unchecked, and UserEntity keeps one of
 * these in its sleep field.
 */
package com.syveria.smartmirror.entity;

import java.io.Serializable;

/**
 * 休眠实体
 */
public class SleepEntity implements Serializable {
    private String Mac ; //mac
    private String name; //名称
    private String produceName = "adsmart"; //厂家名字
    /**
     * Starts at 1, the opposite of the 0 default that each alarm slot's on flag has.
     */
    private int isTurnon = 1; //睡眠时间是否开
    /**
     * The defaults give 22:00 to 08:00; since the start hour is later than the end hour, code
     * reading these fields must allow a period that crosses midnight.
     */
    private int startH = 22;//开始时间的小时
    private int startM = 0; //开始时间的分钟
    private int endH = 8; //结束时间的小时
    private int endM = 0; //结束时间的分钟
    /**
     * Defaults to 20, and no range is enforced here.
     */
    private int light = 20;//屏幕亮度
    private int timeType = 0; //时间制
    public int getEndH() {
        return endH;
    }

    public int getEndM() {
        return endM;
    }

    public int getIsTurnon() {
        return isTurnon;
    }

    public int getLight() {
        return light;
    }

    public String getMac() {
        return Mac;
    }

    public String getName() {
        return name;
    }

    public String getProduceName() {
        return produceName;
    }

    public int getStartH() {
        return startH;
    }

    public int getStartM() {
        return startM;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setEndH(int endH) {
        this.endH = endH;
    }

    public void setEndM(int endM) {
        this.endM = endM;
    }

    public void setIsTurnon(int isTurnon) {
        this.isTurnon = isTurnon;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setMac(String mac) {
        // The field is named Mac with a capital letter, so the assignment needs no this.
        Mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduceName(String produceName) {
        this.produceName = produceName;
    }

    public void setStartH(int startH) {
        this.startH = startH;
    }

    public void setStartM(int startM) {
        this.startM = startM;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    @Override
    public String toString() {
        // Prints the Mac field under the key Mac, matching its field name rather than the
        // lowercase mac used by the other entities.
        return "SleepEntity{" +
                "Mac='" + Mac + '\'' +
                ", name='" + name + '\'' +
                ", produceName='" + produceName + '\'' +
                ", isTurnon=" + isTurnon +
                ", startH=" + startH +
                ", startM=" + startM +
                ", endH=" + endH +
                ", endM=" + endM +
                ", light=" + light +
                ", timeType=" + timeType +
                '}';
    }
}
