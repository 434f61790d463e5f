/*
 * Builds one analytics event. The constructor snapshots app, user and environment data from
 * AnalyticsRuntime.storage, and callers then add properties through the put methods. stop() folds
 * provider and preset parameters into the properties before toJsonObject serializes every
 * annotated field. start() takes a fresh snapshot, so an event restarted later reports current
 * data rather than the data from construction. For anonymous events, the AB-test variable values
 * are blanked after every snapshot.
 */
package cn.m4399.analy

import org.json.JSONArray
import org.json.JSONObject

/**
 * An event.
 *
 */
class Event(
    @field:NameAnnotation(name = "event")
    val name: String = "",

    val anonymous: Boolean = false
) : JsonConvertible, Tracker {

    /**
     * Set from registry.isSameDay() at construction and again in start().
     */
    @field:NameAnnotation(name = "\$is_first_day")
    private var firstDay: Boolean = false

    @field:NameAnnotation(name = "client_timestamp")
    private var clientTime = 0L

    @field:NameAnnotation(name = "appinfo")
    private var appinfo: AppInfo
    @field:NameAnnotation(name = "userinfo")
    private var userinfo: DeviceUserInfo
    @field:NameAnnotation(name = "env")
    private var env: DeviceEnvironment

    @field:NameAnnotation(name = "properties")
    private var properties: JsonObject

    // Metadata for route of log.
    @field:NameAnnotation(name = "\$logroute")
    private var logRoute: JsonArrayValue

    @field:NameAnnotation(name = "reporting_id")
    private var reportingId: String = ""

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    init {
        AnalyticsRuntime.registry.apply { firstDay = this.isSameDay() }

        val storage = AnalyticsRuntime.storage
        // Each snapshot is a copy or clone, so later changes to storage reach this event only when
        // start() runs.
        appinfo = storage.deviceInfo.copy()
        userinfo = storage.appInfo.clone()
        env = storage.userInfo.copy()

        properties = JsonObject()
        logRoute = JsonArrayValue()

        // Must run after userinfo is assigned, since it edits the AB-test variables of that clone.
        if (anonymous) {
            clearUserInfo()
        }
    }

    /**
     * Replaces any previous route with one parsed from the given JSON text.
     */
    fun setLogRoute(route: String) {
        logRoute = JsonArrayValue().apply {
            this.fromJson(route)
        }
    }

    /**
     * Keeps every variable key but sets each value to an empty string, so the keys still appear in
     * the serialized event.
     */
    internal fun clearUserInfo() {
        userinfo.abTestVersion.variables.entries.forEach {
            it.setValue("")
        }
    }

    /**
     * Takes the value before the name, unlike the other put methods; the Int is widened to Long,
     * which is also how stop() stores Int presets.
     */
    fun putInt(value: Int, name: String) {
        properties.entries[name] = value.toLong()
    }

    fun putDouble(name: String, value: Double) {
        properties.entries[name] = value
    }

    /**
     * Floats are widened to Double, so numeric values from these methods are held only as Long or
     * Double.
     */
    fun putFloat(name: String, value: Float) {
        properties.entries[name] = value.toDouble()
    }

    fun putLong(name: String, value: Long) {
        properties.entries[name] = value
    }

    fun putJsonArray(name: String, value: JsonArrayValue) {
        properties.entries[name] = value
    }

    fun putJsonObject(name: String, value: JsonObject) {
        properties.entries[name] = value
    }

    /**
     * A later put with the same name overwrites the earlier value.
     */
    fun putString(name: String, value: String) {
        properties.entries[name] = value
    }

    fun putBoolean(name: String, value: Boolean) {
        properties.entries[name] = value
    }

    override fun start() {
        AnalyticsRuntime.registry.apply { firstDay = this.isSameDay() }

        AnalyticsRuntime.storage.run {
            appinfo = this.deviceInfo.copy()
            userinfo = this.appInfo.clone()
            env = this.userInfo.copy()
        }

        if (anonymous) {
            clearUserInfo()
        }
    }

    /**
     * Must run before toJsonObject, or the provider and preset parameters will not appear in
     * properties.
     */
    override fun stop() {
        userinfo.syncWithDefault()

        // Refresh the network type of the env.
        env.updateNetworkType()

        AnalyticsRuntime.dispatcher.let {
            val merged = JsonObject()
            merged.entries.putAll(it.providers.entries)

            it.params.map.let { evtParams ->
                val preset = JsonObject()
                evtParams.entries.forEach { entry ->
                    entry.value.let { field ->
                        val key = entry.key
                        // Required fields are read again through their getter on every stop; other
                        // fields are read once and their cached value is reused, e.g. a
                        // non-required field holding 5 keeps 5 even if its getter would now return
                        // 6.
                        if (field.required || field.value == null) {
                            field.value = field.getter.get(field.name)
                        }
                        val value = field.value
                        // A value of any type not listed is logged at level 6 and left out of the
                        // event.
                        when (value) {
                            is Boolean -> preset.entries[key] = value
                            is Int -> preset.entries[key] = value.toLong()
                            is Long -> preset.entries[key] = value
                            is Float -> preset.entries[key] = value.toDouble()
                            is Double -> preset.entries[key] = value
                            is String -> preset.entries[key] = value
                            is JSONObject -> preset.entries[key] =
                                SingletonHolder.sharedHelper.fromJsonObject(value)
                            is JSONArray -> preset.entries[key] =
                                SingletonHolder.sharedHelper.fromJsonArray(value)
                            // A null from the getter is kept as an explicit JSON null rather than
                            // dropped.
                            null -> preset.entries[key] = NullJsonAdapter
                            else -> Logger.log(
                                6,
                                "late property unsupported type: %s",
                                value::class.java.canonicalName
                            )
                        }
                    }
                }
                // Preset values override provider values that have the same key.
                merged.entries.putAll(preset.entries)
            }

            // Merged values overwrite caller properties with the same key: putting "a"=1 with a
            // provider "a"=2 ends as "a"=2.
            properties.entries.putAll(merged.entries)
        }
    }

    /**
     * Stored as the event's client_timestamp.
     */
    override fun setInterval(clientTime: Long) {
        this.clientTime = clientTime
    }

    /**
     * Stored as the event's reporting_id.
     */
    override fun setTag(reportingId: String) {
        this.reportingId = reportingId
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
