/*
 * Callback that registers startup jobs through a supplied collector.
 */
package com.m4399.gamecenter.manager.startup

interface JobConfigure {
    fun onConfigure(jobCollector: JobCollector)
}
