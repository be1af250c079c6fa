package com.kj99.solritec.view.wheelview;

/**
 * Wheel adapter over an array; items are shown by toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	/**
	 * Length in characters of the longest item.
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}
}
