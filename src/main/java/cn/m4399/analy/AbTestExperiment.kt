/*
 * Maps one experiment entry (exp, layer, group) to and from JSON through the JsonField names.
 */
package cn.m4399.analy

class AbTestExperiment : JsonConvertible, Cloneable {
    // 实验名
    @field:JsonField(name = "exp")
    var exp = ""

    @field:JsonField(name = "layer")
    var layer = ""

    // 命中的分组
    @field:JsonField(name = "group")
    var group = ""

    /**
     * Each field is an immutable String, so the shallow super.clone already gives an independent
     * copy.
     */
    public override fun clone(): AbTestExperiment {
        return super.clone() as AbTestExperiment
    }

    override fun toJsonObject(): JsonObject = JsonSerializer.serialize(this)

    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }
}
