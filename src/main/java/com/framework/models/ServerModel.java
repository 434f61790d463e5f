/*
 * Base for models built from server JSON: subclasses implement parse, and compose returns null
 * unless it is overridden.
 */
package com.framework.models;

import org.json.JSONObject;

/**
 * 从服务端获取的数据模型
 *
 */
public abstract class ServerModel extends BaseModel {
	
	/**
	 * 由model自己实现针对自己的json
	 */
	public abstract void parse(JSONObject json);
	
	/**
	 * 由model自己实现针对自己的json
	 */
	public JSONObject compose() {
		return null;
	}
}
