package app.ble;

import java.util.UUID;

import ble.BleUuids;

/**
 * The main service's report characteristic (notified): telemetry and setter reports.
 */
public final class ReportUuids {
    public static final UUID NOTIFY = BleUuids.REPORT_UUID;
}
