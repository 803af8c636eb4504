/*
 * Carries one download's shared state between a worker thread and the UI: the payload, an HTTP
 * response code, an exception code from ExceptionCode, and a pending Runnable result. Each
 * accessor synchronizes on the instance, so values written on one thread are seen by the other.
 */
package com.qualalia.model;

public class TaskData<E>
{
	public static class ExceptionCode
	{
		public static final int NO_EXCEPTION = 0;
		public static final int SOCKET_TIMEOUT_EXCEPTION = 1;
		public static final int IO_EXCEPTION = 2;
		public static final int MALFORMED_URL_EXCEPTION = 3;
		public static final int SAX_EXCEPTION = 4;
		public static final int ILLEGAL_ARGUMENT_EXCEPTION = 5;
	}

	public TaskData()
	{
	}

	public TaskData(E data)
	{
		this.data = data;
	}
	
	private E data;
	private Runnable result;
	private int httpResponseCode = 0;
	/**
	 * Starts at 0, which equals ExceptionCode.NO_EXCEPTION.
	 */
	private int exceptionCode = 0;
	
	public final synchronized E getData()
	{
		return data;
	}
	
	public final synchronized void setData(E data)
	{
		this.data = data;
	}
	
	public final synchronized int getHttpResponseCode()
	{
		return this.httpResponseCode;
	}
	
	public final synchronized void setHttpResponseCode(int httpResponseCode)
	{
		this.httpResponseCode = httpResponseCode;
	}

	public final synchronized int getExceptionCode()
	{
		return exceptionCode;
	}

	public final synchronized void setExceptionCode(int exceptionCode)
	{
		this.exceptionCode = exceptionCode;
	}


	/**
	 * What a download hands to the shared model: set on the download thread, run on the UI
	 * thread before the listener hears of it.
	 */
	public final synchronized void setResult(Runnable result)
	{
		this.result = result;
	}

	public final void applyResult()
	{
		Runnable r;
		// The result is taken and cleared under the lock, then run outside it, so each one runs at
		// most once and never while this monitor is held.
		synchronized (this)
		{
			r = result;
			result = null;
		}
		if (r != null)
			r.run();
	}
}
