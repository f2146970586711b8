/* Stand-in for the ad SDK's ad request (see TapAdSdk). */
package com.tapsdk.tapad;

public final class AdRequest {

    final long spaceId;
    final String userId;
    final String rewardName;
    final int rewardAmount;

    private AdRequest(Builder builder) {
        spaceId = builder.spaceId;
        userId = builder.userId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
    }

    public static class Builder {
        private long spaceId;
        private String userId;
        private String rewardName;
        private int rewardAmount;

        public Builder withSpaceId(long id) {
            spaceId = id;
            return this;
        }

        public Builder withUserId(String id) {
            userId = id;
            return this;
        }

        public Builder withRewardName(String name) {
            rewardName = name;
            return this;
        }

        public Builder withRewardAmount(int amount) {
            rewardAmount = amount;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
