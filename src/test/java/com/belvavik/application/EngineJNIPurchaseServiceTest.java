package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.BillingClient;
import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The engine's calls into createPurchaseService and the service it gets, made on the GL thread as
 * the engine makes them; what reached the engine is read from the engine stand-in.
 */
@RunWith(HostRunner.class)
public class EngineJNIPurchaseServiceTest
{
	interface EngineCall
	{
		void run(EngineJNIPurchaseService service) throws Exception;
	}

	private EngineJNIActivity activity;

	@Before
	public void startGame()
	{
		activity = Host.startGame(new Intent()).get();
	}

	@After
	public void stopGame() throws InterruptedException
	{
		Host.stopGame(activity);
	}

	/**
	 * Creates the store of the type on the GL thread and makes the calls; answers the purchase
	 * results the engine received, or the message of what was thrown.
	 */
	private String engine(int type, HashMap args, EngineCall call)
	{
		AtomicReference<String> thrown = new AtomicReference<String>();
		NativeEngine.take();
		activity.runOnGLThread(() -> {
			String message = "";
			try
			{
				// The type doubles as the engine handle, so each result line names its store.
				call.run(activity.createPurchaseService(type, type, args));
			}
			catch (Exception e)
			{
				message = e.getMessage();
			}
			thrown.set(message);
		});
		Host.idleUntil(() -> thrown.get() != null, 5000);
		StringBuilder results = new StringBuilder(thrown.get());
		for (String line : NativeEngine.take().split("\n"))
			if (line.startsWith("processTransactions") || line.startsWith("restoreCompleted"))
				results.append(line).append('\n');
		return results.toString();
	}

	private static final EngineCall BUY_AND_RESTORE = service -> {
		service.purchase("gem");
		service.restoreCompletedTransactions();
	};

	@Test
	public void dummyAndOfflineStoresAnswerAtOnceAndBadTypesThrow()
	{
		for (int type : new int[] { 8, 9 })
			assertEquals("processTransactions " + type + " 1 [product=gem id=null time=0 state=3 reason=null]\n"
					+ "processTransactions " + type + " 0\n", engine(type, new HashMap(), BUY_AND_RESTORE));
		assertEquals("Can't create Android store by type = 4", engine(4, new HashMap(), BUY_AND_RESTORE));
		assertEquals("Can't find 'item_group_id' in store params", engine(7, new HashMap(), BUY_AND_RESTORE));
	}

	@Test
	public void googlePlayAndAmazonAnswerUnpaidUnlessOwned()
	{
		assertEquals("processTransactions 5 1 [product=gem id=null time=0 state=1 reason=Item not paid]\n"
				+ "processTransactions 5 0\n", engine(5, new HashMap(), BUY_AND_RESTORE));
		assertEquals("processTransactions 6 1 [product=gem id=null time=0 state=1 reason=NOT_PAID]\n"
				+ "processTransactions 6 0\n", engine(6, new HashMap(), BUY_AND_RESTORE));
		BillingClient.setOwned("gp.owned", true);
		PurchasingService.setOwned("amz.owned", true);
		try
		{
			// The owned product carries no valid signature, and no key is configured.
			String play = engine(5, new HashMap(), service -> {
				service.purchase("gp.owned");
				service.done();
				service.restoreCompletedTransactions();
			});
			assertTrue(play, play.matches("processTransactions 5 1 \\[product=gp.owned id=GPA\\.local\\.\\d+ time=\\d+ state=1 reason=No public key configured\\]\n"
					+ "restoreCompletedTransactionsFailed 5 0 Billing service disconnected\n"));
			String amazon = engine(6, new HashMap(), EngineJNIPurchaseService::restoreCompletedTransactions);
			assertTrue(amazon, amazon.matches("processTransactions 6 1 \\[product=amz.owned id=local-receipt-\\d+ time=\\d+ state=0 reason=null\\]\n"));
		}
		finally
		{
			BillingClient.setOwned("gp.owned", false);
			PurchasingService.setOwned("amz.owned", false);
		}
	}
}
