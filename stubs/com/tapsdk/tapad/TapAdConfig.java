/* Stand-in for the ad SDK's configuration (see TapAdSdk). */
package com.tapsdk.tapad;

public final class TapAdConfig {

    final long mediaId;
    final String mediaName;
    final String mediaKey;
    final boolean debug;
    final TapAdCustomController customController;

    private TapAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
        debug = builder.debug;
        customController = builder.customController;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private boolean debug;
        private TapAdCustomController customController;

        public Builder withMediaId(long id) {
            mediaId = id;
            return this;
        }

        public Builder withMediaName(String name) {
            mediaName = name;
            return this;
        }

        public Builder withMediaKey(String key) {
            mediaKey = key;
            return this;
        }

        public Builder enableDebug(boolean enable) {
            debug = enable;
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            customController = controller;
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
