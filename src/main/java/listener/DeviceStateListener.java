package listener;

import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.ui.ColorAdjustFragment;

/**
 * The StateListener that ColorAdjustFragment registers on MyApplication, bound to that fragment.
 */
public class DeviceStateListener implements MyApplication.StateListener {

    private final ColorAdjustFragment fragment;

    public DeviceStateListener(ColorAdjustFragment fragment) {
        this.fragment = fragment;
    }
}
