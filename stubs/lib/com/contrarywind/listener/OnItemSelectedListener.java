package com.contrarywind.listener;

/**
 * Replacement in stubs/ for the unavailable Android-PickerView library: hears the item that a
 * com.contrarywind.view.WheelView stopped on.
 */
public interface OnItemSelectedListener {

    /**
     * Called when the finger is lifted and the selected index has changed.
     */
    void onItemSelected(int index);

}
