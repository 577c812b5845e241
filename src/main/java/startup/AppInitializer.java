package startup;

import android.app.Application;

/**
 * Called first in MyApplication.onCreate. Nothing in the app asks it to set anything up yet.
 */
public class AppInitializer {

    public static void initialize(Application application) {
    }
}
