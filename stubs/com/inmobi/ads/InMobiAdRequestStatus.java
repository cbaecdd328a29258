// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiAdRequestStatus: why a load failed.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public StatusCode getStatusCode() {
        return StatusCode.REQUEST_INVALID;
    }

    public enum StatusCode { REQUEST_INVALID }
}
