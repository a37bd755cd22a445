/*
 * Holds a cloud asset's picture, uri and label for a SocialManager. dispose frees only the
 * picture, and release hands the item to the manager, which disposes it.
 */
package com.b.e.social;

import com.zaldarel.draw.Bitmap2;
import com.core.util.Disposable;
import com.core.util.Releasable;

public class CloudItem implements Disposable, Releasable {
	private final SocialManager manager;
	public Bitmap2 picture;
	public String uri;
	public String label;

	public CloudItem(final SocialManager owner) {
		manager = owner;
	}

	@Override
	public void dispose() {
		if (picture != null) {
			picture.dispose();
		}
	}

	@Override
	public void release() {
		manager.refreshItem(this);
	}
}
