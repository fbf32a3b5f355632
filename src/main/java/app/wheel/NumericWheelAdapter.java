/*
 * Presents the integers minValue through maxValue as wheel items, with index 0 showing minValue;
 * for example, 0 to 23 gives 24 items.
 */
package app.wheel;

public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;
	private int formatMode = 0;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format, int formatMode) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.formatMode = formatMode;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			String val = "";
			// With a format, value 27 passes 2 and "03" to String.format, so the format needs an
			// integer slot followed by a string slot.
			if (format != null) {
				// the format receives value / 12 and value % 12 padded to two digits
				int y = value / 12;
				int m = value % 12;
				if (m < 10) {
					if (m == 0) {
						val = String.format(format, y, "00");
					} else {
						val = String.format(format, y, "0" + m);
					}
				} else {
					val = String.format(format, y, m + "");
				}
			} else {
				// Mode 0 pads 0 to 9 with a zero, so 7 becomes "07"; negative values and other
				// modes print plainly.
				if (formatMode == 0) {
					val = (value >= 0 && value < 10) ? "0" + Integer.toString(value) : Integer.toString(value);
				} else {
					val = Integer.toString(value);
				}
			}
			return val;
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Adds one for a minus sign: for -5 to 12, "12" has length 2, giving 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}
}
