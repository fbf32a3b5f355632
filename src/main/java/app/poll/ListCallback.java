/*
 * Receives polled lists, one method per supported data type.
 */
package app.poll;

import java.util.List;

public interface ListCallback {
    void onTempList(List list);
    void onNewDeviceList(List list);
}
