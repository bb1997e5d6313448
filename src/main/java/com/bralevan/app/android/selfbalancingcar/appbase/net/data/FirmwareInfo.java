/*
 * Serializable bean of five firmware strings: type, version, message and the A and B values. The
 * accessors are plain and there are no checks, so any field stays null until set.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field stops older serialized copies from loading.
 */
public class FirmwareInfo implements Serializable {

    private String firmwareA;
    private String firmwareB;
    private String firmwareType;
    private String firmwareVersion;
    private String message;

    public String getFirmwareA() {
        return firmwareA;
    }

    public String getFirmwareB() {
        return firmwareB;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMessage() {
        return message;
    }

    public void setFirmwareA(String firmwareA) {
        this.firmwareA = firmwareA;
    }

    public void setFirmwareB(String firmwareB) {
        this.firmwareB = firmwareB;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
