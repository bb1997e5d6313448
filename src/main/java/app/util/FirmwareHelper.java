package app.util;

import app.ble.device.BleDevice;
import firmware.catalog.FirmwareModel;

public class FirmwareHelper {
    public static final String SEPARATOR = "-";

    public static String getNewFirmwareFileName2(String deviceName) {
        Logger.logDebug("FirmwareUpdateHelper", "getNewFirmwareFileName(" + deviceName + ")");

        if (deviceName.startsWith("YSIT-BTLE-W500-AP")) {
            return "W500_v1.4_20171114";
        } else if (deviceName.startsWith("YSIT-BTLE-W501-AP")) {
            return "W501_v1.2_20160531";
        } else if (deviceName.startsWith("Bralevan-C408-AP")) {
           return "C408_v2.0_20170728";
        } else if (deviceName.startsWith("Bralevan-C403-AP")) {
            return "C403" + SEPARATOR + "0.0.1.1" +SEPARATOR;
        } else if (deviceName.startsWith("Bralevan-C404-AP")) {
            return "C404" + SEPARATOR + "1.0.1.1" +SEPARATOR;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * 添加分隔符合并两个字符串
     * @param str1 字符串1
     * @param str2 字符串2
     * @return
     */
    public static String combineVersions(String str1, String str2) {
        String[] tmp1 = str1.split(SEPARATOR);
        String[] tmp2 = str2.split(SEPARATOR);
        String version1 = tmp1[tmp1.length - 1];
        String version2 = tmp2[tmp2.length - 1];
        return version1 + "." + version2;
    }

    /**
     * 是否需要升级固件
     * @param device
     * @return
     */
    public static boolean isUpgradeRequired(BleDevice device) {
        String model = device.getModel();
        String firmwareVersion = device.getFirmwareVersion();
        String hardwareVersion = device.getHardwareVersion();

        // Only the first model that matches decides the result. If none matches, the result is
        // false.
        for (FirmwareModel m : device.getFirmwareCatalog().getModels()) {
            if (!m.matches(model, firmwareVersion, hardwareVersion)) {
                continue;
            }

            /* 因模块不同,对应的阈值也不同 */
            float signalThreshold = 0.0F;
            // A model name not listed below keeps both thresholds at 0.
            float versionThreshold = 0.0F;
            if ("YSIT-BTLE-W500-AP".equals(m.getModelName())) {
                signalThreshold = 1.4F;
                versionThreshold = 3.1F;
            } else if ("YSIT-BTLE-W501-AP".equals(m.getModelName())) {
                signalThreshold = 1.2F;
                versionThreshold = 3.1F;
            } else if ("Bralevan-C408-AP".equals(m.getModelName())) {
                signalThreshold = 0.0F;
                versionThreshold = 2.0F;
            } else if ("Bralevan-C403-AP".equals(m.getModelName())) {
                signalThreshold = 1.1F;
                versionThreshold = 0.0F;
            } else if ("Bralevan-C404-AP".equals(m.getModelName())) {
                signalThreshold = 1.1F;
                versionThreshold = 1.0F;
            } else if ("Bralevan-T404-AP".equals(m.getModelName())) {
                signalThreshold = 1.3F;
                versionThreshold = 1.0F;
            }

            // With the W500 thresholds of 1.4 and 3.1, a signal score of 1.2 with a version score
            // of 3.1 needs an upgrade, but 1.4 with 3.1 does not. A NaN score makes every
            // comparison below false, so the result is then true.
            float numA = m.getVersionScore(firmwareVersion);
            float numB = m.getSignalScore(hardwareVersion);

            // 两项均不高于阈值且至少一项低于阈值时需要升级
            return !(signalThreshold < numB)
                    && !(versionThreshold < numA)
                    && (!(signalThreshold <= numB) || !(versionThreshold <= numA));
        }

        return false;
    }

    /**
     * Strong and weak are not complements. A version score of 0 with a signal score of 0.85 is
     * neither, and a device with no matching model gives false for both.
     */
    public static boolean isStrongSignal(BleDevice device) {
        String model = device.getModel();
        String firmwareVersion = device.getFirmwareVersion();
        String hardwareVersion = device.getHardwareVersion();

        for(FirmwareModel m : device.getFirmwareCatalog().getModels()) {
            if(m.matches(model, firmwareVersion, hardwareVersion)) {
                float firVersion = m.getVersionScore(firmwareVersion);
                float hardWare = m.getSignalScore(hardwareVersion);

                return firVersion > 0.0F || hardWare >= 0.9F;
            }
        }

        return false;
    }

    public static boolean isWeakSignal(BleDevice device) {
        String model = device.getModel();
        String firmwareVersion = device.getFirmwareVersion();
        String hardwareVersion = device.getHardwareVersion();

        for(FirmwareModel m : device.getFirmwareCatalog().getModels()) {
            if(m.matches(model, firmwareVersion, hardwareVersion)) {
                float firVersion = m.getVersionScore(firmwareVersion);
                float hardWare = m.getSignalScore(hardwareVersion);
                return firVersion <= 0.0F && hardWare <= 0.8F;
            }
        }

        return false;
    }
}
