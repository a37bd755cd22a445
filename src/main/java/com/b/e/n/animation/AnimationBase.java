/*
 * Keeps a count and an end action for animations read from XML; readAttribute first offers each
 * attribute to the parent reader and sets the end action from repeatMode only when the parent did
 * not claim it.
 */
package com.b.e.n.animation;

import com.b.e.xmlobject.XmlDataObject;

public abstract class AnimationBase extends XmlDataObject{
  private int count;
  private int endAction = 0;

  /**
   * Accepts loop as 1, hold as 0 and hide as 2; any other value throws, and the exception
   * propagates out of readAttribute.
   */
  public static int parseEndAction(String xmlValue) {
    if (xmlValue.compareTo("loop") == 0) {
      return 1;
    }
    else if (xmlValue.compareTo("hold") == 0) {
      return 0;
    }
    else if (xmlValue.compareTo("hide") == 0) {
      return 2;
    }
    throw new IllegalArgumentException("getEndActionFromString(): " + xmlValue);
  }

  protected boolean readAttribute(String attrName, String value) {
    boolean found = super.readAttribute(attrName, value);
    if (!found) {
      if (attrName.compareTo("repeatMode") == 0) {
        int endAction = parseEndAction(value);
        setEndAction(endAction);
        found = true;
      }
    }
    return found;
  }

  public final int getCount() {
    return this.count;
  }

  public void setCount(int count) {
    this.count = count;
  }
  
  public void setEndAction(int action){
	  endAction = action;
  }
  
  public final int getEndAction(){
	  return endAction;
  }
}
