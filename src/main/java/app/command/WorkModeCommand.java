package app.command;

import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.WorkMode;

/**
 * Received single-byte work mode report with code 0x16, which getWorkMode masks and maps to a
 * WorkMode.
 */
public class WorkModeCommand extends UnsignedByteCommand {

    public static final byte COMMAND_CODE = (byte) 0x16;
    public static final byte SET_CODE = (byte) 0x17;

    /**
     * Mode values compared against the masked byte; each is a single bit except idle, which is
     * zero.
     */
    public static final byte MODE_IDLE = 0x00;
    public static final byte MODE_POWER_ASSISTED = 0x01;
    public static final byte MODE_REMOTE_CONTROL = 0x02;
    public static final byte MODE_RIDE = 0x04;
    public static final byte MODE_FLEX = 0x10;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public WorkMode getWorkMode() {
        Logger.logDebug("WorkModeCommand", "" + (value & 0x17));
        // The 0x17 mask keeps bits 0, 1, 2 and 4, so 0x24 reads as 0x04 and gives RIDE; a
        // combination such as 0x03 matches no case and throws IllegalArgumentException.
        switch (value & 0x17) {
            case MODE_IDLE:
                return WorkMode.IDLE;
            case MODE_POWER_ASSISTED:
                return WorkMode.POWER_ASSISTED;
            case MODE_REMOTE_CONTROL:
                return WorkMode.REMOTE_CONTROL;
            case MODE_RIDE:
                return WorkMode.RIDE;
            case MODE_FLEX:
                return WorkMode.FLEX;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        Logger.logDebug("WorkModeCommand ", "" + (value & 0x17));
    }

}
