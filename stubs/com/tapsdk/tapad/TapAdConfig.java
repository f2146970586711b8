/* Stand-in for the ad SDK's configuration (see TapAdSdk). */
package com.tapsdk.tapad;

public final class TapAdConfig {

    long mediaId;
    String mediaName;
    String mediaKey;
    boolean debug;
    TapAdCustomController customController;

    private TapAdConfig() {
    }

    public static class Builder {
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long id) {
            config.mediaId = id;
            return this;
        }

        public Builder withMediaName(String name) {
            config.mediaName = name;
            return this;
        }

        public Builder withMediaKey(String key) {
            config.mediaKey = key;
            return this;
        }

        public Builder enableDebug(boolean enable) {
            config.debug = enable;
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TapAdConfig build() {
            return config;
        }
    }
}
