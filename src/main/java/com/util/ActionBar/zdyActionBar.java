/*
 * Builds a horizontal bar in code from three parts: a home slot, a title that takes all spare
 * width, and a row of actions on the right. actionView turns each AbstractAction into a button,
 * and a click calls its performAction with that button. The home slot holds one action, while the
 * right row grows by one with each addAction.
 */
package com.util.ActionBar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.dip2px.DensityUtil;

/**
 * The title bar of the screens: a home action at the left, the title, then the other actions.
 */
public class zdyActionBar extends LinearLayout {
    private final LinearLayout homeLayout;
    private final TextView titleView;
    private final LinearLayout actionsLayout;

    /**
     * An action shows its icon, or its text when it has no icon.
     */
    public static abstract class AbstractAction {
        private final int drawable;
        private final int text;

        public AbstractAction(int drawable, int text) {
            this.drawable = drawable;
            this.text = text;
        }

        public int getDrawable() {
            return drawable;
        }

        public int getText() {
            return text;
        }

        public abstract void performAction(View view);
    }

    public zdyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp is converted to pixels for this screen's density, so the bar is at least that
        // tall.
        setMinimumHeight(DensityUtil.dip2px(context, 48));
        homeLayout = new LinearLayout(context);
        addView(homeLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1 lets the title fill whatever the home and action parts leave,
        // which pushes the actions to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionsLayout = new LinearLayout(context);
        addView(actionsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setHomeAction(AbstractAction action) {
        // Clearing first keeps the slot to one action, so setting it again replaces the old
        // button.
        homeLayout.removeAllViews();
        homeLayout.addView(actionView(action));
    }

    public void addAction(AbstractAction action) {
        // Actions are never removed; each call adds one more button to the right of the last.
        actionsLayout.addView(actionView(action));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    private View actionView(final AbstractAction action) {
        View view;
        // A drawable id of 0 means no icon, so the action's text resource is shown instead.
        if (action.getDrawable() != 0) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(action.getDrawable());
            // The transparent background takes away the default button frame, so the icon sits on
            // the bar's own colour.
            button.setBackgroundColor(Color.TRANSPARENT);
            view = button;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.getText());
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        // Both kinds of button get 12 dp of padding on each side, converted for the screen
        // density.
        int padding = DensityUtil.dip2px(getContext(), 12);
        view.setPadding(padding, 0, padding, 0);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on, so an action knows which button fired.
                action.performAction(v);
            }
        });
        return view;
    }
}
