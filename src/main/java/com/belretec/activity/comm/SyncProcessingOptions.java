/*
 * Sync options whose getJson text the cache saves as sync_options.json.
 */
package com.belretec.activity.comm;

import com.belretec.activity.FileSerializable;

public abstract class SyncProcessingOptions implements FileSerializable {
    public abstract String getJson();
}
