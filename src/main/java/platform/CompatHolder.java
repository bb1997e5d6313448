package platform;

import kotlin.c1_2;

/**
 * noOp has an empty body, so calling it has no effect.
 */
public final class CompatHolder {
    @c1_2(version = "1.6")
    public static void noOp() {
    }
}
