/*
 * Turns a car model string into a CarConfig by looking it up in the car_model.conf asset and
 * parsing the comma-separated line found there. buildCarConfig first remaps the model "H3V1" to an
 * H3V1/H3V2/H3V3 key, using the product type and two digits taken from each of two code strings.
 * It then parses the line's fields into locals, builds a BalanceConfig and a MotorConfig from the
 * later fields, and passes everything through CarConfig.Builder. Any parse or I/O failure is
 * logged, and a CarConfig is still returned from the defaults and whatever fields were already
 * read. isRSeries is a separate exact-match test against the R model constants.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.util.Logger;
import app.util.StreamUtils;

public class LockInfo {

    /**
     * Both thresholds are compared in buildCarConfig with the numbers parsed from codeA and codeB,
     * and exceeding either one counts as a new motor. They are public and not final, so changing
     * them alters every later H3V1 remapping.
     */
    public static float versionThresholdA = 0;
    public static float versionThresholdB = 0.9f;

    /**
     * Model strings are matched exactly and case-sensitively through TextUtils.equals, so "r5"
     * does not match MODEL_R5.
     */
    public static final String MODEL_B = "b";
    public static final String MODEL_S5T = "S5T";
    public static final String MODEL_R5 = "R5";
    public static final String MODEL_R3 = "R3";
    public static final String MODEL_R3S = "R3S";
    public static final String MODEL_R5S = "R5S";
    public static final String MODEL_R5_PLUS = "R5+";
    public static final String MODEL_R6 = "R6";
    public static final String MODEL_R8_PLUS = "R8+";
    public static final String MODEL_R6S = "R6S";
    public static final String MODEL_R8T = "R8T";

    public static final String MODEL_H8 = "H8";
    public static final String MODEL_H3S = "H3S";
    public static final String MODEL_H3T = "H3T";
    public static final String MODEL_H3P = "H3P";
    public static final String MODEL_H3PS = "H3PS";
    public static final String MODEL_S8S = "S8S";

    public static final String MODEL_1002 = "1002";
    public static final String MODEL_1003 = "1003";
    public static final String MODEL_1004 = "1004";
    public static final String MODEL_1006 = "1006";
    public static final String MODEL_A3 = "A3";
    public static final String MODEL_A6 = "A6";
    public static final String MODEL_A6P = "A6P";
    public static final String MODEL_SR3 = "SR3";
    public static final String MODEL_SR5 = "SR5";
    public static final String MODEL_SR6 = "SR6";
    public static final String MODEL_S8MINI = "S8Mini";
    public static final String MODEL_Z3 = "Z3";
    public static final String MODEL_Z5 = "Z5";
    public static final String MODEL_Z8 = "Z8";

    /**
     * DriveType and CarVersion are parsed by name with valueOf from config fields 2 and 7, so the
     * text must spell a constant exactly, such as "TYPE_2". An unknown name throws, and
     * buildCarConfig catches it.
     */
    public enum DriveType {
        TYPE_1, TYPE_2,
    }

    public enum CarVersion {
        TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7
    }

    /**
     * CarConfig only ever derives TYPE_2 (balance flagC true) or TYPE_1 (flagC false or no balance
     * config).
     */
    public enum ModelFamily {
        TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_UNKNOWN
    }

    /**
     * Immutable record of config fields 11 to 16. Several accessor names share each column.
     */
    public static class BalanceConfig {

        public final boolean flagA;
        public final boolean flagB;
        public final boolean flagF;
        public final boolean flagC;
        public final float valueE;
        public final float valueD;

        /**
         * The parameter order (flagA, flagC, valueE, valueD, flagB, flagF) follows the order of
         * the config fields, not the order in which the fields are declared. Swapping arguments
         * here would silently swap meanings.
         */
        public BalanceConfig(boolean flagA, boolean flagC, float valueE, float valueD, boolean flagB, boolean flagF) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.flagF = flagF;
            this.flagC = flagC;
            this.valueE = valueE;
            this.valueD = valueD;
        }

        /**
         * Same result as isFlagC(), but it dereferences its argument, so CarConfig checks for null
         * before calling it.
         */
        public static boolean isFlagC(BalanceConfig balanceConfig) {
            return balanceConfig.flagC;
        }

        public float getValueD() {
            return valueD;
        }

        public float getValueE() {
            return valueE;
        }

        public boolean isFlagC() {
            return flagC;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public boolean isFlagF() {
            return flagF;
        }

        public boolean isFlagA() {
            return flagA;
        }

        // Named views of the columns, under the names the screens and DeviceManager2 use.
        public boolean supportElectricMode() { return flagA; }
        public boolean isEnabled() { return flagA; }
        public boolean isSpeedLimitSupported() { return flagA; }
        /**
         * Four names return flagC (field 12), so a line with "true" there makes isGear,
         * hasSpeedOffset, isAlwaysSettable and isLevelMode all true together.
         */
        public boolean isGear() { return flagC; }
        public boolean hasSpeedOffset() { return flagC; }
        public boolean isAlwaysSettable() { return flagC; }
        public boolean isLevelMode() { return flagC; }
        /**
         * The minimum comes from field 13 and the maximum from field 14. Nothing checks that min
         * is not above max.
         */
        public float gearMin() { return valueE; }
        public float getMinSpeed() { return valueE; }
        public float gearMax() { return valueD; }
        public float getMaxSpeed() { return valueD; }
        public boolean isGearLifted() { return flagB; }
        public boolean canLiftSpeed() { return flagB; }
        public boolean supportsHigherSpeed() { return flagB; }
        public boolean showElectricModeSwitch() { return flagF; }
        public boolean hasElectricSwitch() { return flagF; }
    }

    /**
     * Record of config fields 17 to 22. flagE and flagF are not final, so they can be changed
     * after construction, unlike the other four.
     */
    public static class MotorConfig {
        public final boolean flagA;
        public final boolean flagB;
        public boolean flagE;
        public final float valueD;
        public final float valueC;
        public boolean flagF;


        /**
         * Arguments arrive in config order: flagA, flagB, min (valueD), max (valueC), flagE,
         * flagF.
         */
        public MotorConfig(boolean flagA, boolean flagB, float valueD, float valueC, boolean flagE, boolean flagF) {
            this.flagA = flagA;
            this.flagB = flagB;
            this.flagE = flagE;
            this.valueD = valueD;
            this.valueC = valueC;
            this.flagF = flagF;
        }


        public float getValueC() {
            return valueC;
        }

        public float getValueD() {
            return valueD;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public boolean isFlagE() {
            return flagE;
        }

        public boolean isFlagF() {
            return flagF;
        }

        public boolean isFlagA() {
            return flagA;
        }

        /**
         * flagA has three names, flagB two, the minimum (valueD) three, the maximum (valueC)
         * three, flagE four and flagF two.
         */
        public boolean supportPowerMode() { return flagA; }
        public boolean isEnabled() { return flagA; }
        public boolean isPowerGearSupported() { return flagA; }
        public boolean isPowerGear() { return flagB; }
        public boolean isAlwaysSettable() { return flagB; }
        public float powerGearMin() { return valueD; }
        public float getMinGear() { return valueD; }
        public float getMinSpeed() { return valueD; }
        public float powerGearMax() { return valueC; }
        public float getMaxGear() { return valueC; }
        public float getMaxSpeed() { return valueC; }
        public boolean isPowerGearLifted() { return flagE; }
        public boolean hasExtraGear() { return flagE; }
        public boolean allowsExtraSpeed() { return flagE; }
        public boolean supportsMaxSpeed() { return flagE; }
        public boolean showPowerModeSwitch() { return flagF; }
        public boolean hasPowerAidSwitch() { return flagF; }
    }

    /**
     * Snapshot of a Builder, read through the Builder's static getters. Every field is final, so a
     * CarConfig never changes after construction.
     */
    public static class CarConfig {
        public CarConfig(Builder builder) {
            modelShowName = Builder.getModelName(builder);
            showLockWidget = Builder.isShowLockWidget(builder);
            driveType = Builder.getDriveType(builder);
            lockCondition = driveType;
            showHeadLight = Builder.isShowHeadLight(builder);
            showHighBeamWidget = Builder.isShowHighBeamWidget(builder);
            showHandlebarLightWidget = Builder.isShowHandlebarLightWidget(builder);
            showAttitudeFeature = Builder.isShowAttitudeFeature(builder);
            calibrationFeature = Builder.getVersion(builder);
            supportRemoteControl = Builder.isSupportRemoteControl(builder);
            showWorkMode = Builder.isShowWorkMode(builder);
            balanceConfig = Builder.getBalanceConfig(builder);
            // For example, a balance line with field 12 "true" gives TYPE_2. A missing balance
            // config, which happens when parsing stopped before field 17, gives TYPE_1.
            if (Builder.getBalanceConfig(builder) != null)
                speedAdjustmentFeature = BalanceConfig.isFlagC(Builder.getBalanceConfig(builder)) ? ModelFamily.TYPE_2 : ModelFamily.TYPE_1;
            else
                speedAdjustmentFeature = ModelFamily.TYPE_1;
            showState = Builder.isShowState(builder);
            motorConfig = Builder.getMotorConfig(builder);
        }

        public final String modelShowName;

        public final ModelFamily speedAdjustmentFeature;
        public final boolean showLockWidget;

        public final DriveType driveType;
        /** The same value as driveType, under the name its preference key carries. */
        public final DriveType lockCondition;
        public final boolean showHeadLight;
        public final boolean showHighBeamWidget;
        public final boolean showHandlebarLightWidget;
        public final boolean showAttitudeFeature;
        /**
         * Holds the Builder's version, the CarVersion parsed from field 7.
         */
        public final CarVersion calibrationFeature;
        public final boolean supportRemoteControl;
        public final boolean showWorkMode;
        public final BalanceConfig balanceConfig;
        public final boolean showState;
        public final MotorConfig motorConfig;


        /**
         * modelName and version are fixed by the constructor, and every other field is set through
         * chained setters that return this. Fields never set stay false or null. Each build() call
         * creates a new CarConfig from the builder's current values.
         */
        public static class Builder {
            public final String modelName;
            public boolean showLockWidget;
            public DriveType driveType;
            public final CarVersion version;
            public boolean showHeadLight;
            public boolean showHighBeamWidget;
            public boolean showHandlebarLightWidget;
            public boolean showAttitudeFeature;
            public boolean supportRemoteControl;
            public boolean showWorkMode;
            public BalanceConfig balanceConfig;
            public boolean showState;
            public MotorConfig motorConfig;

            public Builder(String modelName, CarVersion version) {
                this.modelName = modelName;
                this.version = version;
            }

            public Builder setMotorConfig(MotorConfig motorConfig) {
                this.motorConfig = motorConfig;
                return this;
            }

            /**
             * The static getters take the builder explicitly and exist for the CarConfig
             * constructor.
             */
            public static String getModelName(Builder b) {
                return b.modelName;
            }

            public static boolean isShowLockWidget(Builder b) {

                return b.showLockWidget;
            }

            public static BalanceConfig getBalanceConfig(Builder b) {

                return b.balanceConfig;
            }

            public static boolean isShowState(Builder b) {

                return b.showState;
            }

            public static MotorConfig getMotorConfig(Builder b) {

                return b.motorConfig;
            }

            public static DriveType getDriveType(Builder b) {

                return b.driveType;
            }

            public static boolean isShowHeadLight(Builder b) {

                return b.showHeadLight;
            }

            public static boolean isShowHighBeamWidget(Builder b) {

                return b.showHighBeamWidget;
            }

            public static boolean isShowHandlebarLightWidget(Builder b) {

                return b.showHandlebarLightWidget;
            }

            public static boolean isShowAttitudeFeature(Builder b) {

                return b.showAttitudeFeature;
            }

            public static CarVersion getVersion(Builder b) {

                return b.version;
            }

            public static boolean isSupportRemoteControl(Builder b) {

                return b.supportRemoteControl;
            }

            public static boolean isShowWorkMode(Builder b) {

                return b.showWorkMode;
            }

            public Builder setDriveType(DriveType d) {

                driveType = d;
                return this;
            }

            public Builder setBalanceConfig(BalanceConfig balanceConfig) {
                this.balanceConfig = balanceConfig;
                return this;
            }

            public Builder setShowState(boolean showState) {
                this.showState = showState;
                return this;
            }

            public Builder setShowAttitudeFeature(boolean showAttitudeFeature) {
                this.showAttitudeFeature = showAttitudeFeature;
                return this;
            }

            public CarConfig build() {
                return new CarConfig(this);
            }

            public Builder setShowHandlebarLightWidget(boolean showHandlebarLightWidget) {
                this.showHandlebarLightWidget = showHandlebarLightWidget;
                return this;
            }

            public Builder setShowHeadLight(boolean showHeadLight) {
                this.showHeadLight = showHeadLight;
                return this;
            }

            public Builder setShowHighBeamWidget(boolean showHighBeamWidget) {
                this.showHighBeamWidget = showHighBeamWidget;
                return this;
            }

            public Builder setShowLockWidget(boolean showLockWidget) {
                this.showLockWidget = showLockWidget;
                return this;
            }

            public Builder setShowWorkMode(boolean showWorkMode) {
                this.showWorkMode = showWorkMode;
                return this;
            }

            public Builder setSupportRemoteControl(
                    boolean supportRemoteControl) {
                this.supportRemoteControl = supportRemoteControl;
                return this;
            }
        }


    }

    /**
     * Never throws on bad input. With no asset, no match or a parse error, it returns name null
     * (or the unmatched model), DriveType.TYPE_1, CarVersion.TYPE_1, all flags false, and null
     * balance and motor configs unless already parsed.
     */
    public static CarConfig buildCarConfig(Context context, String model, String proType, String codeA, String codeB) {
        InputStream is = null;
        Properties properties;

        String name = null;
        DriveType driveType = DriveType.TYPE_1;
        CarVersion version = CarVersion.TYPE_1;

        boolean showLockWidget = false;
        boolean showHeadLight = false;
        boolean showHighBeamWidget = false;
        boolean showHandlebarLightWidget = false;
        boolean showAttitudeFeature = false;
        boolean supportRemoteControl = false;
        boolean showWorkMode = false;
        boolean showState = false;
        BalanceConfig balanceConfig = null;
        MotorConfig motorConfig = null;

        try {
            is = context.getAssets().open("car_model.conf");
            properties = new Properties();
            properties.load(is);
            String realModel = model;
            // The remap applies only to the exact string "H3V1", and only when proType and both
            // codes are non-null. Otherwise the model is looked up unchanged.
            if (model != null && model.equals("H3V1") && proType != null && codeA != null && codeB != null) {
                boolean isNewMotor = false;

                // substring(17, 19) takes the two characters at indexes 17 and 18. A code shorter
                // than 19 characters, or with non-numeric digits there, throws before any field is
                // read, leaving name null.
                float verA = Float.parseFloat(codeA.substring(17, 19));
                float verB = Float.parseFloat(codeB.substring(17, 19));

                // With the default thresholds, "00" and "00" give 0 and 0, which is not new. "00"
                // and "01" give 0 and 1, and since 1 > 0.9 that is new.
                isNewMotor = (verA > versionThresholdA || verB > versionThresholdB);

                // The checks run in order. An "H" prefix or an old motor keeps H3V1, then "T"
                // selects H3V2, then "P.M" selects H3V3. Any other prefix leaves realModel as the
                // original "H3V1".
                if (proType.startsWith("H") || !isNewMotor) {
                    realModel = "H3V1";

                } else if (proType.startsWith("T")) {
                    realModel = "H3V2";
                } else if (proType.startsWith("P.M")) {
                    realModel = "H3V3";
                }
            }
            String modelConfig = null;
            // An exact key wins, then the first two characters are tried. For example, "R5S" with
            // only an "R5" line uses the R5 line. With no match, only the name is set and every
            // other value keeps its default.
            if (!TextUtils.isEmpty(realModel) && properties.containsKey(realModel)) {
                modelConfig = properties.getProperty(realModel);
            } else if (!TextUtils.isEmpty(realModel) && realModel.length() >= 2
                    && properties.containsKey(realModel.substring(0, 2))) {
                modelConfig = properties.getProperty(realModel.substring(0, 2));

            } else {
                name = realModel;
            }
            if (modelConfig != null) {
                // A line needs 23 comma-separated fields. They are: 0 name, 1 showLockWidget, 2 drive
                // type, 3-6 showHeadLight, showHighBeamWidget, showHandlebarLightWidget,
                // showAttitudeFeature, 7 version, 8-10 supportRemoteControl, showWorkMode, showState,
                // 11-16 balance config, 17-22 motor config. A shorter line throws partway, and the
                // catch keeps the values already assigned.
                String[] tempModelConfig = modelConfig.split(",");

                // A blank field 0 names the car by the first two characters of realModel. If
                // realModel is shorter than two characters, this throws and name stays null.
                name = !StreamUtils.isEmpty(tempModelConfig[0].trim()) ? tempModelConfig[0].trim() : realModel.substring(0, 2);
                // Boolean.parseBoolean is true only for "true" in any case, and it does not trim,
                // so a field of " true" reads as false.
                showLockWidget = Boolean.parseBoolean(tempModelConfig[1]);
                // Only field 2 is trimmed before valueOf. An empty field 2 keeps DriveType.TYPE_1.
                if (tempModelConfig[2].trim().length() > 0)
                    driveType = DriveType.valueOf(tempModelConfig[2].trim());

                showHeadLight = Boolean.parseBoolean(tempModelConfig[3]);
                showHighBeamWidget = Boolean.parseBoolean(tempModelConfig[4]);
                showHandlebarLightWidget = Boolean.parseBoolean(tempModelConfig[5]);
                showAttitudeFeature = Boolean.parseBoolean(tempModelConfig[6]);
                // Field 7 is not trimmed, so a space around the name makes valueOf throw, and
                // every field after it keeps its default.
                version = CarVersion.valueOf(tempModelConfig[7]);
                supportRemoteControl = Boolean.parseBoolean(tempModelConfig[8]);
                showWorkMode = Boolean.parseBoolean(tempModelConfig[9]);
                showState = Boolean.parseBoolean(tempModelConfig[10]);
                boolean bConfFlagA = Boolean.parseBoolean(tempModelConfig[11]);
                boolean bConfFlagC = Boolean.parseBoolean(tempModelConfig[12]);
                float bConfValueE = Float.parseFloat(tempModelConfig[13]);
                float bConfValueD = Float.parseFloat(tempModelConfig[14]);
                boolean bConfFlagB = Boolean.parseBoolean(tempModelConfig[15]);
                boolean bConfFlagF = Boolean.parseBoolean(tempModelConfig[16]);
                // The balance config exists only if all six of its fields parsed. A failure among
                // fields 11 to 16 leaves it null.
                balanceConfig = new BalanceConfig(bConfFlagA, bConfFlagC, bConfValueE, bConfValueD, bConfFlagB, bConfFlagF);
                // Motor fields are read from index 17 onward. A line with 17 to 22 fields
                // therefore yields a balance config but a null motor config.
                int j = 17;
                boolean flagA = Boolean.parseBoolean(tempModelConfig[j++]);
                boolean flagB = Boolean.parseBoolean(tempModelConfig[j++]);
                float valueD = Float.parseFloat(tempModelConfig[j++]);
                float valueC = Float.parseFloat(tempModelConfig[j++]);
                boolean motorFlagE = Boolean.parseBoolean(tempModelConfig[j++]);
                boolean motorFlagF = Boolean.parseBoolean(tempModelConfig[j++]);
                motorConfig = new MotorConfig(flagA, flagB, valueD, valueC, motorFlagE, motorFlagF);
            }

        } catch (Exception e) {
            Logger.logException("CarModel", e.getMessage(), e);
        } finally {
            // The stream is closed whether or not parsing succeeded. A failure on close is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A config is always built, even after a failure, from the values reached up to that
        // point.
        return new CarConfig
                .Builder(name, version)
                .setDriveType(driveType)
                .setShowLockWidget(showLockWidget)
                .setShowHeadLight(showHeadLight)
                .setShowHighBeamWidget(showHighBeamWidget)
                .setShowHandlebarLightWidget(showHandlebarLightWidget)
                .setShowAttitudeFeature(showAttitudeFeature)
                .setSupportRemoteControl(supportRemoteControl)
                .setShowWorkMode(showWorkMode)
                .setShowState(showState)
                .setBalanceConfig(balanceConfig)
                .setMotorConfig(motorConfig)
                .build();

    }

    /**
     * Returns true only for an exact match with one of the nine R constants. null and any other
     * case or spelling return false.
     */
    public static boolean isRSeries(String carType) {
        return TextUtils.equals(carType, LockInfo.MODEL_R5)
                || TextUtils.equals(carType, LockInfo.MODEL_R3)
                || TextUtils.equals(carType, LockInfo.MODEL_R5_PLUS)
                || TextUtils.equals(carType, LockInfo.MODEL_R3S)
                || TextUtils.equals(carType, LockInfo.MODEL_R5S)
                || TextUtils.equals(carType, LockInfo.MODEL_R6)
                || TextUtils.equals(carType, LockInfo.MODEL_R8_PLUS)
                || TextUtils.equals(carType, LockInfo.MODEL_R6S)
                || TextUtils.equals(carType, LockInfo.MODEL_R8T);
    }
}
