/*
 * Static helper that returns a new WifiNetworkSpecifier.Builder on each call, so callers never
 * share builder state; the class requires API 29 or later.
 */
package app.core;

import android.net.wifi.WifiNetworkSpecifier;

/**
 * WifiNetworkSpecifier.Builder 工厂类
 */
public abstract class WifiSpecifierFactory {

    /**
     * 创建 WifiNetworkSpecifier.Builder 新实例
     */
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
