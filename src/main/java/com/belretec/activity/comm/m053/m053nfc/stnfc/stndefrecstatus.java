package com.belretec.activity.comm.m053.m053nfc.stnfc;

/**
 * Ordinals follow declaration order, so STATE_NDEFREC_OK is 0.
 */
enum stndefrecstatus {
	STATE_NDEFREC_OK,			    // Success
    STATE_NDEFREC_UNSET,
    STATE_NDEFREC_TNF_RFU_USED,   	// TNF value uses RFU parameter
    STATE_NDEFREC_TYPE_LEN_INVALID,	// Invalid TYPE LENGTH
    STATE_NDEFREC_DATA_MISSED       // Data missing error
}
