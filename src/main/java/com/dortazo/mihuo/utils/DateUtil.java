/*
 * Converts between Unix timestamps in seconds, millisecond values and formatted strings in the
 * device's default time zone, and builds an age label and a relative elapsed-time label. Most
 * methods assign a new SimpleDateFormat to the shared static sf and use it at once, so sf holds
 * whichever pattern ran last and no method may rely on an earlier one. getAge goes through getYear
 * and getDateToText, and getData uses getAllDaysOfMonth when a month boundary is crossed.
 */
package com.dortazo.mihuo.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 格式化时间
 *
 */
public class DateUtil {
	 	private static SimpleDateFormat sf = null;  
	      
	    /** 获取系统当前日期 * @return String */  
	    public static String getCurrentDate() {  
	        Date d = new Date();  
	        sf = new SimpleDateFormat("yyyy年MM月dd日");  
	        return sf.format(d);  
	    }  
	      
	    /** 获取系统当前日期 * @return String */  
	    public static String getNumCurrentDate() {  
	        Date d = new Date();  
	        sf = new SimpleDateFormat("yyyy-MM-dd");  
	        return sf.format(d);  
	    }  
	  
	    public static String getDateToString(long time) {  
	        // Input is seconds, so multiplying by 1000 gives the milliseconds Date expects (1
	        // becomes 1000 ms); the pattern yields 14 digits with no separators.
	        Date d = new Date(time * 1000);  
	        sf = new SimpleDateFormat("yyyyMMddHHmmss");  
	        return sf.format(d);  
	    }  
	    /**
	     * Unlike its neighbours, time here is already in milliseconds; formatting and parsing back
	     * drops the sub-second part, so 1500 ms returns a Date at 1000 ms, and a parse failure
	     * returns null.
	     */
	    public static Date getDate(long time) {	
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
			String d = format.format(time);
			Date date=null;
			try {
				date = format.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return date;  
	    }  
	    public static String getDateToStrings(long time) {  
	        Date d = new Date(time * 1000);  
	        sf = new SimpleDateFormat("yyyy-MM-dd");  
	        return sf.format(d);  
	    } 
	    public static String getDateTostring(long time) {  
	        Date d = new Date(time * 1000);  
	        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        return sf.format(d);  
	    } 
	    
	    public static String getDateToText(long time) {  
	        Date d = new Date(time * 1000);  
	        sf = new SimpleDateFormat("yyyy年MM月dd日   HH时mm分");  
	        return sf.format(d);  
	    } 
	  
	    public static String getDateToTextWithoutYear(long time) {  
	        Date d = new Date(time * 1000);  
	        sf = new SimpleDateFormat("MM月dd日   HH:mm");  
	        return sf.format(d);  
	    }
	    
	    /**
	     * Treats the text as seconds and reuses the long overload; null or non-numeric input lands
	     * in the empty catch and returns the empty string.
	     */
	    public static String getDateToString(String time) {  
	    	String s = "";
	    	try{
		    	long times = Long.valueOf(time);
		        s = DateUtil.getDateToString(times); 
	    	}catch (Exception e) {
			}
	        return s;  
	    }  
	    
	    public static long getYear(String time){
	    	// Takes the text before 年 in the getDateToText output as the year; time must be a
	    	// seconds value, and non-numeric input throws NumberFormatException.
	    	return Long.parseLong(getDateToText(Long.parseLong(time)).split("年")[0]);
	    }
	    
	    /**
	     * Parses a date without time to seconds at local midnight; if parsing fails, date keeps
	     * its new Date() value, so the current time in seconds comes back instead, as in
	     * getStringtoDate.
	     */
	    public static long getStringToDate(String time) {  
	    	sf = new SimpleDateFormat("yyyy年MM月dd日");  
	        Date date = new Date();
	        try {
				date = sf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return (date.getTime()/1000); 
	    }
	    
	    public static long getStringtoDate(String time) {  
	    	sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        Date date = new Date();
	        try {
				date = sf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        return (date.getTime()/1000); 
	    }
	  
	    /** 日期变成毫秒 * @return String */  
	    public static  String getTimeStamp() {  
	        // Formatting today without a time and parsing it back yields local midnight today,
	        // returned in milliseconds rather than seconds.
	        String newTime = getCurrentDate();  
	        sf = new SimpleDateFormat("yyyy年MM月dd日");  
	        Date date = new Date();  
	        try {  
	            date = sf.parse(newTime);  
	        } catch (ParseException e) {  
	        	e.printStackTrace();  
	        }  
	        return String.valueOf(date.getTime());  
	    }  

	    /**
	     * Age is the current calendar year minus the birth year of a seconds string, ignoring
	     * month and day; null, empty or unparseable input keeps the 24 岁 default.
	     */
	    public static String getAge(String time){
	    	String mString ="24 岁";
	    	if(time==null||time.equals("")){
	    		mString ="24 岁";
	    	}else {
	    		Calendar mCald = Calendar.getInstance();
	    		try{
					 mString = String.valueOf(mCald.get(Calendar.YEAR) - DateUtil.getYear(time.trim()))+" 岁";
				}catch (Exception e) {
					
				}
			}	 	    	
	    	return mString;
	    }
	    /**
	     * Compares calendar fields of the reply time and now from year down to minute; the first
	     * gap found picks the label, and a gap of exactly one borrows from the next smaller unit.
	     * "0" or empty input returns the empty string, and non-numeric input throws
	     * NumberFormatException.
	     */
	    public static String getData(String time){
	    	String data="";
	    	if("0".equals(time)||TextUtils.isEmpty(time)){
	    		
	    	}else{
	    		long currentTime = System.currentTimeMillis();
	    		long replayTime  = Long.valueOf(time)*1000L;
	    		Date rDate = new Date(replayTime);
	    		// Date.getYear counts from 1900, which is why rYear+1900 is passed to
	    		// getAllDaysOfMonth.
	    		int rYear = rDate.getYear();
	    		int rMonth = rDate.getMonth()+1;
	    		int rDay = rDate.getDate();
	    		int rHour = rDate.getHours();
	    		int rMinute = rDate.getMinutes();
	    		rDate.getSeconds();
	    		Date date = new Date(currentTime);
	    		int year = date.getYear();
	    		int month = date.getMonth()+1;
	    		int day   = date.getDate();
	    		int hour  = date.getHours();
	    		int minute= date.getMinutes();
	    		date.getSeconds();
	    		if(year-rYear>1){
	    			data = year-rYear+"年前";
	    		}else if(year-rYear==1){
	    			if(month>rMonth){
	    				data = "1年前";
	    			}else{
	    				// Borrowing a year: current month 3 and reply month 11 give 3+12-11 = 4
	    				// months.
	    				data = month+12-rMonth+"个月前";
	    			}
	    		}else if(month-rMonth>1){
	    			data = month-rMonth+"个月前";
	    		}else if(month-rMonth==1){
	    			if(day>rDay){
	    				data="1个月前";
	    			}else{
	    				// For current day 3, reply day 28 and a 31-day reply month, this gives
	    				// 31+3-28 = 6 days.
	    				data = getAllDaysOfMonth(rMonth,rYear+1900)+day-rDay+"天前";
	    			}
	    		}else if(day-rDay>1){
	    			int dayMinus = day-rDay;
	    			if(dayMinus==2){
	    				data="2天前";
	    			}else{
	    				data = day-rDay+"天前";
	    			}
	    		}else if(day-rDay==1){
	    			if(hour>rHour){
	    				data = "1天前";
	    			}else{
	    				data = hour+24-rHour+"小时前";
	    			}
	    		}else if(hour-rHour>1){
	    			data =hour-rHour+"小时前";
	    		}else if(hour-rHour==1){
	    			if(minute>rMinute){
	    				data = "1小时前";
	    			}else{
	    				// Current minute 5 and reply minute 50 give 60+5-50 = 15 minutes; the hour
	    				// branch above borrows the same way with 24.
	    				data = 60+minute-rMinute+"分钟前";
	    			}
	    		}else if(minute-rMinute>1){
	    			data = minute-rMinute+"分钟前";
	    		}else{
	    			// Reached when no earlier branch matched, for example same year, month, day
	    			// and hour with a minute gap of 0 or 1.
	    			data="刚刚";
	    		}
	    		
	    		data = data+"被回复";
	    	
	    	}
	    	return data;
	    }
	    
	    /**
	     * Month is 1-based, as getData passes it; && binds tighter than ||, so a year is leap when
	     * divisible by 4 but not 100, or by 400, and a year divisible by 100 but not 400 gets 28
	     * February days.
	     */
	    private static int getAllDaysOfMonth(int month,int year){
	    	int days=0;
			if(year%4 == 0 && year%100 !=0||year%400==0){
				if(month==2){
					days=29;
        		}else if(month==4||month==6||month==9||month==11){
        			days=30;
        		}else{
        			days=31;
        		}
        	}else{
        		if(month==2){
        			days=28;
        		}else if(month==4||month==6||month==9||month==11){
        			days=30;
        		}else{
        			days=31;
        		}
        	}
	    	return days;
	    }
	}
