/*
 * Holds one deleted record: its owner, its sign time, its data type, its u_id and its weight. The
 * sign time can be set from a Date or from a text in the form yyyy-MM-dd HH:mm:ss.
 */
package com.drarebex.health.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A record the user deleted, kept so that a history sync from the scale does not bring it back.
 */
public class DeleteRecord {
	private int id = -1;
	/**
	 * Like id and dataType, -1 marks a value that has not been set.
	 */
	private int userId = -1;
	private Date signDate;
	private int dataType = -1;
	private String u_id;
	private CountWeight weight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getSignDate() {
		return signDate;
	}

	/**
	 * The text is parsed in the default time zone with an English locale. If the text is not in
	 * this form, ParseException is thrown before the assignment, and signDate keeps its old value.
	 */
	public void setSignDate(String formatTimeStr) throws ParseException {
		this.signDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(formatTimeStr);
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public CountWeight getWeight() {
		return weight;
	}

	public void setWeight(CountWeight weight) {
		this.weight = weight;
	}
}
