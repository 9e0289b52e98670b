package com.pelvenor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavik.application.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Store of one item group: purchases and lists of purchased items, asked of the store server (the
 * manifest's STORE_SERVER_URL setting) and shown in picker dialogs whose lists load page by page.
 * Each purchase or list ends in one call of the result callback.
 * 
 */
public class PagedPickerDialog {
	// Request states
	static final int STATE_DETAIL = 101;
	static final int STATE_PICK = 102;
	static final int STATE_PURCHASE = 103;
	static final int STATE_LIST = 104;
	static final int STATE_FORM = 105;

	// Items asked per page, as ScrollListener asks them
	static final int PAGE_SIZE = 15;

	// Members
	final HashMap requestStates = new HashMap();
	final HashMap selections = new HashMap();
	Dialog activeDialog = null;

	boolean loading = false;
	ListView listView = null;
	View footerView = null;
	ItemListAdapter listAdapter = null;
	GroupListAdapter groupAdapter = null;
	ArrayList pendingItems = null;
	GroupItem selectedGroup = null;

	boolean showDecimals = true;
	boolean unitFirst = false;
	boolean skipFirstItem = false;

	private final String itemGroupId;
	private final Activity activity;
	private final String serverUrl;
	private MessageHandler handler = null;
	private ResultCallback callback = null;

	// First item number of the list on the server, items wanted, and the page asked last
	private int listStart;
	private int listCount;
	private int pageCount;
	private boolean appendPage;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param itemGroupId
	 *            Item group of the store
	 * @param activity
	 *            Activity the dialogs show on
	 */
	public PagedPickerDialog(final String itemGroupId, final Activity activity) {
		this.itemGroupId = itemGroupId;
		this.activity = activity;

		// Without a valid setting no request starts
		final String url = AppUtils.getMetaDataString(activity, "STORE_SERVER_URL");
		this.serverUrl = (FormatUtils.parseUrl(url) != null) ? url : null;
	}

	/**
	 * @param unitFirst
	 *            Whether amounts show their unit first
	 */
	public void setUnitFirst(final boolean unitFirst) {
		this.unitFirst = unitFirst;
	}

	/**
	 * @param callback
	 *            Callback of the results, null for none
	 */
	public void setCallback(final ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * Purchase an item: its detail is asked of the server and shown for the user to pick.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param itemId
	 *            Item ID
	 * @return false if the request could not start
	 */
	public boolean purchase(final int requestId, final String itemId) {
		if (this.serverUrl == null) {
			return false;
		}

		this.requestStates.put(requestId, STATE_DETAIL);
		post(requestId, "<request type=\"detail\"" + attr("group", this.itemGroupId) + attr("item", itemId) + "/>");
		return true;
	}

	/**
	 * List the purchased items from start to end (counted from 1). The list loads page by page as
	 * it scrolls, and the callback gets all its items once the server has no more.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param start
	 *            First item
	 * @param end
	 *            Last item
	 * @return false if the request could not start
	 */
	public boolean listPurchases(final int requestId, final int start, final int end) {
		if (this.serverUrl == null) {
			return false;
		}

		this.requestStates.put(requestId, STATE_LIST);
		this.listStart = start;
		this.listCount = end - start + 1;
		this.pendingItems = new ArrayList();
		showList("Purchased items", new CancelLogListener(this, requestId), new DismissCleanupListener(this));

		// The first page loads as the following ones do, and scrolling waits for it
		this.loading = true;
		this.listView.addFooterView(this.footerView);
		this.listView.setOnScrollListener(new ScrollListener(this, this.listCount, requestId));
		return loadPage(requestId, 1, PAGE_SIZE, false);
	}

	/**
	 * Ask the server for items of the list.
	 * 
	 * @param requestId
	 *            Request ID of the list
	 * @param start
	 *            First position in the list, from 1
	 * @param end
	 *            Last position
	 * @param more
	 *            Whether the page adds to the items shown or replaces them
	 * @return false if the list has ended
	 */
	boolean loadPage(final int requestId, final int start, final int end, final boolean more) {
		if (this.requestStates.get(requestId) == null) {
			return false;
		}

		final int last = Math.min(end, this.listCount);
		this.pageCount = last - start + 1;
		this.appendPage = more;
		post(requestId, "<request type=\"list\"" + attr("group", this.itemGroupId) + attr("start", this.listStart + start - 1)
				+ attr("end", this.listStart + last - 1) + "/>");
		return true;
	}

	/**
	 * Purchase the picked item.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param key
	 *            Item ID
	 */
	void sendSelection(final int requestId, final String key) {
		this.requestStates.put(requestId, STATE_PURCHASE);

		// Clicks wait while the purchase is asked
		this.loading = true;
		this.listView.addFooterView(this.footerView);
		post(requestId, "<request type=\"purchase\"" + attr("group", this.itemGroupId) + attr("item", key)
				+ attr("id", requestId) + "/>");
	}

	/**
	 * End a request with a status other than success.
	 * 
	 * @param requestId
	 *            Request ID
	 * @param status
	 *            Status code
	 */
	void sendStatus(final int requestId, final int status) {
		final Integer state = end(requestId);

		if (state != null && this.callback != null) {
			if (state.intValue() == STATE_LIST) {
				this.callback.handleList(requestId, status, null);
			} else {
				this.callback.handleSummary(requestId, status, null);
			}
		}
	}

	/**
	 * Handle the server's answer to a request.
	 * 
	 * @param what
	 *            Request ID
	 * @param status
	 *            HTTP status or error code of HttpPostThread
	 * @param body
	 *            Response body
	 */
	void dispatch(final int what, final int status, final String body) {
		final Integer state = (Integer) this.requestStates.get(what);

		// Answers to ended requests are dropped
		if (state == null) {
			return;
		}

		final ArrayList items = new ArrayList();
		// No answer of the server is a network error
		final int serviceStatus = (status == HttpPostThread.STATUS_OK) ? parse(body, items, state.intValue() == STATE_DETAIL) : 200;

		if (state.intValue() == STATE_FORM) {
			this.requestStates.remove(what);
			Logger.log("Form " + what + " sent, status " + serviceStatus);

		} else if (serviceStatus != 0) {
			sendStatus(what, serviceStatus);

		} else if (state.intValue() == STATE_DETAIL) {
			// Show the item to pick
			this.requestStates.put(what, STATE_PICK);
			this.pendingItems = items;
			showList("Purchase", new CancelListener(this, what), new DismissListener(this));
			this.listView.setOnItemClickListener(new ItemClickListener(this, this.pendingItems, what));

		} else if (state.intValue() == STATE_PURCHASE) {
			end(what);
			if (this.callback != null) {
				this.callback.handleSummary(what, 0, (PageSummary) items.get(0));
			}

		} else {
			addPage(what, items);
		}
	}

	/**
	 * Add a page to the list; a short page or the whole range ends the list.
	 */
	private void addPage(final int requestId, final ArrayList items) {
		this.loading = false;
		this.listView.removeFooterView(this.footerView);

		if (!this.appendPage) {
			this.pendingItems.clear();
		}
		this.pendingItems.addAll(items);
		this.listAdapter.notifyDataSetChanged();

		if (items.size() < this.pageCount || this.pendingItems.size() >= this.listCount) {
			final ArrayList purchases = new ArrayList(this.pendingItems);
			end(requestId);
			if (this.callback != null) {
				this.callback.handleList(requestId, 0, purchases);
			}
		}
	}

	/**
	 * Show the pending items in a list dialog.
	 */
	private void showList(final String title, final DialogInterface.OnCancelListener cancelListener,
			final DialogInterface.OnDismissListener dismissListener) {
		this.loading = false;
		this.listView = new ListView(this.activity);

		final TextView footer = new TextView(this.activity);
		footer.setPadding(10, 15, 10, 15);
		footer.setText("Loading...");
		this.footerView = footer;

		this.listAdapter = new ItemListAdapter(this, this.activity, android.R.layout.simple_list_item_1, this.pendingItems);
		this.listView.setAdapter(this.listAdapter);

		this.activeDialog = new AlertDialog.Builder(this.activity).setTitle(title).setView(this.listView).create();
		this.activeDialog.setOnCancelListener(cancelListener);
		this.activeDialog.setOnDismissListener(dismissListener);
		this.activeDialog.show();
	}

	/**
	 * End a request: its state and selection go and its dialog closes.
	 * 
	 * @return the last state, null if the request had ended
	 */
	private Integer end(final int requestId) {
		this.selections.remove(requestId);

		if (this.activeDialog != null) {
			this.activeDialog.dismiss();
			this.activeDialog = null;
		}

		return (Integer) this.requestStates.remove(requestId);
	}

	/**
	 * Send a request to the store server; the answer comes to dispatch on this (the UI) thread.
	 */
	void post(final int requestId, final String body) {
		if (this.handler == null) {
			this.handler = new MessageHandler(this);
		}

		final HttpPostThread thread = new HttpPostThread(this.handler);
		thread.setMessageWhat(requestId);
		thread.setUrl(this.serverUrl);
		thread.setBody(body);
		thread.start();
	}

	/**
	 * Read an answer: its items go to the list, as details or as purchases.
	 * 
	 * @return the store's status, 9000 if the answer could not be read
	 */
	private static int parse(final String body, final ArrayList items, final boolean details) {
		try {
			final Element response = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
			final NodeList nodes = response.getElementsByTagName("item");

			for (int i = 0; i < nodes.getLength(); i++) {
				final Element node = (Element) nodes.item(i);
				final String key = node.getAttribute("key");
				final String title = node.getAttribute("title");
				final double amount = FormatUtils.parseDoubleOrDefault(node.getAttribute("amount"));
				final String unit = node.getAttribute("unit");

				items.add(details ? new PageDetail(key, title, amount, unit)
						: new PageSummary(key, title, amount, unit, FormatUtils.parseDate(node.getAttribute("date"))));
			}

			return FormatUtils.parseIntOrDefault(response.getAttribute("status"));

		} catch (final Exception ex) {
			Logger.log(ex);
			return 9000;
		}
	}

	/**
	 * @return the XML attribute, with a leading space
	 */
	static String attr(final String name, final Object value) {
		return " " + name + "=\"" + TextUtils.htmlEncode(String.valueOf(value)) + "\"";
	}
}
