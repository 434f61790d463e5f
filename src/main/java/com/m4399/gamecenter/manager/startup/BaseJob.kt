/*
 * Holds one startup job's key, start node, async flag and dependencies, and tracks its step, which
 * can only move forward. Reaching DONE runs each registered done listener once and then clears the
 * list, which is how StartupJobManager resumes jobs that wait on this one. Subclasses supply
 * run().
 */
package com.m4399.gamecenter.manager.startup

abstract class BaseJob(
    val jobKey: String,
    val node: StartNode,
    val async: Boolean = false,
    vararg dependencies: IJob
) : IJob {
    @Volatile
    private var done: Boolean = false
    private var jobStep = JobStep.DEFAULT
    private val onDoneListeners: MutableList<Runnable> = mutableListOf()
    /**
     * Null rather than an empty array when no dependencies are given, so callers test for null.
     */
    var dependJobs: Array<out IJob>? = if (dependencies.isEmpty()) null else dependencies

    override fun getKey(): String {
        return jobKey
    }

    override fun startNode(): StartNode {
        return node
    }

    override fun isAsync(): Boolean {
        return async
    }

    override fun getDepends(): Array<out IJob>? {
        return dependJobs
    }

    override fun setStep(jobStep: JobStep) {
        // An equal or lower index throws; for example WAITING(2) to START(1), or DONE to DONE.
        if (jobStep.index <= this.jobStep.index) {
            throw RuntimeException("current step ${this.jobStep} can't descend　to $jobStep")
        }
        this.jobStep = jobStep
        if (jobStep === JobStep.DONE) {
            val runnables = onDoneListeners.iterator()
            var runnable: Runnable
            while (runnables.hasNext()) {
                runnable = runnables.next()
                runnable.run()
            }
            onDoneListeners.clear()
        }
    }

    override fun currentStep(): JobStep {
        return jobStep
    }

    override fun addDoneListener(onDone: Runnable) {
        // The same Runnable instance is kept only once, so it runs at most once on DONE.
        if (!onDoneListeners.contains(onDone)) {
            onDoneListeners.add(onDone)
        }
    }

    override fun toString(): String {
        return "Job key=$jobKey sync=$async depends=$dependJobs node=$node done=$done"
    }
}
