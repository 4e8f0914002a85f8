/*
 * Shows the location permission statement and, on agreement, requests coarse and fine location
 * through RxPermissions. Results go into a one-element array that the subscriber can modify, and
 * the outcome is decided when the fine location result arrives: a grant leads to firstConnect,
 * otherwise a toast and finish. firstConnect waits 500 ms, picks the next screen from stored
 * preferences, finishes this activity and stores Open_aPP, which makes the privacy screen hide its
 * buttons afterwards.
 */
package com.drarebex.health;

import activity.ScanActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Toast.ToastUtil;

import io.reactivex.functions.Consumer;

public class PermissionStatementActivity extends BaseActivity {

	private zdyActionBar zdyActionBar;
	private Button agree_button;
	private Button refuse_button;

	private Handler  mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_statement);
		// Created in onCreate on the main thread, so the delayed routing posted in firstConnect
		// runs on the UI thread.
		mHandler = new Handler();
		zdyActionBar = (zdyActionBar) findViewById(R.id.zdy_bar);

		zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back,0));

		agree_button = (Button) findViewById(R.id.agree_button);

		refuse_button = (Button) findViewById(R.id.refuse_button);

		agree_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // A final array lets the subscriber keep state across the per-permission
                // emissions; null means no result has been recorded yet.
                final Boolean[] granted= {null};

				RxPermissions rxPermissions = new RxPermissions(PermissionStatementActivity.this);
				// requestEach emits one Permission per requested name, so accept runs once for
				// coarse and once for fine location.
				rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							// 用户已经同意该权限

							switch(permission.name)
							{
								case Manifest.permission.ACCESS_COARSE_LOCATION:
									granted[0] =true;
									break;
								case Manifest.permission.ACCESS_FINE_LOCATION:
									granted[0] =true;
									break;
								default:
									break;
							}
						} else if (permission.shouldShowRequestPermissionRationale) {
							switch(permission.name)
							{
								case Manifest.permission.ACCESS_COARSE_LOCATION:
									granted[0] =false;
									break;
								default:
									break;
							}
						} else {
							// 用户拒绝了该权限，并且选中『不再询问』
							switch(permission.name)
							{
								case Manifest.permission.ACCESS_COARSE_LOCATION:
									granted[0] =false;
									break;
								default:
									break;
							}
						}

						// Acts only on the fine location emission and only once the flag holds a
						// value; true continues to firstConnect, while false shows the refusal
						// toast and closes the screen.
						if(granted[0] !=null && Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
							if(granted[0]) {
                                firstConnect();
							}
							else {
								ToastUtil.showToast(PermissionStatementActivity.this, getString(R.string.permissions_refuse));
								finish();
							}
						}

					}
				});


			}
		});

		refuse_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	//获得权限后延时跳转到下一个页面
public void firstConnect() {
	// Checks run in a fixed order and the first match wins: the index screen if IndexShow is true,
	// unit selection if IsFirstUnit is false, adding a user if DefaultUserid is -1, scanning if
	// DefaultDeviceid is -1, otherwise the main tabs. Example: IndexShow false, a unit set, a user
	// saved but DefaultDeviceid -1 leads to ScanActivity.
	mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		//读取默认用户和设备等状态
		SharedPreferences sp = getSharedPreferences("sp", Activity.MODE_PRIVATE);
		boolean IndexShow = sp .getBoolean("IndexShow",false);
		int DefaultDeviceid =sp.getInt("DefaultDeviceid",-1);
		int DefaultUserid = sp.getInt("DefaultUserid",-1);
		boolean IsFirstUnit =sp.getBoolean("IsFirstUnit",false );

		if (IndexShow) {
			Intent intent = new Intent();
			intent.setClass(PermissionStatementActivity.this, IndexActivity.class);
			PermissionStatementActivity.this.startActivity(intent);
		}
		else if(!IsFirstUnit)
         {//去设置单位
			 Intent intent=new Intent ();
			intent.setClass(PermissionStatementActivity.this,SelectUnitActivity.class);
			PermissionStatementActivity.this.startActivity(intent);
		}

        else
			if (DefaultUserid ==-1) {
			//去添加用户
			Intent intent = new Intent();
			intent.setClass(PermissionStatementActivity.this, AddUserActivity.class);
			PermissionStatementActivity.this.startActivity(intent);

		} else if (DefaultDeviceid == -1) {
			//去扫描
			Intent intent = new Intent();
			intent.setClass(PermissionStatementActivity.this, ScanActivity.class);
			PermissionStatementActivity.this.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(PermissionStatementActivity.this, TabActivity.class);
			PermissionStatementActivity.this.startActivity(intent);

		}
		finish();
				// commit writes synchronously; the stored Open_aPP value of 1 is what
				// PrivacyActivity checks before hiding its agree and refuse buttons.
				SharedPreferences.Editor editor = getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
				editor.putInt("Open_aPP",1);
				editor.commit();
	}}, 500);

}

}
