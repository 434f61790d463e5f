/*
 * Job lifecycle steps; setStep compares index, so steps only advance.
 */
package com.m4399.gamecenter.manager.startup

enum class JobStep constructor(val index: Int) {
    DEFAULT(0),
    START(1),
    WAITING(2),
    DOING(3),
    DONE(4);

}
