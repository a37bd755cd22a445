/*
 * Shows the EULA text. When analytics exists and is in debug mode, an extra notice from the
 * resource table is appended after a blank line; otherwise the body text is returned unchanged.
 */
package com.app.scene;

import com.app.engine.analytics.AppTracker;
import com.b.e.scene2.Style;

public class EulaScene extends TitledTextScene
{

	public EulaScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		normalizeKey("SceneEULA");
	}

	@Override
	protected String getBodyText()
	{
		String message = super.getBodyText();

		AppTracker stats = getGameState().getAnalytics();

		if(stats != null && stats.isDebug())
		{
			String notice = getResourceManager().getDescription(1634623852);
			message += "\n\n" + notice;
		}

		return message;
	}
}
