// Stand-in for the ad SDK's error type: written from AdHelper's calls.
package com.mibera.sdk.utils.error;

public class AdTimingError {
    private final int code;
    private final String message;

    public AdTimingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
