/*
 * Entry named by its key; computeName joins getName2 and each locale with underscores, so TREE
 * with locales A and B gives TREE_A_B.
 */
package com.b.e.modifier;

public abstract class Modifier extends com.b.e.aa.table.LocalizedEntry implements Named
{
	public Modifier(ModifierBinding binding, String name, String[] locales)
	{	super(binding, name, locales); }

	@Override
	public final String getName()
	{	return getKey(); }

	@Override
	protected String computeName()
	{

		    String name=getName2();
			String[] locales=getLocales();

			return ModifierNames.appendSuffixes(name, locales);
	}

	static final String[] modeNames={"GROUND", "BLOCK", "SCALABLE", "FRONT", "FLIPX"};

}
