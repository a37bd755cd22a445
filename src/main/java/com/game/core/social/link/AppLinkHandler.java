/*
 * Adapts SocialButtonBase to a service that only opens links. mapUri hands the normalized URI to
 * resolveUrl, which a subclass may override to build an app link, while toFallbackUri keeps the
 * plain normalized URI. Posting scores and loading data always return false, the handler always
 * reports ready, and modifiers add 0.
 */
package com.game.core.social.link;

import com.b.e.engine.GameEngine;
import com.b.e.social.SocialButtonBase;
import com.game.level.NamedItem;
import com.game.level.StatModifier;

/**
 * A social service that only links out: its home URI may be turned into a link for the service's
 * own app by resolveUrl. It takes no scores and has no sign-in.
 */
public abstract class AppLinkHandler extends SocialButtonBase {

	public AppLinkHandler(final GameEngine engine, final String accountId) {
		super(engine, accountId);
	}

	/**
	 * The link to open for a URI; by default the URI itself.
	 */
	protected String resolveUrl(String url) {
		return url;
	}

	@Override
	protected String mapUri(String normalizedUri) {
		// Subclasses change the link by overriding resolveUrl, not mapUri, so the fallback URI
		// stays the unmapped one.
		return resolveUrl(normalizedUri);
	}

	@Override
	protected String toFallbackUri(String normalizedUri) {
		return normalizedUri;
	}

	// 0 counts as "no value" in applyTo, so the caller keeps its own.
	@Override
	protected int applyModifierValue(StatModifier modifier, String normalizedUri, int baseValue, int minValue) {
		return 0;
	}

	@Override
	protected boolean postScore(NamedItem item, String uri, int value) {
		return false;
	}

	@Override
	protected boolean isReady() {
		return true;
	}

	@Override
	protected boolean loadData() {
		return false;
	}
}
