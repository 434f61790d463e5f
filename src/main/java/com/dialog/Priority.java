package com.dialog;

/**
 * Normal shows at once; High goes through ShowQueuePool, ahead of the tasks waiting there.
 */
public enum Priority {
    Normal, High
}
