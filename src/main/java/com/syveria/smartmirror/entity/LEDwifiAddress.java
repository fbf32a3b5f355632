/*
 * Describes one discovered device: its identifier, name, manufacturer string, network address,
 * Wi-Fi and Bluetooth status, ambient temperature and humidity, area, firmware version and power
 * mode. Identity rests entirely on mBSSID, which equals and hashCode both use, while compareTo
 * orders devices by wifiStatus. The object can move between Android components as a Parcelable,
 * where writeToParcel and the Parcel constructor must handle the same fields in the same order. It
 * is also Serializable.
 */
package com.syveria.smartmirror.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * 设备信息
 */

public class LEDwifiAddress implements Parcelable,Comparable<LEDwifiAddress>,Serializable {

    /**
     * Key for equals and hashCode; it must be set before either is called, or both throw
     * NullPointerException.
     */
    private  String mBSSID;        //设备唯一标识MAC
    private  String name ;         //设备名字
    private String produceName = "adsmart";    // 厂家名字
    /**
     * Written to the Parcel with writeSerializable, which relies on InetAddress being
     * Serializable.
     */
    private  InetAddress mInetAddress;//mac对应的inetaddress
    private  int wifiStatus;
    private int bleStatus; //蓝牙状态
    private int temp = 1000; // 环境温度(10-50)
    private int tempUnit = 0; // 温度(0: ℃, 1: ℉)
    private String humidity;// 环境湿度 10-90%
    private String area; //地区
    private int version = 0 ;//固件版本
    private String str_version;
    private int lowpower = 0; //1: 蓝牙低功耗模式, 2：离开状态

    /**
     * Leaves mBSSID null, so equals and hashCode can't be used until setmBSSID has been called.
     */
    public LEDwifiAddress() {
    }

    public String getArea() {
        return area;
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public String getHumidity() {
        return humidity;
    }

    public int getLowpower() {
        return lowpower;
    }

    public String getName() {
        return name;
    }

    public String getProduceName() {
        return produceName;
    }

    public String getStr_version() {
        return str_version;
    }

    public int getTemp() {
        return temp;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public int getVersion() {
        return version;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    public String getmBSSID() {
        return mBSSID;
    }

    public InetAddress getmInetAddress() {
        return mInetAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than getClass, so a subclass instance with the same mBSSID counts
        // as equal.
        if (!(o instanceof LEDwifiAddress)) {
            return false;
        }

        LEDwifiAddress address = (LEDwifiAddress) o;
        // Only mBSSID is compared, so two objects with the same identifier but different status,
        // temperature or address are equal.
        return mBSSID.equals(address.mBSSID);
    }

    @Override
    public int hashCode() {
        // Hashes only mBSSID to match equals, so changing the other fields doesn't move the object
        // within hashed collections.
        return mBSSID.hashCode();
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setLowpower(int lowpower) {
        this.lowpower = lowpower;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProduceName(String produceName) {
        this.produceName = produceName;
    }

    public void setStr_version(String str_version) {
        this.str_version = str_version;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public void setmBSSID(String mBSSID) {
        this.mBSSID = mBSSID;
    }

    public void setmInetAddress(InetAddress mInetAddress) {
        this.mInetAddress = mInetAddress;
    }

    @Override
    public String toString() {
        // Prints the address with getHostAddress, or an empty string when the address is null.
        return "LEDwifiAddress{" +
                "mBSSID='" + mBSSID + '\'' +
                ", name='" + name + '\'' +
                ", produceName='" + produceName + '\'' +
                ", mInetAddress=" + (mInetAddress != null ? mInetAddress.getHostAddress() : "" )+
                ", wifiStatus='" + wifiStatus + '\'' +
                ", bleStatus='" + bleStatus + '\'' +
                ", temp=" + temp +
                ", humidity='" + humidity + '\'' +
                ", area='" + area + '\'' +
                ", version=" + version +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mBSSID);
        dest.writeSerializable(this.mInetAddress);
        dest.writeString(this.name);
        dest.writeInt(this.temp);
        dest.writeInt(this.tempUnit);
        dest.writeInt(this.wifiStatus);
        dest.writeString(this.area);
        dest.writeInt(this.version);
        dest.writeString(this.str_version);
        dest.writeString(this.produceName);
        dest.writeString(this.humidity);
        dest.writeInt(this.bleStatus);
        dest.writeInt(this.lowpower);
    }

    /**
     * Sets every field from its arguments, so the field defaults, such as the manufacturer string
     * and temp 1000, don't apply here.
     */
    public LEDwifiAddress(String produceName, String name, String mBSSID, InetAddress mInetAddress, int temp, int tempUnit, int wifiStatus, String area, int version, String str_version, String humidity, int lowpower, int bleStatus) {
        this.produceName = produceName;
        this.name = name;
        this.mBSSID = mBSSID;
        this.mInetAddress = mInetAddress;
        this.temp = temp;
        this.tempUnit = tempUnit;
        this.wifiStatus = wifiStatus;
        this.bleStatus = bleStatus;
        this.area = area;
        this.version = version;
        this.str_version = str_version;
        this.humidity = humidity;
        this.lowpower = lowpower;
    }
    @Override
    public int compareTo(LEDwifiAddress deviceInfo) {

        if(getWifiStatus()>deviceInfo.getWifiStatus()){
            return 1;
        }else if(getWifiStatus()<deviceInfo.getWifiStatus()){
            return -1;
        }
        return 0;
    }

    protected LEDwifiAddress(Parcel in) {
        // The reads below overwrite every one of these defaults, so the parcel's values always
        // win.
        this.produceName = "adsmart";
        this.temp = 1000;
        this.tempUnit = 0;
        this.version = 0;
        this.lowpower = 0;
        this.mBSSID = in.readString();
        // The cast assumes the serialized object is the InetAddress that writeToParcel wrote at
        // this position.
        this.mInetAddress = (InetAddress) in.readSerializable();
        this.name = in.readString();
        this.temp = in.readInt();
        this.tempUnit = in.readInt();
        this.wifiStatus = in.readInt();
        this.area = in.readString();
        this.version = in.readInt();
        this.str_version = in.readString();
        this.produceName = in.readString();
        this.humidity = in.readString();
        this.bleStatus = in.readInt();
        this.lowpower = in.readInt();
    }

    /**
     * Required by the Parcelable contract; createFromParcel hands the parcel to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LEDwifiAddress> CREATOR = new Parcelable.Creator<LEDwifiAddress>() {
        @Override
        public LEDwifiAddress createFromParcel(Parcel source) {
            return new LEDwifiAddress(source);
        }

        @Override
        public LEDwifiAddress[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new LEDwifiAddress[size];
        }
    };
}
