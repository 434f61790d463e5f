package cn.m4399.analy;

/**
 * One variable of an experiment group: its name, value and value type.
 */
public final class VariantItem {
    public final GroupItem group;
    public final String name;
    public final String value;
    public final String type;

    public VariantItem(GroupItem group, String name, String value, String type) {
        this.group = group;
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
