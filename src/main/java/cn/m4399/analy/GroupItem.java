package cn.m4399.analy;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment group of the route table and its variants. The group name identifies it: it is
 * matched against the server's updateMemory list and tags the variables taken from it.
 */
public final class GroupItem {
    public final String expression;
    public final String group;
    public final String layer;
    public final String id;
    public final List<VariantItem> variants = new ArrayList<>();

    public GroupItem(String expression, String group, String layer) {
        this.expression = expression;
        this.group = group;
        this.layer = layer;
        this.id = group;
    }
}
