/*
 * Replacement for the RxHttp library (not served by any registry): its coroutine calls. A request
 * turned into an Await is sent on the I/O dispatcher when awaited.
 */
package rxhttp

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp

interface Await<T> {
    suspend fun await(): T
}

/** The reply's body as text; a status other than 2xx is an error. */
fun RxHttp<*, *>.toStr(): Await<String> = object : Await<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) {
        execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} $text")
            text
        }
    }
}

/** Writes the reply's body to destPath, telling progress as it goes; gives the path. */
fun RxHttp<*, *>.toDownload(destPath: String, progress: (suspend (Progress) -> Unit)? = null): Await<String> =
    object : Await<String> {
        override suspend fun await(): String = withContext(Dispatchers.IO) {
            execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("no body")
                val total = body.contentLength()
                var done = 0L
                File(destPath).outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buf = ByteArray(8192)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            progress?.invoke(Progress(done, total))
                        }
                    }
                }
                if (total <= 0) progress?.invoke(Progress(done, done))
                destPath
            }
        }
    }

/** The awaited value, or null where the request failed. */
suspend fun <T> Await<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    null
}
