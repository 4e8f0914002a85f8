/*
 * Shows the about screen from the activity_about layout and gives its title bar a back button,
 * which is its only behaviour.
 */
package com.drarebex.health;

import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * @Title: AboutActivity.java
 * @Package com.drarebex.health
 * @Description: TODO(关于我们)
 */
public class AboutActivity extends BaseActivity {

    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //上方标题栏
        zdyActionBar = (zdyActionBar) findViewById(R.id.ab);
        // The back action is given this activity, the back icon and a 0 argument, so a tap on the
        // home icon leaves this screen.
        zdyActionBar.setHomeAction(new OnBackAction(AboutActivity.this, R.mipmap.icon_back, 0));
    }
}
