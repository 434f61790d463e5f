/*
 * Turns an AbTestResponse into groups of variants and indexes every variant by name. fromResponse
 * maps each experiment config to a GroupItem and each of its variables to a VariantItem in that
 * group, replacing null strings with empty ones. The constructor then builds the name index from
 * the group list.
 */
package cn.m4399.analy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RouteTable {
    // Routes collection
    public final List<GroupItem> routes;
    // Variants by name
    public final HashMap<String, VariantItem> routesByPath;

    public static RouteTable fromResponse(AbTestResponse resp) {
        ArrayList<GroupItem> routes = new ArrayList<>();

        List configs = resp.abtestInfo;
        // A null or empty abtestInfo yields a table with no routes; elements are cast, so a
        // non-ExperimentConfig element throws ClassCastException.
        if (configs != null && configs.size() > 0) {
            for (Object config1 : configs) {
                ExperimentConfig config = (ExperimentConfig) config1;

                GroupItem group = new GroupItem(
                        StringUtils.nullToEmpty(config.expression),
                        StringUtils.nullToEmpty(config.group),
                        StringUtils.nullToEmpty(config.layer));

                List variables = config.variables;
                if (variables != null && variables.size() > 0) {
                    for (Object variable1 : variables) {
                        ExperimentVariable variable = (ExperimentVariable) variable1;

                        VariantItem variant = new VariantItem(group,
                                StringUtils.nullToEmpty(variable.name),
                                StringUtils.nullToEmpty(variable.value),
                                StringUtils.nullToEmpty(variable.type));

                        group.variants.add(variant);
                    }
                }
                // A config with no variables still becomes a group, with an empty variant list.
                routes.add(group);
            }
        }
        return new RouteTable(routes);
    }

    public RouteTable(List<GroupItem> routes) {
        // The given list is stored as is, not copied.
        this.routes = routes;
        routesByPath = new HashMap<>();

        for (Object route1 : routes) {
            GroupItem route = (GroupItem) route1;
            if (route.variants.size() > 0) {
                for (Object variant1 : route.variants) {
                    VariantItem variant = (VariantItem) variant1;
                    // Names are the keys, so duplicates overwrite: if groups A then B both hold
                    // "color", the map points to B's variant while routes keeps both.
                    this.routesByPath.put(variant.name, variant);
                }
            }
        }

    }
}
