package accessibility;

import android.os.Bundle;

/**
 * Target of an AccessibilitySpan click: performs the accessibility action with its arguments.
 */
public interface AccessibilityActionHandler {

    boolean performAction(int action, Bundle arguments);
}
