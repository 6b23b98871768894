// Stand-in for the ad SDK's bid loss reasons: written from AdHelper's calls.
package com.mibera.sdk.bid;

/** Values are OpenRTB loss reason codes. */
public enum BidLoseReason {
    INTERNAL_ERROR(1), EXPIRED(2), INVALID_RESPONSE(3), BELOW_FLOOR(100), LOST_TO_HIGHER_BID(102);

    private final int value;

    BidLoseReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
