package cn.m4399.analy

/** Type of SidManager.helper, which nothing reads. */
class SidRequester
