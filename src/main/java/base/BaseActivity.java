/*
 * Screens that extend this class say through isFeatureEnabled whether they need Bluetooth. On
 * creation they request the Bluetooth permissions they do not yet hold.
 */
package base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that scan. When isFeatureEnabled is true, onCreate asks for the Bluetooth
 * permissions that MyApplication.startScan checks (Android 12 and later), with request code 1.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract boolean isFeatureEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These runtime permissions exist only from Android 12 (API S), so older versions skip the
        // request.
        if (isFeatureEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<String> missing = new ArrayList<>();
            for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                // Only the missing permissions are asked for, and the request is skipped when all
                // are granted.
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
            }
        }
    }
}
