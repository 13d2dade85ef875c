/*
 * Declares one no-argument callback signalling that activity database updates are complete.
 */
package com.belretec.activity.data;

public interface ActivityDatabaseProducer {
    void onCompleteActivityDatabaseUpdates();
}
