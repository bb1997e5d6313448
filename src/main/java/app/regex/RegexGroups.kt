package app.regex

import kotlin.SinceKotlin

/**
 * Returns a regexp group by its name, or `null` if no such group is present.
 *
 * Throws [UnsupportedOperationException] if this collection does not support retrieving groups by name.
 */
@SinceKotlin("1.2")
public operator fun MatchGroupCollection.get(name: String): MatchGroup? {
    // Only collections that also implement MatchNamedGroupCollection can look groups up by name;
    // any other collection throws.
    val namedGroups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    return namedGroups.get(name)
}
