/*
 * Lists Bluetooth devices and keeps the list current. On creation it subscribes to BleEvent posts
 * and builds a RecyclerView over the devices list. Each time it resumes, and whenever the refresh
 * button is pressed, it asks the application to start a scan. Connection and scan-update events
 * rebuild the list from the keys of the application's connectedDevices map, and the subscription
 * is dropped in onDestroy.
 */
package com.tordadex.fantasy.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.R;

import java.util.ArrayList;
import java.util.List;

import adapter.DeviceAdapter;
import base.BaseActivity;
import event.DeviceKey;
import event.BleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private List<DeviceKey> devices=new ArrayList<>();
    DeviceAdapter deviceAdapter;

    /*
    设置Activity的事件监听器中获取控件 设置其监听器
     */
    private void initViews() {
        // A view keeps one click listener, so the onBackClick binding set below replaces this one;
        // the back button therefore ends in onBackPressed rather than onClick.
        findViewById(R.id.btn_back).setOnClickListener(this);

        /*
        列表控件配置
         */
        recyclerView=findViewById(R.id.rv_device);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        deviceAdapter = new DeviceAdapter(devices);
        recyclerView.setAdapter(deviceAdapter);
        findViewById(R.id.btn_refresh).setOnClickListener(ScanActivity::onRefreshClick);
        /*
        设置回退按钮时间监听器
         */
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
    }

    private static void onRefreshClick(View ignoredV) {
        MyApplication.getInstance().startScan();
    }
    /*
    回退按钮点击事件
     */
    private void onBackClick(View ignoredV) {
        onBackPressed();
    }

    @Override
    protected boolean isFeatureEnabled() {
        return true;
    }

    @Override //自身的监听器中判断后退按钮
    public void onClick(View v) {
        if (v.getId()==R.id.title_back){ //当后退键点击时
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_scan);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvent event) {
        switch (event.getType()) {
            case BT_DISCONNECTED:
            case BT_CONNECTING:
            case BT_CONNECTED:
            case BT_UPDATE_SCAN://连接上时刷新界面
                // The list object given to DeviceAdapter is cleared and refilled in place rather
                // than replaced, and then the whole adapter is told to redraw.
                devices.clear();
                devices.addAll(MyApplication.getInstance().connectedDevices.keySet());
                deviceAdapter.notifyDataSetChanged();//通知刷新界面
                break;
            default:
                break;
        }
    }



    @Override //每次界面出现时
    public void onResume()
    {
        super.onResume();
        MyApplication.getInstance().startScan();

    }

}
