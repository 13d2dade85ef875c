/*
 * Holds one alarm's raw byte fields and shows them as zero-padded hour and minute.
 */
package com.belretec.activity.comm.m053.files.legacy;

import android.annotation.SuppressLint;

public class DataLinkAlarm 
{
	public byte mHour = 0;
	public byte mMinute = 0;
	public byte mFrequency = 0;
	public byte mStatus = 0;

	@Override
	@SuppressLint("DefaultLocale")
	public String toString() 
	{
		return String.format("%02d:%02d", this.mHour, this.mMinute);
	}
	
    /**
     * Only a status of 1 counts as armed.
     */
    public boolean isArmed() { return ( mStatus == 1 ); }
	
}
