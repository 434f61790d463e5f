/*
 * Builds router intents that target one fixed host package and starts them from the given
 * Activity. openLogin and openByJSON send a JSON payload under the JSON-result action, and
 * openByBundle sends a router URI plus bundle extras. All three end in openByIntent, which adds
 * full-screen, request-code and orientation extras and an orientation category, then starts the
 * activity.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.framework.utils.JSONUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 跳转外层
 */
object ExternalRouter
{
	const val ROUTER_STANDARD_JSON_RESULT = "com.m4399.gamecenter.action.ROUTER_STANDARD_JSON_RESULT"
	const val PORTRAIT = "com.m4399.gamecenter.category.PORTRAIT"
	const val LANDSCAPE = "com.m4399.gamecenter.category.LANDSCAPE"


	@Throws(JSONException::class)
	fun openLogin(context: Activity, json: String, requestCode:Int = -1): Intent?
	{
		val jsonObject = JSONUtils.parseJSONObjectFromString(json)
		JSONUtils.putObject("router", "minigame/login", jsonObject)
		// The fixed request code 1 makes openByIntent start the login screen for a result.
		return openByJSON(context, jsonObject.toString(), 1)
	}

	fun openByBundle(context: Activity, routerUri: String, bundle: Bundle = Bundle(), requestCode:Int = -1): Intent?
	{
		val intent = Intent("com.m4399.gamecenter.action.ROUTER_STANDARD")
		intent.putExtra("routerUrl", routerUri)
		intent.putExtras(bundle)
		return openByIntent(context,intent,requestCode)
	}

	@Throws(JSONException::class)
	fun openByJSON(context: Activity, json: String, requestCode:Int = -1): Intent?
	{
		val intent = Intent(ROUTER_STANDARD_JSON_RESULT)
		// The request code is also written into the JSON payload, besides the intent extra that
		// openByIntent adds.
		intent.putExtra("json", JSONObject(json).put("requestCode", requestCode).toString())
		return openByIntent(context,intent,requestCode)
	}


	private fun openByIntent(context: Activity, intent: Intent, requestCode:Int = -1): Intent?
	{
		intent.putExtra("fullScreen", true)
		intent.putExtra("requestCode", requestCode)
		intent.putExtra("orientation", context.requestedOrientation)
		intent.setPackage("com.m4399.gamecenter")
		// Only SCREEN_ORIENTATION_LANDSCAPE picks the landscape category, so sensor or reverse
		// landscape values get PORTRAIT.
		intent.addCategory(
			if (context.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				LANDSCAPE
			}
			else
			{
				PORTRAIT
			}
		)
		// -1 means no result is wanted, so the activity starts plainly with its transition
		// animation set to none.
		if (requestCode != -1)
		{
			intent.setPackage("com.m4399.gamecenter")
			context?.startActivityForResult(intent, requestCode)
		}
		else
		{
			context.startActivity(intent)
			context.overridePendingTransition(0, 0)
		}
		return null
	}
}
