package app.command;

import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.car.SelfBalancingCar.FlexStatus;

/**
 * Received flex status with code 0x1C. parse takes exactly three bytes and keeps the first payload
 * byte as rawStatus and the second as flexFlags, which getFlexState and isFlexEnabled then read.
 */
public class FlexStatusCommand extends TwoByteCommand {

    public static final byte COMMAND_CODE = (byte) 0x1C;

    public static final byte FLAG_NONE = 0x00;
    public static final byte FLAG_SHRINK_MAX = 0x01;
    public static final byte FLAG_FLEX_MAX = 0x02;
    public static final byte FLAG_FLEX = 0x04;
    public static final byte FLAG_SHRINK = 0x08;

    public byte rawStatus;
    public byte flexFlags;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    public FlexStatus getFlexState() {
        Logger.logDebug("FlexStatusCommand", flexFlags + "");
        FlexStatus state = FlexStatus.STOP;
        // Bits are tested in a fixed order of shrink-max, flex-max, flex, then shrink, so 0x03
        // yields SHRINK_MAX; a nonzero byte with none of the low four bits set, such as 0x80,
        // stays STOP.
        if (flexFlags != FLAG_NONE) {
            if ((flexFlags & FLAG_SHRINK_MAX) > 0) {
                state = FlexStatus.SHRINK_MAX;
            } else if ((flexFlags & FLAG_FLEX_MAX) > 0) {
                state = FlexStatus.FLEX_MAX;
            } else if ((flexFlags & FLAG_FLEX) > 0) {
                state = FlexStatus.FLEX;
            } else if ((flexFlags & FLAG_SHRINK) > 0) {
                state = FlexStatus.SHRINK;
            }
        }
        return state;
    }

    public boolean isFlexEnabled() {
        // Bit 7 clear means enabled; 0x84 gives FLEX from getFlexState, yet isFlexEnabled returns
        // false.
        return (flexFlags & 0x80) == 0;
    }

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        rawStatus = data[1];
        flexFlags = data[2];
    }

}
