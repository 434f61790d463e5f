/*
 * Holds the user and device identifiers attached to analytics data and turns them into JSON under
 * the keys given by each @JsonField. initWithOptions fills the ids once: uid and vid come from the
 * initializer or the key-value store, and device ids (the stable distinct id, oaid, imei and
 * others) are gathered only when the namespace is empty. persistSid, persistUid and persistVid
 * later change single ids and store them. syncWithDefault lets another instance refresh the
 * instance held in AnalyticsRuntime.storage.appInfo and then copy its values. initContext moves
 * legacy preference values into the key-value store.
 */
package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics
import java.lang.reflect.InvocationTargetException

class DeviceUserInfo : AnalyticsInitializer, JsonConvertible, Cloneable {
    @JsonField(name = "uid")
    var uid = ""
        /**
         * Set only inside this class, by initWithOptions, persistUid and syncWithDefault.
         */
        private set

    @JsonField(name = "vid")
    var vid = ""
        private set

    @JsonField(name = "\$distinct_id")
    var distinctId = ""

    @JsonField(name = "\$sid")
    var sid = ""

    @JsonField(name = "\$oaid")
    var oaid = ""

    @JsonField(name = "\$vaid")
    var vaid = ""

    @JsonField(name = "\$aaid")
    var aaid = ""

    @JsonField(name = "\$imei")
    var imei = ""

    @JsonField(name = "\$imsi")
    var imsi = ""

    @JsonField(name = "\$mac")
    var mac = ""

    @JsonField(name = "\$androidid")
    var androidId = ""

    @JsonField(name = "\$umid")
    var umid = ""

    @JsonField(name = "\$zxid")
    var zxid = ""

    @JsonField(name = "\$zxappaid")
    var zxappaid = ""

    @JsonField(name = "\$smid")
    var smid = ""

    @JsonField(name = "\$channel")
    var channel = ""
        private set

    /**
     * The one non-String field, so clone must copy it separately.
     */
    @JsonField(name = "\$ab_test_version")
    var abTestVersion = AbTestVersion()
        private set

    /**
     * super.clone copies fields shallowly, so abTestVersion is cloned to keep the copy from
     * sharing that object with this one; the String fields need no copy because strings are
     * immutable.
     */
    public override fun clone(): DeviceUserInfo {
        val clone = super.clone() as DeviceUserInfo
        clone.abTestVersion = abTestVersion.clone()
        return clone
    }

    public override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        val context = AnalyticsGlobals.appContext
        val media = initializer.media
        val user = initializer.user
        uid = user.uid
        // An empty uid from the initializer means none was given, so the stored value is used, or
        // empty if nothing is stored; for example user.uid "" with "userinfo.uid" stored as "42"
        // gives uid "42".
        if (uid.isEmpty()) {
            val cachedUid: String? = KeyValueStore.instance.getString("userinfo.uid")
            uid = if (cachedUid != null) cachedUid else ""
        } else {
            // A given uid is written only when it differs from the stored one, so restarting with
            // the same uid causes no write.
            if (uid != KeyValueStore.instance.getString("userinfo.uid")) {
                KeyValueStore.instance.edit().put("userinfo.uid", uid)
            }
        }

        // Same restore-or-store rule as uid, under the key "userinfo.vid".
        vid = user.vid
        if (vid.isEmpty()) {
            val cachedVid: String? = KeyValueStore.instance.getString("userinfo.vid")
            vid = if (cachedVid != null) cachedVid else ""
        } else {
            if (vid != KeyValueStore.instance.getString("userinfo.vid")) {
                KeyValueStore.instance.edit().put("userinfo.vid", vid)
            }
        }

        // Device identifiers are only collected for the default (empty) namespace
        if (AnalyticsGlobals.namespace.isEmpty()) {
            var primaryId: String
            // The id found or made here is kept in DeviceIdProvider.cachedDeviceId, so later calls
            // in the process skip the preference reads.
            if (StringUtils.isNullOrEmpty(DeviceIdProvider.cachedDeviceId)) {
                // Look for a stored id whose checksum is valid
                var storedId: String? = null
                for (provider in DeviceIdProvider.queue) {
                    try {
                        val stored = AnalyticsGlobals.appContext
                            .getSharedPreferences(NamespaceHelper.appendNamespace("cn.m4399.analytics"), 0)
                            .getString("udid_key", "")
                        // A valid stored id has exactly 62 characters: 48 characters of payload
                        // followed by a 14-character check value.
                        if (StringUtils.isNullOrEmpty(stored) || stored!!.length != 62) continue
                        // The check value is the MD5 of the fixed prefix plus the first 48
                        // characters, and the last 14 characters must equal the first 14 of that
                        // digest; character 47, the last of the payload, must also be '0' or '1',
                        // otherwise idType is -1 and the value is skipped.
                        val checksum = Md5Util.md5("cn.m4399.uuid" + stored.substring(0, 48))
                        val idType = if (stored.substring(48) == checksum.substring(0, 14)) {
                            when (stored[47]) {
                                '0' -> 0
                                '1' -> 1
                                else -> -1
                            }
                        } else {
                            -1
                        }
                        if (idType == -1) continue
                        storedId = stored
                        break
                    } catch (ignored: Exception) {
                    }
                }
                if (storedId != null) {
                    primaryId = storedId
                } else {
                    // No valid id found: clear the stored ones and generate a new id
                    for (provider in DeviceIdProvider.queue) {
                        // A stored value that failed the check is removed before a fresh id is
                        // generated.
                        try {
                            val editor = AnalyticsGlobals.appContext
                                .getSharedPreferences(NamespaceHelper.appendNamespace("cn.m4399.analytics"), 0)
                                .edit()
                            editor.remove("udid_key")
                            editor.commit()
                        } catch (ignored: Exception) {
                        }
                    }
                    // Starts empty, so if generateDeviceId throws, the id stays empty and nothing
                    // is written.
                    primaryId = ""
                    try {
                        primaryId = DeviceIdProvider.generateDeviceId()
                        for (provider in DeviceIdProvider.queue) {
                            try {
                                val editor = AnalyticsGlobals.appContext
                                    .getSharedPreferences(NamespaceHelper.appendNamespace("cn.m4399.analytics"), 0)
                                    .edit()
                                editor.putString("udid_key", primaryId)
                                editor.commit()
                            } catch (ignored: Exception) {
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
                // An empty id is cached when generation fails. Because cachedDeviceId is tested
                // for empty, the next call tries again instead of keeping the empty value.
                DeviceIdProvider.cachedDeviceId = primaryId
            } else {
                primaryId = DeviceIdProvider.cachedDeviceId
            }

            distinctId = primaryId
            // sid comes only from the store, never from the initializer.
            sid = KeyValueStore.instance.getString("userinfo.sid") ?: ""
            // The lock on the IdentifierManager class keeps the check and seeding of oaid from
            // interleaving with other code that locks the same class.
            oaid = synchronized(IdentifierManager::class.java) {
                if (!StringUtils.isNullOrEmpty(IdentifierManager.oaid)) {
                    IdentifierManager.oaid
                } else {
                    // When IdentifierManager has no oaid, a "$oaid" value held in the dispatcher
                    // cache seeds it, so later reads get that value directly.
                    val presetOaid = AnalyticsRuntime.dispatcher.cache["\$oaid"] as String?
                    if (!StringUtils.isNullOrEmpty(presetOaid)) {
                        IdentifierManager.oaid = presetOaid
                    }
                    IdentifierManager.oaid
                }
            }
            vaid = IdentifierManager.getVaid()
            aaid = IdentifierManager.getAaid()
            imei = DeviceUtils.getImei(context)
            imsi = DeviceUtils.getImsi(context)
            mac = DeviceUtils.getMacAddress(context)
            androidId = DeviceUtils.getAndroidId(context)
        }
        // The channel is set in every namespace, unlike the device ids above.
        channel = media.channelId
    }

    /**
     * Migrate the legacy sid, uid, and vid.
     */
    fun migrateLegacyIds() {
        // All moves are queued on one KeyValueStore editor, and each legacy key is removed from
        // its preference once copied, so a second run finds nothing to move.
        val batch = KeyValueStore.instance.edit()

        val historyPref = PrefItem.devicePref
        if (historyPref.contains("sid")) {
            val legacySid = historyPref.getString("sid", "")
            batch.put("userinfo.sid", legacySid!!)
            historyPref.remove("sid")
        }

        val legacyPref = PrefItem.defaultPref
        if (legacyPref.contains("uid")) {
            val legacyUid = legacyPref.getString("uid", "")
            batch.put("userinfo.uid", legacyUid!!)
            legacyPref.remove("uid")
        }

        if (legacyPref.contains("vid")) {
            val legacyVid = legacyPref.getString("vid", "")
            batch.put("userinfo.vid", legacyVid!!)
            legacyPref.remove("vid")
        }
    }

    fun syncWithDefault() {
        val managedInfo: DeviceUserInfo = AnalyticsRuntime.storage.appInfo
        // The managed instance refreshes only oaid, vaid, aaid, imei and imsi; mac, androidId and
        // the distinct id keep the values read in initWithOptions.
        if (this == managedInfo) {
            if (AnalyticsGlobals.namespace.isEmpty()) {
                // Keep always updated
                val context = AnalyticsGlobals.appContext
                oaid = synchronized(IdentifierManager::class.java) {
                    if (!StringUtils.isNullOrEmpty(IdentifierManager.oaid)) {
                        IdentifierManager.oaid
                    } else {
                        val presetOaid = AnalyticsRuntime.dispatcher.cache["\$oaid"] as String?
                        if (!StringUtils.isNullOrEmpty(presetOaid)) {
                            IdentifierManager.oaid = presetOaid
                        }
                        IdentifierManager.oaid
                    }
                }
                vaid = IdentifierManager.getVaid()
                aaid = IdentifierManager.getAaid()
                imei = DeviceUtils.getImei(context)
                imsi = DeviceUtils.getImsi(context)
            }
            return
        }

        // Refreshing the managed instance first means the copy below receives its current oaid,
        // vaid, aaid, imei and imsi.
        managedInfo.syncWithDefault()

        // Copies every field except abTestVersion, which this instance keeps as its own.
        uid = managedInfo.uid
        vid = managedInfo.vid
        distinctId = managedInfo.distinctId
        sid = managedInfo.sid
        oaid = managedInfo.oaid
        vaid = managedInfo.vaid
        aaid = managedInfo.aaid
        imei = managedInfo.imei
        imsi = managedInfo.imsi
        mac = managedInfo.mac
        androidId = managedInfo.androidId
        umid = managedInfo.umid
        zxid = managedInfo.zxid
        zxappaid = managedInfo.zxappaid
        smid = managedInfo.smid
        channel = managedInfo.channel
    }

    fun persistSid(sid: String) {
        this.sid = sid

        // Like persistUid and persistVid, this writes only when the value differs from the stored
        // one.
        if (sid != KeyValueStore.instance.getString("userinfo.sid")) {
            KeyValueStore.instance.edit().put("userinfo.sid", sid)
        }
    }

    fun persistUid(uid: String) {
        this.uid = uid

        if (uid != KeyValueStore.instance.getString("userinfo.uid")) {
            KeyValueStore.instance.edit().put("userinfo.uid", uid)
        }
    }

    fun persistVid(vid: String) {
        this.vid = vid

        if (vid != KeyValueStore.instance.getString("userinfo.vid")) {
            KeyValueStore.instance.edit().put("userinfo.vid", vid)
        }
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Fills the annotated fields from the JSON object and lets reflection errors from
     * JsonConverter reach the caller.
     */
    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    /**
     * A failed migration is swallowed so that startup goes on; the error is logged only in debug
     * mode.
     */
    override fun initContext(context: Context) {
        try {
            migrateLegacyIds()
        } catch (throwable: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(throwable)
            }
        }
    }
}
