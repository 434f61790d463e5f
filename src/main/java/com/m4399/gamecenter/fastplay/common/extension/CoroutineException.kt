/*
 * Runtime exception that carries a message string and records no stack frames.
 */
package com.m4399.gamecenter.fastplay.common.extension

class CoroutineException(val msg: String) : RuntimeException(msg) {
    override fun fillInStackTrace(): Throwable {
        //提升性能，不收集 stackTrace
        return this
    }

}
