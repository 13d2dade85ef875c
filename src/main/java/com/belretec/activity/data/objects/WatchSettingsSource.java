/*
 * Bundles a watch id with its goals, user profile and watch parameters, any of which may be null,
 * and derives the latest update time from the parts' own times. The Builder collects the parts,
 * and the watch id must be set because its device id becomes this object's id.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;

import com.belretec.activity.time.CanonicalTime;

public class WatchSettingsSource extends ActivityDataObject {

	private static final String LOG_TAG = WatchSettingsSource.class.getSimpleName();

	private final ActivityGoals _goals;
	private final UserActivityProfile _profile;
	private final WatchID _watchID;
	private final CanonicalTime _latestUpdate;
	private final WatchParameters _watchParameters;

	@Nullable
	public ActivityGoals getGoals() {
		return _goals;
	}
	@Nullable
	public UserActivityProfile getProfile() {
		return _profile;
	}
	@Nullable
	public WatchID getWatchID() { return _watchID; }
	@Nullable
	public CanonicalTime getLatestUpdate() {
		return _latestUpdate;
	}
	@Nullable
	public WatchParameters getWatchParameters() {
		return _watchParameters;
	}

	protected WatchSettingsSource(final Builder builder) {
		// Throws NullPointerException if setWatchID was never called.
		super(builder._watchID.getDeviceId());
		this._goals = builder._goals;
		this._profile = builder._profile;
		this._watchID = builder._watchID;
		this._watchParameters = builder._watchParameters;
		// Passes null for any missing part and leaves CanonicalTime.latest to choose among the
		// times present.
		this._latestUpdate = CanonicalTime.latest(_goals != null ? _goals.getTimeUpdated() : null,
				_profile != null ? _profile.getTimeLastUpdated() : null,
				_watchParameters != null ? _watchParameters.getTimeLastModified() : null);
	}


	@Override
	public String toString() {
		return "ActivityDatabaseOverview{" +
				"_lastUpdate=" + _latestUpdate +
				", _watchID=" + _watchID +
				", _goals=" + _goals +
				", _profile=" + _profile +
				", _watchParameters=" + _watchParameters +
				'}';
	}

	public static class Builder  {
		private UserActivityProfile _profile;
		private ActivityGoals _goals;
		private WatchID _watchID;
		private WatchParameters _watchParameters;

		public Builder setGoals(final ActivityGoals goals) {
			this._goals = goals;
			return this;
		}

		public Builder setProfile(final UserActivityProfile profile) {
			this._profile = profile;
			return this;
		}

		public Builder setWatchID(final WatchID watchID) {
			this._watchID = watchID;
			return this;
		}

		public Builder setWatchParameters(final WatchParameters watchParameters) {
			this._watchParameters = watchParameters;
			return this;
		}

		public WatchSettingsSource build() {
			return new WatchSettingsSource(this);
		}

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WatchSettingsSource that = (WatchSettingsSource) o;

		// Compares the four parts null-safely; the latest update time is left out because it is
		// derived from them.
		return !(_watchID != null ? !_watchID.equals(that._watchID) : that._watchID != null)
				&& !(_goals != null ? !_goals.equals(that._goals) : that._goals != null)
				&& !(_profile != null ? !_profile.equals(that._profile) : that._profile != null)
				&& !(_watchParameters != null ? !_watchParameters.equals(that._watchParameters) : that._watchParameters != null);
	}

	@Override
	public int hashCode() {
		// Hashes only the watch id, which stays consistent with equals because equal objects have
		// equal watch ids.
		return _watchID != null ? _watchID.hashCode() : 0;
	}
}
