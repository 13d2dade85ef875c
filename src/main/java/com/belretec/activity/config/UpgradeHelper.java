package com.belretec.activity.config;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.time.CanonicalTime;

import java.util.List;

/**
 * The {@code UpgradeHelper} assists in upgrading from a previous installation of the app.
 */
public interface UpgradeHelper {

    /**
     * Interface pass status while upgrading activity data.
     */
    interface ActivityDataUpgradeCallback {
        /**
         * Called on upgrade complete.
         *
         * @param totalActivityRecords Total number of records.
         */
        void onCompleted(int totalActivityRecords);

        /**
         * Called when upgrade failure has occurred
         *
         * @param failureReason A {@link String} describing the failure reason.
         *
         * @param code A code identifying the failure.
         */
        void onFailure(String failureReason, int code);
    }

    /**
     * Gets an {@link CharSequence} describing the change.
     *
     * @return Description.
     */
    CharSequence getUpgradeDescription();

    /**
     * Gets a time when the upgrade occurred.
     *
     * @return May be {@code null} if not an upgrade.
     */
    CanonicalTime getUpgradeTime();

    /**
     * Returns {@code true} if the installation has been upgraded, {@code false} otherwise.
     *
     * @return {@code true} if the configuration has been upgraded, {@code false} otherwise.
     */
    public boolean isUpgraded();

    /**
     * Returns {@code true} if a previous version of the app was installed on the device.
     *
     * @return {@code true} if a previous version of the app was previously installed,
     * {@code false} otherwise.
     */
    public boolean isPreviousInstallationPresent();

    /**
     * Gets the user's activity profile.
     *
     * @return May be {@code null} if unknown.
     */
    public UserActivityProfile getUserProfile();

    /**
     * Gets a {@link List} with the name of each supported watch model of the previous installation.
     *
     * @return May be {@code null}.
     */
    public List<String> getSupportedModels ();

    /**
     * Determines if a synchronization is required.
     *
     * @return {@code true} if a synchronization is required, {@code false} otherwise.
     */
    public boolean isSyncRequired();

    /**
     * Gets the watch ID.
     *
     * @return May be {@code null} if unknown.
     */
    public WatchID getWatchID();

    /**
     * Gets the goals of the previous installation.
     *
     * @return Watch specific {@link ActivityGoals}. May be {@code null} if not needed.
     */
    public ActivityGoals getGoals();

    /**
     * Gets the watch parameters of the previous installation.
     *
     * @return Watch specific {@link WatchParameters}. May be {@code null} if not needed
     */
    public WatchParameters getWatchParameters();

    /**
     * Gets the {@link WatchInfo} of the previous installation.
     *
     * @return {@link WatchInfo} if already sync
     */
    public WatchInfo getWatchInfo();

    /**
     * Gets the {@link SynchronizationMetadata} of the last synchronization.
     *
     * @return {@link SynchronizationMetadata}. May be {@code null} if not already sync.
     */
    public SynchronizationMetadata getLastSyncMetadata();

    /**
     * Determines if the registration has been completed.
     *
     * @return {@code true} if the registration has been completed.
     */
    public boolean isRegistrationCompleted();

    /**
     * Determines if the user has accepted the EULA (End-User License Agreement).
     *
     * @return true If EULA has been accepted.
     */
    public boolean isEulaAccepted();

    /**
     * Returns the legacy installation information.
     */
    public LegacyInstallationInfo getLegacyInfo();

    /**
     * Logs the preferences of the previous installation.
     */
    public void logOldPrefs();

    /**
     * Upgrades data associated with a previous version of the app.
     *
     * @param activityDatabase Activity database.
     * @param callback Callback interface to communicate update status.
     */
    public void upgradeActivityData(ActivityDatabase activityDatabase,
                                    ActivityDataUpgradeCallback callback);

    /**
     * Gets the {@link WatchModelProvider} object for the watch.
     *
     * @return May be {@code null}.
     */
    public WatchModelProvider getModelProvider();
}
