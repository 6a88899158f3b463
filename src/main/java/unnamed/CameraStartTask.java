/*
 * Puts the scan screen into its camera state and starts scanning. It hides the loading image,
 * clears the last scanned card, shows the camera layout and text, then takes the camera from the
 * preview view. When a camera exists, it builds a CardScanner, stores camera and scanner in the
 * shared ScanSession and registers the scanner for preview frames.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class CameraStartTask implements Runnable
{
	private ScanSession session;

	public CameraStartTask(ScanSession session)
	{
		this.session = session;
	}

	@Override
	public final void run()
	{
		((ImageView)session.activity.findViewById(R.id.loadingGif)).setVisibility(View.INVISIBLE);

		ImageView scannedCard = (ImageView)session.activity.findViewById(R.id.scannedCard);
		scannedCard.setImageBitmap(null);

		RelativeLayout rl = (RelativeLayout)session.activity.findViewById(R.id.cameraLayout);
		rl.setBackgroundColor(Color.TRANSPARENT);

		// A zero-length 0-to-1 alpha animation with fill-after makes the camera layout fully
		// opaque at once, replacing any alpha animation still applied to it.
		AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(0);
		showAnimation.setFillAfter(true);
		rl.startAnimation(showAnimation);

		RelativeLayout layout = (RelativeLayout)session.activity.findViewById(R.id.layout);
		layout.setVisibility(View.VISIBLE);

		TextView mainText = (TextView)session.activity.findViewById(R.id.mainText);
		mainText.setVisibility(View.VISIBLE);

		Button button = (Button)session.activity.findViewById(R.id.flashButton);

		if (button != null)
			button.setBackgroundDrawable(new BitmapDrawable(session.activity.getResources(), ImageAssets.getBitmap("flash_button")));

		CameraPreview preview = (CameraPreview)session.activity.findViewById(R.id.cameraPreview);
		preview.setBackgroundColor(Color.TRANSPARENT);
		session.camera = preview.getCamera();

		// Without a camera no scanner is built, so session.scanner keeps whatever value it had and
		// no frames are processed.
		if (session.camera == null)
		{
			Toast toast = Toast.makeText(session.activity, LocalizedStrings.getInstance().translate("CameraUnavailable"), Toast.LENGTH_LONG);
			toast.show();

			return;
		}

		// The activity is passed twice: once as the Activity whose views the scanner looks up, and
		// once as the FrameListener that receives the captured card bitmap.
		session.scanner = new CardScanner(session.activity, session.camera, session.activity);
		session.camera.setPreviewCallback(session.scanner);
	}
}
