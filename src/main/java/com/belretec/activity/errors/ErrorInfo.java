/*
 * Carries the outcome of error mapping: the recommended Action, a display title and detail, the
 * original code and message, and optional recovery through a resolution intent with its label or
 * an admin function with its arguments. Instances are built through Builder, whose fields the
 * private constructor copies. They are Parcelable so they can travel inside Bundles, and
 * getAdminArgs itself places the instance into a Bundle under a fixed key. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, or every later field is read
 * wrongly.
 */
package com.belretec.activity.errors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.utilities.ParcelUtilities;
import com.belretec.utility.lang.EnumUtilities;

public class ErrorInfo implements Parcelable {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * canRetry treats RETRY_QUERY and RETRY_AUTO as retryable; EXECUTE_ADMIN pairs with an admin
     * function.
     */
    public enum Action {
        IGNORE, RETRY_AUTO, RETRY_QUERY, ABORT, EXECUTE_ADMIN
    }

    private final Action _action;
    private final CharSequence _messageTitle;
    private final CharSequence _messageDetail;
    private final int _originalCode;
    private final String _originalMessage;
    private final WatchModelProvider.AdminFunction _adminFunction;
    private final Bundle _adminArgs;
    private final Intent _resolutionIntent;
    private final CharSequence _resolutionLabel;
    private final boolean _showGetHelp;

    public Action getResponseAction() {
        return _action;
    }

    /**
     * Any other action, including null, gives false.
     */
    public boolean canRetry() {
        return Action.RETRY_QUERY.equals(_action) || Action.RETRY_AUTO.equals(_action);
    }

    public CharSequence getErrorMessageTitle() {
        return _messageTitle;
    }

    public CharSequence getErrorMessageDetail() {
        return _messageDetail;
    }

    public String getOriginalMessage() {
        return _originalMessage;
    }

    public int getOriginalCode() {
        return _originalCode;
    }

    public WatchModelProvider.AdminFunction getAdminFunction() {
        return _adminFunction;
    }

    /**
     * When admin args were set, a copy of that Bundle is modified and returned. The key
     * string must match what the receiving fragment reads.
     */
    public Bundle getAdminArgs() {
        // Copying leaves the stored args unchanged and gives each call a fresh Bundle; the copy is
        // shallow, so values inside it are shared.
        Bundle b = (_adminArgs!=null)? new Bundle(_adminArgs) : new Bundle();
        // The receiver gets the whole ErrorInfo alongside the admin args, read back through
        // CREATOR.
        b.putParcelable("com.belretec.activity.FragmentArgs.ARG_ERROR_INFO", this);
        return b;
    }

    public Intent getResolutionIntent() {
        return _resolutionIntent;
    }

    public CharSequence getResolutionLabel() {
        return _resolutionLabel;
    }

    public boolean isShowGetHelp() {
        return _showGetHelp;
    }

    /**
     * Copies the builder's fields, so later builder changes do not affect this instance.
     */
    private ErrorInfo(Builder builder) {
        _action = builder._action;
        _messageTitle = builder._messageTitle;
        _messageDetail = builder._messageDetail;
        _originalCode = builder._originalCode;
        _originalMessage = builder._originalMessage;
        _adminFunction = builder._adminFunction;
        _adminArgs = builder._adminArgs;
        _resolutionIntent = builder._resolutionIntent;
        _resolutionLabel = builder._resolutionLabel;
        _showGetHelp = builder._showGetHelp;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Enums are written as names, and CharSequences go through TextUtils so that styled text
        // survives the round trip.
        dest.writeString(EnumUtilities.toName(_action));
        TextUtils.writeToParcel(_messageTitle, dest, flags);
        TextUtils.writeToParcel(_messageDetail, dest, flags);
        // The order of these writes must match the Parcel constructor exactly.
        dest.writeInt(_originalCode);
        dest.writeString(_originalMessage);
        dest.writeString(EnumUtilities.toName(_adminFunction));
        ParcelUtilities.writeParcelable(dest, flags, _adminArgs);
        ParcelUtilities.writeParcelable(dest, flags, _resolutionIntent);
        TextUtils.writeToParcel(_resolutionLabel, dest, flags);
        ParcelUtilities.writeBoolean(dest, _showGetHelp);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances from a Parcel and
     * to make typed arrays.
     */
    public static final Parcelable.Creator<ErrorInfo> CREATOR
      = new Parcelable.Creator<ErrorInfo>() {
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in);
        }

        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    private ErrorInfo(Parcel in) {
        // Action is converted through an explicit converter that calls valueOf, while
        // AdminFunction below passes its class instead.
        this._action = EnumUtilities.fromName(in.readString(), new EnumUtilities.EnumConverter<Action>() {
            @Override
            public Action toEnum(@NonNull String name) {
                return Action.valueOf(name);
            }
        });
        // Reads in the same order that writeToParcel wrote.
        this._messageTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this._messageDetail = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this._originalCode = in.readInt();
        this._originalMessage = in.readString();
        this._adminFunction = EnumUtilities.fromName(in.readString(), WatchModelProvider.AdminFunction.class);
        this._adminArgs = ParcelUtilities.readParcelable(in, Bundle.CREATOR);
        this._resolutionIntent = ParcelUtilities.readParcelable(in, Intent.CREATOR);
        this._resolutionLabel = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // Anything other than TRUE, including null, becomes false, which matches the builder's
        // default.
        this._showGetHelp = Boolean.TRUE.equals(ParcelUtilities.readBoolean(in));
    }

    @Override
    public String toString() {
        // Lists every field, including the original message, for logging.
        return "ErrorInfo{" +
               "_action=" + _action +
               ", _messageTitle=" + _messageTitle +
               ", _messageDetail=" + _messageDetail +
               ", _originalCode=" + _originalCode +
               ", _originalMessage='" + _originalMessage + '\'' +
               ", _adminFunction=" + _adminFunction +
               ", _adminArgs=" + _adminArgs +
               ", _resolutionIntent=" + _resolutionIntent +
               ", _resolutionLabel=" + _resolutionLabel +
               ", _showGetHelp=" + _showGetHelp +
               '}';
    }

    /**
     * Every field starts unset (null, 0 or false) and build performs no checks, so an action that
     * is never set stays null.
     */
    public static class Builder {
        private Action _action;
        private CharSequence _messageTitle;
        private CharSequence _messageDetail;
        private int _originalCode;
        private String _originalMessage;
        private WatchModelProvider.AdminFunction _adminFunction;
        private Bundle _adminArgs;
        private Intent _resolutionIntent;
        private CharSequence _resolutionLabel;
        private boolean _showGetHelp;

        public Builder() {
        }

        public Builder setAction(Action action) {
            this._action = action;
            return this;
        }

        public Builder setMessageTitle(CharSequence messageTitle) {
            this._messageTitle = messageTitle;
            return this;
        }

        public Builder setMessageDetail(CharSequence messageDetail) {
            this._messageDetail = messageDetail;
            return this;
        }

        public Builder setOriginalCode(int originalCode) {
            this._originalCode = originalCode;
            return this;
        }

        public Builder setOriginalMessage(String originalMessage) {
            this._originalMessage = originalMessage;
            return this;
        }

        public Builder setAdminFunction(WatchModelProvider.AdminFunction adminFunction) {
            this._adminFunction = adminFunction;
            return this;
        }

        public Builder setAdminArgs(Bundle adminArgs) {
            this._adminArgs = adminArgs;
            return this;
        }

        public Builder setResolutionIntent(Intent resolutionIntent) {
            this._resolutionIntent = resolutionIntent;
            return this;
        }

        public Builder setResolutionLabel(CharSequence resolutionLabel) {
            this._resolutionLabel = resolutionLabel;
            return this;
        }

        /**
         * Defaults to false when this is not called.
         */
        public Builder setShowGetHelp(boolean showGetHelp) {
            this._showGetHelp = showGetHelp;
            return this;
        }

        /**
         * Each call creates a new ErrorInfo from the current field values, so one builder can
         * produce several instances.
         */
        public ErrorInfo build() {
            return new ErrorInfo(this);
        }
    }
}
