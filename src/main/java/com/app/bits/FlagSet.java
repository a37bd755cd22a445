/*
 * Abstract Flags holder that keeps a single int word. getEntryData ORs bits in, findLoader clears
 * them, and releaseEntry chooses between the two by a boolean. getLoader tests for all bits,
 * hasAnyFlag tests for any bit, and the copy constructor copies the word.
 */
package com.app.bits;

/**
 * Base class for flags holding instances managing the state storage.
 */
public abstract class FlagSet implements Flags {

	private int flags;

	public FlagSet() {
	}
	
	public FlagSet(final FlagSet src) {
		this.flags = src.flags;
	}
	
	@Override
	public final int getFlags() {
		return this.flags;
	}

	public final void getEntryData(int flags) {
		this.flags |= flags;
	}

	public final void findLoader(int flags) {
		this.flags &= ~flags;
	}

	public final void releaseEntry(int flags, boolean set) {
		if (set) {
			getEntryData(flags);
		} else {
			findLoader(flags);
		}
	}

	public final boolean getLoader(int f) {
		return (flags & f) == f;
	}
	
	public final boolean hasAnyFlag(int flag) {
		return (flag & flags) != 0;
	}

	public final void setFlag(int flags) {
		getEntryData(flags);
	}

	public final void clearFlag(int flags) {
		findLoader(flags);
	}
}
