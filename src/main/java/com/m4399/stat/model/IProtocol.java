/*
 * Declares one callback that receives an AnalyticsLog and a string of parameters.
 */
package com.m4399.stat.model;

public interface IProtocol {
    void packIntoAnalyticsLog(AnalyticsLog log, String params);
}
