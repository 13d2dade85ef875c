package com.belretec.activity.comm.m053.files.legacy;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CachedCalendarEventData
{
	//===============================================
	//	Members
	//===============================================

	private String mEventDescr;
	private long mEventID;
	private long mEventBeginMilliTS;
	private long mEventEndMilliTS;
	private int mEventCalendarColor;
	private boolean mEventIsAllDay;
    private long mPrenotification; //the time before the event when the notification is scheduled for
    private String mLocation;

    private boolean mSelected;

	//===============================================
	//	Constant
	//===============================================	
    // v3 constants
	public static final int M053_APPT_MAX_COUNT = 50;
	// file format: 1 (count), 50x6 (uint8 min, hr, day, month, year, prenotification value), 4 byte checksum
	public static final int M053_APPT_CRC_OFFSET = M053_APPT_MAX_COUNT * 6 + 1;
	/**
	 * 1 count byte plus 50 records of 6 bytes is 301 bytes, so the checksum occupies bytes
	 * 301..304 and the file is 305 bytes.
	 */
	public static final int M053_APPT_DATA_SIZE = M053_APPT_CRC_OFFSET + 4;

    // v4 constants
	public static final int M054_APPT_MAX_COUNT = 10;
    private static final int M054_APPT_RECORD_SIZE = 116;
	private static final int M054_APPT_LOCATION_SIZE = 32;
    private static final int M054_APPT_HEADER_SIZE = 4;
	private static final int M054_APPT_DESC_SIZE = 64;
	/**
	 * 4 header bytes + 10 records of 116 bytes + 4 checksum bytes = 1168 bytes, so the checksum
	 * starts at 1164.
	 */
	private static final int M054_APPT_TOTAL_SIZE = M054_APPT_HEADER_SIZE + M054_APPT_MAX_COUNT * M054_APPT_RECORD_SIZE + 4;  // the maximum size of the file, including the checksum
	private static final int M054_APPT_CRC_OFFSET = M054_APPT_TOTAL_SIZE - 4;
	private static final int M054_MAX_VALID_APPTS = 10;
    public static final int MO54_FILE_FORMAT_VERSION = 3;

	/**
	 * This is static, so it holds the checksum of whichever file was built last, across all
	 * instances and both formats.
	 */
	private static int mTimexChecksum;

	// constructor
    public CachedCalendarEventData(String descr, Long id, Long ts, Long endTs, Integer color, boolean allDay, long preNotice, String location) {
        mEventDescr = descr;
        mEventID = id;

        mEventBeginMilliTS = ts;
        mEventEndMilliTS = endTs;
        mEventCalendarColor = color;
        mEventIsAllDay = allDay;
        mPrenotification = preNotice;
        mLocation = location;
    }

    public String getEventDescription() { return mEventDescr; }

    public long getEventID() { return mEventID; }

    public long getEventStartTime() { return mEventBeginMilliTS; }

    public long getEventEndTime() { return mEventEndMilliTS; }

    public int getEventCalendarColor() { return mEventCalendarColor; }
	
	public boolean getEventIsAllDay() { return mEventIsAllDay; }

    public long getPrenotification() { return mPrenotification; }

    public String getLocation() { return mLocation; }

    public void setSelected(boolean selected) { mSelected = selected; }

    public boolean isSelected() { return mSelected; }

    public byte getPrenotificationDays()
    {
        // The value 255 is passed through unchanged as a marker; as a signed byte it reads as -1.
        byte days=(byte)mPrenotification;

		if(mPrenotification!=255) {
			// Example: 90,060,000 ms gives 1 day here, and 1 hour and 1 minute in the two methods
			// below.
			days = (byte) (mPrenotification / (24 * 3600 * 1000));
		}
        return days;
    }
    
    public byte getPrenotificationHours()
    {
    	byte hours = (byte)mPrenotification;
        
		if(mPrenotification!=255) {
			hours = (byte) ((mPrenotification % (24 * 3600 * 1000)) / (3600 * 1000));
		}
        return hours;
    }
    
    public  byte getPrenotificationMinutes()
    {
    	byte mins = (byte)mPrenotification;
    	
		if(mPrenotification!=255) {
			mins = (byte) (((mPrenotification % (24 * 3600 * 1000)) % (3600 * 1000)) / (60 * 1000));
		}
        
        return mins;
    }

	public static byte[] toByteArray(final List<CachedCalendarEventData> inList) {
		// M053
		return toByteArrayM053(inList);
	}

	public static byte[] toByteArrayM053(final List<CachedCalendarEventData> inList)
	{
		int nCount = inList.size();

		if (nCount > M053_APPT_MAX_COUNT)
		{
			// Events after the 50th are dropped; events are taken in list order.
			nCount = M053_APPT_MAX_COUNT;
		}

		// Record slots past nCount stay all zero.
		byte[] BA_data = new byte[M053_APPT_DATA_SIZE];

		// 305 bytes total
		BA_data[0] = (byte) nCount;

		for (int i = 0; i < nCount; i++)
		{
			long eventTS = inList.get(i).getEventStartTime();

			GregorianCalendar c = new GregorianCalendar();
			c.setTimeInMillis(eventTS);
			// pre-notification time is stored as minutes
			long prenotification = inList.get(i).getPrenotification()/(1000*60);
			
			BA_data[i * 6 + 1 + 0] = (byte) c.get(Calendar.MINUTE);
			BA_data[i * 6 + 1 + 1] = (byte) c.get(Calendar.HOUR_OF_DAY);
			BA_data[i * 6 + 1 + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so January is written as 1. The year is stored as an
			// offset from 2000, so 2024 is written as 24.
			BA_data[i * 6 + 1 + 3] = (byte) (c.get(Calendar.MONTH) + 1);
			BA_data[i * 6 + 1 + 4] = (byte) (c.get(Calendar.YEAR) - 2000);
			BA_data[i * 6 + 1 + 5] = (byte) prenotification;
		}

		// The checksum covers bytes 0..300, so it must be computed after every record has been
		// written.
		mTimexChecksum = Util.calculateTimexM053Checksum(BA_data, M053_APPT_CRC_OFFSET);

		byte[] ba = Util.intToByteArray(mTimexChecksum);
		System.arraycopy(ba, 0, BA_data, M053_APPT_CRC_OFFSET, 4);

		return BA_data;
	}

	/**
	 * Method will return Mono64 formatted byte array exactly how it is to be written to the device
	 * 
	 * Header format:
	 *      -------------------------------------------------------------------------
	 *      Offset	Name		Hex		Description
	 *      -------------------------------------------------------------------------
	 *      0 		Type 		03  	File format version number
	 *      1 		Appts 		XX 		Number of appointments (max 10)
	 *      2 		Unused 		00 		Should always = 00
	 *      3 		Unused 		00 		Should always = 00
	 *      -------------------------------------------------------------------------
	 *      Each entry:																
	 *      -------------------------------------------------------------------------
	 *      Offset 	Name 		Hex 	Description
	 *      -------------------------------------------------------------------------
	 *      0 		Year 		XX 		Add 2000 to get actual year
	 *      1 		Month 		XX 		1 = January, 2 = February, etc.
	 *      2 		Day 		XX 		1 - 31
	 *      3 		Unused 		00 		Should always = 00
	 *      4 		Description XXXX 	Bytes containing the ascii chars for the description
	 *      68 		Hour 		XX 		00 - 23
	 *      69 		Minute 		XX 		00 - 59
	 *      70 		Second 		XX 		00 - 59
	 *      71 		Unused 		00		Should always = 00
	 *      72 		End hour 	XX 		00 - 23
	 *      73 		End minute 	XX 		00 - 59
	 *      74 		End second 	XX 		00 - 59
	 *      75 		Unused 		00		Should always = 00
	 *      76 		Location 	XXXX 	Bytes containing the ascii chars for the location
	 *      108 	Prenotify 	XX 		Pre-notification days
	 *      109 	Prenotify	XX 		Pre-notification hours
	 *      110 	Prenotify	XX 		Pre-notification minutes
	 *      111 	Unused 		00 		Should always = 00
	 *      112 	End year	XX 		Add 2000 to get actual year
	 *      113 	End month	XX 		1 = January, 2 = February, etc.
	 *      114 	End day		XX 		1 - 31
	 *      115 	Unused 		00 		Should always = 00
	 *      -------------------------------------------------------------------------
	 *      
	 *      Footer format:																
	 *      -------------------------------------------------------------------------
	 *      Offset 	Name 			Hex 	Description
	 *      -------------------------------------------------------------------------
	 *      0 		Checksum CRC 	XX 		CRC32 computed by Timex CRC algorithm
	 *      -------------------------------------------------------------------------
	 */	
	private static byte[] toByteArrayM054(final List<CachedCalendarEventData> inList)
	{
		int nCount = inList.size();

		if (nCount > M054_MAX_VALID_APPTS)
		{
			nCount = M054_MAX_VALID_APPTS;
		}

		byte[] BA_data = new byte[M054_APPT_TOTAL_SIZE];

		BA_data[0] = MO54_FILE_FORMAT_VERSION;
		BA_data[1] = (byte)nCount;

		for (int i = 0; i < nCount; i++)
		{
            final String eventDesc = inList.get(i).getEventDescription();
            final String eventLoc = inList.get(i).getLocation();
            long eventStartTS = inList.get(i).getEventStartTime();
            long eventEndTS = inList.get(i).getEventEndTime();

			//the event end date and time is shifted back one minute for all day events
			if (inList.get(i).getEventIsAllDay()) eventEndTS = eventEndTS - 60000; //60000 is the number of milliseconds in a minute

			GregorianCalendar cStart = new GregorianCalendar();
			cStart.setTimeInMillis(eventStartTS);

            byte prenotificationDays = inList.get(i).getPrenotificationDays(); //cast as byte
            byte prenotificationHours = inList.get(i).getPrenotificationHours(); //cast as byte
            byte prenotificationMins = inList.get(i).getPrenotificationMinutes(); //cast as byte

            //if the prenotification value is longer than what the watch supports, then set it to 31 days 23 hour, 59 min
            if (prenotificationDays>31) {
                prenotificationDays = 31;
                prenotificationHours = 23;
                prenotificationMins = 59;
            }

            // Record i starts at 4 + i * 116; for example, the third record starts at byte 236.
            int offset = M054_APPT_HEADER_SIZE + i * M054_APPT_RECORD_SIZE;

			BA_data[0 + offset] = (byte)(cStart.get(Calendar.YEAR) - 2000);
			BA_data[1 + offset] = (byte)(cStart.get(Calendar.MONTH) + 1);
			BA_data[2 + offset] = (byte)(cStart.get(Calendar.DAY_OF_MONTH));
			// BA_data[3 + offset]	Unused 		// always 0

            // description, at most M054_APPT_DESC_SIZE bytes
			if(eventDesc!= null && eventDesc.length() > 0) {
				// Descriptions longer than 64 characters are cut off; shorter ones leave the
				// remaining bytes zero.
				System.arraycopy(eventDesc.getBytes(), 0, BA_data, 4 + offset, eventDesc.length()>M054_APPT_DESC_SIZE?M054_APPT_DESC_SIZE:eventDesc.length());
			}

            // After this step, offset + 1 is byte 68 of the record, which matches the Hour entry
            // in the table above.
            offset += 3 + M054_APPT_DESC_SIZE; //ASCII of description fills 64 bytes

            BA_data[1 + offset] = (byte)cStart.get(Calendar.HOUR_OF_DAY);
            BA_data[2 + offset] = (byte)cStart.get(Calendar.MINUTE);
            BA_data[3 + offset] = (byte)cStart.get(Calendar.SECOND);
            //4 + offset  	Unused // always 0

            cStart.setTimeInMillis(eventEndTS);
            cStart.get(Calendar.SECOND);

			BA_data[5 + offset] = (byte)(cStart.get(Calendar.HOUR_OF_DAY));
			BA_data[6 + offset] = (byte)(cStart.get(Calendar.MINUTE));
			BA_data[7 + offset] = (byte)(cStart.get(Calendar.SECOND));
            // 8 + offset	Unused // always 0

            //now copy location
			if(eventLoc!= null && eventLoc.length() > 0) {
				System.arraycopy(eventLoc.getBytes(), 0, BA_data, offset + 9, eventLoc.length()>M054_APPT_LOCATION_SIZE?M054_APPT_LOCATION_SIZE:eventLoc.length());
			}

            // offset now points at byte 108 of the record, the first pre-notification byte.
            offset += 9 + M054_APPT_LOCATION_SIZE; //location fills 32 bytes

            BA_data[0 + offset] = prenotificationDays;
            BA_data[1 + offset] = prenotificationHours;
            BA_data[2 + offset] = prenotificationMins;
            // Unused 3 + offset // always 0

            // end date
            BA_data[4 + offset] = (byte)(cStart.get(Calendar.YEAR) - 2000);
            BA_data[5 + offset] = (byte)(cStart.get(Calendar.MONTH) + 1);
            BA_data[6 + offset] = (byte)(cStart.get(Calendar.DAY_OF_MONTH));
            // Unused 7 + offset // always 0
		}

		// The checksum is computed over bytes 0..1163 after all records have been written.
		mTimexChecksum = (int)Util.calculateTimexCRC32(BA_data, M054_APPT_CRC_OFFSET);

		byte[] ba = Util.intToByteArray(mTimexChecksum);
		System.arraycopy(ba, 0, BA_data, M054_APPT_CRC_OFFSET, 4);
		
		return BA_data;
	}

	/**
	 * Returns the int checksum widened to long.
	 */
	public static long getTimexChecksum() { return mTimexChecksum; }
}
