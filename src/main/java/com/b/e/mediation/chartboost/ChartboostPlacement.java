/*
 * Per-location status holder for ChartboostAdUnit: it starts at 1, is set to 0 on dismissal, and
 * to 3 or 1 on visibility changes.
 */
package com.b.e.mediation.chartboost;

public class ChartboostPlacement{
	private int status=1;
	
	private final String location;

	public ChartboostPlacement(String id) {
		this.location=id;
	}

	public final String getLocation() {
		return location;
	}

	public void setStatus(int value) {
		this.status=value;
	}

	protected final int getStatus() {
		return status;
	}
}
