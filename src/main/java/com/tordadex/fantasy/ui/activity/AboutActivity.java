/*
 * Shows the app's about screen: onCreate inflates the layout, fills the version label from
 * getVersionName and wires the back button to close the activity. getVersionName is a static
 * helper that reads the installed package's version name through PackageManager, so any Context
 * can use it.
 */
package com.tordadex.fantasy.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordadex.fantasy.R;

public class AboutActivity extends AppCompatActivity  {
    private TextView versionText;

    /**
     * Looks up this context's own package and returns its version name, or an empty string when
     * the lookup fails, so the label then reads just "V".
     */
    public static String getVersionName(Context context)
    {
        // 获取packagemanager的实例
        String versionName="";
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    private void goBack(View view) {
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionText=findViewById(R.id.tv_version);
        versionText.setText("V"+getVersionName(this));

        View backBtn=findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this::goBack);
    }


}
