// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataUpdateRequest;

import java.util.ArrayList;
import java.util.List;

public final class Fitness {
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = new Api<>("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = new Api<>("Fitness.CONFIG_API");
    public static final History HistoryApi = new History();
    public static final Config ConfigApi = new Config();

    private Fitness() {
    }

    /** Keeps the data sets written while the history API is connected, so they can be read back. */
    public static final class History {
        private final List<DataSet> _dataSets = new ArrayList<>();

        public synchronized PendingResult<Status> updateData(GoogleApiClient client, DataUpdateRequest request) {
            if (!client.hasConnectedApi(HISTORY_API)) {
                return new PendingResult<>(new Status(Status.SIGN_IN_REQUIRED));
            }
            _dataSets.add(request.getDataSet());
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        public synchronized List<DataSet> getDataSets() {
            return new ArrayList<>(_dataSets);
        }
    }

    public static final class Config {
        /** Revokes the app's access: the user is signed out. */
        public PendingResult<Status> disableFit(GoogleApiClient client) {
            Auth.GoogleSignInApi.signOut();
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }
}
