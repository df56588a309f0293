/*
 * Holds six separate date and time fields and compares either the date part or the time part field
 * by field; the fields are not validated.
 */
package com.beldatra.external.sm.client.base.common.model;

/**
 * 简单日期时间存储对象
 * 
 */
public class SimpleDateTime {
	/** 年 */
	public int year;
	/** 月 */
	public int month;
	/** 日 */
	public int day;
	/** 时 */
	public int hour;
	/** 分 */
	public int minute;
	/** 秒 */
	public int second;

	public SimpleDateTime(int y, int m, int d, int h, int min, int s) {
		this.year = y;
		this.month = m;
		this.day = d;
		this.hour = h;
		this.minute = min;
		this.second = s;
	}

	public int compareDate(SimpleDateTime date) {
		// A null argument gives -1. Otherwise the result is the first nonzero field difference,
		// not just its sign: with equal years, months 3 and 5 give -2.
		int result = -1;
		if (date == null) {
			return result;
		}
		result = this.compareYear(date.year);
		if (result == 0) {
			result = this.compareMonth(date.month);
			if (result == 0) {
				result = this.compareDay(date.day);
			}
		}
		return result;
	}

	/**
	 * Ignores year, month and day entirely; compareDate and compareTime are separate checks.
	 */
	public int compareTime(SimpleDateTime time) {
		int result = -1;
		if (time == null) {
			return result;
		}
		result = this.compareHour(time.hour);
		if (result == 0) {
			result = this.compareMinute(time.minute);
			if (result == 0) {
				result = this.compareSecond(time.second);
			}
		}
		return result;
	}

	private int compareYear(int y) {
		return this.year - y;
	}

	private int compareMonth(int m) {
		return this.month - m;
	}

	private int compareDay(int d) {
		return this.day - d;
	}

	private int compareHour(int h) {
		return this.hour - h;
	}

	private int compareMinute(int m) {
		return this.minute - m;
	}

	private int compareSecond(int s) {
		return this.second - s;
	}

	public String getDateString() {
		return year + ":" + month + ":" + day;
	}

	/**
	 * Fields are not zero-padded, and getDateString also uses colons; e.g. hour 7, minute 5,
	 * second 0 reads 7:5:0.
	 */
	public String getTimeString() {
		return hour + ":" + minute + ":" + second;
	}

}
