/*
 * Lets sync code ask its host to show a dirty marker or a status bar, or to apply one of the
 * ShowFab visibility modes.
 */
package com.belretec.activity.control;

public interface SyncHost {

	public enum ShowFab {
		ALWAYS,
		WHEN_SYNC_NEEDED,
		NEVER,
		FOOTER_ONLY
	}

	public void showSyncDirty();
	public void showSyncFab(ShowFab showState);
	public void showSyncStatusBar(boolean fade);

}
