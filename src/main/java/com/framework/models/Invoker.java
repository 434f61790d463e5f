/*
 * Abstract callback with a single no-argument action, invoke.
 */
package com.framework.models;

public abstract class Invoker {

	public abstract void invoke();
}
