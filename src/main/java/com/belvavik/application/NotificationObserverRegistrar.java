package com.belvavik.application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Registers observers through the private observer map of the notification
 * center class, using reflection.
 */
public class NotificationObserverRegistrar {

	private Class notificationCenterClass;
	private Object notificationCenter;

	public NotificationObserverRegistrar(Class notificationCenterClass, Object notificationCenter) {
		this.notificationCenterClass = notificationCenterClass;
		this.notificationCenter = notificationCenter;
	}

	/**
	 * Finds m_eventObservers on notificationCenterClass by name and throws if it is absent. The callback must
	 * be a public method taking one Object, because getMethod only finds public methods.
	 */
	@SuppressWarnings("unchecked")
	public void registerObserver(Object observer, String callback,
			String event, Object payload) throws Exception {
		Class<?> bfgObserverList = Class
				.forName("com.bigfishgames.bfglib.NSNotificationCenter$bfgObserverList");
		Class[] methodParameters = { Object.class };
		HashMap<String, Object> m_eventObservers = null;
		Field[] fields = notificationCenterClass.getDeclaredFields();
		for (Field f : fields) {
			if (f.getName().equals("m_eventObservers")) {
				f.setAccessible(true);
				m_eventObservers = (HashMap<String, Object>) f.get(notificationCenter);
				break;
			}
		}
		if (m_eventObservers == null) {
			throw new Exception("Field m_eventObservers is missed");
		}
		// Locks the map object itself, so it only excludes code that also synchronizes on that
		// map.
		synchronized (m_eventObservers) {
			Method method = observer.getClass().getMethod(callback,
					methodParameters);
			if (method != null) {
				Object observers = m_eventObservers.get(event);
				// An unseen event gets a new observer list, which is stored only after the
				// observer is added.
				if (observers == null) {
					observers = bfgObserverList.getConstructor(String.class).newInstance(event);					
				}				
				Method addObserver = bfgObserverList.getMethod("addObserver",
						Object.class, Method.class, Object.class);
				addObserver.setAccessible(true);
				addObserver.invoke(observers, observer, method, payload);
				// Existing lists are put back too, replacing the entry with the same object.
				m_eventObservers.put(event, observers);
			}
		}
	}
}
