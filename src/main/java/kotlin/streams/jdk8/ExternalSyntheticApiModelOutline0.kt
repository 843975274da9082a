/*
 * Wraps single platform calls as static methods: a ClassValue lookup, file-system exception
 * constructors, an uncompleted future and an SNI host name, with no shared state.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture

import javax.net.ssl.SNIHostName

/** Outlined calls to platform APIs, kept apart so callers avoid direct references to them. */
object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m_3() {}

    /**
     * ClassValue computes the value for c once and returns that cached value on later calls.
     */
    @JvmStatic
    fun m(cache: ClassValue<*>, c: Class<*>): Any? = cache.get(c)

    /**
     * The second and third strings, the other file and the reason, may be null.
     */
    @JvmStatic
    fun m(u: String, other: String?, reason: String?) = FileSystemException(u, other, reason)

    @JvmStatic
    fun m_2(u: String, other: String?, reason: String?) = NoSuchFileException(u, other, reason)

    @JvmStatic
    fun m() = CompletableFuture<Any?>()

    /**
     * SNIHostName throws IllegalArgumentException when u is not a valid host name.
     */
    @JvmStatic
    fun m(u: String) = SNIHostName(u)

    @JvmStatic
    fun `m$1`() {}
}
