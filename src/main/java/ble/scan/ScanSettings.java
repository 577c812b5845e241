/*
 * Holder of scan options that exposes only getters. ScanSettingsBuilder collects values through
 * chained setters, and build copies them into a fresh instance, so the builder can be reused
 * afterwards.
 */
package ble.scan;

import java.util.UUID;

/**
 * Scan configuration; instances are created with {@link ScanSettingsBuilder}.
 */
public class ScanSettings {

    /**
     * Null filters mean no value was set; the defaults match the builder's.
     */
    private UUID[] serviceUuids = null;

    private String[] deviceNames = null;

    private String address = null;

    private boolean reportDuplicates = false;

    private boolean autoConnect = false;

    private long scanPeriod = 10000;

    public String getAddress() {
        return address;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public boolean isReportDuplicates() {
        return reportDuplicates;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public static class ScanSettingsBuilder {

        private UUID[] serviceUuids = null;

        private String[] deviceNames = null;

        private String address = null;

        private boolean reportDuplicates = false;

        private boolean autoConnect = false;

        private long scanPeriod = 10000;

        /**
         * Arrays are assigned by reference, so a built settings object shares its serviceUuids and
         * deviceNames arrays with the builder.
         */
        void copyTo(ScanSettings settings) {
            settings.serviceUuids = this.serviceUuids;
            settings.deviceNames = this.deviceNames;
            settings.address = this.address;
            settings.reportDuplicates = this.reportDuplicates;
            settings.autoConnect = this.autoConnect;
            settings.scanPeriod = this.scanPeriod;
        }

        /**
         * Each call returns a new object; later builder changes don't affect settings built
         * earlier, except through the shared arrays.
         */
        public ScanSettings build() {
            ScanSettings scanSettings = new ScanSettings();
            copyTo(scanSettings);
            return scanSettings;
        }

        /**
         * Setters return the builder so that calls can be chained.
         */
        public ScanSettingsBuilder setReportDuplicates(boolean reportDuplicates) {
            this.reportDuplicates = reportDuplicates;
            return this;
        }

        public ScanSettingsBuilder setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

    }
}
