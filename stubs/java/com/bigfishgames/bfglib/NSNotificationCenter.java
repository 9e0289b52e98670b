/*
 * Stand-in for the BFG SDK's notification center (com.bigfishgames.bfglib.NSNotificationCenter).
 * The app registers observers straight into its private m_eventObservers map (one bfgObserverList
 * per notification name, see NotificationObserverRegistrar); a posted notification is delivered
 * to each observer of its name by invoking the registered Method with the notification.
 */
package com.bigfishgames.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class NSNotificationCenter {
	private static NSNotificationCenter defaultCenter;

	private HashMap<String, bfgObserverList> m_eventObservers = new HashMap<String, bfgObserverList>();

	public static synchronized NSNotificationCenter defaultCenter() {
		if (defaultCenter == null) {
			defaultCenter = new NSNotificationCenter();
		}
		return defaultCenter;
	}

	// A new SDK session (bfgManager.initializeWithActivity) starts with no observers.
	static synchronized void reset() {
		defaultCenter = null;
	}

	public void removeObserver(Object observer) {
		synchronized (m_eventObservers) {
			for (bfgObserverList observers : m_eventObservers.values()) {
				observers.removeObserver(observer);
			}
		}
	}

	/**
	 * Delivers on the calling thread to every observer registered for the notification's name.
	 */
	public void postNotification(NSNotification notification) {
		bfgObserverList observers;
		synchronized (m_eventObservers) {
			observers = m_eventObservers.get(notification.getName());
		}
		if (observers != null) {
			observers.post(notification);
		}
	}

	public static class bfgObserverList {
		private final String name;
		private final ArrayList<Object> observers = new ArrayList<Object>();
		private final ArrayList<Method> methods = new ArrayList<Method>();

		public bfgObserverList(String name) {
			this.name = name;
		}

		/**
		 * payload is not kept: delivery hands each observer the notification itself.
		 */
		public synchronized void addObserver(Object observer, Method method, Object payload) {
			observers.add(observer);
			methods.add(method);
		}

		synchronized void removeObserver(Object observer) {
			for (int i = observers.size() - 1; i >= 0; --i) {
				if (observers.get(i) == observer) {
					observers.remove(i);
					methods.remove(i);
				}
			}
		}

		void post(NSNotification notification) {
			Object[] targets;
			Method[] selectors;
			synchronized (this) {
				targets = observers.toArray();
				selectors = methods.toArray(new Method[0]);
			}
			for (int i = 0; i < targets.length; ++i) {
				try {
					selectors[i].invoke(targets[i], notification);
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Observer of " + name + " failed", e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
