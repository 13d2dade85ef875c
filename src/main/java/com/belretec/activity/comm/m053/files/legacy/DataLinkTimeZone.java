/*
 * Holds one time zone's raw date and time bytes and turns them into display text.
 */
package com.belretec.activity.comm.m053.files.legacy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DataLinkTimeZone 
{
	public byte mMinute = 0;
	public byte mHour = 0;
	public byte mDay = 0;
	public byte mMonth = 0;
	public byte mYear = 0;
	
	@Override
	public String toString() 
	{
		String format;
		
		// The calendar takes mYear as the literal year and mMonth as a zero-based month, and sets
		// seconds to 0.
		GregorianCalendar c = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute, 0);
		SimpleDateFormat sdf;
		
		// The pattern depends on the first nonzero unit; for example mHour=9 and mMinute=5 choose
		// "H:mm.ss.SS", and the result is "9:05.00.00 09:05:".
		if (c.get(Calendar.HOUR_OF_DAY) > 0) 
		{
			sdf = new SimpleDateFormat("H:mm.ss.SS", Locale.US);
		}
		else if (c.get(Calendar.MINUTE) > 0) 
		{
			sdf = new SimpleDateFormat("m.ss.SS", Locale.US);
		}
		else if (c.get(Calendar.SECOND) > 0) 
		{
			sdf = new SimpleDateFormat("s.SS", Locale.US);
		}
		else
		{
			sdf = new  SimpleDateFormat("S", Locale.US);
		}
		
		format = sdf.format(new Date(c.getTimeInMillis()));
		return String.format(Locale.getDefault(), "%s %02d:%02d:", format, this.mHour, this.mMinute);
	}
	
}
