/*
 * Tracks device rotation and turns the scan screen's views to match. The constructor reads the
 * display's current rotation to set the starting orientation, the flags and mainText's angle tag.
 * onOrientationChanged maps sensor angles to Top, Right or Left, rotates the views through
 * rotateViews, and then tells the listener. enable also tells the listener once, with the current
 * orientation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class OrientationWatcher extends OrientationEventListener
{
	private ScreenOrientation orientation;
	private OrientationListener listener;

	// 0x80 - layout hidden (landscape)
	private char flags;

	private View rootView;

	public OrientationWatcher(Context context)
	{
		super(context);

		flags = 0;
		// The context must be an Activity whose layout holds orientationLayout containing
		// mainText, or the casts and lookups below fail.
		rootView = ((Activity)context).findViewById(R.id.orientationLayout);

		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		TextView mainText = (TextView)rootView.findViewById(R.id.mainText);

		// ROTATION_90 gives Right with tag 90, ROTATION_180 gives Bottom with 180, ROTATION_270
		// gives Left with 270, and anything else gives Top with 0. Bit 0x80 is set for 90 and 270,
		// and bit 0x40 for 90 and 180.
		switch(rotation)
		{
			case Surface.ROTATION_90:
				flags |= 0x80;
				flags |= 0x40;

				orientation = ScreenOrientation.Right;
				mainText.setTag(Float.valueOf(90));

				break;
			case Surface.ROTATION_180:
				flags |= 0x40;
				flags &= ~0x80;

				orientation = ScreenOrientation.Bottom;
				mainText.setTag(Float.valueOf(180));

				break;
			case Surface.ROTATION_270:
				flags |= 0x80;
				flags &= ~0x40;

				orientation = ScreenOrientation.Left;
				mainText.setTag(Float.valueOf(270));

				break;
			default:
				flags &= ~0x40;
				flags &= ~0x80;

				orientation = ScreenOrientation.Top;
				mainText.setTag(Float.valueOf(0));

				break;

		}
	}

	@Override
	public final void enable()
	{
		// A listener set before enable receives the starting orientation here. One set later only
		// hears about changes.
		super.enable();

		if (listener != null)
			listener.setOrientation(orientation);
	}

	/**
	 * Integer bands: 71 to 119 gives Right, 251 to 289 gives Left, and 0 to 69 or above 340 gives
	 * Top. The values 70, 120 to 250, 290 to 340 and -1 change nothing, and Bottom is never chosen
	 * here.
	 */
	public final void onOrientationChanged(int angle)
	{
		if (angle > 70 && angle < 120 && orientation != ScreenOrientation.Right)
		{
			flags |= 0x80;
			flags |= 0x40;

			// rotateViews runs before orientation is updated, so it takes the old orientation's
			// degrees as the start angle. For example, Top to Right rotates from 0 to -90.
			rotateViews(-90);

			orientation = ScreenOrientation.Right;

			if (listener != null)
				listener.setOrientation(orientation);
		}
		else if (angle > 250 && angle < 290 && orientation != ScreenOrientation.Left)
		{
			flags |= 0x80;
			flags &= ~0x40;

			rotateViews(90);

			orientation = ScreenOrientation.Left;

			if (listener != null)
				listener.setOrientation(orientation);
		}
		else if ((angle < 70 && angle >= 0 || angle > 340) && orientation != ScreenOrientation.Top)
		{
			flags &= ~0x40;
			flags &= ~0x80;

			rotateViews(0);

			orientation = ScreenOrientation.Top;

			if (listener != null)
				listener.setOrientation(orientation);
		}
	}

	private void rotateViews(float angle)
	{
		ImageView frameImage = (ImageView)rootView.findViewById(R.id.frameImage);
		Button flashButton = (Button)rootView.findViewById(R.id.flashButton);
		ImageView cardImage = (ImageView)rootView.findViewById(R.id.cardImage);
		TextView mainText = (TextView)rootView.findViewById(R.id.mainText);
		ImageView cardExample = (ImageView)rootView.findViewById(R.id.cardExample);

		// The angle is boxed into a Float tag, which CardScanner.updateAnimations reads back to
		// keep the text turned.
		mainText.setTag(angle);
		LinearLayout textLayout = (LinearLayout)rootView.findViewById(R.id.layoutText);

		// In landscape (bit 0x80) the text layout is set to GONE, so it takes no space, rather
		// than just being hidden.
		if ((flags & 0x80) == 0x80)
			textLayout.setVisibility(View.GONE);
		else
			textLayout.setVisibility(View.VISIBLE);

		// Each rotation has zero duration and fill-after, so every view jumps to the new angle
		// about its own centre and stays there.
		RotateAnimation cardImageAnimation = new RotateAnimation(orientation.getDegrees(), angle, cardImage.getWidth() / 2, cardImage.getHeight() / 2);
		cardImageAnimation.setDuration(0);
		cardImageAnimation.setFillAfter(true);

		RotateAnimation layoutTextAnimation = new RotateAnimation(orientation.getDegrees(), angle, mainText.getWidth() / 2, mainText.getHeight() / 2);
		layoutTextAnimation.setDuration(0);
		layoutTextAnimation.setFillAfter(true);

		RotateAnimation frameImageAnimation = new RotateAnimation(orientation.getDegrees(), angle, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
		frameImageAnimation.setDuration(0);
		frameImageAnimation.setFillAfter(true);

		RotateAnimation cardExampleAnimation = new RotateAnimation(orientation.getDegrees(), angle, cardExample.getWidth() / 2, cardExample.getHeight() / 2);
		cardExampleAnimation.setDuration(0);
		cardExampleAnimation.setFillAfter(true);

		// The flash button is optional in the layout and is rotated only when present.
		if (flashButton != null)
		{
			RotateAnimation flashButtonAnimation = new RotateAnimation(orientation.getDegrees(), angle, flashButton.getWidth() / 2, flashButton.getHeight() / 2);
			flashButtonAnimation.setDuration(0);
			flashButtonAnimation.setFillAfter(true);
			flashButton.startAnimation(flashButtonAnimation);
		}

		cardExample.startAnimation(cardExampleAnimation);
		mainText.startAnimation(layoutTextAnimation);
		frameImage.startAnimation(frameImageAnimation);
		cardImage.startAnimation(cardImageAnimation);
	}

	public final ScreenOrientation getOrientation()
	{
		return orientation;
	}

	public final char getFlags()
	{
		return flags;
	}

	public final void setListener(OrientationListener listener)
	{
		this.listener = listener;
	}
}
