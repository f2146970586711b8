/* Stand-in for the ad SDK's ad request (see TapAdSdk). */
package com.tapsdk.tapad;

public final class AdRequest {

    long spaceId;
    String userId;
    String rewardName;
    int rewardAmount;

    private AdRequest() {
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long id) {
            request.spaceId = id;
            return this;
        }

        public Builder withUserId(String id) {
            request.userId = id;
            return this;
        }

        public Builder withRewardName(String name) {
            request.rewardName = name;
            return this;
        }

        public Builder withRewardAmount(int amount) {
            request.rewardAmount = amount;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
