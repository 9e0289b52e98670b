/*
 * Captures a request id and a transaction list, and when run passes both unchanged to the static
 * processTransactions on the running thread.
 */
package com.belvavik.application;

import java.util.ArrayList;

final class ProcessTransactionsTask implements Runnable {

	ProcessTransactionsTask(long requestId, ArrayList transactions) {
		this.requestId = requestId;
		this.transactions = transactions;
	}

	@Override
	public void run() {
		EngineJNIPurchaseService.processTransactions(requestId, transactions);
	}

	private final long requestId;
	private final ArrayList transactions;
}
