/*
 * Pairs a settable name, returned as the locale, with a fixed display label that falls back to the
 * id when no title is given.
 */
package com.game.level;

import com.b.e.tag.Localized;

public class NamedItem implements Localized
{
  private String name;

  private final String displayName;


  public NamedItem ( String id, String title )
  {
    setName( id );
    if( title != null )
    {
      this.displayName = title;
    }
    else
    {
      this.displayName = id;
    }
  }


  public void setName ( String value )
  {
    this.name = value;
  }


  public String getLabel ()
  {
    return this.displayName;
  }


  @Override
  public String getLocale ()
  {
    return this.name;
  }
}
