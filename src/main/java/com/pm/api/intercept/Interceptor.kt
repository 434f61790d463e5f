package com.pm.api.intercept

/** Handed to the engine by registerServiceIH. */
interface Interceptor
