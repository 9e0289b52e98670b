package com.belvavik.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvavik.application.AppUtils;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.host.Host;
import com.belvavik.host.HostRunner;
import com.belvavik.host.NativeEngine;
import com.pelvenor.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The engine's purchases and restores through the store of type 7, made on the GL thread as the
 * engine makes them, against the store server stand-in; the user's part is done on the store's
 * dialog, and what reached the engine is read from the engine stand-in.
 */
@RunWith(HostRunner.class)
public class StorePurchaseTest {
	interface EngineCall {
		void run(EngineJNIPurchaseService service) throws Exception;
	}

	private static final Date PAID = new GregorianCalendar(2024, 4, 6, 7, 8, 9).getTime();

	private EngineJNIActivity activity;
	private StoreServer server;

	@Before
	public void start() throws Exception {
		activity = Host.startGame(new Intent()).get();
		server = StoreServer.start(AppUtils.getMetaDataString(activity, "STORE_SERVER_URL"));
	}

	@After
	public void stop() throws InterruptedException {
		Host.stopGame(activity);
	}

	/**
	 * A new store of the item group (engine handle 7) gets the engine's call; the user acts on the
	 * store's dialog while it shows. Answers the results that reached the engine.
	 */
	private String engine(String group, EngineCall call, Consumer<Dialog> user) {
		HashMap args = new HashMap();
		args.put("item_group_id", group);
		NativeEngine.take();
		activity.runOnGLThread(() -> {
			try {
				call.run(activity.createPurchaseService(7, 7, args));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		StringBuilder calls = new StringBuilder();
		Host.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				user.accept(dialog);
			return calls.append(NativeEngine.take()).indexOf("Transactions") >= 0;
		}, 10000);
		// Time for a second result, which must not come
		Host.idleFor(300);
		calls.append(NativeEngine.take());
		StringBuilder results = new StringBuilder();
		for (String line : calls.toString().split("\n"))
			if (line.contains("Transactions"))
				results.append(line).append('\n');
		return results.toString();
	}

	private static ListView list(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private static final Consumer<Dialog> PICK_ITEM = dialog -> {
		ListView items = list(dialog.getWindow().getDecorView());
		if (items.getCount() > 0)
			items.performItemClick(null, 0, 0);
	};

	@Test
	public void purchaseOfThePickedItemEndsInTheServersAnswer() {
		server.addItem("g.buy", "sword", "Sword", 0.99, "$");
		EngineCall buy = service -> service.purchase("sword");
		assertEquals("processTransactions 7 1 [product=null id=null time=0 state=1 reason=STATUS_CODE_PAYMENTIDNOTFOUND]\n",
				engine("g.buy", buy, PICK_ITEM));
		server.markPaid("g.buy", "sword", PAID);
		assertEquals("processTransactions 7 1 [product=sword id=1 time=" + PAID.getTime() / 1000 + " state=0 reason=null]\n",
				engine("g.buy", buy, PICK_ITEM));
	}

	@Test
	public void cancellingThePurchaseDialogEndsInCancel() {
		server.addItem("g.cancel", "shield", "Shield", 5, "$");
		assertEquals("processTransactions 7 1 [product=null id=null time=0 state=1 reason=STATUS_CODE_CANCEL]\n",
				engine("g.cancel", service -> service.purchase("shield"), Dialog::cancel));
	}

	@Test
	public void restorePagesThroughThePaidItemsAsTheListScrolls() {
		for (int i = 1; i <= 17; i++) {
			server.addItem("g.restore", "item" + i, "Item " + i, i, "$");
			if (i != 2)
				server.markPaid("g.restore", "item" + i, PAID);
		}
		// The user scrolls to the end of the list; the 16 paid items need two pages
		String result = engine("g.restore", EngineJNIPurchaseService::restoreCompletedTransactions, dialog -> {
			ListView items = list(dialog.getWindow().getDecorView());
			items.setSelection(items.getCount() - 1);
		});
		String item = " state=0 reason=null] [product=item3 id=1 time=" + PAID.getTime() / 1000;
		assertTrue(result, result.startsWith("processTransactions 7 16 [product=item1 id=1 time=" + PAID.getTime() / 1000 + item));
		assertEquals(result, 1, result.split("\n").length);
	}

	@Test
	public void aServerErrorStatusEndsTheRestoreAsFailed() {
		assertEquals("restoreCompletedTransactionsFailed 7 0 STATUS_CODE_ITEMGROUPIDNOTFOUND\n",
				engine("g.unknown", EngineJNIPurchaseService::restoreCompletedTransactions, dialog -> {
				}));
	}
}
