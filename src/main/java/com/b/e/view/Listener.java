package com.b.e.view;

/**
 * Receives show, hide, resize and paint events.
 */
public interface Listener 
{
    /**
     * Events a panel gets from its owner's tween.
     */
    public void onShow();

    public void onHide();

	public void onResize(int width,int height);
	
	public void onPaint(Graphics graphics);
}
