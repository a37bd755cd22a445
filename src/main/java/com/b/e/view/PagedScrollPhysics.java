/*
 * Restricts scrolling to pages spread evenly between the range ends. A fling moves at most one
 * page, in the direction opposite the velocity's sign. Further flings are ignored until the motion
 * reaches its target and onSettled turns snapping back on.
 */
package com.b.e.view;

public class PagedScrollPhysics extends ScrollPhysics {
	
	//当前页码
	private int currentPage = 0;
	private int pageCount;
	private boolean snapping = true;

	@Override
	public void setRange(float minPos, float maxPos, float msPerPx) {
		super.setRange(minPos, maxPos, msPerPx);
		setPage(currentPage);
	}

	@Override
	public void flingTo(float newPos, float msPerPx) {
		super.flingTo(newPos, msPerPx);
		snapping = false;
	}

	/**
	 * Snaps to given page.
	 */
	public void setPage(int page) {
		this.currentPage = page;
		setPosition(pageToPosition(page));
	}

	@Override
	protected void onSettled() {
		snapping = true;
	}

	/**
	 * Snap to page.
	 */
	@Override
	public void startFling(float minPos, float maxPos, float velocity) {
		int newPage = currentPage;
		if (snapping) {
			if (currentPage > 0 && velocity > 0) {
				newPage--;
			} else if (currentPage < pageCount - 1 && velocity < 0) {
				newPage++;
			} else {
				return;
			}
			currentPage = newPage;
			flingTo(pageToPosition(newPage), getExtent());
		}
	}

	private float pageToPosition(int page) {
		if (pageCount == 1)
			return 0;
		float min = getMinValue();
		// For example, a range of 0 to 300 with four pages puts page 2 at 0 + 300 / 3 * 2 = 200.
		return min + (getMaxValue() - min) / (this.pageCount - 1) * page;
	}
}
