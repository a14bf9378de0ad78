/*
 * Holds per-thread labels (thread name, array UID and IP), with one instance per thread kept in a
 * ThreadLocal.
 */
package com.zennoro.inform.util;

public class TPDThreadContext {
	public String threadName;
	public String arrayUID;
	public String arrayIP;

	@Override
	public String toString() {
		return arrayIP + ":" + arrayUID + ":" + threadName;
	}

	public static ThreadLocal<TPDThreadContext> threadContexts = new ThreadLocal<TPDThreadContext>();

	/**
	 * Creates the context on first use and stores it, so later calls on the same thread return
	 * that object and see fields set earlier.
	 */
	public static TPDThreadContext getOrMakeThreadContext() {
		TPDThreadContext context = threadContexts.get();
		if (context == null) {
			context = new TPDThreadContext();
			threadContexts.set(context);
		}
		return context;
	}
}
