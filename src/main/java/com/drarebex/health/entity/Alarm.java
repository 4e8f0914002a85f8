package com.drarebex.health.entity;

public class Alarm {

	private String alarmClock;//闹钟的时间
	private int alarmType;//闹钟的运行模式：1：只有1次;2：只有周一至周五;3：每天都有闹钟功能;4:可以通过setAlarmClock方法设置几个位的值来随意设置周几有效
	private int open_close;//闹钟开关开启1，关闭0
	
	//根据闹钟的字符串判断闹钟一周的模式
	public int weekIf(){
		// alarmClock is "sun-mon-tue-wed-thu-fri-sat-hour-minute-music", as AlarmActivity saves it.
		// A missing or non-numeric day field throws.
		String[] results = alarmClock.split("-");
		
		int oneweekTime = 0;
		int su = Integer.valueOf(results[0]).intValue();
		int mo = Integer.valueOf(results[1]).intValue();
		int tu = Integer.valueOf(results[2]).intValue();
		int we = Integer.valueOf(results[3]).intValue();
		int th = Integer.valueOf(results[4]).intValue();
		int fr = Integer.valueOf(results[5]).intValue();
		int sa = Integer.valueOf(results[6]).intValue();
		// The tests only work when each day field is 0 or 1; any other value falls through to 4.
		// Type 1 needs Saturday and Sunday set and every other day clear.
		if ((su & sa) == 1 && (mo | tu | we | th | fr) != 1) {// 周末闹钟
			oneweekTime = 1;
		} else if ((mo & tu & we & th & fr) == 1 && (su | sa) != 1) {// 周一到周五闹钟
			oneweekTime = 2;
		} else if ((su & tu & we & th & fr & sa & mo) == 1) {// 每天闹钟
			oneweekTime = 3;
		} else {
			oneweekTime = 4;// 闹钟标识，1为周末 ，2周一至周五,3每天闹钟,4其他
		}
		return oneweekTime;
	}

	public String getAlarmClock() {
		return alarmClock;
	}

	public void setAlarmClock(String alarmClock) {
		this.alarmClock = alarmClock;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public int getOpen_close() {
		return open_close;
	}

	public void setOpen_close(int open_close) {
		this.open_close = open_close;
	}

}
