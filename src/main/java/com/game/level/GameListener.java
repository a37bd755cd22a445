/*
 * Activatable callback for item count changes and refresh requests.
 */
package com.game.level;

import com.b.e.social.Activatable;

public interface GameListener
    extends Activatable
{
  public void onItemChanged ( NamedItem item,
      int count );


  public void onRefresh ();
}
