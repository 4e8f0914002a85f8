/*
 * Runs a three-page introduction. onCreate decodes three background bitmaps from raw resources,
 * the pager shows each one in an ImageView through an adapter over a shared list, and a row of dot
 * images tracks the current page. Swiping, or tapping a dot, moves both the pager and the dots,
 * and the last page reveals a button. The useBtn branch of onClick finishes this screen, stores
 * IndexShow as false and opens the scan screen. onDestroy empties the list and recycles the
 * bitmaps.
 */
package com.drarebex.health;

import activity.ScanActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarebex.health.relative.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IndexActivity extends BaseActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private CustomViewPager viewPager;//页卡内容
    private ArrayList<View> views;// Tab页面列表
    private ViewPagerAdapter vpAdapter;// 当前适配器
    private Button useBtn;
    /**
     * Index of the dot currently drawn as selected; setCurDot keeps it in step with the pager.
     */
    private int currentIndex;
    private ImageView[] points;// 小圆点图片的集合
    /**
     * Its length, 3, is the page count that bounds every index check below.
     */
    private int[] pics = {R.mipmap.bg_index_1, R.mipmap.bg_index_2, R.mipmap.bg_index_3};//图片id

    Bitmap bgIndex1, bgIndex2, bgIndex3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // The bitmaps are decoded here, before initData wraps them in views, and the three streams
        // are closed once decoding is done.
        InputStream is1 = this.getResources().openRawResource(pics[0]);
        InputStream is2 = this.getResources().openRawResource(pics[1]);
        InputStream is3 = this.getResources().openRawResource(pics[2]);
        bgIndex1 = BitmapFactory.decodeStream(is1);
        bgIndex2 = BitmapFactory.decodeStream(is2);
        bgIndex3 = BitmapFactory.decodeStream(is3);
        try {
            is1.close();
            is2.close();
            is3.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initView();
        initData();
    }

    private void initView() {
        views = new ArrayList<View>();
//初始化引导图片列表
        viewPager = (CustomViewPager) findViewById(R.id.viewPage);
        // 初始化Adapter
        vpAdapter = new ViewPagerAdapter(views);
        useBtn = (Button) findViewById(R.id.useBtn);

    }

    private void initData() {
        // 初始化图片资源
        // 绑定回调
        // 初始化底部小点
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView iv_index1 = new ImageView(this);
        ImageView iv_index2 = new ImageView(this);
        ImageView iv_index3 = new ImageView(this);
        iv_index1.setImageBitmap(bgIndex1);
        iv_index2.setImageBitmap(bgIndex2);
        iv_index3.setImageBitmap(bgIndex3);
        views.add(iv_index1);
        views.add(iv_index2);
        views.add(iv_index3);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        initPoint();


    }

    /**
     * 初始化圆点
     */
    private void initPoint() {
        // The dots are the first three children of the ll layout, so that layout must hold at
        // least as many image children as pics has entries.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        points = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);// 都设为灰色
            points[i].setOnClickListener(this);
            points[i].setTag(Integer.valueOf(i));
        }
        currentIndex = 0;
        // A disabled dot marks the selected page, so page 0 starts selected and the rest stay
        // enabled.
        points[currentIndex].setEnabled(false);// 设置为白色，即选中状态
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
        // Position 2 is the last of the three pages, and only there is the button visible.
        if (position == 2) {
            useBtn.setVisibility(View.VISIBLE);
        } else {
            useBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.useBtn: {
                IndexActivity.this.finish();
                SharedPreferences sharedPreferences = getSharedPreferences("sp", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("IndexShow", false);
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(this, ScanActivity.class);
                startActivity(intent);
                break;
            }
            default: {
                // initPoint stored each dot's index as its tag, so tapping dot 1 moves the pager
                // to page 1 and marks that dot.
                int position = (Integer) v.getTag();
                setCurView(position);
                setCurDot(position);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    private void setCurView(int position) {
        if (position < 0 || position >= pics.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * 选中点
     */
    private void setCurDot(int positon) {
        // Returns early for an index outside 0 to 2, or for the dot already marked; for example,
        // currentIndex 1 with position 1 leaves the dots as they are. Otherwise the new dot is
        // disabled and the old one re-enabled.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = positon;

    }

    class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * Counts pages from the shared list, which onDestroy empties.
         */
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            // Each page is keyed by its own view, so a view matches its key only by identity.
            return v == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

    }

    @Override
    protected void onDestroy() {
        // The list is emptied and the adapter notified before the three bitmaps are recycled, as
        // the screen is torn down.
        views.removeAll(views);
        vpAdapter.notifyDataSetChanged();
        bgIndex1.recycle();
        bgIndex2.recycle();
        bgIndex3.recycle();
        super.onDestroy();
    }
}
