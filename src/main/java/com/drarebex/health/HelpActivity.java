/*
 * Shows the help layout under the shared action bar, which is recolored with the menu color and
 * given the back icon action.
 */
package com.drarebex.health;

import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class HelpActivity extends BaseActivity {
    private zdyActionBar zdyActionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);

        zdyActionBar=(zdyActionBar)findViewById(R.id.actionbar2);
        zdyActionBar.setBackgroundResource(R.color.menuColor);
        zdyActionBar.setHomeAction(new OnBackAction(HelpActivity.this, R.mipmap.icon_back, 0));
    }

}
