/*
 * Edits one alarm, chosen by the "AlarmType" intent extra, through hour, minute and music wheels
 * plus seven weekday boxes. It loads the saved record from AlarmDAO at start and fills the
 * controls from it. Choosing a tune previews it from the app assets. The save action waits for the
 * Bluetooth service to report a connection, then writes an 8-byte alarm command. A later data
 * broadcast whose third dash field is "32" stores the current choices in the database and enables
 * the alarm.
 */
package com.drarebex.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.relative.WheelViewAlarm;
import com.drarebex.health.relative.WheelViewTime;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BluetoothLeService;
import com.util.ActionBar.zdyActionBar;

/**
 * @Title: AlarmActivity.java
 * @Package com.drarebex.health
 * @Description: TODO(闹钟页面)
 */
public class AlarmActivity extends BaseActivity {

	/**
	 * hour, minutes and music hold the wheel positions last reported by the listeners below; they
	 * start at 0 and are read by both the save action and the receiver.
	 */
	private int hour;

	private int minutes;

	private int music;

	private WheelView hourWheel;

	private WheelView minuteWheel;

	private WheelView musicWheel;

	private CheckBox sunCheck;

	private CheckBox monCheck;

	private CheckBox tueCheck;

	private CheckBox wedCheck;

	private CheckBox thuCheck;

	private CheckBox friCheck;

	private CheckBox satCheck;

	/**
	 * The record for this alarm type, either loaded or newly created in init(); the receiver
	 * updates and replaces it.
	 */
	private Alarm alarm;

	/**
	 * Replaced on every music selection, so this field always refers to the player that is
	 * currently active.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		init();
	}

	private void init() {
		// 星期按钮
		sunCheck = (CheckBox) findViewById(R.id.sunCheck);
		monCheck = (CheckBox) findViewById(R.id.monCheck);
		tueCheck = (CheckBox) findViewById(R.id.tueCheck);
		wedCheck = (CheckBox) findViewById(R.id.wedCheck);
		thuCheck = (CheckBox) findViewById(R.id.thuCheck);
		friCheck = (CheckBox) findViewById(R.id.friCheck);
		satCheck = (CheckBox) findViewById(R.id.satCheck);

		// 时间
		hourWheel = (WheelView) findViewById(R.id.hour);
		minuteWheel = (WheelView) findViewById(R.id.minute);
		WheelViewTime.view(this, hourWheel, minuteWheel);

		// 音乐
		musicWheel = (WheelView) findViewById(R.id.music);
		WheelViewAlarm.viewMusic(this, musicWheel);

		// 获取选中时间
		hourWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
				// The wheel position itself is stored as the hour, which is why the saved value
				// can be fed back to setSelection unchanged.
				hour = position;
			}
		});

		// 获取选中分钟
		minuteWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
				minutes = position;
			}
		});

		// 获取音乐
		musicWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View v, int position, long id) {
				// The position is stored before playback is attempted, so an exception from a
				// missing asset still leaves the choice in place.
				music = position;
				try {
					// The position is one-based and zero-padded, so position 0 plays
					// "musics/01.mp3" and position 11 plays "musics/12.mp3".
					String filePath = "musics/" + String.format("%02d", position + 1) + ".mp3";
					// The previous player is stopped and released before a new one is made, so
					// that only one preview plays at a time.
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer();
					AssetManager am = getAssets();
					AssetFileDescriptor af = am.openFd(filePath);
					mediaPlayer.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getLength());
					// Preparation runs asynchronously and playback starts only in onPrepared, so
					// the UI thread is not blocked.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
				} catch (Exception e) {
				}
			}
		});

		// The caller must supply the AlarmType extra; it picks which stored alarm is loaded, and
		// it is also sent as byte 6 of the command.
		int at = getIntent().getExtras().getInt("AlarmType");
		alarm = alarmDAO.queryByAlarmType(this, at);
		if (alarm == null) {
			alarm = new Alarm();
			alarm.setAlarmType(at);
		} else {
			// 加载闹钟时间
			String[] time_s = alarm.getAlarmClock().split("-");

			sunCheck.setChecked(!time_s[0].equals("0"));
			monCheck.setChecked(!time_s[1].equals("0"));
			tueCheck.setChecked(!time_s[2].equals("0"));
			wedCheck.setChecked(!time_s[3].equals("0"));
			thuCheck.setChecked(!time_s[4].equals("0"));
			friCheck.setChecked(!time_s[5].equals("0"));
			satCheck.setChecked(!time_s[6].equals("0"));

			// The hour, minute and music values are wheel positions, matching how the listeners
			// record them, so they restore the same selections.
			hourWheel.setSelection(Integer.valueOf(time_s[7]));
			minuteWheel.setSelection(Integer.valueOf(time_s[8]));
			musicWheel.setSelection(Integer.valueOf(time_s[9]));
		}

		// 上方标题栏
		zdyActionBar ab = (zdyActionBar) findViewById(R.id.ab);
		ab.setHomeAction(new OnBackAction());
		ab.addAction(new AddAction());
	}

	/**
	 * 蓝牙接收回调
	 */
	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 收到数据
			if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
				final String data = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");
				if (data != null) {
					// The record is saved only when the third dash-separated field of the data
					// equals "32"; any other data is ignored.
					String checksum = data.split("-")[2];
					if (checksum.equals("32")) {
						StringBuilder b = new StringBuilder();
						// The string is built in the same ten-field format that init() parses,
						// with "1" for a checked day and "0" otherwise.
						b.append(sunCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(monCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(tueCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(wedCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(thuCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(friCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(satCheck.isChecked() ? "1" : "0");
						b.append("-");
						b.append(hour);
						b.append("-");
						b.append(minutes);
						b.append("-");
						b.append(music);

						alarm.setAlarmClock(b.toString());
						// Each save also sets open_close to 1, and replace() writes the record
						// whether or not it existed before.
						alarm.setOpen_close(1);
						alarmDAO.replace(AlarmActivity.this, alarm);

						Toast.makeText(AlarmActivity.this, R.string.set_suc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	private static IntentFilter makeGattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on every resume and unregistered in onDestroy.
		registerReceiver(mGattReceiver, makeGattIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		unregisterReceiver(mGattReceiver);
	}

	/**
	 * @ClassName: OnBackAction
	 * @Description: TODO(返回键)
	 */
	private class OnBackAction extends zdyActionBar.AbstractAction {
		public OnBackAction() {
			super(R.mipmap.icon_back, 0);
		}

		@Override
		public void performAction(View view) {
			onBackPressed();
		}
	}

	/**
	 * @ClassName: AddAction
	 * @Description: TODO(保存闹钟至蓝牙及数据库)
	 */
	private class AddAction extends zdyActionBar.AbstractAction {
		public AddAction() {
			super(R.mipmap.icon_save, 0);
		}

		@Override
		public void performAction(View view) {
			// The work is deferred to a status callback: only the "result-status-connect" message
			// builds and writes the command, and any other message shows the failure toast.
			MyApp.mBluetoothLeService.setOnServiceDisplayStatus(new BluetoothLeService.OnServiceDisplayStatus() {
				@Override
				public void OnStatus(String message) {
					// 连接成功
					if (message.equals("result-status-connect")) {
						int at = getIntent().getExtras().getInt("AlarmType");
						
						// This is a reference to the shared array, so the writes below change
						// BluetoothBuffer's copy in place, while bytes 0 and 1 keep their preset
						// values.
						byte[] buffer = BluetoothBuffer.sendTimeAlarmBuffer;
						
						// Bit n is set for each checked day, with Sunday as bit 0 and Saturday as
						// bit 6, so Sunday plus Wednesday gives 1 | 8 = 9; the else branches OR in
						// zero.
						int week = 0;
						//星期天
						if(sunCheck.isChecked()){
							week |= (int)(1 << 0);
						}else{
							week |= (int)(0 << 0);
						}
						//星期一
						if(monCheck.isChecked()){
							week |= (int)(1 << 1);
						}else{
							week |= (int)(0 << 0);
						}
						//星期二
						if(tueCheck.isChecked()){
							week |= (int)(1 << 2);
						}else{
							week |= (int)(0 << 0);
						}
						//星期三
						if(wedCheck.isChecked()){
							week |= (int)(1 << 3);
						}else{
							week |= (int)(0 << 0);
						}
						//星期四
						if(thuCheck.isChecked()){
							week |= (int)(1 << 4);
						}else{
							week |= (int)(0 << 0);
						}
						//星期五
						if(friCheck.isChecked()){
							week |= (int)(1 << 5);
						}else{
							week |= (int)(0 << 0);
						}
						//星期六
						if(satCheck.isChecked()){
							week |= (int)(1 << 6);
						}else{
							week |= (int)(0 << 0);
						}
						
						// Hex text parsed back in base 16 yields the same number, so hour 23
						// becomes "17" and then 23 again, and the byte holds the plain value.
						buffer[2] = (byte) Integer.parseInt(Long.toHexString(hour), 16);
						buffer[3] = (byte) Integer.parseInt(Long.toHexString(minutes), 16);
						buffer[4] = (byte) Integer.parseInt(Long.toHexString(music), 16);
						buffer[5] = (byte) week;
						buffer[6] = (byte) Integer.parseInt(Long.toHexString(at), 16);
						// The checksum is the low 8 bits of the sum of bytes 0 to 6, so a sum of
						// 300 stores 300 - 256 = 44.
						buffer[7] = (byte) ((buffer[0] + buffer[1] + buffer[2] + buffer[3] + buffer[4] + buffer[5] + buffer[6]));
						
						//蓝牙写入数据
						MyApp.mBluetoothLeService.WriteChar(buffer);
					}else{
						Toast.makeText(AlarmActivity.this, R.string.set_err, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
