/*
 * Presents the inclusive integer range from start to end to the wheel, computing each item from
 * its index instead of storing a list.
 */
package app.adapter;

import wheel.WheelAdapter;

/**
 * Wheel adapter for a range of integers.
 */
public class RangeAdapter implements WheelAdapter {

    private int start;
    private int end;

    public RangeAdapter(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int getCount() {
        // The range is inclusive at both ends: start 1 and end 12 give 12 items.
        return end - start + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getCount()) {
            // Index 0 maps to start, so with start 1 index 11 gives 12.
            return start + index;
        }
        return 0;
    }
}
