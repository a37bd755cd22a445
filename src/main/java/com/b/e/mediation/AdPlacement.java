/*
 * Describes one unit an adapter should build: a type code, an optional name, a count and a weight.
 * ChartboostAdapter passes count on as the unit's priority and takes a 1611 entry's name as its
 * fallback location.
 */
package com.b.e.mediation;

import com.app.core.pairs.PairSet;

public class AdPlacement{

	private String name;
	private int count;
	private float weight;
	private final int type;

	public AdPlacement(int type, int count, float chance){
		this(type, null, count, chance);
	}
	
	public AdPlacement(int type, String name, int count, float chance){
		this.type=type;
		this.name=name;

		this.count=count;
		this.weight=chance;
	}

	public static AdPlacement[] fromDataList(PairSet data){
		// A null set counts as empty, and an empty one gives null rather than a zero-length array;
		// each entry takes its type from firstOf(i), no name, count 3 and weight 0.25.
		int size=data==null?0:data.count();
		AdPlacement[] list;

		if(size==0){
			list=null;
		}else{
			list=new AdPlacement[size];
			
			for(int i=0;i<size;i++){
				list[i]=new AdPlacement(data.firstOf(i),3, 0.25f);
			}
		}
		
		return list;
	} 
	
	final public int getType() {
		return type;
	}

	final public String getName() {
		return name;
	}

	final public int getCount() {
		return count;
	}

	final public float getWeight() {
		return weight;
	}
}
