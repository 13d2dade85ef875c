/*
 * Static helpers with no shared state. They convert between big-endian byte arrays and numbers,
 * swap byte order and compute a two's-complement checksum. They also query network and display
 * metrics through an Android Context, recolor a NumberPicker, convert units, round decimals and
 * label the Sunday-to-Saturday weeks of a year. The offset-taking readers copy into a zero-filled
 * buffer and delegate to the whole-array readers.
 */
package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utilities {

	/**
	 * Adds the first inLength bytes as unsigned values (0 to 255) and returns the negated sum, so
	 * inLength must not exceed the array length. Example: bytes 0x10 and 0x20 sum to 48 and give
	 * -48, whose low byte 0xD0 added to 0x30 makes 0x100, a zero low byte.
	 */
	public static int calculateTimexM053Checksum(byte inBytes[], int inLength) {
		int mySum = 0;
		for (int ii = 0; ii < inLength; ++ii) {
			char i = (char)(inBytes[ii] & 0xFF);
			mySum += i;
		}
		// two's complement of the byte sum
		mySum = ~mySum+1;
		return mySum;
	}

	// Convert a 4 byte array to a 32 bit int
    static public int byteArrayToInt(byte[] b) 
    {
		// ByteBuffer reads big-endian by default, so the first element is the most significant
		// byte; fewer than four bytes throws BufferUnderflowException and extra bytes are ignored.
		return ByteBuffer.wrap(b).getInt();
	}
    
    static public int byteArrayToInt(byte[] array, int start)
    {
    	byte[] temp = new byte[4];
    	// When fewer than four bytes remain after start, the copy is skipped and the zero-filled
    	// buffer yields 0 instead of an exception.
    	if(start + 4 <= array.length)
    	{
        	System.arraycopy(array, start, temp, 0, 4);
    	}
    	return byteArrayToInt(temp);
    }
    
    static public char byteArrayToChar(byte[] b) 
    {
		return ByteBuffer.wrap(b).getChar();
	}
    
    static public short byteArrayToShort(byte[] b) 
    {
		return ByteBuffer.wrap(b).getShort();
	}
    
    static public float byteArrayToFloat(byte[] data) 
    {
		return ByteBuffer.wrap(data).getFloat();
	}

    static public char byteArrayToChar(byte[] array, int start)
    {
    	byte[] temp = new byte[2];
    	// Same guard as the int reader: too few bytes after start yields char 0.
    	if(start + 2 <= array.length)
    	{
        	System.arraycopy(array, start, temp, 0, 2);
    	}
    	return byteArrayToChar(temp);
    }
    
    static public byte [] charToByteArray(char i)
	{ 
    	byte[] result = new byte[2];
    
    	// Most significant byte first, matching the big-endian byteArrayToChar, so the two
    	// round-trip.
    	result[0] = (byte) (i >> 8);
    	result[1] = (byte) (i);
    
    	return result;

	} 
	
	
	// Convert an int to an array of bytes with the MSB first
    static public byte [] intToByteArray(int i) 
	{ 
		byte[] result = new byte[4];

		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) (i);

		return result;
	}
	
	// Convert 8 bytes of array to a 64 bit long
    static public long byteArrayToLong(byte[] b)
    {    	
    	return ByteBuffer.wrap(b).getLong();
    }
    
    static public int swapInt(int value)
    {
    	// Reverses byte order, e.g. 0x11223344 becomes 0x44332211; masking each shift with 0xff
    	// keeps the sign bit from spreading into the other bytes.
    	int b1 = (value >> 0) & 0xff;
    	int b2 = (value >> 8) & 0xff;
    	int b3 = (value >> 16) & 0xff;
    	int b4 = (value >> 24) & 0xff;
    	 
    	return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }
    
    static public short swapShort(short inSwap)
    {
    	// Swaps the two bytes, e.g. 0x1234 becomes 0x3412; masking after the right shift drops the
    	// sign extension of a negative short.
    	return (short) ((inSwap & 0xFF) << 8 | ((inSwap >> 8) & 0xFF));
    }
    
    static public char swapChar(char inSwap)
    {
    	return (char) ((inSwap & 0xFF) << 8 | ((inSwap >> 8) & 0xFF));
    }
    
    static public float swapFloat(float value)
    {    	
    	// Integer and float are 4 bytes in length
    	int intValue = Float.floatToIntBits(value);
    	// Byte-reverses the raw IEEE 754 bit pattern rather than the numeric value, so a float
    	// whose bytes came in the opposite order gets its intended value.
    	intValue = swapInt(intValue);
    	
    	return Float.intBitsToFloat(intValue);
    }
    
    static public String byteArrayToString (byte[] bytes)
    {
    	String str = "";
    	try {
    	  // Java always supports UTF-8, so the catch is not expected to run; if it did, the empty
    	  // string would be returned.
    	  str = new String(bytes, "UTF-8"); // for UTF-8 encoding
    	} catch (UnsupportedEncodingException e) {
    	}
    	
    	return str;
    }
    
	
	static public boolean isNetworkAvailable (Context ctx)
	{
		boolean connected = false;
		// True only when an active network exists and its state is CONNECTED; no active network,
		// or a state such as CONNECTING, gives false.
		ConnectivityManager cm = (ConnectivityManager) ctx
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (null != info)
		{
	        NetworkInfo.State state = info.getState();
	        if (NetworkInfo.State.CONNECTED == state)
	        {
	        	connected = true;
	        }
	        else
	        {
	        	connected = false;
	        }
		}
	    return connected;
	}
	
	static public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for(int i = 0; i < count; i++){
		    View child = numberPicker.getChildAt(i);
		    if(child instanceof EditText){
		        try{
		            // getDeclaredField looks only at the picker's exact runtime class, so on a
		            // NumberPicker subclass the field is not found. Reflection failures are
		            // swallowed and the loop moves on, so the method returns true after the first
		            // EditText child is recolored and false otherwise.
		            Field selectorWheelPaintField = numberPicker.getClass()
		                    .getDeclaredField("mSelectorWheelPaint");
		            selectorWheelPaintField.setAccessible(true);
		            ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
		            ((EditText)child).setTextColor(color);
		            numberPicker.invalidate();
		            return true;
		        }
		        catch(NoSuchFieldException e){}
		        catch(IllegalAccessException e){}
		        catch(IllegalArgumentException e){}
		    }
		}
		return false;
	}
	
	static public int dpToPx(Context ctx, int dp)
	{
		Resources resources = ctx.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Multiplies by screen density and truncates toward zero, e.g. 3 dp at density 1.5 gives
		// 4.5 and returns 4; pxToDp divides the same way, so a round trip can lose a pixel.
		return (int) (dp * metrics.density);
	}
	
	static public int pxToDp(Context ctx, int px)
	{
		Resources resources = ctx.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) (px / metrics.density);
	}
	
	static public float kilometersToMiles(float kilometers) {
        return kilometers * 0.621371f;
    }

    static public float milesToKilometers(float miles) {
        return miles / 0.621371f;
    }

    static public float metersToFeet(float meters) {
        final float val = 3.281f;
        return meters * val;
    }

    static public float metersToInches(float meters) {
        final float val = 39.3701f;
        return meters * val;
    }

    static public float inchesToMeters(float inches) {
        final float val = 39.3701f;
        return inches / val;
    }

    static public float kilogramsToPounds(float kilograms) {
        final float val = 2.20462f;
        return kilograms * val;
    }

    static public float poundsToKilograms(float pounds) {
        final float val = 2.20462f;
        return pounds / val;
    }
    
    static public float round(float d, int decimalPlace) {
        if (decimalPlace < 0) {
        	throw new IllegalArgumentException();
        }

        // new BigDecimal(float) takes the float's exact binary value, so rounding applies to that
        // value, not its printed form; 1.25f is exact and rounds HALF_UP to 1.3 at one place. NaN
        // or infinity makes the constructor throw NumberFormatException.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.floatValue();
    }
    
    public static String [] getWeeks(Calendar calendar)
    {
    	return getWeeks(calendar.get(Calendar.YEAR));
    }
    
	public static String [] getWeeks(int year)
    {
    	SimpleDateFormat dt;

    	// Starts from the current date, sets day of year 1 and then the year, so the date resolves
    	// to 1 January of the requested year.
    	Calendar tempCalendar = GregorianCalendar.getInstance();
    	tempCalendar.set(Calendar.DAY_OF_YEAR, 1);
    	tempCalendar.set(Calendar.YEAR,  year);
    	
    	dt = new SimpleDateFormat("MMM dd");
    	
    	String [] weeks;
    	// The array length is the highest week number of that year under the default locale's week
    	// rules, so the count depends on the locale.
    	weeks = new String[tempCalendar.getActualMaximum(Calendar.WEEK_OF_YEAR)];
    	int day = tempCalendar.get(Calendar.DAY_OF_WEEK);
      
    	// move back to the Sunday that starts the first week
    	if (day == Calendar.SUNDAY)
    	{
    		tempCalendar.add(Calendar.DAY_OF_YEAR, 0);
    	}
        else if (day == Calendar.MONDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        else if (day == Calendar.TUESDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -2);
        }
        else if (day == Calendar.WEDNESDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -3);
        }
        else if (day == Calendar.THURSDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -4);
        }
        else if (day == Calendar.FRIDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -5);
        }
        else if (day == Calendar.SATURDAY)
        {
        	tempCalendar.add(Calendar.DAY_OF_YEAR, -6);
        }
        
      // Each pass labels seven days: the start date, six days on for the end, then one more to
      // reach the next Sunday. Example: if 1 January is a Wednesday the calendar first backs up
      // three days into December, so the first label reads "Dec 29 - Jan 04" in an English default
      // locale.
      int i = 0;
      while (i < weeks.length)
      {
    	  String s1=dt.format(tempCalendar.getTime());
    	  
    	  tempCalendar.add(Calendar.DAY_OF_YEAR, 6);
    	  String s2=dt.format(tempCalendar.getTime());
       
    	  String week = s1+" - "+s2;
       
    	  weeks[i] = week;
    	  tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
       
    	  i = i + 1;
      }

      return weeks;
    }
    
    public static boolean isDateInBetween(long createdTimeInMilliseconds, long todayTimeInMilliseconds, long previous7thDayTimeInMilliseconds )
    {
    	// Both bounds are inclusive; the argument order is value, upper bound, lower bound, and a
    	// lower bound above the upper one always gives false.
    	if (createdTimeInMilliseconds >= previous7thDayTimeInMilliseconds && createdTimeInMilliseconds <= todayTimeInMilliseconds) return true;
    	return false;    	
    }
}
