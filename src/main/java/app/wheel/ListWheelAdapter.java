/*
 * Shows each list element on a wheel as its toString. The single-argument constructor sets the
 * maximum length to -1.
 */
package app.wheel;

import java.util.List;

public class ListWheelAdapter implements WheelAdapter {
	private List items;
	private int maxLength;

	public ListWheelAdapter(List items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	public ListWheelAdapter(List list) {
		this(list, -1);
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}

	/**
	 * Out-of-range indexes return null; a null element throws NullPointerException.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			Object item = items.get(index);
			return item.toString();
		}
		return null;
	}

}
