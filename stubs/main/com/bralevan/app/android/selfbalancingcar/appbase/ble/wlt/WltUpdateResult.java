// Stand-in for the vendor WLT OTA library's outcome type (WltUpdateResult).
package com.bralevan.app.android.selfbalancingcar.appbase.ble.wlt;

public enum WltUpdateResult {
    SUCCESS("update finished"),
    CONNECT_FAILED("connection failed"),
    SERVICE_NOT_FOUND("update service not found"),
    INVALID_CONFIG("no firmware data or characteristic"),
    WRITE_FAILED("write failed"),
    REJECTED("image rejected by the device"),
    CANCELLED("update stopped");

    private final String message;

    WltUpdateResult(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public String getMessage() {
        return message;
    }
}
