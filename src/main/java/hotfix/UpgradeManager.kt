/*
 * Manages a plugin APK kept under filesDir/quhe/<version>/ with its native libraries unpacked into
 * a sibling lib folder, and records what is installed as UpgradeConfig entries in
 * SharedPreferences under a current or a new type. loadConfig reads the current entry, checks it
 * against the disk, and falls back to the built-in plugin shipped encrypted in assets when the
 * check leaves a version below 532. Installing a file always runs through updateConfig: the dex is
 * loaded once to validate it, the matching-ABI .so files are extracted, then the path and library
 * count are saved. upgradeIfNewer promotes the new entry to current when its versionCode is
 * higher.
 */
package hotfix

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import cn.m4399.gamebox.support.security.Sign
import com.m4399.hotfix.utils.ProcessUtils
import dalvik.system.PathClassLoader
import java.io.File
import java.util.zip.ZipFile
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class UpgradeManager(val context: Context, val sp: SharedPreferences) {

    /**
     * Deletes every stored plugin version, then saves a default config once under its default type
     * and once more with type new.
     */
    fun reset() {
        File(context.filesDir, "quhe").deleteRecursively()
        UpgradeConfig().also { it.saveTo(sp); it.type = "new"; it.saveTo(sp) }
    }

    /**
     * Synchronized so that concurrent callers do not check, rewrite or extract the plugin files at
     * the same time.
     */
    @Synchronized
    fun loadConfig(): UpgradeConfig {
        var start = System.currentTimeMillis()
        var config = getCurrentConfig()
        var check = checkConfig(config)
        Logger.warn(TAG, "config check :$check, time:${System.currentTimeMillis() - start}ms")
        // A failed check has already corrected the config in memory (versionCode 0, a marker path
        // or a fixed libSoSize), so it is written back here.
        if (!check) {
            config.saveTo(sp)
        }
        start = System.currentTimeMillis()
        // 版本低于内置版本时，从 assets 中释放内置插件
        if (config.versionCode < 532) {
            // A versionCode of 0 from a first load or a rollback also lands here, so the built-in
            // plugin is then extracted and its config replaces the one read from prefs.
            RetryUtil.retryWhenName<Unit>(this,
                "extractFromAsset", 3) {
                    config = extractFromAsset()
                }
        }
        Logger.warn(TAG, "extractFromAsset success, time:${System.currentTimeMillis() - start}")
        return config
    }

    /**
     * Loading a known class forces the runtime to open and optimize the dex; any failure deletes
     * the whole version directory, APK and lib included, and rethrows to the caller.
     */
    private fun verifyDex(file: File) {
        try {
            val classLoader =
                PathClassLoader(file.path, file.parent, UpgradeManager::class.java.classLoader)
            classLoader.loadClass("com.pm.api.DefaultAppManager")
        } catch (e: Exception) {
            val result = file.parentFile?.deleteRecursively()
            Logger.error(TAG, "testDex error, delete all file $result")
            throw e
        }
    }

    /**
     * 校验文件存在性、md5正确性以及so文件数量
     */
    private fun checkConfig(config: UpgradeConfig): Boolean {
        Logger.debug(TAG, "checkConfig: $config")
        // Nothing is stored yet; returning true skips the save, and loadConfig then extracts the
        // built-in plugin because 0 < 532.
        if (config.versionCode == 0) {
            Logger.debug(TAG, "The first load does not require check")
            return true
        }
        // 专门处理debug版本，不使用已存在的版本
        if (UpgradeChecker.isTestMode && config.versionCode <= 532 && context.packageName == ProcessUtils.processName) {
            config.versionCode = 0
            config.path = "file not exits"
            Logger.warn(TAG, "debug version delete exists version.")
            return false
        }
        val file = File(config.path)
        if (!file.exists()) {
            config.versionCode = 0
            config.path = "file not exits"
            Logger.warn(TAG, "apk file $file not exits, rollback to version 0")
            return false
        }
        Logger.debug(TAG, "apk file exists: $file")
        val md = Sign.md5(file)
        if (!md.equals(config.md5, ignoreCase = true)) {
            config.versionCode = 0
            // The mismatching APK is deleted so the next load cannot pick it up again.
            file.delete()
            config.path = "file md5 error"
            Logger.warn(
                TAG, "$file md5 error, file md5:$md, config md5:${config.md5}, rollback to version 0"
            )
            return false
        }
        Logger.debug(TAG, "md5 check finish")
        val soFolder = File(file.parentFile, "lib")
        val libSoSize = soFolder.listFiles()?.size ?: 0
        Logger.debug(
            TAG,
            "There $libSoSize so file in $soFolder, libSoSize in sp :${config.libSoSize}"
        )
        // The stored count is rebuilt from the APK when it is missing or differs from the disk;
        // e.g. disk 5, stored 0, APK 5 gives 5 and the check passes, but that fix lives only in
        // the returned object, since true is not saved.
        if (config.libSoSize == 0 || libSoSize != config.libSoSize) {
            config.libSoSize = file.readSoSizeFromApk()
            Logger.warn(TAG, "fix libSoSize in sp to ${config.libSoSize}")
        }
        // E.g. disk 3, APK 5: the libs are unpacked again with -1 so no count is enforced, and
        // false makes loadConfig save libSoSize 5.
        if (libSoSize != config.libSoSize) {
            Logger.warn(TAG, "Unzip when so file missing")
            RetryUtil.retryWhenName<Int>(this,
                "unZipLib", 3) {
                    Logger.debug(TAG, "unzip so file from $file, times $it")
                    file.unZipLib(File(file.parentFile, "lib"), -1)
                }
            return false
        }
        Logger.info(TAG, "file $file check success")
        return true
    }

    /**
     * Extracts only non-directory .so entries under the ABI folder of the current process,
     * flattening them to their file names in targetDir. originSize -1 disables the count check;
     * any other mismatch wipes targetDir and throws.
     */
    private fun File.unZipLib(targetDir: File, originSize: Int): Int {
        // Starting from an empty folder keeps stale libraries from an earlier version out of the
        // count.
        targetDir.deleteRecursively()
        targetDir.mkdirs()
        Logger.debug(TAG, "start unZipLib from '${this}' to '${targetDir}', expectSoSize:$originSize")
        var count = 0
        val prefix = if (ProcessUtils.is64Process) {
            "lib/arm64-v8a"
        } else {
            "lib/armeabi-v7a"
        }
        ZipFile(this).use { zipFile ->
            for (entry in zipFile.entries()) {
                // 防止路径穿越
                if (entry.name.contains("../")) continue
                if (entry.name.startsWith(prefix) && !entry.isDirectory && entry.name.endsWith(".so")) {
                    val start = entry.name.lastIndexOf("/") + 1
                    val tmpName = entry.name.substring(start)
                    // Writing to a .tmp name and renaming means a library file under its final
                    // name is always complete.
                    val tmpLibFile = File(targetDir, "$tmpName.tmp")
                    zipFile.getInputStream(entry).use { input ->
                        tmpLibFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    val targetLibFile = File(targetDir, tmpName)
                    val result = tmpLibFile.renameTo(targetLibFile)
                    Logger.debug(
                        TAG,
                        "unzip file ${entry.name}, rename from $tmpLibFile to $targetLibFile, $result"
                    )
                    if (!result) {
                        targetDir.deleteRecursively()
                        throw IllegalStateException("rename from $tmpLibFile to $targetLibFile error")
                    }
                    count++
                }
            }
        }
        Logger.debug(TAG, "unZipLib finish")

        if (originSize == count || originSize == -1) {
            return count
        }
        targetDir.deleteRecursively()
        throw IllegalStateException("so file size expect $originSize but $count")
    }

    /**
     * Verification runs before extraction, so a broken dex never reaches unpacking; the expected
     * count comes from the APK, so a partial unzip throws. The result is asserted non-null.
     */
    private fun prepareAndUnzip(targetFile: File): Int {
        val startTime = System.currentTimeMillis()
        Logger.debug(TAG, "valid dex and trigger dex2oat")
        verifyDex(targetFile)
        Logger.debug(TAG, "dex2oat consume time:${System.currentTimeMillis() - startTime}ms")

        return RetryUtil.retryWhenName<Int>(this,
            "unZipLib", 3) {
                val size = targetFile.readSoSizeFromApk()
                Logger.debug(TAG, "unzip so file from $targetFile, times $it")
                targetFile.unZipLib(File(targetFile.parentFile, "lib"), size)
            }!!
    }

    /**
     * A soSize value from assets/config.json takes precedence; getInt throws if that file exists
     * but lacks the key. Without it, the .so entries are counted directly.
     */
    private fun File.readSoSizeFromApk(): Int {
        ZipFile(this).use { zipFile ->
            val jsonConfigEntry = zipFile.getEntry("assets/config.json")
            if (jsonConfigEntry != null) {
                val json = zipFile.getInputStream(jsonConfigEntry).readBytes()
                    .toString(Charsets.UTF_8)
                Logger.debug(TAG, "read config json from apk file: $json")
                val config = JSONObject(json)
                return config.getInt("soSize")
            } else {
                return zipFile.countArm64So()
            }
        }
    }

    /**
     * Uses the same path and ABI filter as unZipLib so that the expected and extracted counts
     * agree.
     */
    private fun ZipFile.countArm64So() =
        entries().asSequence().count {
            val prefix = if (ProcessUtils.is64Process) "lib/arm64-v8a" else "lib/armeabi-v7a"
            !it.name.contains("../") && it.name.startsWith(prefix) && !it.isDirectory && it.name.endsWith(".so")
        }
            .also { Logger.debug(TAG, "read so size from apk file: $it") }

    /**
     * Describes the built-in plugin with fixed version values, then goes through updateConfig,
     * which validates, unzips and saves it.
     */
    private fun createConfig(apk: File, type: String): UpgradeConfig {
        return UpgradeConfig().apply {
            this.type = type
            this.versionCode = 532
            this.version = "1.9.532"
            this.md5 = "fe4852a37f766505f4818ad32957b8c7"
            updateConfig(apk, this)
        }
    }

    fun setCurrentConfig(config: UpgradeConfig) {
        config.type = "current"
        config.saveTo(sp)
    }

    fun writeCurrentConfig(outputFile: File, config: UpgradeConfig) {
        config.type = "current"
        updateConfig(outputFile, config)
    }

    fun writeNewConfig(outputFile: File, config: UpgradeConfig) {
        config.type = "new"
        updateConfig(outputFile, config)
    }

    /**
     * libSoSize is taken from the folder listing after extraction, so a later checkConfig starts
     * from a count that matches the disk.
     */
    fun updateConfig(outputFile: File, config: UpgradeConfig) {
        prepareAndUnzip(outputFile)
        config.path = outputFile.absolutePath
        val soFolder = File(outputFile.parentFile, "lib")
        config.libSoSize = soFolder.listFiles()?.size ?: 0
        config.saveTo(sp)
    }

    /**
     * Each version gets its own directory, which is why verifyDex and checkConfig can delete a
     * version by deleting the APK's parent folder.
     */
    fun getVersionFile(version: String): File {
        val file = if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.S)) {
            // Android 12 / 12L 上插件文件不带 .apk 后缀
            File(context.filesDir, "quhe/$version/quhe")
        } else {
            File(context.filesDir, "quhe/$version/quhe.apk")
        }
        // Creates the directory so that callers can write the file straight away.
        file.parentFile?.mkdirs()
        return file
    }

    fun getCurrentConfig(): UpgradeConfig {
        return UpgradeConfig().also {
            it.type = "current"
            it.loadFrom(sp)
        }
    }

    fun getNewConfig(): UpgradeConfig {
        return UpgradeConfig().also {
            it.type = "new"
            it.loadFrom(sp)
        }
    }

    /**
     * Reads both entries through UpgradeChecker.pluginLoader but saves through this instance;
     * equal versions are left unchanged.
     */
    fun upgradeIfNewer() {
        val currentConfig = UpgradeChecker.pluginLoader.getCurrentConfig()
        val newConfig = UpgradeChecker.pluginLoader.getNewConfig()
        Logger.warn(TAG, "currentConfig:$currentConfig, \n    newConfig:$newConfig")
        if (newConfig.versionCode > currentConfig.versionCode) {
            this.setCurrentConfig(newConfig)
        }
    }

    /**
     * Replaces the built-in version file with the asset contents, decrypts it in place and
     * verifies the result before saving it as the current config.
     */
    fun extractFromAsset(): UpgradeConfig {
        Logger.warn(TAG, "start extractFromAsset ")
        val currentPlugin = getVersionFile("1.9.532")
        currentPlugin.delete()
        // A unique temporary name keeps a partial copy from being taken for the plugin file.
        val tmp = File("${currentPlugin.absolutePath}.${System.nanoTime()}.tmp")
        tmp.outputStream().use { output ->
            context.assets.open("quhe532").use { input ->
                input.copyTo(output)
            }
        }
        tmp.renameTo(currentPlugin)
        // 内置插件经 AES 加密，密钥为其 md5，向量为 md5 的前 16 位
        val md5 = "fe4852a37f766505f4818ad32957b8c7"
        val key = SecretKeySpec(md5.toByteArray(Charsets.UTF_8), "AES")
        val iv = IvParameterSpec(md5.substring(0, 16).toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        // The whole file is decrypted in memory and written back over the encrypted copy.
        val decryptedBytes = cipher.doFinal(currentPlugin.readBytes())
        currentPlugin.writeBytes(decryptedBytes)
        val actual = Sign.md5(currentPlugin)
        // Checking the decrypted bytes against the same md5 catches a wrong key or a damaged asset
        // before any config is saved.
        if (!actual.equals(md5, ignoreCase = true)) {
            throw IllegalStateException("extract from assets fail: md5 error, except:$md5 , actual: $actual")
        }
        Logger.warn(TAG, "extract finish and md5 is valid : $md5")
        val config = createConfig(currentPlugin, "current")
        Logger.warn(TAG, "extractFromAsset finish and save to sp:$config")
        return config
    }

    companion object {
        private const val TAG = "UpgradeManager"
    }
}
