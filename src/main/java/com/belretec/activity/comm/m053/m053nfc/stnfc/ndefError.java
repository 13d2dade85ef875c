package com.belretec.activity.comm.m053.m053nfc.stnfc;

// NDef error code 
enum ndefError  {
	/**
	 * Declaration order fixes the ordinals, so ERR_NDEF_OK is 0.
	 */
	ERR_NDEF_OK,                    // Success
	ERR_NDEF_FAILED,                // Failure
	ERR_NDEF_UNINTIALIZED_BUFFER,   // Initialize the buffer first
	ERR_NDEF_HEADER_CORRUPTED,	    // Header has been corrupted
	ERR_NDEF_PARSING,               // Cant parse further
	ERR_NDEF_UNKNOWN                // Unknown error
}
