package app.time

import java.time.Instant as JavaInstant
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * Converts this `kotlin.time.Instant` instant to an instance of `java.time.Instant`.
 */
@SinceKotlin("2.1")
@ExperimentalTime
public fun Instant.toJavaInstant(): JavaInstant = java.time.Instant.ofEpochSecond(epochSeconds, nanosecondsOfSecond.toLong())

/**
 * Converts this `java.time.Instant` instant to an instance of `kotlin.time.Instant`.
 */
@SinceKotlin("2.1")
@ExperimentalTime
public fun JavaInstant.toKotlinInstant(): Instant = Instant.fromEpochSeconds(epochSecond, nano)
