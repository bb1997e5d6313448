/*
 * getOrSet fills a thread-local on first use, and newThread builds a thread that runs a block,
 * applying only the options that were given.
 */
package app.concurrent

public inline fun <T> ThreadLocal<T>.getOrSet(default: () -> T): T {
    // A stored null counts as absent, so default runs again and its result is stored.
    return get() ?: default().also { set(it) }
}

fun newThread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int =-1,
    block: () -> Unit
): Thread {
    val thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    if (isDaemon) {
        thread.isDaemon = true
    }
    // The default of -1, and zero, leave the thread's priority as it was.
    if (priority > 0) {
        thread.priority = priority
    }
    if (name != null) {
        thread.name = name
    }
    if (contextClassLoader != null) {
        thread.contextClassLoader = contextClassLoader
    }
    if (start) {
        thread.start()
    }
    return thread
}
