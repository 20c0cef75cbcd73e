/*
 * A shared static mode sets how many pages the date-time picker shows and what each page selects.
 * DATE_TIME splits into a date page and then a time page.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.DateTimeSelceted;

/**
 * 日期时间选择项
 * 
 * 
 */
public class DateTimeSet {

	public enum DateTimeType {
		DATE_TIME, DATE, TIME,
	}

	public static DateTimeType dateTimeType = DateTimeType.DATE_TIME;

	/**
	 * 
	 * @return 返回页数
	 */
	public static int getCount() {
		return (dateTimeType == DateTimeType.DATE_TIME) ? 2 : 1;
	}

	/**
	 * 设置页模式
	 * 
	 * @param index
	 * @return
	 */
	public static DateTimeType getDateTimeType(int index) {
		DateTimeType curType;

		curType = dateTimeType;

		// Index 0 gives DATE and any other index gives TIME. Single modes ignore the index.
		if (dateTimeType == DateTimeType.DATE_TIME) {
			if (index == 0) {
				curType = DateTimeType.DATE;
			} else {
				curType = DateTimeType.TIME;
			}
		}

		return curType;
	}

}
