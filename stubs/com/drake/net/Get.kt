// Stand-in for the Net library's (com.drake.net) Get, which is not served: a real HTTP GET on a
// background dispatcher, answering the body as a String. The system property net.host (such as
// http://127.0.0.1:8080) replaces the URL's scheme and host, so a fixed address reaches this machine.
package com.drake.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

inline fun <reified M> CoroutineScope.Get(path: String): Deferred<M> = async(Dispatchers.IO) {
    val host = System.getProperty("net.host")
    val url = if (host == null) path else path.replaceFirst(Regex("^\\w+://[^/]+"), host)
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
        connection.inputStream.bufferedReader().use { it.readText() } as M
    } finally {
        connection.disconnect()
    }
}
