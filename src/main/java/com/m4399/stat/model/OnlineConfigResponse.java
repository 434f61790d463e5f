/*
 * Parses an online-configuration JSON reply into a response whose fields start at sentinel values
 * and change only as keys are found. "code" and "message" are required; "version", "global" and
 * "gzip" under "result" are optional and logged when absent. Each "actions" entry with a nonzero
 * "push" joins the legit-event list. A JSON error is logged and the partly filled object is still
 * returned.
 */
package com.m4399.stat.model;

import com.m4399.stat.helpers.MLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OnlineConfigResponse {
	
	/**
	 * Stays -1 when parsing fails before "code" is read.
	 */
	public int mRespCode = -1;
	public int mPolicyCode = -1;
	public int mVersion = -1;
	public int mGzip = 0;
	public String mMsg = null;
	public List<String> mLegitEvents = new ArrayList<String>();
	 
	 public void addInLegitEventList(String event) {
		 mLegitEvents.add(event);
	 }
	 
	 public static OnlineConfigResponse getResponseFromJSON(String jsonData) {
		 OnlineConfigResponse resp = new OnlineConfigResponse();

		 try {
			JSONObject jsonObjOuter = new JSONObject(new JSONTokener(jsonData));
			resp.mRespCode = jsonObjOuter.getInt("code");
			resp.mMsg = jsonObjOuter.getString("message");
			
			JSONObject jsonObjMid = jsonObjOuter.getJSONObject("result");
			
			if (jsonObjMid != null) {
				if (jsonObjMid.has("version")) {
					resp.mVersion = jsonObjMid.getInt("version");
				} else {
					MLog.c("no version value in response");
				}
				
				if (jsonObjMid.has("global")) {
					resp.mPolicyCode = jsonObjMid.getInt("global");
				} else {
					MLog.c("no global value in response");
				}
				
				if (jsonObjMid.has("gzip")) {
					resp.mGzip = jsonObjMid.getInt("gzip");
				} else {
					MLog.c("no gzip value in response");
				}
				
				JSONObject jsonObjInner = jsonObjMid.getJSONObject("actions");
				// all possible events
				Iterator<String> jsonIerator = jsonObjInner.keys();
				while (jsonIerator.hasNext()) {
					String eventName = jsonIerator.next();
					// the settings object of each event
					JSONObject innerData = jsonObjInner.getJSONObject(eventName);
					// the "push" key
					if (null != innerData) {
						if (innerData.has("push")) {
							// optInt yields 0 for a value it cannot read as a number, so such an
							// event is skipped.
							boolean pushValue = (innerData.optInt("push") != 0);
							if (pushValue) {
								// an event with a non-zero "push" value is a legit one
								resp.addInLegitEventList(eventName);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			MLog.e(e.getLocalizedMessage());
		}
		// Never null, even after an exception, so callers check mRespCode instead.
		return resp;
	 }
}
