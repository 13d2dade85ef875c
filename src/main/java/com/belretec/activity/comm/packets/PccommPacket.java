package com.belretec.activity.comm.packets;

import android.util.Log;

import java.util.Arrays;

/**
 * <p>Decodes and encodes PCCOMM packets used for activity sync over bluetooth LE.</p>
 * 
 * <p>A PCCOMM packet has the following structure:</p>
 * 
 * <ul>
 * <li> [LINK ADDRESS:2]
 *   <ul>
 *     <li> for bluetooth LE the link address is 0xA5 + 0xA5
 *     <li> the high byte is sent 1st
 *   </ul>
 * <li> [PACKET LENGTH:1]
 *   <ul>
 *     <li> number of bytes in the payload of this packet
 *   </ul>
 * <li> [PACKET NUMBER:1]
 *   <ul>
 *     <li> running packet number for multi-packet responses
 *   </ul>
 * <li> [SOURCE ID:1] [COMMAND BYTE:1] 
 *   <ul>
 *     <li> the source is actually the communication partner. For example, a packet
 *          being sent from a watch has the watch ID
 *   </ul>
 * <li> [INFORMATION BYTE:1]
 *   <ul>
 *     <li> bit masks:
 *            command/response = 0x01
 *            single/multi-packet = 0x02
 *            ack/nack = 0x08
 *            command/bulk transfer source = 0x20
 *            last packet = 0x80
 *   </ul>
 * <li>[PCCOMM REVISION NUMBER:1]
 * <li>Payload...
 * <li>[CHECKSUM:2]
 * <li>There is no footer
 * </ul>
 */
public class PccommPacket {

    private static final String LOG_TAG = PccommPacket.class.getSimpleName();

    // Link addresses
    public static final int LINK_ADDRESS_NFC = 0;
    public static final int LINK_ADDRESS_USB = 1;
    public static final int LINK_ADDRESS_BLUETOOTH_CLASIC = 2;
    public static final int LINK_ADDRESS_BLUETOOTH_LE = 0xa5a5;       // 42405

    public static final int MAX_PAYLOAD_LENGTH = 112;

    // Source field should be set to one of these
    public static final int SOURCE_WATCH   = 1;
    public static final int SOURCE_PC      = 2;
    public static final int SOURCE_BLE_RADIO = 3;
    public static final int SOURCE_BLE_DEVICE = 4;

    // These are the indexes into the packet for various fields
    private static final int BYTE_LINK_ADDRESS_MSB = 0;     // High byte of link address
    private static final int BYTE_LINK_ADDRESS_LSB = 1;     // Low byte of link address
    private static final int BYTE_PACKET_LENGTH    = 2;     // Length of payload
    private static final int BYTE_PACKET_NUMBER    = 3;
    private static final int BYTE_SOURCE           = 4;
    private static final int BYTE_COMMAND          = 5;
    private static final int BYTE_INFORMATION      = 6;
    private static final int BYTE_PCCOMM_REV       = 7;
    private static final int BYTE_PAYLOAD_START    = 8;
    /**
     * Eight header bytes plus two checksum bytes. An empty payload gives a 10-byte packet and a
     * full 112-byte payload gives a 122-byte packet.
     */
    private static final int TOTAL_OVERHEAD        = BYTE_PAYLOAD_START + 2;        // 2 checksum bytes at end of packet

    // Information field masks and values
    public static final int INF_SINGLE_MULTI_MASK = 0x02;
    public static final int INF_COMMAND_RESPONSE_MASK = 0x01;
    public static final int INF_LAST_PACKET_MASK = 0x80;
    public static final int INF_ACK_NACK_MASK = 0x08;

    public static final int INF_SINGLE_PACKET = 0x00;
    public static final int INF_MULTI_PACKET = 0x02;
    public static final int INF_COMMAND = 0x01;
    public static final int INF_RESPONSE = 0x00;
    public static final int INF_LAST_PACKET = 0x80;
    public static final int INF_NOT_LAST_PACKET = 0x00;
    public static final int INF_NACK = 0x08;
    public static final int INF_ACK = 0x00;
    /**
     * 0x00 | 0x01 | 0x80 = 0x81, which is a single-packet command that is also the last packet.
     */
    public static final int INF_SINGLE_PACKET_CMD = INF_SINGLE_PACKET | INF_COMMAND | INF_LAST_PACKET;

    public static final int INF_SOURCE_BULK_XFER = 0x20;
    public static final int INF_SOURCE_COMMAND = 0x00;

    public static final int INF_SOURCE_MASK = 0x20;

    private final byte[] _data;

    public static final int PCCOM_REVISION_NUMBER = 1;

    /**
     * Decodes a packet from a byte array. A reference to the byte array is stored within
     * the packet (there is no copy) and it therefore should not be changed.
     * @param rawData Raw byte array from a message or BLE transaction.
     */
    public PccommPacket(byte[] rawData) {
        _data = rawData;
    }

    public int getLinkAddress() {
        // Both bytes are masked before they are combined, so 0xA5 (negative as a Java byte) is not
        // sign-extended. The bytes 0xA5, 0xA5 give 0xA5A5 = 42405.
        return (getByte(BYTE_LINK_ADDRESS_LSB) & 0x00ff) + ((getByte(BYTE_LINK_ADDRESS_MSB) & 0x00ff) << 8) ;
    }

    public int getPayloadLength() {
        // The byte is sign-extended, so a length byte of 0x80 or more reads as negative. Lengths
        // up to MAX_PAYLOAD_LENGTH stay positive.
        return getByte(BYTE_PACKET_LENGTH);
    }

    public int getPacketNumber() {
        return getByte(BYTE_PACKET_NUMBER);
    }

    public int getSource() {
        return getByte(BYTE_SOURCE);
    }

    public int getCommand() {
        return getByte(BYTE_COMMAND);
    }

    public int getInformation() {
        // A value with the last-packet bit 0x80 set comes back negative. The flag tests mask the
        // value, so they still give the right answer.
        return getByte(BYTE_INFORMATION);
    }

    public int getRevision() {
        return getByte(BYTE_PCCOMM_REV);
    }

    public byte[] getPayload() {
        // The range comes from the length byte, not the buffer size, and copyOfRange pads with
        // zeros if the buffer ends early. Call isValid first to be sure every byte returned was
        // received.
        return Arrays.copyOfRange(_data, BYTE_PAYLOAD_START, BYTE_PAYLOAD_START + getPayloadLength());
    }

    /**
     * @return Returns true if this packet is in fact a command which requires a response packet
     */
    public boolean isCommand() {
        return (getInformation() & INF_COMMAND_RESPONSE_MASK) == INF_COMMAND;
    }

    /**
     * @return true only if this packet is a multi-packet fragment
     */
    public boolean isMultiPacket() {
        return (getInformation() & INF_SINGLE_MULTI_MASK) == INF_MULTI_PACKET;
    }

    public boolean isInfNack() { return (getInformation() & INF_ACK_NACK_MASK) == INF_NACK; }

    public byte[] getBytes() {
        // Returns a copy, so callers can change it without touching this packet.
        return Arrays.copyOf(_data, _data.length);
    }

    public boolean isExpectedResponse(byte expectedCmd) {
        // Both sides are signed bytes widened to int, so command codes of 0x80 and above still
        // compare equal.
        return isValid() && getCommand() == expectedCmd;
    }

    /**
     * Validates the contents of this packet. 
     * @return <code>true</code> only if the packet is valid.
     */
    public boolean isValid() {
        boolean ret = false;
        if (this._data == null) {
            Log.e(LOG_TAG, "Invalid, buffer=null");
        } else if (this._data.length > TOTAL_OVERHEAD + MAX_PAYLOAD_LENGTH) {
            Log.e(LOG_TAG, "Invalid, total length exceeds limit");
        } else if (this._data.length != TOTAL_OVERHEAD + getPayloadLength()) {
            Log.e(LOG_TAG, "Invalid, length incorrect, payload=" + getPayloadLength() + " buffer.lenegh=" + _data.length);
        } else if (computeChecksum(_data, 0, _data.length - 2) != _data[_data.length - 1]) {
            Log.e(LOG_TAG, "Invalid, checksum error (C2)");            
        } else if (computeChecksum(_data, 1, _data.length - 2) != _data[_data.length - 2]) {
            Log.e(LOG_TAG, "Invalid, checksum error, (C1)");
        } else {
            ret = true;
        }
        return ret;
    }            
    
    /**
     * Computes a simple xor checksum over every second byte of the input buffer
     * in the range [startingOffset, dataLength), starting at startingOffset.
     * @return 1 byte checksum
     */
    private static byte computeChecksum(byte[] data, int startingOffset, int dataLength) {
        if (data == null) {
            throw new IllegalArgumentException("data array is null");
        }

        int checksum = 0;
        // The end is clamped to the buffer length, so a dataLength past the array never reads out
        // of bounds.
        for (int idx = startingOffset, idxEnd = Math.min(dataLength, data.length); idx < idxEnd; idx += 2) {
            checksum ^= data[idx];
        }
        return (byte) (checksum & 0x00ff);
    }
    
    private boolean hasByte(int pos) {
        return _data != null && _data.length > pos;
    }
    
    private byte getByte(int pos) {
        // A missing byte reads as 0 instead of throwing, so the getters work on a short or null
        // buffer. It is isValid that rejects such packets.
        return hasByte(pos) ? _data[pos] : 0;
    }

    /** 
     * Builder to construct PCCOMM packets for a watch.
     */
    public static class Builder {

        /**
         * Defaults are the BLE link address, packet number 0, PC source, information 0x00 (single
         * packet, response, not last), command 0 and revision 1. The revision has no setter.
         */
        private int _linkAddress = LINK_ADDRESS_BLUETOOTH_LE;
        private int _packetNumber = 0;
        private int _source = SOURCE_PC;
        private int _information = INF_SINGLE_PACKET;
        private int _command = 0;
        private int _revision = PCCOM_REVISION_NUMBER;
        private byte[] _payload;

        public Builder setPayload(byte[] payload) {
            // A null payload is accepted and builds a packet with an empty payload. A payload over
            // 112 bytes is rejected here, not in build.
            if (payload != null && payload.length > MAX_PAYLOAD_LENGTH) {
                throw new IllegalArgumentException("Payload exceeds max length");
            }
            _payload = payload;
            return this;
        }

        public Builder setCommand(int command) {
            _command = command;
            return this;
        }

        public Builder setLinkAddress(int linkAddress) {
            _linkAddress = linkAddress;
            return this;
        }

        public Builder setPacketNumber(int packetNumber) {
            _packetNumber = packetNumber;
            return this;
        }

        public Builder setSource(int source) {
            _source = source;
            return this;
        }

        public Builder setInformation(int information) {
            _information = information;
            return this;
        }

        public Builder setInfoSinglePacketCmd() {
            _information = INF_SINGLE_PACKET_CMD;
            return this;
        }

        public PccommPacket build() {
            int payloadLength = _payload != null ? _payload.length : 0;
            byte[] data = new byte[TOTAL_OVERHEAD + payloadLength];
            // The link address keeps 16 bits, high byte first. Every other header field is cut to
            // its low 8 bits, so a packet number of 256 is written as 0.
            data[BYTE_LINK_ADDRESS_MSB] = (byte) ((_linkAddress >> 8) & 0x00ff);
            data[BYTE_LINK_ADDRESS_LSB] = (byte) (_linkAddress & 0x00ff);
            data[BYTE_PACKET_LENGTH] = (byte) payloadLength;
            data[BYTE_PACKET_NUMBER] = (byte) _packetNumber;
            data[BYTE_SOURCE] = (byte) _source;
            data[BYTE_COMMAND] = (byte) _command;
            data[BYTE_INFORMATION] = (byte) _information;
            data[BYTE_PCCOMM_REV] = (byte) _revision;
            if (_payload != null) {
                // The payload is copied, so later changes to the caller's array do not alter this
                // packet.
                System.arraycopy(_payload, 0, data, BYTE_PAYLOAD_START, payloadLength);
            }
            int checksumOffset = BYTE_PAYLOAD_START + payloadLength;
            // Each checksum covers only the bytes before checksumOffset, so neither one depends on
            // the other and the two lines can run in either order. Example: an empty-payload
            // command 0x05 with information 0x81 has bytes A5 A5 00 00 02 05 81 01, giving C1 =
            // A5^00^05^01 = A1 and C2 = A5^00^02^81 = 26.
            data[checksumOffset] = computeChecksum(data, 1, checksumOffset);
            data[checksumOffset + 1] = computeChecksum(data, 0, checksumOffset);
            return new PccommPacket(data);
        }


    }

}
