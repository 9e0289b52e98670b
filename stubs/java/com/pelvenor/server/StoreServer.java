// Stand-in for the store server that com.pelvenor.dialog asks (the manifest's STORE_SERVER_URL): a
// plain HTTP server on loopback that keeps each item group's items and which of them are paid, and
// answers the client's text/xml requests (detail, purchase, list) from that state. It answers
// unpaid: a purchase is refused with 9203 (no payment) and a list is empty, unless a test's own
// call marks an item paid.
package com.pelvenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public final class StoreServer {
	private static StoreServer running;

	private static final class Item {
		String key, title, unit;
		double amount;
		Date paid;
	}

	// Item group -> its items by key, in the order added
	private final Map<String, Map<String, Item>> groups = new HashMap<>();

	/** Starts the server at the setting's address (http://host:port/path) once; later calls get it. */
	public static synchronized StoreServer start(String url) throws IOException {
		if (running == null) {
			URL address = new URL(url);
			running = new StoreServer();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address.getHost()), address.getPort()), 0);
			server.createContext(address.getPath(), running::handle);
			server.start();
		}
		return running;
	}

	/** Adds an item (unpaid) to an item group. */
	public synchronized void addItem(String group, String key, String title, double amount, String unit) {
		Item item = new Item();
		item.key = key;
		item.title = title;
		item.amount = amount;
		item.unit = unit;
		groups.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(key, item);
	}

	/** Test hook: marks an item of the group paid at the given time. */
	public synchronized void markPaid(String group, String key, Date time) {
		groups.get(group).get(key).paid = time;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int http = 200;
		String answer;
		try {
			answer = answer(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement());
		} catch (Exception e) {
			http = 400;
			answer = e.toString();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(http, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized String answer(Element request) {
		String type = request.getAttribute("type");
		Map<String, Item> items = groups.get(request.getAttribute("group"));
		if (items == null) {
			return response(9201, ""); // item group id not found
		}
		if (type.equals("list")) {
			int start = Integer.parseInt(request.getAttribute("start"));
			int end = Integer.parseInt(request.getAttribute("end"));
			StringBuilder list = new StringBuilder();
			int position = 0;
			for (Item item : items.values()) {
				if (item.paid != null && ++position >= start && position <= end) {
					list.append(xml(item));
				}
			}
			return response(0, list.toString());
		}
		Item item = items.get(request.getAttribute("item"));
		if (item == null) {
			return response(9207, ""); // item id not found
		}
		if (type.equals("detail")) {
			return response(0, xml(item));
		}
		if (type.equals("purchase")) {
			return item.paid == null ? response(9203, "") : response(0, xml(item)); // 9203: no payment
		}
		throw new IllegalArgumentException("unknown request " + type);
	}

	private static String response(int status, String items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"" + status + "\">" + items + "</response>";
	}

	/** An item; a paid one with its purchase time as "year;month;day;hour;minute;second". */
	private static String xml(Item item) {
		String date = "";
		if (item.paid != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(item.paid);
			date = c.get(Calendar.YEAR) + ";" + (c.get(Calendar.MONTH) + 1) + ";" + c.get(Calendar.DAY_OF_MONTH) + ";"
					+ c.get(Calendar.HOUR_OF_DAY) + ";" + c.get(Calendar.MINUTE) + ";" + c.get(Calendar.SECOND);
		}
		return "<item key=\"" + escape(item.key) + "\" title=\"" + escape(item.title) + "\" amount=\"" + item.amount
				+ "\" unit=\"" + escape(item.unit) + "\" date=\"" + date + "\"/>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
