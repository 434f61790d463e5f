/*
 * Finds the current process name and sorts it into plugin or manager process by a substring match,
 * and reports whether the runtime is 64-bit. The name is first read reflectively from
 * ActivityThread.currentProcessName. If that gives null, it is looked up by matching Process.myPid
 * against the ActivityManager running processes of the current Application. Every property is a
 * lazy value, so each is worked out once per process and then reused.
 */
package com.m4399.hotfix.utils

import hotfix.ReflectHelper

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * 进程工具
 */
object ProcessUtils {
    /** 当前进程名 */
    val processName: String? by lazy {
        // The ActivityManager lookup runs only when the ActivityThread call yields null.
        getProcessNameFromActivityThread() ?: getProcessNameFromAMS()
    }

    /** 是否属于趣盒子进程（插件进程、管理进程） */
    val isQuHeProcess: Boolean by lazy {
        // A process whose name could not be found counts as neither kind, so all three flags are
        // false.
        processName?.let { isQuHeProcess(it) } ?: false
    }

    /** 是否属于插件进程 */
    val isPluginProcess: Boolean by lazy {
        processName?.let { isPluginProcess(it) } ?: false
    }

    /** 是否属于管理进程 */
    val isManagerProcess: Boolean by lazy {
        processName?.let { isManagerProcess(it) } ?: false
    }

    /** 是否指定为 64 位 */
    val is64Process: Boolean by lazy {
        is64Bit()
    }

    /**
     * 是否 64 位，低版本通过反射 VMRuntime 获取
     */
    internal fun is64Bit(): Boolean {
        // From API 23 on, Process.is64Bit is used. Before that, VMRuntime.getRuntime().is64Bit()
        // is called reflectively, and a null anywhere in that chain gives false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Process.is64Bit()
        } else {
            ReflectHelper.loadClassByName(this, "dalvik.system.VMRuntime")?.let {
                ReflectHelper.invokeStaticMethod(it, "getRuntime")
            }?.let {
                ReflectHelper.invokeMethodGeneric(it, "is64Bit") as Boolean?
            } ?: false
        }
    }

    /**
     * 取AMS进程信息
     */
    fun getProcessNameFromAMS(): String? {
        return ReflectHelper.loadClassByName(this, "android.app.ActivityThread")?.let {
            // A null Application ends the chain with a null name.
            ReflectHelper.invokeStaticMethodGeneric(it, "currentApplication") as Application?
        }?.let { app ->
            val pid = Process.myPid()
            val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // If runningAppProcesses is null or no entry has this pid, the result is null.
            manager.runningAppProcesses?.find {
                it.pid == pid
            }?.processName
        }
    }

    /**
     * 从 ActivityThread 取当前进程名
     */
    fun getProcessNameFromActivityThread(): String? {
        return ReflectHelper.loadClassByName(this, "android.app.ActivityThread")?.let {
            ReflectHelper.invokeStaticMethodGeneric(it, "currentProcessName") as String?
        }
    }

    /**
     * 是否属于管理进程
     */
    fun isManagerProcess(processName: String): Boolean {
        // This uses contains, not endsWith, so "pkg:CoreManager" matches, and so does any name
        // with that text anywhere in it.
        return processName.contains(":CoreManager")
    }

    /**
     * 是否属于插件进程
     */
    fun isPluginProcess(processName: String): Boolean {
        return processName.contains(":AppPlugin")
    }

    /**
     * 是否属于趣盒子辅助进程
     */
    fun isQuHeProcess(processName: String): Boolean {
        return isPluginProcess(processName) || isManagerProcess(processName)
    }
}
