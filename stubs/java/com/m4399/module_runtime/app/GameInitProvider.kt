/*
 * Stand-in for com.m4399.module_runtime.app.GameInitProvider of the virtual-app engine's runtime,
 * a host program that can't be had and is not rebuilt here. It is an open, empty ContentProvider
 * (hotfix.InitContentProvider extends it) with the companion attach() that hotfix.StubActivity
 * calls; attach() has no engine server to attach this process to and does nothing.
 */
package com.m4399.module_runtime.app

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

open class GameInitProvider : ContentProvider() {
    override fun onCreate(): Boolean = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        fun attach() {
        }
    }
}
