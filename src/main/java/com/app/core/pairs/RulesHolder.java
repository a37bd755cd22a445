/*
 * Declares a settable PairSet of rules held by an object.
 */
package com.app.core.pairs;

public interface RulesHolder {
	public void setRules(PairSet rules);
	public PairSet getRules();
}
