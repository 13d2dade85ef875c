/*
 * Turns raw error codes, which are string resource ids, into ErrorInfo values for display and
 * recovery. A static table, built once from the SimplifiedErrors groups, maps each listed code to
 * its group, and both mapping paths look codes up there and fall back to a default group. The
 * WatchID overload unpacks the model and watch names and passes them to the four-argument path,
 * which handles battery and generic GATT codes specially. The user-error path instead appends the
 * code's own text for unlisted codes. Each instance wraps only the application context, which
 * supplies all text.
 */
package com.belretec.activity.errors;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.belretec.activity.R;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.utility.resources.ResourceUtil;

import timber.log.Timber;

public class DefaultErrorMapper implements ErrorMapper {
    /**
     * Keyed by originating error code; filled once in the static block and only read afterwards.
     */
    private static final SparseArray<SimplifiedErrors> SID_TO_ERROR_MAP = new SparseArray<>();

    static {
        // Walks every group's codes in declaration order; if two groups listed the same code, put
        // would keep the later group.
        for (SimplifiedErrors se : SimplifiedErrors.values()) {
            for (int sid : se.getOriginatingErrors()) {
                SID_TO_ERROR_MAP.put(sid, se);
            }
        }
    }

    /**
     * Builds a new mapper on every call; instances hold no state besides the context, so nothing
     * is shared between them.
     */
    public static ErrorMapper getInstance(Context context) {
        return new DefaultErrorMapper(context);
    }
    private final Context _context;
    private DefaultErrorMapper(Context context) {
        // Keeps the application context so the mapper does not hold on to a shorter-lived context
        // such as an activity.
        _context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public ErrorInfo mapError(int errorCode, String errorMessage, @Nullable WatchID watchID) {
        // A null watchID sends nulls for both names, which the four-argument overload then shows
        // as "---".
        return (watchID != null)? mapError(errorCode, errorMessage, watchID.getModelName(), watchID.getWatchName()) :
                mapError(errorCode, errorMessage, null, null);
    }

    /**
     * Unlike the four-argument overload, this uses the group's action directly, so unlisted codes
     * get ABORT. It does not format the detail with watch names, and it offers help only when
     * isUserError is true.
     */
    @NonNull
    @Override
    public ErrorInfo mapError(int errorCode, String errorMessage, boolean isUserError) {
        // Unlisted codes, including 0, fall back to UNRECOGNIZED_ERROR.
        SimplifiedErrors se = SID_TO_ERROR_MAP.get(errorCode, SimplifiedErrors.UNRECOGNIZED_ERROR);

        CharSequence messageDetail = _context.getString(se.getErrorDetails());
        if (SimplifiedErrors.UNRECOGNIZED_ERROR.equals(se) && errorCode != 0) {
            //we don't have a semantically mapped error, just look up the number from the string resources and tack it on.
            try {
                // The code is treated as a string resource id formatted with errorMessage: an
                // unlisted code whose string is "Error: %s" with message "x" yields the default
                // detail followed by " [Error: x]".
                messageDetail = messageDetail + " [" + _context.getString(errorCode, errorMessage)+"]";
            } catch (Exception e) {
                // A code that is not a valid resource id throws here; the detail then stays the
                // plain default text.
                Timber.e("unable to get string for error code "+errorCode);
            }
        }
        // Title and resolution label are loaded from the group's ids; the intent and admin fields
        // are copied from the group unchanged.
        return ErrorInfo.newBuilder()
                .setAction(se.getAction())
                .setMessageTitle(ResourceUtil.loadText(_context, se.getErrorTitle(), null))
                .setMessageDetail(messageDetail)
                .setOriginalCode(errorCode)
                .setOriginalMessage(errorMessage)
                .setResolutionLabel(ResourceUtil.loadText(_context, se.getResolutionLabel(), null))
                .setResolutionIntent(se.getResolutionIntent())
                .setAdminFunction(se.getAdminFunction())
                .setAdminArgs(se.getAdminArgs())
                .setShowGetHelp(isUserError)
                .build();
    }


    @NonNull
    @Override
    public ErrorInfo mapError(int errorCode, String errorMessage, @Nullable CharSequence modelName, @Nullable String watchName) {
        // indexOfKey returns a negative number when the code is not in the table, so the logged
        // index shows at a glance whether the code is listed.
        Timber.w("Mapping error code: %s, map index=%d", ResourceUtil.loadText(_context, errorCode, Integer.toString(errorCode)), SID_TO_ERROR_MAP.indexOfKey(errorCode));

        // The battery branch and any code listed by a group replace this with the group's action.
        // Codes with no group return RETRY_QUERY.
        ErrorInfo.Action errorAction = ErrorInfo.Action.RETRY_QUERY;
        SimplifiedErrors se;
        CharSequence messageTitle, messageDetail;

        // error_battery_replacement is listed by no group, so the lookup below returns
        // BATTERY_ERROR and the action becomes ABORT.
        if (errorCode == R.string.error_battery_replacement) {
            se = SID_TO_ERROR_MAP.get(errorCode, SimplifiedErrors.BATTERY_ERROR);
            // The code's own string is formatted with errorMessage rather than with the watch
            // names.
            messageDetail = _context.getString(errorCode, errorMessage);
            messageTitle = _context.getString(R.string.title_watch_battery_low);
            errorAction = se.getAction();
        } else {
            se = SID_TO_ERROR_MAP.get(errorCode, SimplifiedErrors.UNRECOGNIZED_ERROR);
            // Only a listed code takes its group's action; an unlisted one keeps RETRY_QUERY even
            // though its fallback group's action is ABORT.
            if (SID_TO_ERROR_MAP.indexOfKey(errorCode) >= 0) {
                errorAction = se.getAction();
            }
            // Both names are passed as format arguments, defaulting to "---"; detail strings
            // without placeholders simply ignore the extra arguments.
            messageDetail = _context.getString(se.getErrorDetails(), (modelName==null)? "---" : modelName, (watchName==null)? "---" : watchName);
            // For unlisted codes this is the UNRECOGNIZED_ERROR title, which is paired below with
            // the communications detail.
            messageTitle = ResourceUtil.loadText(_context, se.getErrorTitle(), null);
            // A code listed by a group keeps the group's detail. The generic GATT error gets its
            // own message, and any other code with no group gets the communications text.
            if (errorCode == R.string.error_gatt_generic_error) {
                messageDetail = _context.getString(R.string.error_gatt_generic_error_message);
            } else if (SID_TO_ERROR_MAP.indexOfKey(errorCode) < 0) {
                messageDetail = _context.getString(R.string.user_error_details_communications_error);
            }
        }

        // Resolution and admin fields come from the group; on this path help is always offered.
        return ErrorInfo.newBuilder()
                .setAction(errorAction)
                .setMessageTitle(messageTitle)
                .setMessageDetail(messageDetail)
                .setOriginalCode(errorCode)
                .setOriginalMessage(errorMessage)
                .setResolutionLabel(ResourceUtil.loadText(_context, se.getResolutionLabel(), null))
                .setResolutionIntent(se.getResolutionIntent())
                .setAdminFunction(se.getAdminFunction())
                .setAdminArgs(se.getAdminArgs())
                .setShowGetHelp(true)
                .build();
    }

    /**
     * Each constant groups originating codes under one title, detail and recovery, and the
     * constructor its arguments select decides which recovery fields are filled.
     * UNRECOGNIZED_ERROR and BATTERY_ERROR list no codes, so they are reached only as lookup
     * defaults.
     */
    private enum SimplifiedErrors {
        BLE_COMMUNICATIONS_ERROR_RETRY(ErrorInfo.Action.RETRY_QUERY, R.string.user_error_title_default_error, R.string.user_error_details_communications_error,
            R.string.ble_error_command_response_retry_timeout, R.string.ble_error_tdls_service_not_available,
            R.string.ble_error_connect_timeout, R.string.ble_error_scan_timeout, R.string.ble_error_timeout, R.string.ble_error_descriptor_read_timeout,
            R.string.ble_error_scan_error),
        USER_DENIED_BLUETOOTH(ErrorInfo.Action.RETRY_QUERY, R.string.user_error_title_bluetooth_required, R.string.user_error_details_bluetooth_required, R.string.error_user_denied_bluetooth_enable),
        BLUETOOTH_TURNED_OFF_DURING_SYNC(ErrorInfo.Action.RETRY_QUERY, R.string.user_error_title_bluetooth, R.string.user_error_details_bluetooth_turned_off, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), R.string.user_error_resolution_enable_bluetooth, R.string.ble_error_adapter_disabled),
        /**
         * The null is typed as Intent, so this resolves to the third constructor and carries a
         * label without an intent.
         */
        LOCATION_OFF_DURING_SYNC(ErrorInfo.Action.ABORT, R.string.user_error_title_Location, R.string.user_error_details_location_turned_off, null, R.string.user_error_resolution_enable_location, R.string.ble_error_location_disabled),
        /**
         * Resolves to the admin constructor with no admin args.
         */
        FILE_SYSTEM_CORRUPTED(WatchModelProvider.AdminFunction.WATCH_RESET, R.string.user_error_resolution_reset_now, null, R.string.user_error_title_file_system_corrupted, R.string.user_error_details_file_system_corrupted, R.string.ble_error_file_open_system_error),
        WEAK_BATTERY_SYNC(ErrorInfo.Action.ABORT, R.string.user_error_title_weak_battery_sync, R.string.user_error_details_weak_battery_abort, R.string.ble_error_battery_voltage_too_low_to_sync),
        WEAK_BATTERY_UPDATE(ErrorInfo.Action.ABORT, R.string.user_error_title_weak_battery_update, R.string.user_error_details_weak_battery_abort, R.string.ble_error_voltage_too_low_for_update),
        /**
         * A resolution label of 0 is the same value the other constructors store when no label is
         * given.
         */
        PAIRING_FAILURE(WatchModelProvider.AdminFunction.PAIRING_ERROR, 0, null, R.string.user_error_title_pairing_failure, R.string.user_error_details_pairing_failure, R.string.error_gatt_paired_communications_failure, R.string.ble_error_paired_with_os),
        WATCH_IN_BOOTLOADER_MODE(WatchModelProvider.AdminFunction.FIRMWARE_UPDATE, 0, null, R.string.user_error_title_update_required, R.string.user_error_firmware_update_required, R.string.ble_error_watch_in_bootloader_mode),
        UNRECOGNIZED_ERROR(ErrorInfo.Action.ABORT, R.string.user_error_title_default_error, R.string.user_error_details_default_error),
        BATTERY_ERROR(ErrorInfo.Action.ABORT, R.string.user_error_title_default_error, R.string.user_error_details_default_error);
        @StringRes private final int _errorTitle;
        @StringRes private final int _errorDetails;
        /**
         * 0 means no label; only the second and third constructors can set another value.
         */
        @StringRes private final int _resolutionLabel;
        private final ErrorInfo.Action _action;
        private final Intent _resolutionIntent;
        /**
         * Codes that the static table maps to this group.
         */
        private final int[] _originatingErrors;
        private final WatchModelProvider.AdminFunction _adminFunction;
        private final Bundle _adminArgs;

        /**
         * Used when recovery needs no intent, label or admin function.
         */
        SimplifiedErrors(ErrorInfo.Action action, int errorTitle, int errorDetails, int... originatingErrors) {
            _action = action;
            _errorTitle = errorTitle;
            _errorDetails = errorDetails;
            _resolutionIntent = null;
            // A call with no trailing codes already passes an empty array, and null arrives only
            // when passed explicitly; both cases end up as an empty array, so the static block can
            // loop safely.
            _originatingErrors = (originatingErrors==null)? new int[0] : originatingErrors;
            _adminFunction = null;
            _adminArgs = null;
            _resolutionLabel = 0;
        }
        /**
         * Every constant built this way gets the EXECUTE_ADMIN action, so the admin function
         * decides the recovery.
         */
        SimplifiedErrors(WatchModelProvider.AdminFunction adminFunction, @StringRes int resolutionLabel, Bundle adminArgs, int errorTitle, int errorDetails, int... originatingErrors) {
            _action = ErrorInfo.Action.EXECUTE_ADMIN;
            _errorTitle = errorTitle;
            _errorDetails = errorDetails;
            _resolutionIntent = null;
            _resolutionLabel = resolutionLabel;
            _originatingErrors = (originatingErrors==null)? new int[0] : originatingErrors;
            _adminFunction = adminFunction;
            _adminArgs = adminArgs;
        }
        /**
         * Carries an intent to launch as the resolution, such as the Bluetooth enable request,
         * together with its label.
         */
        SimplifiedErrors(ErrorInfo.Action action, @StringRes int errorTitle, @StringRes int errorDetails, Intent restoreAction, @StringRes int resolutionLabel, int... originatingErrors) {
            _action = action;
            _errorTitle = errorTitle;
            _errorDetails = errorDetails;
            _resolutionIntent = restoreAction;
            _resolutionLabel = resolutionLabel;
            _originatingErrors = (originatingErrors==null)? new int[0] : originatingErrors;
            _adminFunction = null;
            _adminArgs = null;
        }

        public ErrorInfo.Action getAction() {
            return _action;
        }

        public int getErrorTitle() {
            return _errorTitle;
        }

        public int getErrorDetails() {
            return _errorDetails;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public int[] getOriginatingErrors() {
            return _originatingErrors;
        }

        public Intent getResolutionIntent() {
            return _resolutionIntent;
        }

        public int getResolutionLabel() {
            return _resolutionLabel;
        }

        public WatchModelProvider.AdminFunction getAdminFunction() {
            return _adminFunction;
        }

        public Bundle getAdminArgs() {
            return _adminArgs;
        }
    }
}
