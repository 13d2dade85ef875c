/*
 * Collects string keys for Bundle and Intent extras, plus two sync command codes. Sender and
 * receiver must use the same constant, because keys match only on the exact string.
 * BaseSupportActivity stores a Parcelable ErrorInfo under ARG_ERROR_INFO before starting
 * AdminActivity.
 */
package com.belretec.activity;

public class FragmentArgs {

    /**
     * The private constructor keeps the class a pure holder of constants with no instances.
     */
    private FragmentArgs() {
    }

    /**
     * Each key is prefixed with a package and class path, so it stays distinct from extras added
     * by other components in the same Bundle.
     */
    public static final String ARG_WATCH_INFO = "com.belretec.activity.FragmentArgs.WATCH_INFO";
    public static final String ARG_ACTIVITY_DIMENSION = "com.belretec.activity.FragmentArgs.ACTIVITIES";
    public static final String ARG_EVENT_TIME = "com.belretec.activity.FragmentArgs.EVENT_TIME";
    public static final String ARG_TITLE = "com.belretec.activity.FragmentArgs.TITLE";
    public static final String ARG_DEVICE_INFO = "com.belretec.activity.FragmentArgs.DEVICE_INFO";
    public static final String ARG_DATE = "com.belretec.activity.FragmentArgs.DATE";
    public static final String ARG_PAGE = "com.belretec.activity.FragmentArgs.PAGE";
    public static final String ARG_CAPABILITIES = "com.belretec.activity.FragmentArgs.CAPABILITIES";
    public static final String ARG_ALERT = "com.belretec.activity.FragmentArgs.ALERT";
    public static final String ARG_WATCH_ID = "com.belretec.activity.FragmentArgs.WATCH_ID";
    public static final String ARG_RANGE = "com.belretec.activity.FragmentArgs.RANGE";


    /**
     * The two command values are distinct, 1 and 2. A reader can therefore tell background from
     * foreground by comparing against these constants.
     */
    public static final int SYNC_CMD_BACKGROUND = 1;
    public static final int SYNC_CMD_FOREGROUND = 2;

    /**
     * The value sent under this key is expected to be SYNC_CMD_BACKGROUND or SYNC_CMD_FOREGROUND.
     */
    public static final String EXTRA_SYNC_CMD = "com.belretec.activity.fragmentArgs.EXTRA_SYNC_CMD";

    public static final String EXTRA_NAV_ID = "com.belretec.activity.FragmentArgs.EXTRA_NAV_ID";
    public static final String EXTRA_START_TIME = "com.belretec.activity.FragmentArgs.EXTRA_START_TIME";
    public static final String EXTRA_NOTIFICATION_ID = "com.belretec.activity.FragmentArgs.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_ERROR_CODE = "com.belretec.activity.FragmentArgs.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.belretec.activity.FragmentArgs.EXTRA_ERROR_MESSAGE";
    /**
     * The value is read back as a Parcelable. Admin args merged into the same bundle afterwards
     * can overwrite it if they share this key.
     */
    public static final String ARG_ERROR_INFO = "com.belretec.activity.FragmentArgs.ARG_ERROR_INFO";

    public static final String EXTRA_MODEL_NUMBER = "com.belretec.activity.FragmentArgs.EXTRA_MODEL_NUMBER";

    public static final String ARG_FORCE = "com.belretec.activity.FragmentArgs.ARG_FORCE";
    public static final String ARG_REQUEST_CODE = "com.belretec.activity.FragmentArgs.ARG_REQUEST_CODE";
    public static final String ARG_SHOW_DELETED = "com.belretec.actifity.FragmentArgs.ARG_SHOW_DELETED";
    public static final String ARG_CONTEXT_PROGRESS = "com.belretec.activity.FragmentArgs.CONTEXT_PROGRESS";
    public static final String ARG_CONTEXT = "com.belretec.activity.FragmentArgs.ARG_CONTEXT";

}
