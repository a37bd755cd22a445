package com.b.e.modifier;

import com.util.array.ObjectList;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceReference;
import com.b.e.aa.table.TableEntry;
import com.b.e.text.StringArrayFactory;

/**
 * Groups the modifiers of one descriptor and holds the optional model name and the added sub
 * names.
 */
public abstract class ModifierBinding extends TableEntry
{
	/**
	 * @param table parent table.
	 * @param descriptor source descriptor.
	 * @param extra model name, may be null.
	 */
	public ModifierBinding(ModifierTable table, ModifierDescriptor descriptor, String extra, int flags)
	{
		super(table, descriptor.value);

		this.descriptor=descriptor;
		this.name2=extra;
		this.flags9=flags;
	}

	public final ModifierDescriptor getDescriptor()
	{
		return descriptor;
	}

	/**
	 *@return the original name.
	 */
	public final String getRawName()
	{	return name2; }

    public final String[] getNames()
	{
    	// Null until addName is first called.
    	if(names==null)
    		return null;

    	names.trimToSize();

		return(String[])names.toArray();
    }

    /**
     * Duplicate names are ignored, so each name's index stays fixed.
     */
    public void addName(String name)
	{
		if(names==null)
			names=new ObjectList(1, 8, StringArrayFactory.getInstance());

		if(!names.contains(name))
			names.add(name);
	}

	/**
	 * @return the original name joined with the i-th added name, or the original name alone.
	 */
	public final String getNameAt(int i)
	{
		// An empty model name returns the added name alone, e.g. "" and "FLIPX" give "FLIPX",
		// while "M" gives "M_FLIPX".
		if(name2!=null&&names!=null)
		{
			String name=(String)names.get(i);

			if(name2.length()>0)
				name=name2+"_"+name;

			return name;
		}
		else
			return name2;
	}

	/**
	 * Returns the index of the first added name the modifier has as a locale, or -1.
	 */
	public int indexOfName(Modifier modifier)
	{
		String[] names=getNames();

		if(names!=null)
		{
			for(int i=0; i<names.length; i++)
			{
				if(modifier.hasLocale(names[i]))
					return i;
			}
		}

		return -1;
	}

	@Override
	public void attachToBank(ResourceBank bank)
	{
		// Each reference that loads from the bank has its value replaced by computeValue when the
		// result is not null.
		super.attachToBank(bank);

		//REPLACE LOADED DATA WITH COMPUTED VALUES
		if(attachments!=null)
		{
			int n=attachments.size();

			for(int i=0; i<n; i++)
			{
				ResourceReference ref=(ResourceReference)attachments.get(i);

				if(ref.loadFromBank(bank))
				{
					Object getModelData=computeValue(ref.getValue());

					if(getModelData!=null)
						ref.setValue(getModelData);
				}
			}
		}
	}

	/**
	 * Called when data is obtained from bank.
	 *
	 * <p>Override this to convert the data; a non-null result replaces it.</p>
	 *
	 * @param data initial data.
	 */
	protected Object computeValue(Object data)
	{ return null; }

	protected void setExtension(String ext)
	{	this.extension=ext; }

	private String extension;
	private ObjectList names;
	private String name2;
	private ObjectList attachments;
	final private int flags9;
	final private ModifierDescriptor descriptor;
}
