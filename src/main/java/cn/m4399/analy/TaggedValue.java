package cn.m4399.analy;

/**
 * A key together with a value and a tag.
 */
public final class TaggedValue {

    /**
     * All three fields are final. The value is held by reference.
     */
    public final String key;
    public final Object value;
    public final String tag;

    public TaggedValue(String key, Object value, String tag) {
        this.key = key;
        this.value = value;
        this.tag = tag;
    }
}
