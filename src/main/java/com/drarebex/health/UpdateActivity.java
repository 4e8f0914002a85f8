/*
 * Shows a screen with a back action in its custom action bar and the installed app's version name
 * in a text view.
 */
package com.drarebex.health;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class UpdateActivity extends BaseActivity {
    private zdyActionBar zdyActionBar;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update);
        zdyActionBar = (com.util.ActionBar.zdyActionBar) findViewById(R.id.zdyaction_bar);
        zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back, 0));
        tv_version = (TextView) findViewById(R.id.tvVersionNum);
        PackageManager packageManager = getPackageManager();
        try {
            // Looks up this app's own package with no flags; NameNotFoundException is a checked
            // exception, and if it were thrown the version label would keep its layout text.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String str = packageInfo.versionName;
            tv_version.setText(str);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
