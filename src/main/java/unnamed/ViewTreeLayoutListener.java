/*
 * Fires after each layout pass and compares the main view's height with the last one seen. Only a
 * drop in height with a field focused asks for that field to be shown: 800 then 500 scrolls, while
 * 500 then 800 does not. lastHeight starts at 0, so the first layout never scrolls.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import scanpay.it.SPValidationActivity;

/**
 * When the main view shrinks, as it does under a soft keyboard, scrolls it so that the focused
 * field stays in sight.
 */
public final class ViewTreeLayoutListener implements OnGlobalLayoutListener
{
	private SPValidationActivity activity;
	private View mainView;
	private int lastHeight;

	public ViewTreeLayoutListener(SPValidationActivity activity, View mainView)
	{
		this.activity = activity;
		this.mainView = mainView;
		this.lastHeight = 0;
	}

	@Override
	public final void onGlobalLayout()
	{
		int height = mainView.getHeight();
		View focused = SPValidationActivity.getFocusedView(activity);

		if (height < lastHeight && focused != null)
		{
			// The request goes up through the parents, and the scrolling main view scrolls until
			// this rectangle, in the field's own coordinates, shows.
			focused.requestRectangleOnScreen(new Rect(0, 0, focused.getWidth(), focused.getHeight()), true);
		}

		// Recorded every time, so a second layout at the same height does not scroll again.
		lastHeight = height;
	}
}
