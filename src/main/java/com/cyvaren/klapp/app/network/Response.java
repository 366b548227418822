package com.cyvaren.klapp.app.network;

/**
 * The outcome of a WebServicesInterface call: the parsed result when the server reported success,
 * otherwise the server's message, or the exception that stopped the call.
 */
public class Response<T> {

	private T result;
	private boolean success;
	private String serverMessage;
	private Throwable throwable;

	public T getResult() {
		return result;
	}

	/**
	 * The parsers set a result only when the server reported success, and mark failures with
	 * setSuccess(false).
	 */
	public void setResult(T result) {
		this.result = result;
		// Even setResult(null) marks success.
		this.success = true;
	}

	/**
	 * False until a result is set, so a call that ended in an exception counts as failed.
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Calling setSuccess(false) after setResult keeps the result but marks the call as failed.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	/**
	 * Leaves success unchanged, so it stays false only if no result was set.
	 */
	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
