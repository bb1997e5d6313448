package app.command;

import android.annotation.SuppressLint;

import app.util.AppEnvironment;
import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.car.profile.service.command.SettingsCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a received byte array into a parsed Command by treating the first byte as a code, looking
 * up the registered class in a static map, instantiating it reflectively and letting that class's
 * parse check and decode the whole array. The map is filled once in the static initializer and is
 * shared, mutable state. Null or empty input, an unknown code, failed instantiation and any
 * exception from parse are all logged and yield null, so callers check for null rather than catch.
 */
public class CommandFactory {

    @SuppressLint("UseSparseArrays")
    public static final Map<Byte, Class> commandClasses = new HashMap<>();

    static {
        commandClasses.put(ProductNameCommand.COMMAND_CODE, ProductNameCommand.class);
        commandClasses.put(VersionCommand.COMMAND_CODE, VersionCommand.class);
        commandClasses.put(BatteryLevelCommand.COMMAND_CODE, BatteryLevelCommand.class);
        commandClasses.put(SpeedLevelCommand.COMMAND_CODE, SpeedLevelCommand.class);
        commandClasses.put(WorkModeCommand.COMMAND_CODE, WorkModeCommand.class);
        commandClasses.put(ChargingStatusCommand.COMMAND_CODE, ChargingStatusCommand.class);
        commandClasses.put(SwitchCommand.COMMAND_CODE, SwitchCommand.class);
        commandClasses.put(StatusBitsCommand.COMMAND_CODE, StatusBitsCommand.class);
        commandClasses.put(FlexStatusCommand.COMMAND_CODE, FlexStatusCommand.class);
        commandClasses.put(FollowControlCommand.COMMAND_CODE, FollowControlCommand.class);
        commandClasses.put(PowerStateCommand.COMMAND_CODE, PowerStateCommand.class);
        commandClasses.put(BatteryPercentCommand.COMMAND_CODE, BatteryPercentCommand.class);
        commandClasses.put(CurrentSpeedCommand.COMMAND_CODE, CurrentSpeedCommand.class);
        commandClasses.put(TemperatureCommand.COMMAND_CODE, TemperatureCommand.class);
        commandClasses.put(OrientationCommand.COMMAND_CODE, OrientationCommand.class);
        commandClasses.put(CurrentCommand.COMMAND_CODE, CurrentCommand.class);
        // Some entries use literal codes instead of a COMMAND_CODE constant; the byte cast is
        // needed so the key boxes as Byte and matches lookups by bytes[0].
        commandClasses.put((byte) 54, ProfileCommand.class);
        commandClasses.put((byte) 57, SettingsCommand.class);
        commandClasses.put(DistanceCommand.COMMAND_CODE, DistanceCommand.class);
        commandClasses.put((byte) 80, TripStatsCommand.class);
        commandClasses.put(MotorCommand.COMMAND_CODE, MotorCommand.class);
        commandClasses.put(SpeedTrendCommand.COMMAND_CODE, SpeedTrendCommand.class);
        commandClasses.put(TripDistanceCommand.COMMAND_CODE, TripDistanceCommand.class);
        commandClasses.put(PowerCommand.COMMAND_CODE, PowerCommand.class);
        commandClasses.put(AccelerationCommand.COMMAND_CODE, AccelerationCommand.class);
        commandClasses.put(VoltageCommand.COMMAND_CODE, VoltageCommand.class);
        commandClasses.put(RangeCommand.COMMAND_CODE, RangeCommand.class);
        commandClasses.put(OdometerCommand.COMMAND_CODE, OdometerCommand.class);
        commandClasses.put((byte) -79, ResponseCommand.class);
        commandClasses.put((byte) -81, AckCommand.class);
        commandClasses.put(NopCommand.COMMAND_CODE, NopCommand.class);
        commandClasses.put(StatusSummaryCommand.COMMAND_CODE, StatusSummaryCommand.class);
        commandClasses.put((byte) 114, RideRecordCommand.class);
    }

    public static Command createCommand(byte[] bytes) {
        Logger.logDebug(CommandFactory.class.getSimpleName(), "generateCommand(" + (bytes == null ? null : AppEnvironment.bytesToHex(bytes)) + ")");
        byte prefiex; // 第一个字节是类型标志位
        if (bytes == null || bytes.length == 0) {
            Logger.logDebug(CommandFactory.class.getSimpleName(), "invalid bytes");
            return null;
        }
        prefiex = bytes[0];
        Command command;
        // Autoboxed Byte lookup; a first byte with no registered class gives null here.
        Class commandClass = commandClasses.get(prefiex);
        if (commandClass == null) {
            Logger.logDebug(CommandFactory.class.getSimpleName(), "fail to get Class for code "
                    + AppEnvironment.byteToHex(prefiex));
            return null;
        } else {
            try {
                // Class.newInstance needs an accessible no-argument constructor; a failure here,
                // or an IllegalArgumentException from a length or code mismatch in parse, falls
                // into the catch below.
                command = (Command) commandClass.newInstance();
                // parse gets the full array with the code byte still at index 0, which subclasses
                // such as TwoByteCommand check again.
                command.parse(bytes);
            } catch (Exception e) {
                Logger.logWarning(CommandFactory.class.getSimpleName(), "wrong bytes="
                        + AppEnvironment.bytesToHex(bytes), e);
                return null;
            }
        }

        return command;
    }

}
