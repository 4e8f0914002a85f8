/*
 * A popup with two buttons that reports the user's answer. "Normal" passes true and "abnormal"
 * passes false to the registered listener, which is then left to dismiss the popup; without a
 * listener, either button just closes it.
 */
package com.drarebex.health.utils;

import android.content.Context;
import android.view.View;

import com.drarebex.health.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Asks whether an unusual body-fat reading is right: "normal" keeps it, "abnormal" drops it.
 */
public class PopFailWeightView extends BasePopupWindow {

    public interface OnClickViewListener {
        void onClick(PopFailWeightView view, boolean sureIsNormal);
    }

    private OnClickViewListener listener;

    public PopFailWeightView(Context context) {
        super(context);
        setContentView(R.layout.pop_fail_weight);
        findViewById(R.id.btn_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.btn_abnormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    /**
     * With a listener set, the popup stays open after a click until the listener dismisses it.
     */
    private void answer(boolean normal) {
        if (listener != null) {
            listener.onClick(this, normal);
        } else {
            dismiss();
        }
    }

    /**
     * Only one listener is kept, so a later call replaces it, and null goes back to closing on
     * click.
     */
    public void setOnClickViewListener(OnClickViewListener listener) {
        this.listener = listener;
    }
}
