package com.pm.api.stack

/** Handed to the engine by registerStackCallBack. */
interface StackCallBack
