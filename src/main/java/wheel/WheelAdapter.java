package wheel;

/**
 * The items a com.contrarywind.view.WheelView shows.
 */
public interface WheelAdapter {

    /**
     * Number of items on the wheel.
     */
    int getCount();

    /**
     * The item at this index; the wheel draws it with String.valueOf.
     */
    Object getItem(int index);

}
