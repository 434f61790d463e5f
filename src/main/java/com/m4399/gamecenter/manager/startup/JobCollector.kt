package com.m4399.gamecenter.manager.startup

/**
 * The returned job can be passed as a dependency of jobs added later.
 */
interface JobCollector {
    /**
     * 添加一个启动任务
     * @param key 任务的唯一标识
     * @param node 表示这个任务显示依赖于某个节点
     * @param runnable 需要执行的任务
     * @param async 任务是否能够异步执行
     * @param depends 该任务所依赖的其它任务
     */
    fun addJob(key: String, node: StartNode, runnable: Runnable, async:Boolean = false, vararg depends: IJob): IJob
}
