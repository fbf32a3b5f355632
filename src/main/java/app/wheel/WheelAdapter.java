/*
 * Supplies a wheel with its item count, maximum length and item text.
 */
package app.wheel;

public interface WheelAdapter {

    int getItemsCount();

    int getMaximumLength();

    String getItem(int index);
}
