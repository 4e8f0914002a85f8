package com.drarebex.health.entity;

public class Alarm {

	private String alarmClock;//闹钟的时间
	private int alarmType;//闹钟的运行模式：1：只有1次;2：只有周一至周五;3：每天都有闹钟功能;4:可以通过setAlarmClock方法设置几个位的值来随意设置周几有效
	private int open_close;//闹钟开关开启1，关闭0
	
	//根据闹钟的字符串判断闹钟一周的模式
	public int weekIf(){
		// alarmClock must hold at least eight "-"-separated fields. Fields 1 to 7 are Monday to
		// Sunday and field 0 is not read. A missing or non-numeric field throws.
		String[] results = alarmClock.split("-");
		
		int oneweekTime = 0;
		int mo = Integer.valueOf(results[1]).intValue();
		int tu = Integer.valueOf(results[2]).intValue();
		int we = Integer.valueOf(results[3]).intValue();
		int th = Integer.valueOf(results[4]).intValue();
		int fr = Integer.valueOf(results[5]).intValue();
		int sa = Integer.valueOf(results[6]).intValue();
		int su = Integer.valueOf(results[7]).intValue();
		// The tests only work when each day field is 0 or 1; any other value falls through to 4.
		// Type 1 needs Sunday and Monday set and every other day clear.
		if ((su & mo) == 1 && (tu | we | th | fr | sa) != 1) {// 单次闹钟
			oneweekTime = 1;
		} else if ((tu & we & th & fr & sa) == 1 && (su | mo) != 1) {// 周一到周五闹钟
			oneweekTime = 2;
		} else if ((su & tu & we & th & fr & sa & mo) == 1) {// 每天闹钟
			oneweekTime = 3;
		} else {
			oneweekTime = 4;// 闹钟标识，1为单次 ，2周一至周五,3每天闹钟,4不是单次闹钟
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
