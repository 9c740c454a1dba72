package com.fenlavo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named registry of live instances, so parts can find one another.
 */
public class InstanceBowl {
	private static final InstanceBowl instance = new InstanceBowl();

	private final ConcurrentHashMap<String, Object> bowl = new ConcurrentHashMap<String, Object>();

	public static InstanceBowl getInstance() {
		return instance;
	}

	public void put(String name, Object obj) {
		bowl.put(name, obj);
	}

	public Object find(String name) {
		return bowl.get(name);
	}

	/**
	 * Removes the entry only while it still holds obj.
	 */
	public void remove(String name, Object obj) {
		bowl.remove(name, obj);
	}
}
