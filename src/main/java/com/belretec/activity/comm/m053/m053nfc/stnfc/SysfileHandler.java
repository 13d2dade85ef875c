package com.belretec.activity.comm.m053.m053nfc.stnfc;

/**
 * Place for the content of the ST system file (E101). NFCTag keeps a reference but never reads
 * the system file into one, so the class has no members yet.
 */
public class SysfileHandler {
}
