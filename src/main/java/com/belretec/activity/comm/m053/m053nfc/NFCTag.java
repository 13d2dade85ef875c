package com.belretec.activity.comm.m053.m053nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.belretec.activity.comm.m053.m053nfc.stnfc.StNfcTagHandler;
import com.belretec.activity.comm.m053.m053nfc.stnfc.StNfchelper;
import com.belretec.activity.comm.m053.m053nfc.stnfc.StNfcndefhandler;
import com.belretec.activity.comm.m053.m053nfc.stnfc.Stnfccchandler;
import com.belretec.activity.comm.m053.m053nfc.stnfc.SysfileHandler;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class NFCTag {
        public static final int TAG_TYPE4_CC_FILE_TLV_TYPE_NDEF = 0x04;
    public static final int TAG_TYPE4_CC_FILE_TLV_TYPE_PROPRIETARY = 0x05;

	/**
	 * Indexed by manufacturer ID. Index 2 matches the 0x02 ST check, and decodeTagID maps any ID
	 * past the end to 0.
	 */
	public static String[] ICManufacturers = { "Unknown", "Motorola", "STMicroelectronics" };
	
    /* List of reference products and their memory size:*/ 
    /* Model | Memory Size | Manufacturer | Description */
    /* M24SR04 | 512 byte | STMicroelectronics | Dynamic NFC/RFID tag */
    /* M24SR16 | 2 Kbyte | STMicroelectronics | Dynamic NFC/RFID tag*/          
    /* M24SR64 | 8 Kbyte | STMicroelectronics | Dynamic NFC/RFID tag */
    private static final class intProductDescr {
        public String _ModelName;
		public String _AddDescr;
        public int _intMemSize;
		public int _intBlckNb;
		public int _intBytesPerBlck;

        public intProductDescr(String mModelName, String mAddDescr, int mMemSize, int mBlckNb, int mBytesPerBlck) {
            _ModelName = mModelName;
			_AddDescr = mAddDescr;
            _intMemSize = mMemSize;
			_intBlckNb = mBlckNb;
			_intBytesPerBlck = mBytesPerBlck;
        }
    }

	/**
	 * Ordinals index intProductsDescr, so entries here and in that array must stay in the same
	 * order.
	 */
	public enum intProductIDs {
		PRODUCT_UNKNOWN,
		// ========== Products from manufacturer 0x02 - ST =============
		PRODUCT_ST_UNKNOWN,
		PRODUCT_ST_M24SR04,
		PRODUCT_ST_M24SR16,
		PRODUCT_ST_M24SR64,
	};

	/**
	 * One entry per intProductIDs value, in ordinal order. Sizes are in bytes, so M24SR64 is
	 * 2048*4 = 8192.
	 */
	private static final intProductDescr[] intProductsDescr = {
			new intProductDescr("Unknown tag", "", 0, 0, 0),
			new intProductDescr("ST tag", "", 0, 0, 0),
			new intProductDescr("M24SR04", "Dynamic NFC/RFID tags", 512, 0, 0),
			new intProductDescr("M24SR16", "Dynamic NFC/RFID tags", 2048, 0, 0),
			new intProductDescr("M24SR64", "Dynamic NFC/RFID tags", 2048*4, 0, 0),
	};

    private NfcTagTypes _Type;
    private int _intID;
    private int _ManufacturerID;
	private int _UID[];
	private String _UIDStr;
    private int _MemSize;
	private int _BlckNb;
	private int _BytesPerBlck;
	private int mProductCode;
	private DBDescHeader _descriptorHeader;

    /* NFC Forum Type 4 tag types*/
	public enum NfcTagTypes {
        NFC_TAG_TYPE_UNKNOWN,
        NFC_TAG_TYPE_4A,
    	NFC_TAG_TYPE_4B
	}
    private Hashtable<NfcTagTypes, String> TagsTypesDescr = new Hashtable<NfcTagTypes, String>() {{
        put(NfcTagTypes.NFC_TAG_TYPE_UNKNOWN, "Unknown tag type");
        put(NfcTagTypes.NFC_TAG_TYPE_4A, "NFC Forum Type 4A tag");
        put(NfcTagTypes.NFC_TAG_TYPE_4B, "NFC Forum Type 4B tag");
    }};

    private Tag _Tag = null;
	private StNfcTagHandler _STTagHandler = null;
	private Stnfccchandler _CCHandler = null;
	private StNfcndefhandler _NDEFHandler = null;
	private SysfileHandler _SYSHandler = null;
	private byte[] _BinContent;
	
	public NFCTag(Tag mTag) {
        _Tag = mTag;
        //parse incoming tag to get it's properties
        parseTag();
	}
	public Tag getTag() { return _Tag; }
	public int getID() { return _intID; }
	public int[] getUID() { return _UID; }
	public String getUIDStr() { return _UIDStr; }
	public StNfcTagHandler getSTTagHandler() { return _STTagHandler; }
    public DBDescHeader getDBHeaderHandler() { return _descriptorHeader; }	
    /**
     * Throws NullPointerException when the descriptor header was never read. That happens for
     * non-4A tags or when CC or NDEF selection failed.
     */
    public String getWatchID() { return _descriptorHeader.getWatchID(); }	
    public String getModel() { return intProductsDescr[_intID]._ModelName; }
	public String getAddDescr() { return intProductsDescr[_intID]._AddDescr; }
    public int getManufacturerID() { return _ManufacturerID; }
	public String getManufacturer() { return ICManufacturers[_ManufacturerID]; }
	public String[] getTechList() { return _Tag.getTechList(); }
    public NfcTagTypes getType() { return _Type; }
	public String getTypeStr() { return TagsTypesDescr.get(_Type); }
    public int getMemSize() { return _MemSize; }
    public int getBlckNb() { return _BlckNb; }
    public int getBytesPerBlck() { return _BytesPerBlck; }
	public Stnfccchandler getCCHandler() { return _CCHandler; }
	public StNfcndefhandler getNDEFHandler() { return _NDEFHandler; }
	public byte[] getBinContent() { return _BinContent; }
    public SysfileHandler getSYSHandler() { return _SYSHandler; }

	/**
	 * Tags are equal when their UID strings match; type, techs and handlers are not compared.
	 */
	@Override
	public boolean equals(Object inTag){
		boolean bRetCode = true;
		if (this != inTag) {
			if (inTag instanceof NFCTag) {
				NFCTag cmpTag = (NFCTag) inTag;
				if (!(_UIDStr.equals(cmpTag.getUIDStr())))
					bRetCode = false;
			} else
				bRetCode = false;
		}
		return bRetCode;
	}

    /**
     * Order matters: decodeTagID switches on _Type, and identifyProduct reads the manufacturer and
     * product code that decodeTagID sets, so these three calls cannot be reordered.
     */
    private void parseTag(){
        _Type = decodeTagType(_Tag);
        decodeTagID(_Tag.getId());
        identifyProduct();
        _MemSize = intProductsDescr[_intID]._intMemSize;
        _BlckNb = intProductsDescr[_intID]._intBlckNb;
        _BytesPerBlck = intProductsDescr[_intID]._intBytesPerBlck;
        if (_Type == NfcTagTypes.NFC_TAG_TYPE_4A)
        {
            decodeTagType4A();
        }
    }
	/**
	 * Decode the type of tag present on field
	 *
	 * @param pTag
	 * @return > TagType enumeration
	 */
	private static NfcTagTypes decodeTagType(Tag pTag) {
		NfcTagTypes lType = NfcTagTypes.NFC_TAG_TYPE_UNKNOWN;
		List<String> lTechList = Arrays.asList(pTag.getTechList());
		String nfcTechPrefixStr = "android.nfc.tech.";

		/* Check if it's an NFC Forum Type 4A or 4B tag */
		IsoDep lIsoDepTag = IsoDep.get(pTag);
		if (lIsoDepTag != null) {
			// NfcA is checked first, so a tag listing both NfcA and NfcB counts as 4A.
			if (lTechList.contains(nfcTechPrefixStr + "NfcA")) {
				lType = NfcTagTypes.NFC_TAG_TYPE_4A;
			}
			else if (lTechList.contains(nfcTechPrefixStr + "NfcB")) {
				lType = NfcTagTypes.NFC_TAG_TYPE_4B;
			}
		}

		return lType;
	}

	/**
	 * Decode the tag ID into the UID array, its hex string and the manufacturer and product codes.
	 *
	 * @param pTagID
	 * 				Tag ID as a byte array
	 */
	private void decodeTagID(byte[] pTagID) {
		/*  Hexa string representation will be as follow : [uid0 02] [uid1 FF] ... For example: 02 FF 1B 12 90 01 40 */

		char[] mtmpStr;

		_UID = new int[pTagID.length];
		// Two hex digits per byte plus one space between bytes, so n bytes need 3n-1 chars; a
		// 7-byte UID gives 20 chars. An empty ID gives a size of -1 and throws
		// NegativeArraySizeException.
		mtmpStr = new char[_UID.length * 3 - 1];
		mProductCode = 0x00;
		switch (_Type) {
			case NFC_TAG_TYPE_4A:
				for (int i = 0; i < pTagID.length; i++) {
					// Masking turns the signed byte into 0..255; for example (byte)0x86 is -122
					// and becomes 134 (0x86).
					_UID[i] = pTagID[i] & 0xFF;
					mtmpStr[i * 3] = Character.forDigit((pTagID[i] & 0xF0) >> 4, 16);
					mtmpStr[(i * 3) + 1] = Character.forDigit((pTagID[i] & 0x0F), 16);
					if (i < (pTagID.length - 1))
						mtmpStr[(i * 3) + 2] = ' ';
				}
				// The first UID byte is taken as the manufacturer only for UIDs of 7 bytes or
				// more. Shorter UIDs fall back to 0, "Unknown".
				if (_UID.length >= 7) {
					_ManufacturerID = _UID[0];
					if (_ManufacturerID == 0x02)
						//ST, retrieve the product code
						mProductCode = _UID[1];
				} else {
					_ManufacturerID = 0x00;
				}
				break;
			default:
				for (int i = 0; i < pTagID.length; i++) {
					_UID[i] = pTagID[i] & 0xFF;
					mtmpStr[i * 3] = Character.forDigit((pTagID[i] & 0xF0) >> 4, 16);
					mtmpStr[(i * 3) + 1] = Character.forDigit((pTagID[i] & 0x0F), 16);
					if (i < (pTagID.length - 1))
						mtmpStr[(i * 3) + 2] = ' ';
				}
				_ManufacturerID = 0x00;
				break;
		}

		_UIDStr = new String(mtmpStr);
		// Character.forDigit yields lowercase letters. Locale.US keeps the upper-casing
		// independent of the device locale, so equals compares a stable form.
		_UIDStr = _UIDStr.toUpperCase(Locale.US);

		if (_ManufacturerID >= ICManufacturers.length)
			_ManufacturerID = 0x00;
	}

	/**
	 * Try to identify the product according to it's tag type, it's vendor and product code
	 */
	private void identifyProduct() {
		/* Identify the product */
		_intID = intProductIDs.PRODUCT_UNKNOWN.ordinal();
		if (_ManufacturerID == 0x02) {
			// ST tags
			_intID = intProductIDs.PRODUCT_ST_UNKNOWN.ordinal();
			if (_Type == NfcTagTypes.NFC_TAG_TYPE_4A) {
				// The product code is the second UID byte. It is set only for manufacturer 0x02 on
				// type 4A tags.
				if ( mProductCode == 0x86 ) {
					_intID = intProductIDs.PRODUCT_ST_M24SR04.ordinal();
				} else if (mProductCode == 0x85) {
					_intID = intProductIDs.PRODUCT_ST_M24SR16.ordinal();
				} else if (mProductCode == 0x84) {
					_intID = intProductIDs.PRODUCT_ST_M24SR64.ordinal();
				}
			}
		}
	}

	private void decodeTagType4A() {
		_STTagHandler = new StNfcTagHandler(_Tag);

		// Starts at 0x01, the success code, so if requestATS throws, the CC selection is still
		// attempted.
		int retRes = 0x01;
		try {
			retRes = _STTagHandler.requestATS();
		} catch (Exception e) {
		}

		if(retRes == 0x01)
		{
			try {
				retRes = _STTagHandler.requestCCSelect();

				/* Check the status code of the Select CC */
				if (retRes == 0x01) {

					/* Get the CC file length */
					int CCLength = _STTagHandler.requestCCReadLength();

					if(CCLength != 0){
						byte[] CCBinary = new byte[CCLength];

						/* read the CC file */
						retRes = _STTagHandler.requestCCRead(CCLength, CCBinary);

						/* Check the status code of Read Binary */
						if (retRes == 0x01) {

							/* Create the StNfcCCHandler object for a first parsing of the CC file */
							_CCHandler = new Stnfccchandler(CCBinary);

						}
					}
				}
			} catch (Exception e) {
				// Any exception while reading the CC leaves _CCHandler null, which skips the NDEF
				// selection below.
				_CCHandler = null;
			}

			try {
				/* Check if the CC file is effectively CC and a NDEF file identifier is found */
				if (_CCHandler != null) {

					/* Select the NDEF file */
					retRes = _STTagHandler.selectNdef(_CCHandler.getNdefFileId());

					/* Check the status code of the Select NDEF file */
					if (retRes == 0x01) {
						// Only reached after the NDEF file was selected; otherwise
						// _descriptorHeader stays null.
						readDescriptorHeader();
					}
				}
			} catch (Exception e) {
				_NDEFHandler = null;
			}
		}
	}

	// This functions writes ndef binary content, upon NDEF file selection
	public int writeNDEFFile() {

		// Returns 0x01 on success and 0x00 if the update fails; the result of setInSelectNDEFState
		// is not used. _NDEFHandler is set only by readLockedNDEFFile, so that call must have
		// built one first.
		int ret = 0x01;

        /* Set into SelectNDEF state */
		if (setInSelectNDEFState() == 0x00) {
		}

		/* Write the data in the NdefBinary field */
		if (_STTagHandler.m24srupdateBinary(_NDEFHandler.serialize()) == false)
		{
			ret = 0x00;
		}

		return ret;

	}

	/**
	 * The password is hex, up to 32 digits, and missing bytes stay 0xFF: "A1B2" gives A1 B2
	 * followed by fourteen 0xFF. More than 32 digits makes arraycopy throw. Always returns 0x01,
	 * so check getNDEFHandler for the outcome.
	 */
	public int readLockedNDEFFile(String password) {
		/* Set into SelectNDEF state */
		setInSelectNDEFState();

		/* Read the NDEF file, if not locked */
		/* Create a 128 bit password, padded with 0xFF */
		byte[] unlockPassword128bitLong = new byte[] { (byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,
													(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF };
		/* Copy the bytes of the user entered hex password */
		System.arraycopy(StNfchelper.hexStringToByteArray(password),0, unlockPassword128bitLong,0, password.length()/2);

		/* Read the data in the NdefBinary field */
		if (_STTagHandler.isNDEFReadUnLocked(unlockPassword128bitLong)) {
			/* Get the NDEF file length by reading the two first bytes */
			int NDEFLength = _STTagHandler.readNdeflength();

			if(NDEFLength != 0){
				// Two extra bytes hold the length field at the start of the file, so a length of
				// 30 needs a 32-byte buffer.
				byte[] NDEFBinary = new byte[NDEFLength + 2];

				/* read the NDEF file and check the status code of Read Binary */
				if (_STTagHandler.readNdefBinary(NDEFBinary) == 0x01) {
					/* Create the StNfcndefhandler object for a first parsing of the NDEF file */
					_NDEFHandler = new StNfcndefhandler(NDEFBinary);
				}
			}
		}

		return 0x01;
	}

	/**
	 * Exceptions are swallowed. If requestATS throws, retRes stays 1 and the system file is still
	 * selected, and a select that throws also returns 1.
	 */
	public int setInSelectSysFileState() {
		int retRes = 1;

		/* Check if STTagHandler is valid */
		if(_STTagHandler == null)
		{
			_STTagHandler = new StNfcTagHandler(_Tag);
		}

		try {
			retRes = _STTagHandler.requestATS();
		} catch (Exception e) {
		}

		if (retRes == 0x01) {
			try {
				retRes = _STTagHandler.requestSysSelect();
			} catch (Exception e) {
			}
		}

		return retRes;
	}

	public int setInSelectNDEFState() {
		int retRes = 1;

		/* Check if STTagHandler is valid */
		if(_STTagHandler == null)
		{
			_STTagHandler = new StNfcTagHandler(_Tag);
		}

		// If requestATS throws, retRes stays 1 and the CC and NDEF selection still run.
		try {
			retRes = _STTagHandler.requestATS();
		} catch (Exception e) {
		}

		if(retRes == 0x01)
		{
			/* Failures after the ATS request are not reported to the caller */
			try {
				retRes = _STTagHandler.requestCCSelect();

				/* Check the status code of the Select CC */
				if (retRes == 0x01) {

					/* Get the CC file length */
					int CCLength = _STTagHandler.requestCCReadLength();

					if (CCLength != 0) {
						byte[] CCBinary = new byte[CCLength];

						/* read the CC file */
						retRes = _STTagHandler.requestCCRead(CCLength, CCBinary);

						/* Check the status code of Read Binary */
						if (retRes == 0x01) {
							/* Create the StNfcCCHandler object for a first parsing of the CC file */
							_CCHandler = new Stnfccchandler(CCBinary);
						} else {
							retRes = 0x01;
						}
					}
				} else {
					retRes = 0x01;
				}
			} catch (Exception e) {
				_CCHandler = null;
			}

			try {
				/* Check if the CC file is effectively CC and a NDEF file identifier is found */
				if (_CCHandler != null) {

					/* Select the NDEF file */
					retRes = _STTagHandler.selectNdef(_CCHandler.getNdefFileId());

					/* Check the status code of the Select NDEF file */
					if (retRes != 0x01) {
						retRes = 0x01;
					}

				}
			} catch (Exception e) {
				_NDEFHandler = null;
			}
		}

		return retRes;
	}

	private void readDescriptorHeader() {


		// The buffer size and the requested read length must stay equal, since DBDescHeader gets
		// the whole buffer.
		byte[] descriptor = new byte[DBDescHeader.DESCRIPTOR_HEADER_SIZE];
		/* Read the system file where the descriptor data are supposed to be stored */
		_STTagHandler.requestSysRead(DBDescHeader.DESCRIPTOR_HEADER_SIZE, descriptor);
		_descriptorHeader = new DBDescHeader(descriptor);

	};

}
