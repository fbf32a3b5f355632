package ble.callback;

/**
 * 统一的数据响应回调
 */
public interface ResponseCallback {

    /**
     * 数据请求成功
     *
     * @param data 数据
     */
    void onResponse(Object data);

    /**
     * 数据请求失败
     *
     * @param code  错误码
     * @param error 错误信息
     */
    void onFailure(int code, String error);
}
