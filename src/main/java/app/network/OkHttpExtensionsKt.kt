/*
 * Top-level functions that forward to OkHttp members on Headers.Builder, ConnectionSpec, Cache and
 * Cookie, so callers reach them through plain function calls; each passes its arguments through
 * unchanged and returns the wrapped call's result as is.
 */
package app.network

import javax.net.ssl.SSLSocket
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

fun addHeaderLine(headers: Headers.Builder, headerLine: String): Headers.Builder {
    return headers.f(headerLine)
}

fun addHeader(headers: Headers.Builder, name: String, value: String): Headers.Builder {
    return headers.g(name, value)
}

fun applyConnectionSpec(connectionSpec: ConnectionSpec, sslSocket: SSLSocket, isFallback: Boolean) {
    connectionSpec.apply(sslSocket, isFallback)
}

fun getCachedResponse(cache: Cache, request: Request): Response? {
    return cache.get(request)
}

fun toCookieString(cookie: Cookie, forObsoleteRfc2965: Boolean): String {
    return cookie.toString(forObsoleteRfc2965)
}

/**
 * The nullable result of Cookie.parse goes straight back to the caller, so a null here comes from
 * that call.
 */
fun parseSetCookie(currentTimeMillis: Long, url: HttpUrl, setCookie: String): Cookie? {
    return Cookie.parse(currentTimeMillis, url, setCookie)
}
