/*
 * Unpacks a 48-byte identification response into revision bytes, model and product revision
 * strings, a hardware revision, a GPS revision and a serial number. The constructor delegates to
 * set, which can be called again to reload the fields; the getters return the boxed values, and
 * toString formats most of them for logging.
 */
package com.belretec.activity.comm.packets;

public class PCCResponseWhosThere {
    private static final String LOG_TAG = PCCResponseWhosThere.class.getSimpleName();
    /**
     * Minimum accepted payload length; set ignores any bytes beyond it.
     */
    private static final int SIZE = 48;

    /**
     * Boxed types, so every field stays null until a payload of at least SIZE bytes has been
     * decoded.
     */
    private Byte mModeStatus;
    private Byte mXLinkMajorRev;
    private Byte mXLinkMinorRev;
    private Byte mXLinkBuildNum;
    private Byte mMajorRev;
    private Byte mMinorRev;
    private Byte mMajorPlatform;
    private Byte mMinorPlatform;
    private Byte mRevision2;
    private Byte mRevision;
    private String mModelNumber;
    private String mProductRev;
    private Byte mHardwareRev;
    private Long mGPSRev;
    private Long mSerialNumber;

    public PCCResponseWhosThere(byte[] inData) {
        set(inData);
    }

    /**
     * Offsets read: 0 and 5 to 13 as single bytes, 16 and 20 as four-byte UTF-8 strings, 24 as a
     * byte, and 32 and 40 as eight-byte big-endian longs; bytes 1 to 4, 14, 15 and 25 to 31 are
     * not read. Input that is null or shorter than SIZE leaves every field as it was.
     */
    public void set(byte[] inData) {
        // The scratch buffers are reused; each arraycopy fills them completely, so no bytes from
        // an earlier field remain.
        final byte[] four = new byte[4];
        final byte[] eight = new byte[8];
        if ((inData != null) && (inData.length >= SIZE)) {
            mModeStatus = inData[0];
            mXLinkMajorRev = inData[5];
            mXLinkMinorRev = inData[6];
            mXLinkBuildNum = inData[7];
            mMajorRev = inData[8];
            mMinorRev = inData[9];
            mMajorPlatform = inData[10];
            mMinorPlatform = inData[11];
            mRevision2 = inData[12];
            mRevision = inData[13];
            System.arraycopy(inData, 16, four, 0, 4);
            mModelNumber = PacketUtilities.byteArrayToString(four);
            System.arraycopy(inData, 20, four, 0, 4);
            mProductRev = PacketUtilities.byteArrayToString(four);
            mHardwareRev = inData[24];
            System.arraycopy(inData, 32, eight, 0, 8);
            mGPSRev = PacketUtilities.byteArrayToLong(eight);
            System.arraycopy(inData, 40, eight, 0, 8);
            mSerialNumber = PacketUtilities.byteArrayToLong(eight);
        }
    }

    /**
     * The GPS revision is decoded but not included in this text.
     */
    @Override
    public String toString() {
        String str = "";
        str += "_____Mode Status: " + mModeStatus.intValue() + ", XLink Major Rev: " + mXLinkMajorRev.intValue() + ", XLink Minor Rev: " + mXLinkMinorRev.intValue() +
                ", XLink Build Num: " + mXLinkBuildNum.intValue() + "\n";
        str += "_____Major Rev: " + mMajorRev.intValue() + ", Minor Rev: " + mMinorRev.intValue() + ", Major Platform: " + mMajorPlatform.intValue() + ", Minor Platform: " +
                mMinorPlatform.intValue() + "\n";
        str += "_____Revision2: " + mRevision2.intValue() + ", Revision: " + mRevision.intValue() + "\n";
        str += "_____Model Number: " + mModelNumber + ", Product Rev: " + mProductRev +
                ", Hardware Rev: " + mHardwareRev.intValue() + ", Serial Number: " + mSerialNumber.longValue();

        return str;
    }

    public Byte getModeStatus() {
        return mModeStatus;
    }

    public Byte getXLinkMajorRev() {
        return mXLinkMajorRev;
    }

    public Byte getXLinkMinorRev() {
        return mXLinkMinorRev;
    }

    public Byte getXLinkBuildNum() {
        return mXLinkBuildNum;
    }

    public Byte getMajorRev() {
        return mMajorRev;
    }

    public Byte getMinorRev() {
        return mMinorRev;
    }

    public Byte getMajorPlatform() {
        return mMajorPlatform;
    }

    public Byte getMinorPlatform() {
        return mMinorPlatform;
    }

    public Byte getRevision2() {
        return mRevision2;
    }

    public Byte getRevision() {
        return mRevision;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public String getProductRev() {
        return mProductRev;
    }

    public Byte getHardwareRev() {
        return mHardwareRev;
    }

    public Long getGPSRev() {
        return mGPSRev;
    }

    public Long getSerialNumber() {
        return mSerialNumber;
    }
}
