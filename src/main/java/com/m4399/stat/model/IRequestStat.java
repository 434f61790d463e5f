/*
 * Declares four void, no-argument hooks, and what each one does is left to the implementing class.
 */
package com.m4399.stat.model;

public interface IRequestStat {
    void setTs();

    void setLastRequestSpentMillis();

    void onRequestSuccess();

    void onRequestFailed();
}
