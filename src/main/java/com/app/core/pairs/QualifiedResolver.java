/*
 * Extends LookupTable with lookups of a second value inside a category entry's name tables. "ANY"
 * and -2 stand for the wildcard in each direction. qualifiedName joins the category, inner and
 * plain names with colons.
 */
package com.app.core.pairs;

public class QualifiedResolver extends LookupTable implements NameResolver {

	public QualifiedResolver() {
	}

	@Override
	public int idIn(int id, String name) {
		// A null name gives 0, unlike the -1 used for an unknown name.
		if (name == null)
			return 0;
		if (name.equals("ANY"))
			return -2;

		Entry category = findById(id);
		int result = -1;

		if (category != null)
			result = category.idFor(name);

		if (result == -1 && !hasAnyFlag(1))
			try {
				result = Integer.parseInt(name);
			} catch (NumberFormatException nfe) {
			}

		return result;
	}

	@Override
	public String nameIn(int id, int arg) {
		if (arg == -2)
			return "ANY";

		String name;
		Entry category = findById(id);
		if (category != null)
			name = category.nameFor(arg);
		else
			name = null;

		if (name == null && !hasAnyFlag(1))
			name = String.valueOf(arg);

		return name;
	}

	public String qualifiedName(int category, int id, String name) {
		// With flag 1 clear, nameOf and nameIn never return null. For example, category 5 named
		// "tool" with unknown id 2 and name "x" gives "tool:2:x".
		String qualified = nameOf(category);
		if (qualified != null) {
			String listName = nameIn(category, id);
			if (listName != null)
				qualified += ":" + listName;
			if (name != null)
				qualified += ":" + name;
		}
		else if (name != null)
			qualified = name;
		return qualified;
	}

}
