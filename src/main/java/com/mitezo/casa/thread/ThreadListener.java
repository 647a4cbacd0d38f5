/*
 * A Callable whose implementer also supplies the onSuccess and onFail callbacks for its result or
 * its error.
 */
package com.mitezo.casa.thread;

import java.util.concurrent.Callable;

public abstract class ThreadListener<T> implements Callable<T> {
	/** 调用成功 */
	public abstract void onSuccess(final T data);

	/** 调用失败 */
	public abstract void onFail(final Throwable error);
}
