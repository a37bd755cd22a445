package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.core.util.DisposeUtil;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.util.array.PrimitiveArrays;

/**
 * Pages are created once in getDefaultChild and indexed by getAspectX(); pages and currentIndex
 * must stay within that count for every method below.
 */
public abstract class PagedWidget
	extends SceneOverlayController
{
	private SceneNode nextButton, prevButton;
	private SceneNode []pages;
	private boolean wrapAround = false, hasIndicator = false;
	private int currentIndex = 0;

	public PagedWidget(SplashScene scene, int index,int tag, Style argument)
	{
		super(scene, index, tag, argument);
	}

	@Override
	public void dispose()
	{	
		// A widget made in advance and never shown has no pages to release.
		if(pages==null)
		{
			super.dispose();
			return;
		}
		// The current page is read before super.dispose(), which may detach it from the root
		// element.
		SceneNode currentPage = pages[currentIndex];
		super.dispose();
		// A current page with flag 4 is nulled out of the array so releaseAll below skips it.
		if (currentPage!=null && currentPage.hasFlag(4))
			PrimitiveArrays.replaceRefs(pages, currentPage, null, 0,pages.length);
		
		DisposeUtil.releaseAll(pages,true);
		pages = null;
	}

	
	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase context = getGameContext();
		SceneNode mainChild;
		// Result is discarded; only the two branches below supply the returned child.
		context.getNodeById(3);
		// With one page or none, no prev/next buttons are built and both fields stay null.
		if(getAspectX()<=1)
		{
			mainChild = context.getNodeById(1);
		}
		else
		{
			mainChild=context.getNodeById(3); 
			
			prevButton = addEntity(25, context.createDirectionItem(1684632172), null);
			nextButton = addEntity(26, context.createDirectionItem(1684632178), null);
			
			mainChild.setChild(1,prevButton);
			mainChild.setChild(2,nextButton);
			
		}
		
		createPages();
		return mainChild;
	}
	
    @Override 
    protected void applyClip(BoundingBox bounds)
    {
    	super.applyClip(bounds);
		// The check is an OR, but both buttons are always created together, so both are non-null
		// here.
		if(prevButton!=null || nextButton!=null)
		{
			final Transform buttonTransform1 = prevButton.getTransformForUpdate();
			final Transform buttonTransform2 = nextButton.getTransformForUpdate();
			
			// The obtained transform must be released with the matching release(1) below, as must
			// the temp vector.
			Transform localTransform = buttonTransform1.obtain(1);
			Vector3 tempVector = Vector3.obtainTemp();
			
			prevButton.getParent().applyFilter(this,localTransform);
			tempVector.set(bounds.getMinX(), bounds.getY(), 0);
			localTransform.transformVector(tempVector,1);
			// Prev sits at the left edge of the bounds, shifted by half its pick shape's minimum
			// X.
			buttonTransform1.setTranslation(tempVector.x-prevButton.getPickShape().getMinX()*.5f, tempVector.y, tempVector.z);
			
			prevButton.getParent().applyFilter(this,localTransform);
			tempVector.set(bounds.getMaxX(), bounds.getY(), 0);
			localTransform.transformVector(tempVector,1);
			// Next sits at the right edge, shifted by half its pick shape's maximum X.
			buttonTransform2.setTranslation(tempVector.x-nextButton.getPickShape().getMaxX()*.5f, tempVector.y,tempVector.z);
			
			buttonTransform1.release(1);
			Vector3.releaseTemp();
		}
    }

	
	@Override
	protected boolean acceptsElement(SceneNode button)
	{
		boolean result = super.acceptsElement(button);
		if (! result)
		{				
			if ( button == prevButton )
			{
				// At the first page, prev does nothing unless wrapAround, which jumps to the last
				// page; the command is consumed either way.
				if (currentIndex<=0)
				{
					if(wrapAround)
						setCurrentPage(getAspectX()-1);
				}
				else
					setCurrentPage(currentIndex-1);
				result = true;
			}
			else if ( button == nextButton )
			{
				// At the last page, next wraps to 0 only with wrapAround; otherwise the press is
				// still consumed.
				if(currentIndex < getAspectX()-1)
					setCurrentPage(currentIndex+1);
				else if(wrapAround)
					setCurrentPage(0);
				result = true;
			}
		}

		return result;
	}
	
	
	/** called by the function {@link #setCurrentPage(int)} 
	 *  when a page is changed. Sets the page under the root element. */
	protected final void resolveRenderer(SceneNode newPage)
	{
		SceneNode mainRenderer = getRootElement();
		
		if(mainRenderer instanceof Animator)
			((Animator) mainRenderer).setBase(newPage);
		else
			mainRenderer.setChild(0, newPage);
	
		clearModelLayer(); 
	}

	/** called with the previous page before another page is shown. */
	protected void isDirectlyRenderable(SceneNode currentPage)
	{}

	/** returns the page for the specified index */
	protected abstract SceneNode createPage(int index);

	@Override
	public void onUpdate()
	{
		super.onUpdate();
		
		// A widget made in advance (an offer's product, say) has no pages until it is first shown.
		if(pages==null)
			return;
		for(int i=0; i<pages.length;i++)
			SentityHelper.scheduleRender(pages[i]);
	}
	
	/** returns the number of pages. */
	protected abstract int getAspectX();
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		setCurrentPage(0);
	}
	
	/** sets the specified index as the currently selected one. If there is a current page 
	 * and the index does not change, the page is not replaced. */
	protected void setCurrentPage(int index)
	{
		SceneNode currentNode = getCurrentPage();
		// With no page shown, the page is installed even if the index is unchanged, as on first
		// entry.
		if(currentNode==null || currentIndex!=index)
		{
			// notify the previous page
			if(currentNode!=null)
				isDirectlyRenderable(currentNode);
			// The index is not range-checked; a value outside 0..getAspectX()-1 throws.
			SceneNode next = pages[index];
			currentIndex = index;
			resolveRenderer(next);
		}
		
		final int i = getAspectX()-1;
		final boolean lastOfList = index == i;
		
		// With wrapAround the buttons are never disabled, since both directions always have a
		// target.
		if(!wrapAround)
		{
			final boolean firstOfList = index == 0;
			
			if(prevButton!=null)
				prevButton.setEnabled(!firstOfList);
			if(nextButton!=null)
				nextButton.setEnabled(!lastOfList);
		}
		if(hasIndicator)
		{
			SelectableItem entry = getPrimaryOverlay();
			if(entry!=null)
				entry.setEnabled(lastOfList);
		}
	}
	
	protected void createPages()
	{
		final int limit = getAspectX();
		// A count of zero gives an empty array, and setCurrentPage(0) in onEnter would then fail.
		pages = new SceneNode[limit];
		for(int i=0; i<limit;i++)
			pages[i] = createPage(i);
	}
	
	
	protected final SceneNode getCurrentPage()
	{
		final SceneNode mainRenderer = getRootElement();
		if(mainRenderer instanceof Animator)
			return ((Animator)mainRenderer).getBase();
		else if(mainRenderer==null || mainRenderer.getChildCount()==0)
			return null;
		else
			return mainRenderer.getChildAt(0);
	}

	/**
	 * Scrollable pages run on past either end: next on the last page goes back to the first, and
	 * prev on the first to the last.
	 */
	public void setScrollable(boolean scrollable)
	{
		wrapAround = scrollable;
	}
}
