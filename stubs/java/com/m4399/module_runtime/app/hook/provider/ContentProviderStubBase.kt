/*
 * Stand-in for com.m4399.module_runtime.app.hook.provider.ContentProviderStubBase of the
 * virtual-app engine's runtime, a host program that can't be had and is not rebuilt here: an open,
 * empty ContentProvider that hotfix.HookContentProvider extends.
 */
package com.m4399.module_runtime.app.hook.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

open class ContentProviderStubBase : ContentProvider() {
    override fun onCreate(): Boolean = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
