/*
 * Static padding formulas for card shadows, based on the shadow size and, when requested, the
 * corner radius.
 */
package cardview;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class CardViewHelper extends DrawableWrapper {

     static final double COS_45 = Math.cos(Math.toRadians(45));

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius,
            boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // About 0.293 of the radius (1 minus cos 45°) is added: shadow 4 and radius 10 give 4
            // + 2.93 = 6.93.
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize;
        }
    }

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius,
            boolean addPaddingForCorners) {
        // Vertical padding is 1.5 times the shadow: shadow 4 gives 6, or 8.93 with radius 10 and
        // corner padding.
        float verticalShadowOffset = 1.5F * maxShadowSize;
        if (addPaddingForCorners) {
            return (float) (verticalShadowOffset + (1 - COS_45) * cornerRadius);
        } else {
            return verticalShadowOffset;
        }
    }

    /**
     * Protected, so only subclasses construct it. It passes null to DrawableWrapper.
     */
    protected CardViewHelper() {
        super(null);
    }
}
