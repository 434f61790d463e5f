/*
 * Keeps a registry of startup jobs and runs them when their start node is triggered, honouring
 * dependencies. startOnNode walks the node's jobs and calls handJobWork. handJobWork waits on
 * unfinished dependencies by adding done listeners to them and starting them recursively, then
 * runs the job inline or on a background thread. DONE is set on the main thread, and its listeners
 * re-enter handJobWork for the waiting jobs. Jobs must be added before their node starts.
 */
package com.m4399.gamecenter.manager.startup

import com.framework.utils.LogUtil
import com.m4399.gamecenter.utils.RunHelper
import timber.log.Timber

class StartupJobManager {
    /**
     * Insertion order sets the order in which startOnNode tries a node's jobs.
     */
    var jobsData: LinkedHashMap<String, IJob> = LinkedHashMap()

    private val singleRunner = RunHelper.SingleRunner(javaClass.simpleName)

    @Synchronized
    internal fun addOneJob(job: IJob) {
        RunHelper.assertMainThread()
        if (job.startNode().isStart) {
            throw RuntimeException("node was start, can't add job:${job.startNode()}  job$job")
        }
        // In public mode a duplicate key silently replaces the earlier job.
        if (!InitializerExtension.publicMode() && jobsData.containsKey(job.key)) {
            throw RuntimeException("can't add same Job key")
        }
        jobsData[job.key] = job
    }


    private fun handJobWork(job: IJob) {
        RunHelper.assertMainThread()
        // DOING and DONE jobs return here, so repeated calls from listeners do nothing.
        if (job.currentStep() >= JobStep.DOING) {
            return
        }

        if (job.depends != null) {
            var finish = true
            for (theJob in job.depends!!) {
                if (theJob.currentStep() != JobStep.DONE) {
                    finish = false
                    break
                }
            }

            // A WAITING job already subscribed on an earlier call, so it adds no second listener.
            // Example: A depends on unstarted sync B. B gets a listener and runs to DONE, which
            // fires handJobWork(A). A is still marked WAITING here because B's step was read
            // before B ran.
            for (theJob in job.depends!!) {
                if (theJob.currentStep() != JobStep.DONE) {
                    if (job.currentStep() != JobStep.WAITING) {
                        theJob.addDoneListener(Runnable {
                            RunHelper.runOnUiThread(Runnable {
                                handJobWork(job)
                            })
                        })
                        handJobWork(theJob)
                    }
                    finish = false
                }
            }

            if (!finish) {
                // Guarded because WAITING to WAITING would throw in setStep.
                if (job.currentStep() != JobStep.WAITING)
                    job.setStep(JobStep.WAITING)
                return
            }
        }

        // Set before running so re-entrant calls stop at the first check.
        job.setStep(JobStep.DOING)
        if (job.isAsync) {
            // The work runs off the main thread, but DONE and its listeners go back to the UI
            // thread.
            RunHelper.runOnEfficientThread(Runnable {
                justDoJob(job)
                RunHelper.runOnUiThread(Runnable {
                    job.setStep(JobStep.DONE)
                })
            })
        } else {
            justDoJob(job)
            job.setStep(JobStep.DONE)
        }
    }

    private fun justDoJob(job: IJob) {
        Timber.tag(TAG).d(" job start:key=" + job.key)
        val start = System.currentTimeMillis()
        job.run()
        val content = "job end:" + (System.currentTimeMillis() - start) + " key=" + job.key + " " + job
        Timber.tag(TAG).d(content)
    }

    fun addJob(key: String, node: StartNode, runnable: Runnable, async: Boolean = false, vararg depends: IJob) {
        addOneJob(object : BaseJob(key, node, async, *depends) {
            override fun run() {
                runnable.run()
            }
        })
    }

    private fun removeJob(job: IJob) {
        RunHelper.runOnUiThread(Runnable {
            jobsData.remove(job.key)
        })
    }

    /**
     * Each created job is returned so later addJob calls can pass it as a dependency.
     */
    fun configure(configure: JobConfigure): StartupJobManager {
        RunHelper.assertMainThread()
        configure.onConfigure(object : JobCollector {
            override fun addJob(
                key: String,
                node: StartNode,
                runnable: Runnable,
                async: Boolean,
                vararg depends: IJob
            ): IJob {
                val job =object : BaseJob(key, node, async, *depends) {
                    override fun run() {
                        runnable.run()
                    }
                }
                getInstance().addOneJob(job)
                return job
            }
        })
        return this
    }

    fun startOnNode(startNode: StartNode) {
        RunHelper.assertMainThread()
        LogUtil.log("StartJob startOnNode:" + startNode)
        // Jobs added after this point for the node are rejected by addOneJob.
        if (startNode.isStart) {
            Timber.e("start node　already started:$startNode")
            return
        }
        for ((_, job) in jobsData) {
            if (job.startNode() == startNode) {
                // Only DEFAULT or START jobs are moved; WAITING, DOING and DONE keep their step
                // because setStep cannot go back.
                if (job.currentStep() != JobStep.WAITING && job.currentStep() < JobStep.DOING)
                    job.setStep(JobStep.START)
                handJobWork(job)
            }
        }
        // Marked started only after every job of the node was handed to handJobWork.
        startNode.start()
    }


    companion object {
        const val TAG = "StartJob"

        private var sInstance: StartupJobManager? = null

        @JvmStatic
        fun getInstance(): StartupJobManager {
            // Locks on the class so concurrent first calls create one instance.
            synchronized(StartupJobManager::class.java) {
                if (sInstance == null) {
                    sInstance =
                        StartupJobManager()
                }
                return sInstance!!
            }
        }

        fun findJob(key: String): IJob? {
            RunHelper.assertMainThread()
            return getInstance().jobsData[key]
        }
    }
}
