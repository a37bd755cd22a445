/*
 * Accepts ColorLayer instances, subclasses included, and rejects everything else, null too.
 */
package com.b.e.view;

import com.core.util.Filter;

public class LayerFilter extends Filter
{
	  @Override
	  public boolean accepts(Object value)
	  {
	     if(value instanceof ColorLayer) 
	     {
	       return true; 
	     }
		return false;
	  }

}
