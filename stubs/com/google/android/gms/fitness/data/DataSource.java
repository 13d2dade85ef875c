// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Keeps what its Builder set and returns it unchanged.
 */
public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String _appPackageName;
    private final DataType _dataType;
    private final String _streamName;
    private final int _type;

    private DataSource(Builder builder) {
        _appPackageName = builder._appPackageName;
        _dataType = builder._dataType;
        _streamName = builder._streamName;
        _type = builder._type;
    }

    public String getAppPackageName() {
        return _appPackageName;
    }

    public DataType getDataType() {
        return _dataType;
    }

    public String getStreamName() {
        return _streamName;
    }

    public int getType() {
        return _type;
    }

    public static final class Builder {
        private String _appPackageName;
        private DataType _dataType;
        private String _streamName;
        private int _type;

        public Builder setAppPackageName(Context context) {
            _appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            _dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            _streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            _type = type;
            return this;
        }

        /**
         * Builds without checks; an unset data type stays null here, unlike the real client, which
         * throws.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
