package com.framework.providers;

/**
 * 仅 支持返回响应为 JSON 格式的网络接口
 */
public abstract class JsonResponseDataProvider extends NetworkDataProvider {

	/**
	 * Every subclass treats responses of any JSON shape as resolvable.
	 */
	@Override
	protected boolean isAnyJsonResolvable() {
		return true;
	}

}
