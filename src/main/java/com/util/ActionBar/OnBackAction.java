/*
 * A title-bar action whose click acts as the system back button on the activity it was built with.
 */
package com.util.ActionBar;

import android.app.Activity;
import android.view.View;

/**
 * Goes back from the screen.
 */
public class OnBackAction extends zdyActionBar.AbstractAction {
    private final Activity activity;

    public OnBackAction(Activity activity, int drawable, int text) {
        super(drawable, text);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.onBackPressed();
    }
}
