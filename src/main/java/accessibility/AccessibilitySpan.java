/*
 * Clickable text span that, when tapped, forwards a fixed action to its handler and tags the call
 * with this span's id so the handler can tell which span fired.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilitySpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityActionHandler target;
    private final int action;

    public AccessibilitySpan(int spanId, AccessibilityActionHandler target, int action) {
        this.spanId = spanId;
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // The action code and handler are fixed at construction, so every click repeats the same
        // call with a fresh Bundle.
        target.performAction(action, args);
    }
}
