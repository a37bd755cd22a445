package com.b.e.modifier;

import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.b.e.resource.ResourceProcessor;
import com.b.e.aa.table.Descriptor;
import com.b.e.aa.table.LocalizedEntry;
import com.b.e.aa.table.ResourceTable;

public abstract class ModifierTable extends ResourceTable implements ResourceProcessor
{

	/**
	 * A non-null suffix is recorded on the binding and appended as the last locale, so the
	 * modifier's name gains "_suffix".
	 */
	public Modifier createModifier(ModifierBinding binding, String name, String[] locales, int index, String contextName, String suffix)
	{
		if(suffix!=null)
		{
			binding.addName(suffix);

			if(locales==null)
				locales=new String[] {suffix};
			else
			{
				// Copies the locales into an array one longer, whose last slot then takes the
				// suffix.
				locales=(String[])PrimitiveArrays.copyRefsBounded(locales, new String[locales.length+1]);
				locales[locales.length-1]=suffix;
			}
		}

		Modifier modifier=(Modifier)createEntry(binding, name, locales);

		modifier.setIndex(index);
		register(modifier);

		return modifier;
	}

	/**
	 * For each known file name, adds its binding key to tables and its model name to models,
	 * skipping duplicates.
	 */
	public void collectNamesInto(ObjectList files, ObjectList tables, ObjectList models)
	{
		int count=files.size();

		for(int i=0; i<count; i++)
		{
			String name=(String)files.get(i);

			Modifier modifier=getModifier(name);

			if(modifier!=null)
			{
				ModifierBinding binding=(ModifierBinding)getModifier(name).getTable();

				//NAME
				String tableName=binding.getKey();

				if(!tables.contains(tableName))
					tables.add(tableName);

				//MODEL
				String baseName=null;

				// Uses the model name joined with the first binding name that the modifier carries
				// as a locale, or the raw model name if none matches.
				int k=binding.indexOfName(modifier);
				if(k==-1)
					baseName=binding.getRawName();
				else
					baseName=binding.getNameAt(k);

				if(baseName!=null)
				{
					if(!models.contains(baseName))
						models.add(baseName);
				}
			}
		}
	}

	protected final int getIndex()
	{	return index; }

	@Override
	protected void storeValue(Descriptor descriptor, Object data)
	{
		ModifierDescriptor modDesc=(ModifierDescriptor)descriptor;

		String[] subNames=modDesc.subNames;

		//MODIFIER NAME
		String modelName=null;

		int flags=descriptor.flags;

		// bit 8: the binding gets a model name, bit 4: that name is empty
		if((flags&8)!=0)
		{
			if((flags&4)!=0)
				modelName="";
			else
				modelName=getDescriptorName(descriptor, data);
		}

		///////////////////////////////////
		//CREATE BINDING AND MODIFIERS
		///////////////////////////////////

		ModifierBinding binding=createBinding(modDesc, modelName);

		addEntry(binding);

		// With no sub names the modifiers are created once without a suffix; otherwise once per
		// sub name.
		if(subNames==null)
			applyModifier(binding, data, modelName, null);
		else
		{
			for(int i=0; i<subNames.length; i++)
				applyModifier(binding, data, modelName, subNames[i]);
		}

		///////////////////////////////////
	}

	/**
	 * Creates the binding for a descriptor.
	 *
	 * @param modelName model name, may be null or empty.
	 */
	protected abstract ModifierBinding createBinding(ModifierDescriptor descriptor, String modelName);

	/**
	 * Create the modifiers of a binding; called once per sub name, or once if there are none.
	 *
	 * @param binding current target binding.
	 * @param data model-specific data
	 * @param suffix current sub name, or null.
	 */
	protected abstract void applyModifier(ModifierBinding binding, Object data, String modelName, String suffix);

	protected String getDescriptorName(Descriptor descriptor, Object data)
	{	return descriptor.value; }

	protected abstract Modifier replaceModifier(Modifier fromBase);

	//LOOKUP

	public final Modifier getModifier(String name)
	{	return (Modifier)resolve(name); }


	@Override
	protected LocalizedEntry fallback(String name)
	{
		LocalizedEntry mod=super.fallback(name);

		if(mod==null&&ModifierNames.endsWithSuffix(name, "FLIPX"))
		{
			LocalizedEntry base=lookup(ModifierNames.removeSuffix(name, "FLIPX"));

			if(base!=null)
				mod=replaceModifier((Modifier)base);
		}

		return mod;
	}

	private int index;

}
