/*
 * Inline helpers run a block under a lock and unlock in finally, so the lock is freed even when
 * the block throws.
 */
package app.concurrent

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

public inline fun <T> ReentrantReadWriteLock.withReadLock(action: () -> T): T {
    return readLock().withLock(action)
}

public inline fun <T> Lock.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}

public inline fun <T> ReentrantReadWriteLock.withWriteLock(action: () -> T): T {
    val readLock = readLock()
    // read locks held by this thread are released before taking the write lock and re-acquired afterwards
    val readCount = if (writeHoldCount == 0) readHoldCount else 0
    repeat(readCount) {
        readLock.unlock()
    }

    val writeLock = writeLock()
    writeLock.lock()
    try {
        return action()
    }
    finally {
        // Read holds come back before the write lock is dropped, so no other writer can get in
        // between.
        repeat(readCount) {
            readLock.lock()
        }
        writeLock.unlock()
    }
}
