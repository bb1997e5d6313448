/*
 * Holds one static method with an empty body, annotated with Kotlin's SinceKotlin.
 */
package platform;

import kotlin.SinceKotlin;

public final class CompatHolder {
    @SinceKotlin(version = "1.6")
    public static void noOp() {
    }
}
