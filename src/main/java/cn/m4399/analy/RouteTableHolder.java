/*
 * Mutable RouteTable holder; the no-argument constructor starts it with an empty table, not null.
 */
package cn.m4399.analy;

import java.util.ArrayList;

public final class RouteTableHolder {
    public RouteTable value;

    public RouteTableHolder() {
        this(new RouteTable(new ArrayList<>()));
    }

    public RouteTableHolder(RouteTable rt) {
        value = rt;
    }
}
