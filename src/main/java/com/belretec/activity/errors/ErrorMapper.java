/*
 * Maps an error code and message to a non-null ErrorInfo, using a WatchID, a model and watch name,
 * or a user-error flag.
 */
package com.belretec.activity.errors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.objects.WatchID;

public interface ErrorMapper {
    @NonNull ErrorInfo mapError(int errorCode, String errorDetail, @Nullable WatchID watchID);
    @NonNull ErrorInfo mapError(int errorCode, String errorDetail, @Nullable CharSequence watchModel, @Nullable String watchName);

    @NonNull ErrorInfo mapError(int errorCode, String errorDetail, boolean isUserError);
}
