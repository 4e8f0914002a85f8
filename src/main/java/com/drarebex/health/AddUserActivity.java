/*
 * Hosts the user fragment in a full-screen frame built in code and forwards activity results to
 * it. It registers itself with the shared PageViews instance, whose exit() the quit dialog calls.
 * The Back key is intercepted: if the "sp" preferences hold no DefaultUserid, a confirm dialog
 * asks whether to quit, and otherwise normal back handling runs.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarebex.health.fragment.UserFragment;
import com.util.Page.PageViews;

/**
 * @Title: AddUserActivity.java
 * @Package com.drarebex.health
 * @Description: TODO(添加用户展示页面)
 */

public class AddUserActivity extends BaseActivity {
	private FragmentManager fragmentManager;

	private UserFragment userFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is built in code rather than inflated, and it is given the id R.id.content
		// so that the fragment add and findFragmentById below both address this frame.
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frameLayout.setId(R.id.content);
		setContentView(frameLayout);
		
		// Registered under the key "AddUserActivity" so the PageViews exit() call made from the
		// quit dialog can reach this screen too.
		PageViews.getInstance().addActivity("AddUserActivity", this);

		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction mfragmentFragmentTransaction = fragmentManager.beginTransaction();

		// A fragment restored after recreation is reused, so at most one fragment is ever added
		// and committed.
		userFragment = (UserFragment) fragmentManager.findFragmentById(R.id.content);
		if (userFragment == null) {
			userFragment = new UserFragment();
			mfragmentFragmentTransaction.add(R.id.content, userFragment);
			mfragmentFragmentTransaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed straight to the fragment, which was assigned in onCreate; the
		// super implementation is not called.
		userFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // A stored value of -1, which is also the default when the key is missing, means
                // no default user has been chosen yet, so Back asks about quitting and consumes
                // the event instead of returning.
                int sel_user = getSharedPreferences("sp", MODE_PRIVATE).getInt("DefaultUserid", -1);
                if (sel_user == -1) {
                    quitDialog();
                    return true;
                }else {
                    // When a default user exists, onBackPressed runs here and the event then still
                    // falls through to super.dispatchKeyEvent below.
                    onBackPressed();
                }
            } 
        } 
        return super.dispatchKeyEvent(event);
    }
	
	/**
     * 退出app
     */
    private void quitDialog() {
        // The dialog cannot be cancelled, so the user must answer with either confirm or cancel.
        new AlertDialog.Builder(this).setTitle("").setIcon(null)
                .setCancelable(false).setMessage(R.string.sure_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception thrown by exit() is caught and ignored, so the dialog
                        // click itself never fails.
                        try {
                            PageViews.getInstance().exit();
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
	
}
