/*
 * Reads the configured language to decide grid width and whether lunar-date content applies, and
 * spells today's Chinese-calendar month and day in Chinese numerals. Each public method reads the
 * language again on every call, so a locale change shows up on the next call without any cached
 * state.
 */
package com.taltarex.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Locale;

public class LocaleUtil {

	private static String language(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// A missing locale gives the empty string, which matches no language code, so both checks
		// then return false.
		return locale == null ? "" : locale.getLanguage();
	}

	/** Chinese, Japanese and Korean labels are short, so their grids take four columns. */
	public static boolean needsFourColumns(Context context) {
		String lang = language(context);
		return "zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang);
	}

	/** The lunar-date content exists only in Chinese. */
	public static boolean isLocalized(Context context) {
		return "zh".equals(language(context));
	}

	/** Today's lunar month and day, e.g. "十一月初七". */
	public static String getDetailText(Context context) {
		ChineseCalendar calendar = new ChineseCalendar();
		// The calendar's MONTH field counts from 0, so 1 is added to get months 1 to 12.
		int month = calendar.get(ChineseCalendar.MONTH) + 1;
		int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
		String[] numbers = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
		// Month 1 has its own name; 2 to 10 index the numeral table; 11 and 12 prefix 十 to
		// numbers[1] or numbers[2], e.g. 11 gives 十一.
		String monthText = month == 1 ? "正" : month <= 10 ? numbers[month]
				: "十" + numbers[month - 10];
		String dayText;
		if (day <= 10) {
			// Days 1 to 10 take the 初 prefix, e.g. day 7 gives 初七; 11 to 19 prefix 十, 21 to 29
			// prefix 廿, and 20 and 30 are spelled whole.
			dayText = "初" + numbers[day];
		} else if (day < 20) {
			dayText = "十" + numbers[day - 10];
		} else if (day == 20) {
			dayText = "二十";
		} else if (day < 30) {
			dayText = "廿" + numbers[day - 20];
		} else {
			dayText = "三十";
		}
		// IS_LEAP_MONTH is 1 inside a leap month, which then puts 闰 before the month name.
		String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
		return leap + monthText + "月" + dayText;
	}
}
