/*
 * Executes a method call that arrived as a MethodCall. It resolves the method, and the service by
 * class name through ServiceRegistry. It lets TypeHandler.unwrapType process the arguments,
 * invokes reflectively and returns the wrapped result inside a Result.
 */
package com.framework.service2;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.framework.service2.aidl.ITransmit;
import com.framework.service2.aidl.MethodCall;
import com.framework.service2.aidl.Result;
import com.framework.service2.utils.TypeHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransmitService extends ITransmit.Stub {
	private final Context context;
	
	public TransmitService(Context context) {
		this.context = context;
	}
	
	@Override
	public Result transmit(MethodCall call) throws RemoteException {
		Method targetMethod = TypeHandler.getMethod(call);
		Object instance = ServiceRegistry.get(context, call.className);
		TypeHandler.unwrapType(targetMethod, call.args);
		Result result = new Result(null);
		// Failures in the invocation come back as a Result holding a stack trace string, using the
		// cause for InvocationTargetException; errors from getMethod or ServiceRegistry.get happen
		// before the try and propagate out of transmit.
		try {
			Object ret = targetMethod.invoke(instance, call.args);
			return new Result(TypeHandler.wrapType(targetMethod, ret));
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				Throwable targetException = ((InvocationTargetException) e).getTargetException();
				Log.e("ServiceProxy", "invoke error " + call.signature, targetException);
				result.errorStack = Log.getStackTraceString(targetException);
			} else {
				result.errorStack = Log.getStackTraceString(e);
			}
			return result;
		}
	}
}
