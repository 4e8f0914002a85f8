/*
 * Sends a feedback message made of a theme and content typed by the user. The submit button's
 * click handler trims both fields, checks that neither is empty, and checks for an active network.
 * It then posts the fields, an auth code and a creation timestamp from a background thread. The
 * Handler created in init carries the success toast and the clearing of both fields back to the UI
 * thread, because views must not be touched from the worker thread.
 */
package com.drarebex.health;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Internet.InternetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_theme, et_content;
    private Button btn_submit;
    private Handler handler;
    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        init();
        zdyActionBar.setHomeAction(new OnBackAction(FeedBackActivity.this, R.mipmap.icon_back, 0));
    }

    private void init() {
        et_theme = (EditText) findViewById(R.id.et_theme);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar2);
        btn_submit.setOnClickListener(this);
        // Created in init on the main thread, so runnables posted to it from the submit thread run
        // on the UI thread.
        handler = new Handler();
    }

    /**
     * 判断当前是否有可用网络
     */

    public static boolean isConn(Context context) {
        // Stays false when there is no active network, so a device with no connection is reported
        // as offline instead of failing.
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    @Override
    public void onClick(View v) {
        Log.i("post", "点击");
        String theme = et_theme.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // 首先判断文本是否非空,非空再去进行网络判断，有网络就执行提交请求
        int isVaild = iSNull(theme, content);
        // When iSNull returns -1 it has already shown the matching prompt, so nothing more happens
        // here.
        if (isVaild == 1) {
            if (isConn(this)) {
                requestSubmit(theme, content);
            } else {
                Toast.makeText(this, R.string.str_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 这个方法负责提交请求行为
     */

    private void requestSubmit(final String theme, final String content) {
        // An English locale keeps the digits and separators of the year-month-day
        // hour:minute:second stamp the same whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        String format = sdf.format(date);
        final List<InternetUtil.BaseNameValuePair> params = new ArrayList<InternetUtil.BaseNameValuePair>();
        params.add(new InternetUtil.BaseNameValuePair("authCode", "YOUR_AUTH_CODE"));
        params.add(new InternetUtil.BaseNameValuePair("title", theme));
        params.add(new InternetUtil.BaseNameValuePair("content", content));
        params.add(new InternetUtil.BaseNameValuePair("createtime", format));
        final String path = "http://feedback.example/api/artices.do?";
        // The POST runs off the main thread because Android does not allow network calls on it.
        // Only a non-null result from doPostSubmit brings the success toast and the clearing of
        // both fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = InternetUtil.doPostSubmit(path, params);
                if (result != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_LONG).show();

                            et_theme.setText("");
                            et_content.setText("");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 这个判断文本框是否有输入数据
     *
     * @return 无数据，返回-1；否则返回1
     */
    private int iSNull(String theme, String content) {
        // The theme is checked first, so when both fields are empty only the theme prompt appears.
        if (theme.equals("")) {
            Toast.makeText(this, R.string.please_theme, Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (content.equals("")) {
            Toast.makeText(this, R.string.please_content, Toast.LENGTH_SHORT).show();
            return -1;
        }
        return 1;
    }
}
