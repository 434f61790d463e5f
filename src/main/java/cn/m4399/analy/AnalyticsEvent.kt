/*
 * Holds one analytics event whose annotated fields are serialized to JSON by JsonSerializer and
 * filled back by JsonConverter. vid and sid are copied from runtime storage when the event is
 * built, and again when stop() is called. Free-form properties go into one JsonObject keyed by
 * name, so a later put with the same name overwrites the earlier value. setInterval stores the
 * client timestamp and setTag stores the reporting id.
 */
package cn.m4399.analy

class AnalyticsEvent(type: String = "") : JsonConvertible, Tracker {
    @JsonField(name = "type")
    private var type = type

    @JsonField(name = "client_timestamp")
    private var clientTime: Long = 0

    @JsonField(name = "vid")
    var vid: String
        private set

    /**
     * The escaped dollar makes the JSON key the literal text "$sid".
     */
    @JsonField(name = "\$sid")
    var sid: String
        private set

    @JsonField(name = "reporting_id")
    private var reportingId: String = ""

    @JsonField(name = "properties")
    private val properties: JsonObject = JsonObject()

    init {
        val d = AnalyticsRuntime.storage
        vid = d.appInfo.vid
        sid = d.appInfo.sid
    }

    override fun start() {}

    override fun stop() {
        val d = AnalyticsRuntime.storage
        vid = d.appInfo.vid
        sid = d.appInfo.sid
    }

    override fun setInterval(interval: Long) {
        this.clientTime = interval
    }

    override fun setTag(tag: String) {
        this.reportingId = tag
    }

    fun putArray(name: String, value: List<*>) {
        // Lists are converted by the shared helper before they are stored, not kept as raw lists.
        properties.entries[name] = SingletonHolder.sharedHelper.toJsonArray(value)
    }

    /**
     * The value comes before the name here, unlike the other put methods, and it is widened to
     * Long.
     */
    fun putInt(value: Int, name: String) {
        properties.entries[name] = value.toLong()
    }

    fun putDouble(name: String, value: Double) {
        properties.entries[name] = value
    }

    fun putFloat(name: String, value: Float) {
        // Floats are stored as Double, so they serialize the same way as putDouble values.
        properties.entries[name] = value.toDouble()
    }

    fun putLong(name: String, value: Long) {
        properties.entries[name] = value
    }

    fun putString(name: String, value: String) {
        properties.entries[name] = value
    }

    fun putBoolean(name: String, value: Boolean) {
        properties.entries[name] = value
    }

    override fun parseFrom(serialized: JsonObject) {
        JsonConverter.fillFromJson(this, serialized)
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }
}
