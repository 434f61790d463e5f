package com.dialog;

/**
 * Something that ShowQueuePool shows one at a time, in priority order.
 */
public interface QueueShow {
    /**
     * Shows at once; false when showing was refused.
     */
    boolean execShow();

    Priority getPriority();

    boolean isShowing();
}
