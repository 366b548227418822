/*
 * Keeps process-wide static values for a time offset, a zone name, a local timestamp and a format
 * string, and turns a seconds-since-epoch timestamp into text describing how long ago it was. None
 * of the formatters reads those static fields. getRelativeTime picks the largest whole unit
 * (seconds, minutes, hours or days) and passes the remainder to getRelativeTimePreciseDan for a
 * second, smaller part, producing Danish text. getRelativeTimePrecise produces similar English
 * text but is not called by the shown code.
 */
package com.cyvaren.klapp.app.global;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeHandler {
	private static long timeOffset;
	private static String timeZone;
	private static long localTimeStamp;
	private static String localTimeFormat1;

	public static long getLocalTimeStamp() {
		return localTimeStamp;
	}

	public static void setLocalTimeStamp(long localTimeStamp) {
		TimeHandler.localTimeStamp = localTimeStamp;
	}

	public static String getLocalTimeFormat1() {
		return localTimeFormat1;
	}

	public static void setLocalTimeFormat1(String localTimeFormat1) {
		TimeHandler.localTimeFormat1 = localTimeFormat1;
	}

	public static long getTimeOffset() {
		return timeOffset;
	}

	public static void setTimeOffset(long timeOffset) {
		TimeHandler.timeOffset = timeOffset;
	}

	public static String getTimeZone() {
		return timeZone;
	}

	public static void setTimeZone(String timeZone) {
		TimeHandler.timeZone = timeZone;
	}

	/**
	 * timestamp is in seconds since the epoch. The millisecond value from the calendar does
	 * not depend on the time zone set on it.
	 */
	public static String getRelativeTime(long timestamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Integer division truncates the current time to whole seconds, which puts it on the same
		// scale as the timestamp argument.
		long currenttimestamp = (calendar.getTimeInMillis() / 1000);
		long difference = currenttimestamp - timestamp;
		String date;
		// Timestamps that are equal to now or in the future give a difference of 0 or less, so
		// they all yield "nu".
		if (difference < 1) {
			date = "nu";
		} else if (difference < 60) {

			int seconds = (int) (difference / (1));
			if (seconds == 1)
				date = String.valueOf(seconds) + " sekund siden";
			else
				date = String.valueOf(seconds) + " sekunder siden";
		} else if (difference < 3600) {

			int minuts = (int) (difference / (60));
			if (minuts == 1) {

				// When the remainder is zero, the helper returns just "siden". For example, 120 s
				// gives "2 minutter siden".
				date = String.valueOf(minuts) + " minut "
						+ getRelativeTimePreciseDan(difference % 60);
			} else {
				date = String.valueOf(minuts) + " minutter "
						+ getRelativeTimePreciseDan(difference % 60);
			}
		} else if (difference < 86400) {

			// For example, a difference of 3725 s gives hours = 1 and a remainder of 125, which
			// the helper renders as "2 minutter siden", so the result is "1 time 2 minutter
			// siden".
			int hours = (int) (difference / 3600);
			if (hours == 1) {
				date = String.valueOf(hours) + " time "
						+ getRelativeTimePreciseDan(difference % 3600);
			} else {
				date = String.valueOf(hours) + " timer "
						+ getRelativeTimePreciseDan(difference % 3600);
			}
		} else {

			// For example, 90000 s gives 1 day with a remainder of 3600, so the result is "1 dag 1
			// time siden". Seconds and minutes below the second unit are dropped.
			int days = (int) (difference / 86400);
			if (days == 1) {
				date = String.valueOf(days) + " dag "
						+ getRelativeTimePreciseDan(difference % 86400);
			} else {
				date = String.valueOf(days) + " dage "
						+ getRelativeTimePreciseDan(difference % 86400);
			}
		}
		return date;
	}

	public static String getRelativeTimePreciseDan(long difference) {
		String date;
		// Here difference is a remainder rather than an elapsed time, so a value under 1 means an
		// exact unit and only the trailing word is returned.
		if (difference < 1) {
			date = "siden";

		} else if (difference < 60) {
			int seconds = (int) (difference / (1));
			if (seconds == 1)
				date = String.valueOf(seconds) + " sekund siden";
			else
				date = String.valueOf(seconds) + " sekunder siden";

		} else if (difference < 3600) {
			int minuts = (int) (difference / (60));
			if (minuts == 1) {
				date = String.valueOf(minuts) + " minut siden";
			} else {
				date = String.valueOf(minuts) + " minutter siden";
			}
		} else {
			// Callers pass a remainder below one day, so this branch yields 1 to 23 hours and
			// drops any leftover minutes.
			int hours = (int) (difference / 3600);
			if (hours == 1) {
				date = String.valueOf(hours) + " time siden";
			} else {
				date = String.valueOf(hours) + " timer siden";
			}
		}
		return date;
	}

	public static String getRelativeTimePrecise(long difference) {
		String date;
		if (difference < 1) {
			// As in the Danish helper, a zero remainder yields only the trailing word.
			date = "ago";
		}

		else if (difference < 60) {
			int seconds = (int) (difference / (1));
			if (seconds == 1)
				date = String.valueOf(seconds) + " second ago";
			else
				date = String.valueOf(seconds) + " seconds ago";
		}

		else if (difference < 3600) {

			int minuts = (int) (difference / (60));
			if (minuts == 1) {
				date = String.valueOf(minuts) + " min ago";
			} else {
				date = String.valueOf(minuts) + " min ago";
			}
		}

		else {
			int hours = (int) (difference / 3600);
			if (hours == 1) {
				date = String.valueOf(hours) + " hour ago";

			} else {
				date = String.valueOf(hours) + " hours ago";
			}
		}
		return date;
	}
}
