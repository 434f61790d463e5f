/*
 * Contract for a startup job with a key, a mount node, dependencies, step state and done
 * listeners.
 */
package com.m4399.gamecenter.manager.startup;

/**
 * 启动任务
 *
 */

public interface IJob {

    JobStep currentStep();

    StartNode startNode();

    String getKey();

    void run();

    IJob[] getDepends();

    void addDoneListener(Runnable runnable);

    boolean isAsync();

    void setStep(JobStep step);
}
