/*
 * Shows the body structure screen from its own layout; unlike its sibling screens it extends
 * Activity directly, and it only wires the title bar back button.
 */
package com.drarebex.health;

import android.app.Activity;
import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * @Title: AboutBodyElementActivity.java
 * @Package com.drarebex.health
 * @Description: TODO(身体结构)
 */
public class AboutBodyElementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_body_element);

        //上方标题栏
        zdyActionBar zdyActionBar = (zdyActionBar) findViewById(R.id.ab);
        // The action bar is a local variable here because nothing else in this class needs to
        // reach it after setup.
        zdyActionBar.setHomeAction(new OnBackAction(AboutBodyElementActivity.this, R.mipmap.icon_back, 0));
    }
}
