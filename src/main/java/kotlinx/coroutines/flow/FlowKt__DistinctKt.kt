package kotlinx.coroutines.flow

private val defaultKeySelector: (Any?) -> Any? = { it }
private val defaultAreEquivalent: (Any?, Any?) -> Boolean = { old, new -> old == new }

/**
 * Returns this flow unchanged when it already is a [p2]; otherwise wraps it
 * with the default key selector and equivalence check.
 */
public fun <T> Flow<T>.a(): Flow<T> =
    if (this !is p2<*>) {
        a(defaultKeySelector, defaultAreEquivalent)
    } else {
        this
    }

private fun <T> Flow<T>.a(
    keySelector: (T) -> Any?,
    areEquivalent: (Any?, Any?) -> Boolean
): Flow<T> {
    // The selector and equivalence check are compared by identity, so applying the same pair again
    // adds no second wrapper.
    if (this is DistinctFlowImpl<*> && this.keySelector === keySelector && this.areEquivalent === areEquivalent) {
        return this
    }

    return DistinctFlowImpl(this, keySelector, areEquivalent)
}
