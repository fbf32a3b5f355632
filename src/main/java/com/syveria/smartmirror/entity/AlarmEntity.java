/*
 * Holds up to five alarm slots for one device, alongside the device's mac, name, manufacturer
 * string and a time-format flag. Each slot is four int fields with the same numeric suffix, 1 to
 * 5: an on flag, an hour, a minute and a weekday bitmask. No setter validates its argument, so
 * ranges for hour, minute and bitmask are up to whoever fills or reads the object. Being
 * Serializable, it can be passed whole, and UserEntity keeps one in its alarm field.
 */
package com.syveria.smartmirror.entity;

import java.io.Serializable;

/**
 * 闹钟实体
 */
public class AlarmEntity implements Serializable {
    /**
     * Device identifier carried with the alarm data; it stays null until setMac is called, and
     * toString then prints the text null.
     */
    private String mac;
    private String name;
    /**
     * Uses the same default manufacturer string as SleepEntity, UserEntity and LEDwifiAddress.
     */
    private String produceName = "adsmart"; //厂家名字
    private int timeType = 0; //时间制

    /**
     * Slot 1 starts off with 0, and the other four slots share the same defaults: off, 08:05,
     * every day.
     */
    private int isTurnOn1 = 0; //是否打开
    private int hour1 = 8;
    private int min1 = 5;
    /**
     * 127 is binary 1111111, so all seven day bits are set and a fresh slot repeats every day;
     * under the bit layout described here, 127 minus 64 = 63 clears only the leftmost, Sunday bit.
     */
    private int cycleWeek1 = 127; // 循环周期的每一位代表一周的一天,从左到右为周日,周一,周二,...,周六.(每天对应bit为1则重复,0为不重复)

    private int isTurnOn2 = 0; //是否打开
    private int hour2 = 8;
    private int min2 = 5;
    private int cycleWeek2 = 127; // 循环周期的每一位代表一周的一天,从左到右为周日,周一,周二,...,周六.(每天对应bit为1则重复,0为不重复)

    private int isTurnOn3 = 0; //是否打开
    private int hour3 = 8;
    private int min3 = 5;
    private int cycleWeek3 = 127; // 循环周期的每一位代表一周的一天,从左到右为周日,周一,周二,...,周六.(每天对应bit为1则重复,0为不重复)

    private int isTurnOn4 = 0; //是否打开
    private int hour4 = 8;
    private int min4 = 5;
    private int cycleWeek4 = 127; // 循环周期的每一位代表一周的一天,从左到右为周日,周一,周二,...,周六.(每天对应bit为1则重复,0为不重复)

    private int isTurnOn5 = 0; //是否打开
    private int hour5 = 8;
    private int min5 = 5;
    private int cycleWeek5 = 127; // 循环周期的每一位代表一周的一天,从左到右为周日,周一,周二,...,周六.(每天对应bit为1则重复,0为不重复)

    /**
     * Each bitmask comes back exactly as stored, with no masking down to seven bits.
     */
    public int getCycleWeek1() {
        return cycleWeek1;
    }

    public int getCycleWeek2() {
        return cycleWeek2;
    }

    public int getCycleWeek3() {
        return cycleWeek3;
    }

    public int getCycleWeek4() {
        return cycleWeek4;
    }

    public int getCycleWeek5() {
        return cycleWeek5;
    }

    /**
     * With the 08:05 defaults, getHour1 and getMin1 return 8 and 5 until a setter changes them.
     */
    public int getHour1() {
        return hour1;
    }

    public int getHour2() {
        return hour2;
    }

    public int getHour3() {
        return hour3;
    }

    public int getHour4() {
        return hour4;
    }

    public int getHour5() {
        return hour5;
    }

    /**
     * The on flag is an int, not a boolean; 0 is the default, and any other value passes through
     * unchanged.
     */
    public int getIsTurnOn1() {
        return isTurnOn1;
    }

    public int getIsTurnOn2() {
        return isTurnOn2;
    }

    public int getIsTurnOn3() {
        return isTurnOn3;
    }

    public int getIsTurnOn4() {
        return isTurnOn4;
    }

    public int getIsTurnOn5() {
        return isTurnOn5;
    }

    public String getMac() {
        return mac;
    }

    public int getMin1() {
        return min1;
    }

    public int getMin2() {
        return min2;
    }

    public int getMin3() {
        return min3;
    }

    public int getMin4() {
        return min4;
    }

    public int getMin5() {
        return min5;
    }

    public String getName() {
        return name;
    }

    public String getProduceName() {
        return produceName;
    }

    public int getTimeType() {
        return timeType;
    }

    /**
     * Setters accept any int, including values above 127 or below 0, so callers must keep the
     * bitmask within seven bits themselves.
     */
    public void setCycleWeek1(int cycleWeek1) {
        this.cycleWeek1 = cycleWeek1;
    }

    public void setCycleWeek2(int cycleWeek2) {
        this.cycleWeek2 = cycleWeek2;
    }

    public void setCycleWeek3(int cycleWeek3) {
        this.cycleWeek3 = cycleWeek3;
    }

    public void setCycleWeek4(int cycleWeek4) {
        this.cycleWeek4 = cycleWeek4;
    }

    public void setCycleWeek5(int cycleWeek5) {
        this.cycleWeek5 = cycleWeek5;
    }

    /**
     * No range check is made, so an hour such as 25 is stored as given.
     */
    public void setHour1(int hour1) {
        this.hour1 = hour1;
    }

    public void setHour2(int hour2) {
        this.hour2 = hour2;
    }

    public void setHour3(int hour3) {
        this.hour3 = hour3;
    }

    public void setHour4(int hour4) {
        this.hour4 = hour4;
    }

    public void setHour5(int hour5) {
        this.hour5 = hour5;
    }

    public void setIsTurnOn1(int isTurnOn1) {
        this.isTurnOn1 = isTurnOn1;
    }

    public void setIsTurnOn2(int isTurnOn2) {
        this.isTurnOn2 = isTurnOn2;
    }

    public void setIsTurnOn3(int isTurnOn3) {
        this.isTurnOn3 = isTurnOn3;
    }

    public void setIsTurnOn4(int isTurnOn4) {
        this.isTurnOn4 = isTurnOn4;
    }

    public void setIsTurnOn5(int isTurnOn5) {
        this.isTurnOn5 = isTurnOn5;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMin1(int min1) {
        this.min1 = min1;
    }

    public void setMin2(int min2) {
        this.min2 = min2;
    }

    public void setMin3(int min3) {
        this.min3 = min3;
    }

    public void setMin4(int min4) {
        this.min4 = min4;
    }

    public void setMin5(int min5) {
        this.min5 = min5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduceName(String produceName) {
        this.produceName = produceName;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    /**
     * Prints every field in declaration order, slot by slot, so the whole alarm state appears in
     * one log line; strings are quoted and null ones show as null.
     */
    @Override
    public String toString() {
        return "AlarmEntity{" +
                "mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", produceName='" + produceName + '\'' +
                ", timeType=" + timeType +
                ", isTurnOn1=" + isTurnOn1 +
                ", hour1=" + hour1 +
                ", min1=" + min1 +
                ", cycleWeek1=" + cycleWeek1 +
                ", isTurnOn2=" + isTurnOn2 +
                ", hour2=" + hour2 +
                ", min2=" + min2 +
                ", cycleWeek2=" + cycleWeek2 +
                ", isTurnOn3=" + isTurnOn3 +
                ", hour3=" + hour3 +
                ", min3=" + min3 +
                ", cycleWeek3=" + cycleWeek3 +
                ", isTurnOn4=" + isTurnOn4 +
                ", hour4=" + hour4 +
                ", min4=" + min4 +
                ", cycleWeek4=" + cycleWeek4 +
                ", isTurnOn5=" + isTurnOn5 +
                ", hour5=" + hour5 +
                ", min5=" + min5 +
                ", cycleWeek5=" + cycleWeek5 +
                '}';
    }
}
