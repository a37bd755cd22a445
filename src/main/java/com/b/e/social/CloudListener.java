package com.b.e.social;

/*
 * Provides access to assets stored in the cloud.
 */
public interface CloudListener extends Activatable {
	void setListener(ChangeListener listener);

	/**
	 * Returns false in the base button class, so cloud data is rejected unless a subclass
	 * overrides it.
	 */
	boolean validateData(String locale, byte[] data);

	boolean isSupported(String locale);
}
