package cn.m4399.analy

/** Builder to collect field paths.  */
class FieldMaskBuilder {

    val fieldPaths = ArrayList<FieldPath>()

    fun addFieldPath(fieldPath: String): FieldMaskBuilder {
        fieldPaths.add(FieldPath(fieldPath))
        return this
    }

}
