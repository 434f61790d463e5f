/*
 * Stand-in for com.m4399.module_runtime.app.hook.provider.ContentProviderStubBase of the
 * virtual-app engine's runtime, a host program that can't be had and is not rebuilt here: an open,
 * empty ContentProvider that hotfix.HookContentProvider extends (the empty provider of
 * GameInitProvider's stand-in).
 */
package com.m4399.module_runtime.app.hook.provider

import com.m4399.module_runtime.app.GameInitProvider

open class ContentProviderStubBase : GameInitProvider()
