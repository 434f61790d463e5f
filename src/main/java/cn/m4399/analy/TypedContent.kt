/*
 * Subclass of HttpContent that passes its data and type unchanged and adds DEFAULT_KIND, which is
 * 0.
 */
package cn.m4399.analy

class TypedContent(data: ContentData, type: String) :
    HttpContent(data, type) {

    companion object {
        const val DEFAULT_KIND = 0
    }
}
