/*
 * A full-width popup with buttons to take or pick a photo, which go to the caller's listener, and
 * a cancel button that closes it. A flag tracks dimming: toggleBright flips the activity window's
 * alpha between 0.5 and 1. The dismiss listener undoes a dim that is still on, so the screen comes
 * back however the popup closes.
 */
package com.util.Bitmap;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarebex.health.R;

/**
 * The choice between taking a photo and picking one, at the bottom of the screen, with the screen
 * behind dimmed while it shows.
 */
public class SelectPicPopupWindow extends PopupWindow {
    private final Activity activity;
    /**
     * True while the window is dimmed; toggleBright is the only place that flips it.
     */
    private boolean dimmed;

    public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        // Passing true makes the popup focusable, so it takes touches and back presses.
        super(LayoutInflater.from(activity).inflate(R.layout.select_pic_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        // The caller's listener serves both photo buttons and must tell them apart by view id;
        // neither button closes the popup here.
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.ImgPopupAnimation);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimmed) {
                    toggleBright();
                }
            }
        });
    }

    /**
     * Dims the screen behind, or brings it back.
     */
    public void toggleBright() {
        // Calling this twice restores the screen: the caller dims once on show, and the dismiss
        // listener makes the second call.
        dimmed = !dimmed;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This sets the alpha of the whole activity window, not a separate dim layer, so the
        // popup's own window stays opaque.
        lp.alpha = dimmed ? 0.5f : 1f;
        activity.getWindow().setAttributes(lp);
    }
}
