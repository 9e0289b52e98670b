package com.belvavik.application;

import com.belvavik.annotation.JniExport;

import java.util.ArrayList;

/**
 * The engine's face of one store: the engine's calls drive the store's PurchaseStore, and every
 * store result is handed to the engine on the GL thread.
 */
@JniExport
public class EngineJNIPurchaseService
{
	/**
	 * One purchase as the engine reads it; the native side reads these fields by name.
	 */
	@JniExport
	public static class EngineJNITransaction
	{
		@JniExport
		public String productId;
		@JniExport
		public String transactionId;
		// Seconds, not milliseconds.
		@JniExport
		public long transactionTime;
		// 0 purchased, 1 failed, 3 as the Dummy and Offline stores send.
		@JniExport
		public int transactionState;
		@JniExport
		public String failReason;
	}

	private final PurchaseStore store;
	// The createPurchaseService type (5 to 10) of the wrapped store.
	private final int storeType;

	public EngineJNIPurchaseService(PurchaseStore store, int storeType)
	{
		this.store = store;
		this.storeType = storeType;
	}

	static native void processTransactions(long requestId, ArrayList transactions);

	static native void restoreCompletedTransactionsFailed(long requestId, boolean cancelled, String message);

	/**
	 * A single transaction reaches the engine as a list of one.
	 */
	public static void onTransactionUpdated(EngineJNIActivity activity, long requestId, EngineJNITransaction transaction)
	{
		ArrayList<EngineJNITransaction> transactions = new ArrayList<EngineJNITransaction>();
		transactions.add(transaction);
		activity.runOnGLThread(new ProcessTransactionsTask(requestId, transactions));
	}

	public static void onPurchaseFailed(EngineJNIActivity activity, long requestId, String productId, String reason)
	{
		EngineJNITransaction transaction = new EngineJNITransaction();
		transaction.productId = productId;
		transaction.transactionState = 1;
		transaction.failReason = reason;
		onTransactionUpdated(activity, requestId, transaction);
	}

	public static void onRestoreCompleted(EngineJNIActivity activity, long requestId, ArrayList<EngineJNITransaction> transactions)
	{
		activity.runOnGLThread(new ProcessTransactionsTask(requestId, transactions));
	}

	public static void onRestoreFailed(EngineJNIActivity activity, long requestId, boolean cancelled, String message)
	{
		activity.runOnGLThread(new RestoreFailedTask(requestId, cancelled, message));
	}

	@JniExport
	public void purchase(String productId)
	{
		store.purchase(productId);
	}

	@JniExport
	public void restoreCompletedTransactions()
	{
		store.restoreCompletedTransactions();
	}

	@JniExport
	public boolean isReady()
	{
		return store.isReady();
	}

	@JniExport
	public void resume()
	{
		store.resume();
	}

	@JniExport
	public void done()
	{
		store.done();
	}
}
