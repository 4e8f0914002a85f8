/*
 * Shows a full-screen PopupWindow anchored at the bottom with a wheel picker for one mUser field,
 * chosen by an integer tag. showPopWindow inflates the layout for that tag, using MyApp's unit
 * setting for height and weight. It passes the view, popup, target TextView and user to a
 * WheelView helper, then sets content, size, focus and animation and shows the popup over parent.
 * The popup and its view live in static fields so the touch listener can reach them.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;

/**
 * 弹出式菜单工厂，产生相应的弹出式菜单
 */
public class PopWindow_Option {
    /**
     * Holds the last popup shown; each call replaces it, so only one is tracked at a time.
     */
    static PopupWindow pop;
    static View pwview;

    /**
     * 根据弹出类型，弹出一个弹出式菜单
     *
     * @param pop    弹出菜单对象
     * @param parent 被弹出菜单绑定的对象
     * @param c      环境
     * @param tv     设置项
     * @param tag    弹出类型
     * @param mUser  用户信息
     */
    public static void showPopWindow(PopupWindow pop, View parent,
                                     final Activity c, TextView tv, int tag, UserInfo mUser) {
        PopWindow_Option.pop = pop;
        // A null argument is replaced by a new PopupWindow so the helpers below get a non-null
        // one.
        if (PopWindow_Option.pop == null) {
            PopWindow_Option.pop= new PopupWindow();
        }
        // Cleared so that a view from an earlier call does not carry into this one.
        pwview = null;
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (tag) {

            case 1:
                pwview = layoutInflater.inflate(
                        R.layout.select_birthday, null);
                WheelViewBirthday.birView(pwview, c, PopWindow_Option.pop, tv,mUser);
                break;
            case 2:

                pwview = layoutInflater.inflate(R.layout.select_option,
                        null);
                WheelViewSelect.viewSex(pwview, c, PopWindow_Option.pop, tv, mUser);

                break;
            case 3://身高
                switch (MyApp.selectDistanceUnit) {//身高
                    case 0://公制
                        pwview = layoutInflater.inflate(R.layout.select_option,
                                null);
                        // Height pickers get a new popup built around the view, replacing the one
                        // passed in; the helper and the setup below use this new one.
                        PopWindow_Option.pop = new PopupWindow(pwview);
                        WheelViewSelect.viewHeight(pwview, c, PopWindow_Option.pop, tv, mUser);
                        break;
                    case 1://英制
                        pwview = layoutInflater.inflate(R.layout.select_ft_inheight,
                                null);
                        PopWindow_Option.pop = new PopupWindow(pwview);
                        WheelViewFTINHeight.view(pwview, c, PopWindow_Option.pop, tv, mUser);
                        break;

                }
                break;

            case 4://体重
                // Units 0 and 1 share the same layout and helper; 2 uses the stone and pound
                // layout.
                int weight = MyApp.selectWeightUnit;
                switch (weight) {
                    case 0://公制
                        pwview = layoutInflater.inflate(R.layout.select_option,
                                null);
                        WheelViewSelect.viewWeight(pwview, c, PopWindow_Option.pop, tv, mUser);
                        break;
                    case 1://英制
                        pwview = layoutInflater.inflate(R.layout.select_option,
                                null);
                        WheelViewSelect.viewWeight(pwview, c, PopWindow_Option.pop, tv, mUser);
                        break;
                    case 2://英石/磅
                        pwview = layoutInflater.inflate(R.layout.select_st_lbweight,
                                null);
                        WheelViewSTLBWeight.view(pwview, c, PopWindow_Option.pop, tv, mUser);
                        break;
                }

                break;
            case 5:
                pwview = layoutInflater.inflate(R.layout.select_option,
                        null);
                WheelViewLife.viewLife(pwview, c, PopWindow_Option.pop, tv, mUser);
                break;
            case 6:
                pwview = layoutInflater.inflate(R.layout.select_birthday,
                        null);
                WheelViewBirthday.dueView(pwview, c, PopWindow_Option.pop, tv, mUser);

                break;
            case 7:
                pwview = layoutInflater.inflate(R.layout.select_option, null);
                WheelViewSelect.viewUid(pwview, c, PopWindow_Option.pop, tv, mUser);
                break;
            default:
                break;

        }

        PopWindow_Option.pop.setContentView(pwview);
        // Fill-parent width and height make the popup cover the screen; focusable lets it take key
        // and touch events.
        PopWindow_Option.pop.setWidth(LayoutParams.FILL_PARENT);
        PopWindow_Option.pop.setHeight(LayoutParams.FILL_PARENT);
        PopWindow_Option.pop.setFocusable(true);
        // 设置动画效果
        PopWindow_Option.pop.setAnimationStyle(R.style.ImgPopupAnimation);

        pwview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Top edge of pop_layout inside the inflated view; a touch above it lies outside
                // the picker panel.
                int height = pwview.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // Dismisses only on release, so a press that starts above the panel but is
                        // released inside it is ignored.
                        PopWindow_Option.pop.dismiss();
                    }
                }
                // Consumes every touch that reaches the root view, whether or not it dismisses the
                // popup.
                return true;
            }
        });

        // 绑定到主视图中
        PopWindow_Option.pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
