/*
 * Stateless shared factory for plain Object arrays, used by ObjectList when no other factory is
 * given.
 */
package com.util.array;

public class DefaultArrayFactory implements ObjectFactory {
	public static DefaultArrayFactory getInstance() {
		return instance;
	}

	@Override
	public final Object[] newArray(int length) {
		return new Object[length];
	}

	private static final DefaultArrayFactory instance = new DefaultArrayFactory();
}
