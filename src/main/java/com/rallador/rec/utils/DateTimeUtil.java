/*
 * Converts clock values into the forms used by timers and weekly schedules: zero-padded "HH:mm"
 * strings, counts of seconds, hour/minute pairs, and a seven-day repeat mask packed into one byte
 * through ByteUtil. It also shifts an hour and minute between UTC and the device's time zone.
 * getLocalTime and getUTCTime return a map with "targetHour", "targetMinute" and "distance", the
 * day shift from -1 to 1. That shift suits the offset argument of getFlagByte.
 */
package com.rallador.rec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class DateTimeUtil {

	/**
	 * Example: getTimeStr(7, 5) gives "07:05".
	 */
	public static String getTimeStr(int hour,int minute){
		return padToDoubleFigures(hour)+":"+padToDoubleFigures(minute);
	}

	
	/**
	 * Only values below 10 get a leading zero, so -3 becomes "0-3".
	 */
	private static String padToDoubleFigures(int i){
		return (i>=10?String.valueOf(i):"0"+String.valueOf(i));
	}
	
	/**
	 * Result is in seconds: (1, 30) gives 3600 + 1800 = 5400.
	 */
	public static int getCountDownOffset(int hour,int minute){
		return hour*60*60+minute*60;
	}

	/**
	 * Bit 6 is listed first as days[6], then bits 0 to 5 in order, so bits 6 and 0 give days[6] +
	 * ", " + days[0]. days needs at least seven entries when bit 6 is set. The trailing ", " is
	 * cut, and no set bits give "".
	 */
	public static String getRepeatDays(byte value,String[] days){
		StringBuilder sb = new StringBuilder();
		boolean isSun = ByteUtil.getBit(value, 6);
		if(isSun){
			sb.append(days[6]).append(", ");
		}
		for(int i=0;i<6;i++){
			boolean isChecked = ByteUtil.getBit(value, i);
			if(isChecked){
				sb.append(days[i]).append(", ");
			}
		}
		String repeatDays = "";
		if(sb.length() > 0){
			sb.delete(sb.length()-2, sb.length());
			repeatDays = sb.toString();
		}
		return repeatDays;
	}

	/**
	 * Index i stands for day i + 1, shifted by offset. With offset 1, index 6 becomes day 8 and
	 * wraps to day 1, index 0. The wrap handles a one-day shift only: with offset 2, day 7 gives
	 * 9, which also lands on day 1.
	 */
	public static byte getFlagByte(boolean chcRepeat[],int offset,boolean check){
		boolean realBoolean[] = new boolean[]{false,false,false,false,false,false,false};
		for (int i = 0; i < chcRepeat.length; i++) {
			if (chcRepeat[i]) {
				int day = i + 1;
				day += offset;
				if (day > 7)
					day = 1;
				else if (day < 1)
					day = 7;
				realBoolean[day - 1] = true;
			}
		}

		return getFlagByte(realBoolean,check);
	}

	/**
	 * Returns 0 unless there are exactly seven entries. Builds an 8-character binary string with
	 * the check flag first, then chcRepeat[6] down to chcRepeat[0]. check true with only index 0
	 * set gives "10000001", which ByteUtil.parseBinaryString turns into the byte.
	 */
	public static byte getFlagByte(boolean chcRepeat[],boolean check) {
		if (chcRepeat.length != 7)
			return 0;
		StringBuilder sb_time = new StringBuilder();
		sb_time.append(check?"1":"0");
		for (int i = chcRepeat.length - 1; i >=0; i--) {
			sb_time.append(chcRepeat[i] ? "1":"0");
		}
		return ByteUtil.parseBinaryString(sb_time.toString());
	}

	/**
	 * Same layout as the overload above, with the leading flag always "0".
	 */
	public static byte getFlagByte(boolean chcRepeat[]) {
		if (chcRepeat.length != 7)
			return 0;
		StringBuilder sb_time = new StringBuilder();
		sb_time.append("0");
		for (int i = chcRepeat.length - 1; i >=0; i--) {
			sb_time.append(chcRepeat[i] ? "1":"0");
		}
		return ByteUtil.parseBinaryString(sb_time.toString());
	}



	/**
	 * Splits seconds into hours and whole minutes: 5400 gives {1, 30}, and leftover seconds are
	 * dropped.
	 */
	public static long[] calculateCountDownOffset(long countdownSum){
		long hours,minutes;
		long hourSum = 3600;
		long minuteSum = 60;
		hours = countdownSum/hourSum;
		minutes = (countdownSum-hours*hourSum)/minuteSum;
		return new long[]{hours,minutes};
	}

	/**
	 * utctime is epoch milliseconds, shown in the device's default zone.
	 */
	public static String utc2Local(long utctime) {
		SimpleDateFormat localFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		localFormater.setTimeZone(TimeZone.getDefault());
		return localFormater.format(utctime);
	}

	/**
	 * 格式化倒计时
	 * @param hours 小时
	 * @param minutes 分钟
	 * @return 格式化后的倒计时
	 */
	public static String formatTimer(long hours,long minutes){
		// Both values zero give "", as do zero hours with negative minutes.
		String format = "";
		if(hours == 0 && minutes != 0){
			if(minutes < 10)
				format = "00 : 0"+minutes;
			else
				format = "00 : "+minutes;
		}
		if(hours != 0 && minutes == 0){
			if(hours < 10)
				format = "0"+hours+" : 00";
			else
				format = hours+" : 00";
		}
		// Example: (1, 5) gives "01 : 05".
		if(hours != 0 && minutes > 0){
			String hour = "";
			if(hours < 10)
				hour = "0"+hours;
			else
				hour = ""+hours;
			String minute = "";
			if(minutes < 10){
				minute = "0"+minutes;
			}else{
				minute = ""+minutes;
			}
			format = hour+" : "+minute;
		}
		// Negative minutes borrow an hour: (2, -15) becomes (1, 45), which gives "01 : 45".
		if(hours != 0 && minutes < 0){
			hours -= 1;
			minutes += 60;
			format = formatTimer(hours,minutes);
		}
		return format;
	}

	/**
	 * Treats hour:minute as UTC on today's date and adds the zone and DST offsets to reach local
	 * time. Days are numbered Monday 1 to Sunday 7. A week wrap of 6 or -6 is folded to -1 or +1,
	 * so at UTC+2, 23:00 gives 01:00 with distance 1.
	 */
	public static Map<String,Integer> getLocalTime(int hour,int minute){
		Map<String,Integer> map = new HashMap<String, Integer>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,hour);
		cal.set(Calendar.MINUTE,minute);
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if(day ==0) day = 7;
		int zoneOff = cal.get(Calendar.ZONE_OFFSET);
		int dstOff = cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, (zoneOff + dstOff));
		int localDay = cal.get(Calendar.DAY_OF_WEEK) -1;
		if(localDay ==0) localDay = 7;
		int distance = localDay - day;
		if(distance == 6)
			distance = -1;
		if(distance == -6)
			distance = 1;
		int localHour = cal.get(Calendar.HOUR_OF_DAY);
		int localMinute = cal.get(Calendar.MINUTE);
		map.put("targetHour", localHour);
		map.put("targetMinute", localMinute);
		map.put("distance", distance);
		return map;
	}

	/**
	 * Reverse of getLocalTime, subtracting the offsets instead: at UTC+2, local 01:00 gives 23:00
	 * with distance -1.
	 */
	public static Map<String,Integer> getUTCTime(int hour,int minute){
		Map<String,Integer> map = new HashMap<String, Integer>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,hour);
		cal.set(Calendar.MINUTE,minute);
		int localDay = cal.get(Calendar.DAY_OF_WEEK) -1;
		if(localDay ==0) localDay = 7;
		int zoneOff = cal.get(Calendar.ZONE_OFFSET);
		int dstOff = cal.get(Calendar.DST_OFFSET);
		cal.add(Calendar.MILLISECOND, -(zoneOff + dstOff));
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if(day ==0) day = 7;
		int distance = day - localDay;
		if(distance == 6)
			distance = -1;
		if(distance == -6)
			distance = 1;
		int utcHour = cal.get(Calendar.HOUR_OF_DAY);
		int utcMinute = cal.get(Calendar.MINUTE);
		map.put("targetHour", utcHour);
		map.put("targetMinute", utcMinute);
		map.put("distance", distance);
		return map;
	}
}
