/*
 * Empty marker type passed to CloudListener.setListener and stored by buttons.
 */
package com.b.e.social;

public interface ChangeListener {}
