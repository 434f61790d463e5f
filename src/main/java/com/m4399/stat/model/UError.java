/*
 * Error report stamped with its creation time and marked as a crash by default, carrying either
 * given text or a stack trace built from a Throwable. getErrorContextFromThrowable prints the
 * throwable and then each cause in turn into a string and keeps at most 700 lines.
 * packIntoAnalyticsLog reuses the InstantMsg whose id equals the uid, or appends a new one, then
 * adds this error to its error list.
 */
package com.m4399.stat.model;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 错误类型
 *
 *
 */
public class UError extends Error implements IProtocol {

	public UError() {
		setTimeStamp(System.currentTimeMillis());
		setErrorSource(ErrorSource.crash);
	}

	public UError(String errorContent) {
		this();
		setErrorContext(errorContent);
	}

	public UError(Throwable throwable) {
		this();
		setErrorContext(getErrorContextFromThrowable(throwable));
	}
   
	/**
	 * 设置是否是崩溃信息
	 * @param crash  是崩溃信息还是非崩溃信息
	 */
	public UError setErrorSource(boolean crash) {
       // true selects ErrorSource.crash and false nonCrash; returning this allows chained calls.
       if(crash){
    	   setErrorSource(ErrorSource.crash);
    	   } else {
        	   setErrorSource(ErrorSource.nonCrash);
    		   }
		return this;
	}
	
	/**
	 * 从Throwable获取异常信息
	 * @param throwable 异常
	 * @return 堆栈信息（最多700行），throwable 为 null 时返回 null
	 */
	public static String getErrorContextFromThrowable(Throwable throwable) {
		if (throwable == null) {
			return null;
		}

	    String errorContext = ""; 
	
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);

			//构建堆栈信息
			throwable.printStackTrace(printWriter);
			
			Throwable cause = throwable.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			
			errorContext = stringWriter.toString();
			printWriter.close();
			stringWriter.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Text is split on newlines; with more than 700 lines, e.g. 1000, only the first 700 are
		// rebuilt, each ending in a newline.
		String logCats[] = errorContext.split("\n");
		if(logCats.length > 700){
		 StringBuilder sb = new StringBuilder();
			 for(int i = 0; i < 700; i++){
				 sb.append(logCats[i]).append("\n");
			 }
			 errorContext = sb.toString();
		}
		
		return errorContext;
	}

	@Override
	public void packIntoAnalyticsLog(AnalyticsLog analyticsLog, String uid) {
		InstantMsg tmpInstantMsg = null;
		if (analyticsLog.getInstantMsgListSize() > 0) {
			for (InstantMsg imt : analyticsLog.getInstantMsgList()) {
				if (uid.equals(imt.getId())) {
					tmpInstantMsg = imt;
					break;
				}
			}
		}
		if (null == tmpInstantMsg) {
			tmpInstantMsg = new InstantMsg();
			tmpInstantMsg.setId(uid);
			analyticsLog.addInInstantMsgList(tmpInstantMsg);
		}
		tmpInstantMsg.addInErrorList(this);
	}
}
