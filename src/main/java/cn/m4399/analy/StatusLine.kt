/*
 * Pairs a status code with its text; both are module-internal.
 */
package cn.m4399.analy

class StatusLine constructor(internal val statusCode: Int, internal val statusText: String)
