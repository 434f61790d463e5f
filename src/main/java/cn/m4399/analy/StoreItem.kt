/*
 * Holds an id, a data string and a flag, with equality and hash based on all three; the
 * one-argument constructor sets id to -1 and flag to 0.
 */
package cn.m4399.analy

/**
 * id is mutable and part of hashCode, so changing it while the item is in a hash set or map key
 * leaves it in the wrong bucket.
 */
class StoreItem(var id: Long, val data: String, val flag: Int) {
    constructor(data: String) : this(-1, data, 0) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoreItem) return false

        if (id != other.id) return false
        if (data != other.data) return false
        if (flag != other.flag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + flag
        return result
    }

    override fun toString(): String {
        return "StoreItem(id=$id, data=$data, flag=$flag)"
    }


}
