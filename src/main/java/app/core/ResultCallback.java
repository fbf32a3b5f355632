package app.core;

/**
 * 结果回调接口
 */
public interface ResultCallback {

    /**
     * 返回操作结果
     */
    void onResult(Object result);

}
