/*
 * Mirrors debug, info, warn and error messages to logcat and appends them to a log file under the
 * app's external files directory. init must run first: it starts the HandlerThread whose handler
 * serializes every file write, and it stores the context used to locate the file. Each log call
 * checks the enabled flag, logs synchronously, then posts a formatted entry, and the first posted
 * entry opens the writer. close stops further logging and closes the writer on the logger thread.
 */
package hotfix

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.format.DateUtils
import android.util.Log
import com.m4399.hotfix.utils.ProcessUtils
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date

object Logger {
    private lateinit var handler: Handler
    private lateinit var thread: HandlerThread
    private lateinit var logFile: File
    private lateinit var writer: FileWriter
    private lateinit var context: Context
    /**
     * Only close writes this flag, and it can run on any thread while every log call reads it,
     * hence volatile; once false it is never set back to true.
     */
    @Volatile
    private var enabled = true

    /**
     * SimpleDateFormat is not thread-safe, but it is only used inside posted tasks, which all run
     * on the single logger thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    fun init(context: Context) {
        thread = HandlerThread("Logger").apply { start() }
        handler = Handler(thread.looper)
        // An Application is kept as it is; any other context is swapped for its application
        // context when that is non-null.
        this.context = if (context is Application) context else context.applicationContext ?: context
    }

    fun debug(tag: String, msg: String) {
        if (!enabled) return
        Log.d(tag, msg)
        postLog("D/$tag:", msg)
    }

    fun info(tag: String, msg: String) {
        if (!enabled) return
        Log.i(tag, msg)
        postLog("I/$tag:", msg)
    }

    fun warn(tag: String, msg: String, t: Throwable? = null) {
        if (!enabled) return
        Log.w(tag, msg, t)
        postLog("W/$tag:", msg, t)
    }

    /** The engine's log call (AppManager.getLogger().log): an info entry under its tag. */
    fun log(msg: String) = info("AppManager", msg)

    fun error(tag: String, msg: String, t: Throwable? = null) {
        if (!enabled) return
        Log.e(tag, msg, t)
        postLog("E/$tag:", msg, t)
    }

    // Appends the entry to the log file on the logger thread; the file is recreated when older than 30 days
    private fun postLog(tag: String, msg: String, t: Throwable? = null) {
        // The thread id is read on the caller's thread before posting, so the entry names the
        // thread that logged and not the logger thread.
        val tid = android.os.Process.myTid()
        handler.post {
            try {
                // The writer is opened in append mode, and three blank lines separate this run's
                // entries from earlier ones in the same file.
                if (!this::writer.isInitialized) {
                    logFile = File(context.getExternalFilesDir(null), "norbeTo/logs/quhe.log")
                    if (logFile.exists()) {
                        // The age is measured from the last write, so a file written within the
                        // last 30 days keeps growing.
                        if (System.currentTimeMillis() - logFile.lastModified() > 30 * DateUtils.DAY_IN_MILLIS) {
                            logFile.delete()
                        }
                    }
                    logFile.parentFile?.mkdirs()
                    writer = FileWriter(logFile, true).apply {
                        write("\n\n\n")
                    }
                }
                // Each entry is one line: timestamp, pid-tid, process name, level/tag, message,
                // then the stack trace, which is empty when t is null.
                writer.write("\n${dateFormat.format(Date(System.currentTimeMillis()))} ${android.os.Process.myPid()}-$tid ${ProcessUtils.processName} $tag $msg ${Log.getStackTraceString(t)}")
                writer.flush()
            } catch (ignore: Exception) {
            }
        }
    }

    fun close() {
        try {
            if (enabled) {
                // The writer is closed on the logger thread, after the entries already queued.
                handler.post {
                    try {
                        if (this::writer.isInitialized) {
                            writer.close()
                        }
                    } catch (ignore: Exception) {
                    }
                }
                // quitSafely still runs the tasks already queued, including the close posted
                // above, before the looper stops; entries posted afterwards are dropped.
                thread.quitSafely()
            }
            enabled = false
        } catch (ignore: Exception) {

        }
    }
}
