/*
 * Gathers all settings for one device: display, sound, clock and temperature options coded as
 * small ints, light settings, and a nested AlarmEntity and SleepEntity. The codes for each int are
 * listed beside its field, but nothing here checks them, so any int passes through the setters.
 * The nested alarm and sleep objects start null and are attached through setAlarm and setSleep.
 * toString prints them by calling their own toString.
 */
package com.syveria.smartmirror.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
  private String mac; //设备唯一标识MAC
  private String name;         //设备名字
  private String produceName = "adsmart";    // 厂家名字

  private int key_sound = 0 ;//按键声音(0:关闭, 1:打开)
  /**
   * The default 0 selects 24-hour time under the listed codes.
   */
  private int hour_24 = 0;//时间制(0:24小时制, 1:12小时制)
  /**
   * Coded from 1, not 0; the default 1 starts the week on Monday.
   */
  private int day_month = 1; //星期周期(1:Mon-Sun(周一到周日), 2:Sun-Sat(周日到周六))
  /**
   * Also coded from 1, with 1 for Celsius and 2 for Fahrenheit, whereas LEDwifiAddress.tempUnit
   * uses 0 and 1.
   */
  private int unit = 1; //温度单位(1:摄氏度(℃), 2:华氏度(℉))
  private int always_bright = 1; //常亮模式(1:息屏模式, 2:常亮模式)
  /**
   * The default 100 is the top of the stated 0-100 range.
   */
  private int brightness = 100; //屏幕亮度(0-100)
  /**
   * Given in seconds, with 30 as the default.
   */
  private int brightness_duration = 30;//屏幕休闲时间(单位s, 默认为30s)
  private int time_date = 6;//(微云模块)时间显示的周期(单位s,默认为6s)
  private int rollScreen = 0;//屏幕擦除(1:mac地址宫格, 2:自动擦除)
  private int server = 0;
  private int todayWeather = 0;//天气显示
  private int lightMode = 0; // 0:自定义模式，1:猫王模式，2:追风模式，3:热恋模式
  private int lightBrightness = 0;//灯光亮度(0-100)
  private int tempshow = 0;
  private int weekLanguage = 0; // 0：中文 １：英语
  /**
   * Null until setAlarm is called, so callers must check getAlarm before reading alarm fields
   * through it.
   */
  private AlarmEntity alarm;
  /**
   * Null until setSleep is called, just like alarm.
   */
  private SleepEntity sleep ;

  public int getTempshow() {
    return tempshow;
  }

  public AlarmEntity getAlarm() {
    return alarm;
  }

  public int getAlways_bright() {
    return always_bright;
  }

  public int getBrightness() {
    return brightness;
  }

  public int getBrightness_duration() {
    return brightness_duration;
  }

  public int getDay_month() {
    return day_month;
  }

  public int getHour_24() {
    return hour_24;
  }

  public int getKey_sound() {
    return key_sound;
  }

  public int getLightBrightness() {
    return lightBrightness;
  }

  public int getLightMode() {
    return lightMode;
  }

  public String getMac() {
    return mac;
  }

  public String getName() {
    return name;
  }

  public String getProduceName() {
    return produceName;
  }

  public int getRollScreen() {
    return rollScreen;
  }

  public int getServer() {
    return server;
  }

  public SleepEntity getSleep() {
    return sleep;
  }

  public int getTime_date() {
    return time_date;
  }

  public int getTodayWeather() {
    return todayWeather;
  }

  public int getUnit() {
    return unit;
  }

  public int getWeekLanguage() {
    return weekLanguage;
  }

  /**
   * Stores the reference it is given, so later changes to that AlarmEntity show through this
   * object.
   */
  public void setAlarm(AlarmEntity alarm) {
    this.alarm = alarm;
  }

  public void setAlways_bright(int always_bright) {
    this.always_bright = always_bright;
  }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public void setBrightness_duration(int brightness_duration) {
    this.brightness_duration = brightness_duration;
  }

  public void setDay_month(int day_month) {
    this.day_month = day_month;
  }

  public void setHour_24(int hour_24) {
    this.hour_24 = hour_24;
  }

  public void setKey_sound(int key_sound) {
    this.key_sound = key_sound;
  }

  public void setLightMode(int lightMode) {
    this.lightMode = lightMode;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProduceName(String produceName) {
    this.produceName = produceName;
  }

  public void setRollScreen(int rollScreen) {
    this.rollScreen = rollScreen;
  }

  public void setServer(int server) {
    this.server = server;
  }

  public void setSleep(SleepEntity sleep) {
    this.sleep = sleep;
  }

  public void setTime_date(int time_date) {
    this.time_date = time_date;
  }

  public void setTodayWeather(int todayWeather) {
    this.todayWeather = todayWeather;
  }

  public void setUnit(int unit) {
    this.unit = unit;
  }

  public void setWeekLanguage(int weekLanguage) {
    this.weekLanguage = weekLanguage;
  }

  @Override
  public String toString() {
    // The nested alarm and sleep objects print through their own toString, or as null when unset.
    return "UserEntity{" +
      "mac='" + mac + '\'' +
      ", name='" + name + '\'' +
      ", produceName='" + produceName + '\'' +
      ", key_sound=" + key_sound +
      ", hour_24=" + hour_24 +
      ", day_month=" + day_month +
      ", unit=" + unit +
      ", always_bright=" + always_bright +
      ", brightness=" + brightness +
      ", brightness_duration=" + brightness_duration +
      ", time_date=" + time_date +
      ", rollScreen=" + rollScreen +
      ", server=" + server +
      ", todayWeather=" + todayWeather +
      ", weekLanguage=" + weekLanguage +
      ", alarm=" + alarm +
      ", sleep=" + sleep +
      '}';
  }
}
