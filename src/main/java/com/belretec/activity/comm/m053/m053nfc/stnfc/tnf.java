package com.belretec.activity.comm.m053.m053nfc.stnfc;

/**
 * Type Name Format for a NDEF record.
 */
enum tnf {
    /**
     * Constants follow the NDEF TNF field order, codes 0 through 7, so keep that order.
     */
    empty,
    wellknown,
    media,
    uri,
    external,
    unknow,
    unchanged,
    rfu
}
