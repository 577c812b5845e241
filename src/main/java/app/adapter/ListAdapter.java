/*
 * Exposes a List to the wheel through WheelAdapter: the count is the list size and each index maps
 * to the element at that position.
 */
package app.adapter;

import java.util.List;

import wheel.WheelAdapter;

/**
 * The simple List wheel adapter.
 */
public class ListAdapter<T> implements WheelAdapter {

    private List<T> items;

    public ListAdapter(List<T> items) {

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range indexes, negatives included, yield an empty string instead of throwing.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }
}
