package app.core;

/**
 * 控制器基类
 * 提供统一的回调机制
 */
public abstract class BaseController {

    /**
     * A single callback slot: setting one replaces the last, and subclasses skip delivery while it
     * is null.
     */
    private ResultCallback callback;

    /**
     * 设置操作结果回调
     *
     * @param callback 结果回调接口
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取当前回调接口
     *
     * @return 当前设置的回调接口，未设置则返回 null
     */
    public ResultCallback getCallback() {
        return callback;
    }

}
