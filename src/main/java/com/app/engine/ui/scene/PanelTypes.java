/*
 * Holds the two page-turn subtypes and a test that picks them out of every other subtype, so
 * callers can tell floating panels from grouped ones.
 */
package com.app.engine.ui.scene;

/**
 * Button (panel) kinds by subtype. Floating panels are laid out by their owner over its content
 * instead of being placed into a menu's button groups: the previous/next page buttons (25, 26)
 * that PagedWidget puts at the edges of its pages. The skin gives every other panel the group
 * flag (8388608) that Animator.setLayer/setGroup read.
 */
public final class PanelTypes
{
	public static final int PAGE_PREVIOUS = 25;
	public static final int PAGE_NEXT = 26;

	private PanelTypes()
	{
	}

	/**
	 * True only for exactly 25 or 26; any other value, negatives included, gives false.
	 */
	public static boolean isFloating(int subtype)
	{
		return subtype == PAGE_PREVIOUS || subtype == PAGE_NEXT;
	}
}
