// Stand-in for Pangle's ad request (com.bytedance.sdk.openadsdk.AdSlot).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public final String adId;
    public final int adCount;

    public AdSlot(String adId, int adCount) {
        this.adId = adId;
        this.adCount = adCount;
    }

    public static class Builder {
        public String adId;
        public int adCount = 1;

        /**
         * Pangle names this setCodeId; the stub keeps only id and count.
         */
        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(adId, adCount);
        }
    }
}
