/*
 * Collects the one-byte command codes, the reply error codes, and the open-file, handle and
 * restart sub-values used by the PC command protocol. It also maps each file category to the
 * commands that begin and end a transfer session for it. The two EnumMaps are filled once in
 * static blocks and read through getSessionStartCommand and getSessionEndCommand. An instance only
 * wraps one command byte, with a getter, a setter and a hex toString.
 */
package com.belretec.activity.comm;

import java.util.EnumMap;

public class PCCCommand {

    public static final int MAX_READ_SIZE = 48;

    /**
     * Start and end codes come in consecutive pairs, with end = start + 1, for settings, firmware
     * and workout; the activity and sleep pairs below follow the same rule.
     */
    public static final byte BTMX_PC_START_SETTINGS                 = 0x22; //  34
    public static final byte BTMX_PC_END_SETTINGS                   = 0x23; //  35
    public static final byte BTMX_PC_START_FIRMWARE                 = 0x24; //  36
    public static final byte BTMX_PC_END_FIRMWARE                   = 0x25; //  37
    public static final byte BTMX_PC_START_WORKOUT                  = 0x26; //  38
    public static final byte BTMX_PC_END_WORKOUT                    = 0x27; //  39

    public static final byte BTMX_PC_OPEN_FILE                      = 0x12; //  18
    public static final byte BTMX_PC_CLOSE_FILE                     = 0x13; //  19
    public static final byte BTMX_PC_WRITE_FILE                     = 0x14; //  20
    public static final byte BTMX_PC_READ_FILE                      = 0x15; //  21
    public static final byte BTMX_PC_FILE_SEEK                      = 0x16; //  22
    public static final byte BTMX_PC_GET_FILE_SIZE                  = 0x17; //  23

    public static final byte BTMX_PC_START_SLEEP                    = 0x37; //  55
    public static final byte BTMX_PC_END_SLEEP                      = 0x38; //  56
    public static final byte BTMX_PC_START_ACTIVITY                 = 0x32; //  50
    public static final byte BTMX_PC_END_ACTIVITY                   = 0x33; //  51

    /**
     * 0x21 sits just below the settings session start at 0x22, and 0x18 sits just after the file
     * commands.
     */
    public static final byte ExtenderCmdSetSettings                 = 0x21;
    public static final byte ExtenderCmdDelete                      = 0x18;

    /**
     * These session markers follow the file commands 0x12-0x18 without sharing a value with them.
     */
    public static final byte BTMX_FILE_SESSION_START                = 0x19;
    public static final byte BTMX_FILE_SESSION_END                  = 0x1A;

    public static final byte BTMX_WATCH_RESET                       = 0x34; // 52
    public static final byte BTMX_WATCH_FACTORY_RESET               = 0x36; // 54

    /**
     * Error codes are ints while commands are bytes. ERROR_UNKNOWN_COMMAND is 255, so a status
     * held in a signed byte (-1 for 0xFF) must be masked with & 0xFF before it compares equal.
     */
    public static final int  ERROR_NONE                         = 0x00;
    public static final int  ERROR_SYSTEM                       = 0x05;
    public static final int  ERROR_SYSTEM_BUSY                  = 0x04;
    public static final int  ERROR_FILE_ALREADY_OPEN            = 0x03;
    public static final int  ERROR_INVALID_HANDLE               = 0x02;
    public static final int  ERROR_INVALID_LENGTH               = 0x06;
    public static final int  ERROR_INVALID_FILE_DOES_NOT_EXIST  = 0x01;
    public static final int  ERROR_UNKNOWN_COMMAND              = 0xFF;

    // Extender commands
    public static final byte ExtenderCmdPauseFirmware                       = 0x29;
    public static final byte ExtenderCmdRestartFirmware                     = 0x28;
    public static final byte ExtenderCmdCancelFirmware                      = 0x2A;

    // Restart Firmware - Sub Command/Payload
    public static final byte RESTART_FIRMWARE_START                         = 0x01;
    public static final byte RESTART_FIRMWARE_RESTART                       = 0x02;

    // PC open Handle - pass in as payload for BTMX_PC_OPEN_FILE
    public static final byte OPEN_FILE_READ_ONLY                            = 0x01;
    public static final byte OPEN_FILE_READ_WRITE                           = 0x02;
    public static final byte OPEN_FILE_CREATE                               = 0x03;

    // Restart firmware handles (for Open File)
    public static final byte START_FIRMWARE_HANDLE                          = 0x01;
    public static final byte RESTART_FIRMWARE_HANDLE                        = 0x03;

    // Restart Language Settings
    public static final byte RESTART_LANGUAGE_HANDLE                        = 0x02;

    // Restart codeplug
    public static final byte RESTART_CODEPLUG_HANDLE                        = 0x04;

    /**
     * Values above 0x7F need the (byte) cast and are stored as negatives, so 0x86 holds -122.
     */
    public static final byte SystemLog                                      = (byte)0x86;
    public static final byte BulkTransfer                                   = (byte)0x87;
    public static final byte DataLink                                       = (byte)0x89;

    public static final byte INTEEPROM                                      = (byte)0x83;

    public static final byte PC_RX_CMD_REBOOT                               = (byte)0x80;
    public static final byte PC_RX_CMD_FORCEBOOTLOADER                      = (byte)0x85;

    public static final byte WriteCodeplugMemory                            = (byte)0xC4;
    public static final byte EraseCodeplugMemory                            = (byte)0xC3;
    public static final byte ReadMemory                                     = (byte)0x81;
    public static final byte WriteProgramMemory                             = (byte)0xC2;
    public static final byte EraseProgramMemory                             = (byte)0xC1;
    public static final byte WriteRAM                                       = (byte)0x82;

    public static final byte GetStatus                                      = (byte)0xC0;

    public static final byte ExternalDevice                                 = (byte)0x84;

    public static final byte BTMX_PC_READ_CHARGE_INFO                       = 0x31;    // 49
    public static final byte BTMX_PC_QUERY_SPECIFIED_MOTOR_POSITION         = 0x46;
    public static final byte BTMX_PC_EXTRA_FIRMWARE_REVISIONS               = 0x40;
    public static final byte BTMX_PC_ENTER_MODE_STATE                       = 0x41;
    public static final byte BTMX_PC_EXIT_MODE_STATE                        = 0x42;
    public static final byte BTMX_PC_MOVE_SPECIFIED_MOTOR                   = 0x43;
    public static final byte BTMX_PC_STOP_SPECIFIED_MOTOR                   = 0x44;
    public static final byte BTMX_PC_MOVE_SPECIFIED_MOTOR_TO_POSITION       = 0x45;

    public static final byte BTMS_ENTER_BOOTLOADER                          = 0x35;
    public static final byte BTMX_PC_SET_SPECIFIED_MOTOR_POSITION           = 0x47;

    public static final byte BTMX_PC_START_COUNTDOWN_TIMER                  = 0x50;
    public static final byte BTMX_PC_STOP_COUNTOWN_TIMER                    = 0x51;
    public static final byte BYTE_PC_SET_COUNTDOWN_TIMER                    = 0x52;
    public static final byte BYTE_PC_GET_COUNTDOWN_TIMER                    = 0x53;

    public static final byte PC_RX_CMD_WHOSTHERE                            = (byte)0xFE;

    /**
     * Shares 0xFF with ERROR_UNKNOWN_COMMAND, but as a byte it equals -1, not 255.
     */
    public static final byte Unrecognized           = (byte)0xFF;

    /**
     * Lookup from category to start command; an EnumMap accepts null values, which DIAGNOSTIC
     * uses.
     */
    private static final EnumMap<PCCFileCategory, Byte> START_CMD_MAP;
    static {
        START_CMD_MAP = new EnumMap<>(PCCFileCategory.class);
        START_CMD_MAP.put(PCCFileCategory.SETTINGS, BTMX_PC_START_SETTINGS);
        START_CMD_MAP.put(PCCFileCategory.ACTIVITY, BTMX_PC_START_ACTIVITY);
        START_CMD_MAP.put(PCCFileCategory.SLEEP, BTMX_PC_START_SLEEP);
        START_CMD_MAP.put(PCCFileCategory.FIRMWARE, BTMX_PC_START_FIRMWARE);
        // An explicit null: DIAGNOSTIC has no session command, so neither getter below may be
        // asked for it.
        START_CMD_MAP.put(PCCFileCategory.DIAGNOSTIC, null);
        START_CMD_MAP.put(PCCFileCategory.WORKOUT, BTMX_PC_START_WORKOUT);
    }
    private static final EnumMap<PCCFileCategory, Byte> END_CMD_MAP;
    static {
        END_CMD_MAP = new EnumMap<>(PCCFileCategory.class);
        END_CMD_MAP.put(PCCFileCategory.SETTINGS, BTMX_PC_END_SETTINGS);
        END_CMD_MAP.put(PCCFileCategory.ACTIVITY, BTMX_PC_END_ACTIVITY);
        END_CMD_MAP.put(PCCFileCategory.SLEEP, BTMX_PC_END_SLEEP);
        END_CMD_MAP.put(PCCFileCategory.FIRMWARE, BTMX_PC_END_FIRMWARE);
        END_CMD_MAP.put(PCCFileCategory.DIAGNOSTIC, null);
        END_CMD_MAP.put(PCCFileCategory.WORKOUT, BTMX_PC_END_WORKOUT);
    }

    /**
     * The one command code an instance carries, replaced whenever set is called.
     */
    private byte value;

    /**
     * Deprecated, yet it is the only constructor, so every instance still comes from it.
     */
    @Deprecated
    public PCCCommand(byte in) { set(in); }

    public byte get() { return value; }

    public void set(byte in) { value = in; }

    /**
     * The byte is sign-extended to an int first, so 0x22 prints as 0x22 but (byte)0x86 prints as
     * 0xffffff86.
     */
    public String toString() { return "0x" + Integer.toHexString(value); }

    /**
     * The mapped Byte is unboxed, so the category must have a command: a null mapping (DIAGNOSTIC)
     * or a null argument throws NullPointerException. SETTINGS gives 0x22.
     */
    public static byte getSessionStartCommand(final PCCFileCategory category) {
        return START_CMD_MAP.get(category);
    }

    /**
     * Follows the same rule as the start lookup; SETTINGS gives 0x23.
     */
    public static byte getSessionEndCommand(final PCCFileCategory category) {
        return END_CMD_MAP.get(category);
    }
}
