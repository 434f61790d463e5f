/*
 * Holds an exclusive cross-process lock on a file. lock opens the target read-write and blocks
 * until FileChannel grants the lock. unlock may only run after lock; it releases the lock and
 * closes the channel and the file.
 */
package hotfix

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

class FileLocker(
    private val lockFile: File
) {
    private lateinit var fileLock: FileLock
    private lateinit var randomAccessFile: RandomAccessFile
    private lateinit var fileChannel: FileChannel

    @Throws(IOException::class)
    fun lock() {
        // A directory target is locked through a .lock file inside it, while a plain path first
        // gets its parent directories created.
        if (lockFile.isDirectory) {
            lockFile.mkdirs()
            randomAccessFile = RandomAccessFile(File(lockFile, ".lock"), "rw")
        } else {
            lockFile.parentFile?.mkdirs()
            randomAccessFile = RandomAccessFile(lockFile, "rw")
        }
        fileChannel = randomAccessFile.channel
        fileLock = fileChannel.lock()
    }

    fun unlock() {
        try {
            fileLock.close()
            fileChannel.close()
            randomAccessFile.close()
        } catch (e: IOException) {
            Log.w("MultiDex", "Failed to close resource", e)
        }
    }
}
