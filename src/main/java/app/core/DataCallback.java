/*
 * Single-method callback that hands one untyped result object to the listener.
 */
package app.core;

public interface DataCallback {
    void onData(Object result);
}
