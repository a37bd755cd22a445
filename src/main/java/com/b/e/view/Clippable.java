package com.b.e.view;

/**
 * Element that accepts a clip rectangle.
  */
public interface Clippable 
{  
 
    /**
     * Set clip parameters for item where we are painting
     * @param x - clip, minimum x coordinate.
     * @param y - clip, minimum y coordinate.
     * @param width - clip, max pixel count towards x axis.
     * @param height - clip,max pixel count to y axis.
     */
    public void setClip(int x,int y,int width,int height);

}
