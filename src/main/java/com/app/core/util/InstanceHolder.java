/*
 * Holds one shared Settings2, created when the class initializes and replaceable through
 * setInstance.
 */
package com.app.core.util;

public class InstanceHolder {
	
	private static Settings2 instance;
	
	static {
		setInstance(new Settings2());
	}
	
	public static Settings2 getInstance() {
		return instance;
	}
	
	public static void setInstance(Settings2 newInstance) {
		instance = newInstance;
	}
	
}
