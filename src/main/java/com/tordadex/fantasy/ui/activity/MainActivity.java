/*
 * Hosts the main screen: onCreate starts a device scan, subscribes to BleEvent posts, links the
 * bottom navigation bar to the navigation host and wires the two title buttons. A Bluetooth state
 * receiver restarts the scan when the adapter turns on and shows a toast when it turns off. Both
 * the EventBus subscription and the receiver are released in onDestroy. The device title opens
 * ScanActivity and the settings title opens a popup menu leading to the about and instruction
 * screens. A permission result with request code 1 can send the user to the system app settings.
 */
package com.tordadex.fantasy.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import base.BaseActivity;
import event.BleEvent;

import app.media.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected boolean isFeatureEnabled() {
        return true;
    }


    /**
     * Handles the two title views bound in bindTitleClicks; clicks from any other view reach the
     * default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_device:
                Intent intent = new Intent(this, ScanActivity.class);
                startActivity(intent);
                break;
            case R.id.title_setting:
                showPopupMenu(v);
                break;
            default:
                break;
        }
    }


    /**
     * 底部导航栏 导航控制器中的界面添加到 序列中
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().startScan();
        // This is registered before setContentView and unregistered in onDestroy, so BleEvent posts
        // reach this instance only while it is alive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        // The bottom bar's item ids select destinations in the nav_host_fragment graph, so this
        // must run after setContentView has created both views.
        NavigationUI.setupWithNavController((BottomNavigationView)findViewById(R.id.nav_view), Navigation.findNavController(this, R.id.nav_host_fragment));
        bindTitleClicks();
        registerBluetoothReceiver();
    }

    /**
     * Acts only on adapter state changes. Intermediate states such as turning on or turning off,
     * and a missing EXTRA_STATE (read as 0), match no case and are ignored.
     */
    private BroadcastReceiver bluetoothReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Scanning resumes by itself once Bluetooth comes back on, without the
                        // user pressing refresh.
                        MyApplication.getInstance().startScan();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(context,getString(R.string.tip_open_ble),Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 只监听蓝牙
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive this activity.
        if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Runs on the main thread. On BT_CONNECTED the time is synced through TimeUtils; every other
     * event type is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvent event) {
        switch (event.getType()) {
            case BT_CONNECTED:
                TimeUtils.syncTime();
                break;
            default:
                break;
        }
    }

    private void openAppSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is inspected. A permission counts as permanently refused when it is
        // still not granted and the system no longer offers a rationale. One dialog is built and
        // shown for each such permission, so several refused permissions give several stacked
        // dialogs, and none of them closes on an outside touch.
        if (requestCode == 1) {
            for (String permission : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                        && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // 用户点击了 不再提醒 然后拒绝了权限时触发
                    Log.e("test", "权限2：" + permission);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.get_permission)
                            .setMessage(R.string.permission_tips)
                            .setPositiveButton(R.string.set_up, (dialogInterface, i) -> openAppSettings(dialogInterface, i))
                            .setNegativeButton(R.string.cancel, null);
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Button colours are set after show() because the dialog creates its buttons
                    // only when it is shown.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                }

            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void bindTitleClicks() {
        findViewById(R.id.title_device).setOnClickListener(this);
        findViewById(R.id.title_setting).setOnClickListener(this);
    }

    /**
     * Opens AboutActivity for menu1 and InstructionActivity for menu3; any other item starts
     * nothing. Returning false reports the click as not consumed.
     */
    private boolean handleMenuItem(MenuItem item) {
        Intent intent = null;
        if (item.getItemId() == R.id.menu1) {
            intent = new Intent(this, AboutActivity.class);
        } else if (item.getItemId() == R.id.menu3) {
            intent = new Intent(this, InstructionActivity.class);
        }
        if (intent != null) startActivity(intent);
        return false;
    }

    private void showPopupMenu(View menuBtn) {
        PopupMenu popup = new PopupMenu(this, menuBtn);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_01, popup.getMenu());
        popup.setOnMenuItemClickListener(this::handleMenuItem);
        popup.show();
    }


}
