/*
 * Captures a restore failure's request id, cancelled flag and message, and when run reports them
 * to EngineJNIPurchaseService.restoreCompletedTransactionsFailed on the running thread.
 */
package com.belvavik.application;

final class RestoreFailedTask implements Runnable {

	RestoreFailedTask(long requestId, boolean cancelled, String errorMessage) {
		this.requestId = requestId;
		this.cancelled = cancelled;
		message = errorMessage;
	}

	@Override
	public void run() {
		EngineJNIPurchaseService.restoreCompletedTransactionsFailed(requestId,
				cancelled, message);
	}

	private final long requestId;
	private final boolean cancelled;
	private final String message;
}
