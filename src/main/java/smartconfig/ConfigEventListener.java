package smartconfig;

/**
 * Hears how a SmartConfigTask ends: a mirror answered, or the time ran out.
 */
public interface ConfigEventListener {
    void onSmartConfigResult(SmartConfigResult result);

    void onConfigCancelled();
}
