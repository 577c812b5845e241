/*
 * Card view hooks that let shadow code set padding and background and read the radius.
 */
package cardview;

import android.graphics.drawable.Drawable;

public interface CardViewDelegate {

    void setShadowPadding(int left, int top, int right, int bottom);

    void setBackground(Drawable background);

    boolean getUseCompatPadding();

    float getRadius();

}
