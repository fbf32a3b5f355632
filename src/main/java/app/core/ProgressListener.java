package app.core;

/**
 * 进度回调接口
 */
public interface ProgressListener {

    /**
     * 更新进度
     */
    void onProgress(int code);

    /**
     * 错误回调
     */
    void onError(int errorCode);
}
