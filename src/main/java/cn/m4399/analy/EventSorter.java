/*
 * Sorts DeviceIdProvider's shared queue in place with a TaskComparator.
 */
package cn.m4399.analy;

import java.util.Collections;

public abstract class EventSorter {
    public static void sortEvents() {
        Collections.sort(DeviceIdProvider.queue, new TaskComparator());
    }
}
