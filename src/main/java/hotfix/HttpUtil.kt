package hotfix

import cn.m4399.gamebox.support.security.Sign
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The upgrade check's HTTP calls: a GET for the upgrade info and the download of a new plugin apk.
 */
object HttpUtil {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** GETs the url with the params added to its query and returns the body; throws unless 2xx. */
    @Throws(IOException::class)
    fun get(url: String, params: Map<String, String>): String {
        val builder = (HttpUrl.parse(url) ?: throw IOException("bad url: $url")).newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        client.newCall(Request.Builder().url(builder.build()).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("GET $url: HTTP ${response.code()}")
            return response.body()!!.string()
        }
    }

    /**
     * Downloads the url to dest through a temp file beside it. The file takes dest's name only when
     * its md5 equals the given one; otherwise it is deleted and this throws.
     */
    @Throws(IOException::class)
    fun download(url: String, dest: File, md5: String) {
        dest.parentFile?.mkdirs()
        val tmp = File(dest.parentFile, "${dest.name}.${System.nanoTime()}.tmp")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("download $url: HTTP ${response.code()}")
                tmp.outputStream().use { response.body()!!.byteStream().copyTo(it) }
            }
            val actual = Sign.md5(tmp)
            if (!md5.equals(actual, ignoreCase = true)) {
                throw IOException("download $url: md5 $actual, expected $md5")
            }
            dest.delete()
            if (!tmp.renameTo(dest)) throw IOException("rename $tmp to $dest failed")
        } finally {
            tmp.delete()
        }
    }
}
