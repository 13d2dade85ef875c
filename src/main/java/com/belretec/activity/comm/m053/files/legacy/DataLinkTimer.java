/*
 * Holds a countdown timer's raw byte fields and shows them as zero-padded hours, minutes and
 * seconds.
 */
package com.belretec.activity.comm.m053.files.legacy;

public class DataLinkTimer 
{
	public byte mHour = 0;
	public byte mMinute = 0;
	public byte mSecond = 0;
	public byte mEndAction = 0;
	
	@Override
	public String toString() 
	{
		return String.format("%02d:%02d:%02d", this.mHour, this.mMinute, this.mSecond);
	}
	
}
