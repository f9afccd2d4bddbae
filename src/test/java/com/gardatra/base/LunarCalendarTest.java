/*
 * Checks LunarCalendar.getChineseDate on chosen Gregorian days through lunar(), which takes a
 * one-based month. The cases cover new-year boundaries, month ends, leap months, the time of day,
 * and days on either side of the supported range, which give an empty string.
 */
package com.gardatra.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The EPG header's lunar date: months, leap months, days and the ends of the table. */
public class LunarCalendarTest {

	private static String lunar(int year, int month, int day) {
		// GregorianCalendar months count from zero, so January's 1 becomes 0.
		return new LunarCalendar(new GregorianCalendar(year, month - 1, day)).getChineseDate();
	}

	@Test
	public void convertsGregorianDaysToLunarMonthAndDay() {
		assertEquals("正月初一", lunar(1900, 1, 31));
		assertEquals("腊月初八", lunar(2025, 1, 7));
		assertEquals("腊月三十", lunar(2024, 2, 9));
		assertEquals("正月初一", lunar(2024, 2, 10));
		assertEquals("七月初一", lunar(2012, 8, 17));
		assertEquals("冬月廿一", lunar(2013, 12, 23));
		assertEquals("正月初一", lunar(2027, 2, 6));
	}

	@Test
	public void namesLeapMonths() {
		assertEquals("闰四月初一", lunar(2020, 5, 23));
		assertEquals("闰二月初一", lunar(2023, 3, 22));
		assertEquals("二月三十", lunar(2023, 3, 21));
	}

	@Test
	public void daysOutsideTheTableGiveNothing() {
		// The day before 1900-01-31, the first day covered, gives an empty string.
		assertEquals("", lunar(1900, 1, 30));
		assertEquals("", lunar(2101, 6, 1));
	}

	@Test
	public void readsTheCalendarsDateWhateverItsTimeOfDay() {
		Calendar late = new GregorianCalendar(2024, Calendar.FEBRUARY, 10, 23, 59);
		assertEquals("正月初一", new LunarCalendar(late).getChineseDate());
	}
}
