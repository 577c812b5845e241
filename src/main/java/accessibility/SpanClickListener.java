/*
 * Callback contract for span clicks: an implementation receives the clicked view plus an event
 * object whose concrete subclass names the kind of action, each subclass carrying an optional
 * Bundle set through the shared base class.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;

public interface SpanClickListener {

    abstract class SpanExtras {

        private static final Bundle EMPTY_EXTRAS = new Bundle();

        Bundle extras;

        /**
         * Stores the reference as given; passing null leaves extras null.
         */
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    final class ActionFocus extends SpanClickListener.SpanExtras {
    }

    final class ActionHover extends SpanClickListener.SpanExtras {
    }

    final class ActionDismiss extends SpanClickListener.SpanExtras {
    }

    final class ActionScroll extends SpanClickListener.SpanExtras {
    }

    final class ActionSelect extends SpanClickListener.SpanExtras {
    }

    final class ActionLongPress extends SpanClickListener.SpanExtras {
    }

    final class ActionNavigate extends SpanClickListener.SpanExtras {
    }

    boolean onSpanClick(View view, SpanClickListener.SpanExtras event);
}
