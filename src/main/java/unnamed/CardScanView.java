/*
 * Builds a full-screen card-scanning screen entirely in code. A vertical layout holds one frame
 * sized to the screen width at a 640:480 height ratio. Inside it, the camera preview, a card image
 * panel, a scan-frame overlay with white border lines, a top bar with an optional torch button and
 * a logo, a security hint and a manual-entry button are stacked in that order. The view handles
 * torch button clicks itself, toggling the camera flash mode and icon, and reads the rotation from
 * an OrientationWatcher that must be set before any click.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scanpay.it.ScanPayActivity;

public final class CardScanView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Stacks every layer of the screen; later children draw over earlier ones, so the add order
	 * below sets what covers what, and resetFlashButton searches it for the torch button.
	 */
	private FrameLayout contentFrame;
	/**
	 * Its camera is queried for flash support while building the view and again on every torch
	 * click.
	 */
	private CameraPreview cameraPreview;
	/**
	 * Null until setRotationSource is called; onClick dereferences it without a check.
	 */
	private OrientationWatcher rotationSource;
	/**
	 * Supplies the context, the display width and the click listener for the manual entry button.
	 */
	private ScanPayActivity activity;

	public CardScanView(ScanPayActivity act) {
		super(act);
		activity = act;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams fillScreen = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(fillScreen);

		// create frame to place preview view and members
		contentFrame = new FrameLayout(activity);
		contentFrame.setId(R.id.orientationLayout);
		this.addView(contentFrame);
		
		int height;
		int width;
		
		this.cameraPreview = new CameraPreview(activity, activity);
		width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		// the preview keeps a 640:480 ratio
		height = (int) (width * 640.0F / 480.0F);
		
		// Example: a 480 px wide display gives a 480x640 preview; 720 px gives 720x960. The frame
		// gets the same size, so every layer is bounded by the preview rather than the whole
		// screen.
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
				width, height);

		cameraPreview.setLayoutParams(cameraParams);
		cameraPreview.setId(R.id.cameraPreview);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(width,
				height);

		// Centers the frame inside this vertical layout when the preview is shorter or taller than
		// the screen.
		frameParams.gravity = Gravity.CENTER;
		contentFrame.addView(cameraPreview);
		contentFrame.setLayoutParams(frameParams);

		// ajouter la view skimmage
		LinearLayout image = new LinearLayout(activity);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		image.setLayoutParams(vParams);
		image.setOrientation(LinearLayout.VERTICAL);
		image.setGravity(Gravity.CENTER);
		
		// Fixed 298x204 dp card panel, centered by the parent's gravity; at density 2 it becomes
		// 596x408 px.
		RelativeLayout relCard = new RelativeLayout(activity);
		relCard.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(298),
				dpToPx(204)));
		relCard.setId(17);
		ImageView card = new ImageView(activity);
		RelativeLayout.LayoutParams paramsCard = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 9 dp inset keeps the card image inside the border drawn by the shadow image, which
		// fills the whole panel.
		paramsCard.setMargins(dpToPx(9), dpToPx(9), dpToPx(9), dpToPx(9));
		card.setLayoutParams(paramsCard);

		card.setId(R.id.scannedCard);
		card.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ImageView shadow = new ImageView(activity);
		shadow.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		shadow.setScaleType(ImageView.ScaleType.FIT_XY);
		shadow.setImageBitmap(ImageAssets.getBitmap("card_bordershadow"));
		shadow.setId(R.id.cardImage);
		
		ImageView balayage = new ImageView(activity);
		RelativeLayout.LayoutParams paramsBalayage = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsBalayage.setMargins(dpToPx(9), dpToPx(9), dpToPx(9), dpToPx(9));
		balayage.setLayoutParams(paramsBalayage);
		// MATRIX draws the sweep bitmap unscaled from the top-left unless a matrix is applied; it
		// starts hidden.
		balayage.setScaleType(ImageView.ScaleType.MATRIX);
		balayage.setImageBitmap(ImageAssets.getBitmap("balayage_scan"));
		
		balayage.setVisibility(View.GONE);
		balayage.setId(R.id.loadingGif);
		// Order matters: the card at the bottom, the sweep over it, the border shadow on top.
		relCard.addView(card);
		relCard.addView(balayage);
		relCard.addView(shadow);
		image.addView(relCard);
		contentFrame.addView(image);

		// view for the scan frame and its border lines
		RelativeLayout relCadre = new RelativeLayout(activity);
		RelativeLayout.LayoutParams paramsCadre = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, cameraPreview.getLayoutParams().height);
		paramsCadre.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsCadre.addRule(RelativeLayout.CENTER_VERTICAL);

		relCadre.setLayoutParams(paramsCadre);
		relCadre.setId(R.id.cameraLayout);

		int heightCadre;
		int widthCadre;
		// The scan frame spans 445/480 of the display width and keeps a 445:276 shape. Example:
		// width 480 gives 445x276 and line thickness ceil(276/18.6) = 15.
		widthCadre = this.activity.getWindowManager()
				.getDefaultDisplay().getWidth()
				* 445 / 480;
		heightCadre = widthCadre * 276 / 445;
		int size;
		size = (int) Math.ceil(heightCadre / 18.6);

		ImageView base = new ImageView(activity);
		base.setId(R.id.frameImage);
		RelativeLayout.LayoutParams alignParams = new RelativeLayout.LayoutParams(
				widthCadre, heightCadre);
		alignParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		alignParams.addRule(RelativeLayout.CENTER_VERTICAL);
		base.setLayoutParams(alignParams);
		base.setImageBitmap(ImageAssets.getBitmap("cadre_scan_blanc"));
		base.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// view for card example
		ImageView example = new ImageView(activity);
		example.setId(R.id.cardExample);
		RelativeLayout.LayoutParams paramsEx = new RelativeLayout.LayoutParams(
				widthCadre, heightCadre);
		paramsEx.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsEx.addRule(RelativeLayout.CENTER_VERTICAL);
		example.setLayoutParams(paramsEx);
		example.setImageBitmap(ImageAssets.getBitmap("card_example"));
		example.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// rotated frame used as anchor for the lateral lines
		ImageView lateral = new ImageView(activity);
		lateral.setId(3);
		// Width and height are swapped relative to the frame, describing the frame turned a
		// quarter turn; it shows no image and only serves as an alignment anchor for the second
		// set of lines.
		RelativeLayout.LayoutParams paramsLateral = new RelativeLayout.LayoutParams(
				heightCadre, widthCadre);
		paramsLateral.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsLateral.addRule(RelativeLayout.CENTER_VERTICAL);
		lateral.setLayoutParams(paramsLateral);

		// text view with the hint to hold the card
		TextView mainText = new TextView(activity);
		RelativeLayout.LayoutParams paramsMainText = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsMainText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsMainText.addRule(RelativeLayout.CENTER_VERTICAL);
		mainText.setLayoutParams(paramsMainText);
		mainText.setGravity(Gravity.CENTER);
		mainText.setText(LocalizedStrings.getInstance().translate("Hold your card here"));
		mainText.setTextColor(Color.WHITE);
		mainText.setId(R.id.mainText);

		// The first four lines trace the edges of the frame image: top and bottom span its width,
		// left and right span its height, each size pixels thick.
		LinearLayout lineUp = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLU = new RelativeLayout.LayoutParams(
				widthCadre, size);
		paramsLU.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsLU.addRule(RelativeLayout.ALIGN_TOP, base.getId());
		lineUp.setLayoutParams(paramsLU);
		lineUp.setBackgroundColor(Color.WHITE);
		lineUp.setId(R.id.topLeftLayout);
		
		LinearLayout lineDown = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLD = new RelativeLayout.LayoutParams(
				widthCadre, size);
		paramsLD.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsLD.addRule(RelativeLayout.ALIGN_BOTTOM, base.getId());
		lineDown.setLayoutParams(paramsLD);
		lineDown.setBackgroundColor(Color.WHITE);
		lineDown.setId(R.id.bottomLeftLayout);
		
		LinearLayout lineRight = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLR = new RelativeLayout.LayoutParams(
				size, heightCadre);
		paramsLR.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLR.addRule(RelativeLayout.ALIGN_RIGHT, base.getId());
		lineRight.setLayoutParams(paramsLR);
		lineRight.setBackgroundColor(Color.WHITE);
		lineRight.setId(R.id.topRightLayout);
		
		LinearLayout lineLeft = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(
				size, heightCadre);
		paramsLL.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLL.addRule(RelativeLayout.ALIGN_LEFT, base.getId());
		lineLeft.setLayoutParams(paramsLL);
		lineLeft.setBackgroundColor(Color.WHITE);
		lineLeft.setId(R.id.bottomRightLayout);
		
		// The second four lines trace the edges of the swapped anchor and start invisible.
		LinearLayout lineLLeft = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLLL = new RelativeLayout.LayoutParams(
				size, widthCadre);
		paramsLLL.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLLL.addRule(RelativeLayout.ALIGN_LEFT, lateral.getId());
		lineLLeft.setLayoutParams(paramsLLL);
		lineLLeft.setBackgroundColor(Color.WHITE);
		lineLLeft.setId(R.id.topLeftLayoutRight);
		lineLLeft.setVisibility(View.INVISIBLE);
		
		LinearLayout lineRRight = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLRR = new RelativeLayout.LayoutParams(
				size, widthCadre);
		paramsLRR.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLRR.addRule(RelativeLayout.ALIGN_RIGHT, lateral.getId());
		lineRRight.setLayoutParams(paramsLRR);
		lineRRight.setBackgroundColor(Color.WHITE);
		lineRRight.setId(R.id.bottomLeftLayoutRight);
		lineRRight.setVisibility(View.INVISIBLE);
		
		LinearLayout lineUUp = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLUU = new RelativeLayout.LayoutParams(
				heightCadre, size);
		paramsLUU.addRule(RelativeLayout.ALIGN_TOP, lateral.getId());
		paramsLUU.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lineUUp.setLayoutParams(paramsLUU);
		lineUUp.setBackgroundColor(Color.WHITE);
		lineUUp.setId(R.id.topRightLayoutRight);
		lineUUp.setVisibility(View.INVISIBLE);
		
		LinearLayout lineDDown = new LinearLayout(activity);
		RelativeLayout.LayoutParams paramsLDD = new RelativeLayout.LayoutParams(
				heightCadre, size);
		paramsLDD.addRule(RelativeLayout.ALIGN_BOTTOM, lateral.getId());
		paramsLDD.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lineDDown.setLayoutParams(paramsLDD);
		lineDDown.setBackgroundColor(Color.WHITE);
		lineDDown.setId(R.id.bottomRightLayoutRight);
		lineDDown.setVisibility(View.INVISIBLE);
		
		// A zero-duration fade to 0 with fillAfter makes all eight lines fully transparent at once
		// while they keep their place in the layout; one animation instance is shared by all of
		// them.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		lineUp.startAnimation(alpha);
		lineDown.startAnimation(alpha);
		lineRight.startAnimation(alpha);
		lineLeft.startAnimation(alpha);
		lineLLeft.startAnimation(alpha);
		lineRRight.startAnimation(alpha);
		lineUUp.startAnimation(alpha);
		lineDDown.startAnimation(alpha);

		// The example card draws over the frame image, and the text and lines draw over both.
		relCadre.addView(base);
		relCadre.addView(lateral);
		relCadre.addView(example);
		relCadre.addView(mainText);
		relCadre.addView(lineUp);
		relCadre.addView(lineDown);
		relCadre.addView(lineRight);
		relCadre.addView(lineLeft);
		relCadre.addView(lineLLeft);
		relCadre.addView(lineRRight);
		relCadre.addView(lineUUp);
		relCadre.addView(lineDDown);
		
		contentFrame.addView(relCadre);
		
		int sizeTop;
		// Top-bar element sizes come from the display width. Example: width 480 gives sizeTop
		// ceil(76.56) = 77 and sizeBottom ceil(53.85) = 54, used as the width and height of the
		// torch button and the logo.
		sizeTop = (int) Math.ceil(this.activity.getWindowManager()
				.getDefaultDisplay().getWidth() / 6.27);
		int sizeBottom;
		sizeBottom = (int) Math.ceil(sizeTop / 1.43);

		RelativeLayout contentRelLayout = new RelativeLayout(activity);
		contentRelLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, sizeTop));
		contentRelLayout.setId(R.id.layout);
		Button flashBtn = null;
		// The torch button is created only when a camera exists and lists FLASH_MODE_TORCH among
		// its flash modes; otherwise nothing is added, and resetFlashButton later finds no button.
		if (cameraPreview != null && cameraPreview.getCamera() != null
				&& cameraPreview.getCamera().getParameters()
						.getSupportedFlashModes() != null) {
			if (cameraPreview.getCamera().getParameters()
					.getSupportedFlashModes()
					.indexOf(Camera.Parameters.FLASH_MODE_TORCH) != -1) {
				flashBtn = new Button(activity);
				RelativeLayout.LayoutParams paramsFlash = new RelativeLayout.LayoutParams(
						sizeTop, sizeBottom);
				paramsFlash.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// These margins are raw pixels, not dp, unlike the card panel sizes.
				paramsFlash.setMargins(15, 18, 0, 0);
				flashBtn.setLayoutParams(paramsFlash);
				// The button shows only this bitmap as its background and carries no text.
				Drawable logoFlash = new BitmapDrawable(getResources(),
						ImageAssets.getBitmap("flash_button"));
				flashBtn.setBackgroundDrawable(logoFlash);
				flashBtn.setOnClickListener(this);
				flashBtn.setId(R.id.flashButton);
				contentRelLayout.addView(flashBtn);
			}
		}

		ImageView logo = new ImageView(activity);
		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
				sizeTop, sizeBottom);
		// Mirrors the torch button's placement on the right edge.
		paramsLogo.setMargins(0, 18, 15, 0);
		paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logo.setLayoutParams(paramsLogo);
		
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		logo.setImageBitmap(ImageAssets.getBitmap("scanpay_logo"));
		logo.setId(7);
		contentRelLayout.addView(logo);
		contentFrame.addView(contentRelLayout);
		
		LinearLayout extra = new LinearLayout(activity);
		extra.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		extra.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);

		extra.setPadding(10, 0, 10, 0);
		extra.setId(R.id.layoutText);
		
		Drawable securityLogo = new BitmapDrawable(ImageAssets.getBitmap("security_logo"));
		TextView explain = new TextView(activity);
		// setCompoundDrawables uses the drawable's own bounds, so they must be set first; here the
		// icon is 30x30 pixels.
		securityLogo.setBounds(0, 0, 30, 30);
		explain.setCompoundDrawablePadding(10);
		explain.setCompoundDrawables(securityLogo, null, null, null);
		explain.setTextColor(Color.WHITE);
		explain.setText(LocalizedStrings.getInstance().translate("Security Message"));		
		LinearLayout.LayoutParams paramsExplain = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Lifts the hint 50 pixels off the bottom edge of the frame, where the manual entry layer
		// places its button.
		paramsExplain.setMargins(0, 0, 0, 50);
		explain.setLayoutParams(paramsExplain);

		extra.addView(explain);
		contentFrame.addView(extra);
		
		LinearLayout manualEntry = new LinearLayout(activity);
		manualEntry.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		Button manualButton = new Button(activity);
		RelativeLayout.LayoutParams paramsLM = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLM.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		manualButton.setLayoutParams(paramsLM);
		// Manual entry clicks go to the activity; this view's onClick only receives torch clicks.
		manualButton.setOnClickListener(this.activity);
		manualButton.setText(LocalizedStrings.getInstance().translate("manual entry") );
		manualEntry.addView(manualButton);
		manualEntry.setGravity(Gravity.BOTTOM);
		
		contentFrame.addView(manualEntry);
	}

	/**
	 * Must be called before the torch button can be clicked, because onClick reads the orientation
	 * from it.
	 */
	public final void setRotationSource(OrientationWatcher source) {
		rotationSource = source;
	}

	// turn on and off the flash
	public final void onClick(View v) {
		// The cast holds because the torch button is the only view registered with this listener.
		Button b = (Button) v;

		// Works on a parameters object that only affects the camera once it is passed back to
		// setParameters at the end.
		Camera.Parameters params = cameraPreview.getCamera().getParameters();

		// Turn flash on and off
		String mode;
		// Torch is preferred as the lit mode; since the button exists only with torch support,
		// this branch is the usual one.
		if (params.getSupportedFlashModes().indexOf(
				Camera.Parameters.FLASH_MODE_TORCH) != -1) {
			mode = Camera.Parameters.FLASH_MODE_TORCH;
		} else {
			mode = Camera.Parameters.FLASH_MODE_ON;
		}
		// Any mode other than off counts as lit. Example: the current mode is off, so the mode
		// stays torch and the selected icon is shown; the next click finds torch, switches to off
		// and restores the plain icon.
		if (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_OFF) != 0) {
			mode = Camera.Parameters.FLASH_MODE_OFF;
			Drawable logoFlash = new BitmapDrawable(getResources(),
					ImageAssets.getBitmap("flash_button"));
			b.setBackgroundDrawable(logoFlash);
		} else {
			Drawable logoFlash = new BitmapDrawable(getResources(),
					ImageAssets.getBitmap("flash_button_selected"));
			b.setBackgroundDrawable(logoFlash);
		}
		params.setFlashMode(mode);

		// A zero-duration rotation from and to the same angle around the button's center, with
		// fillAfter, keeps the button drawn at the watcher's current angle after its background
		// changes.
		RotateAnimation rotationAnimation = new RotateAnimation(
				rotationSource.getOrientation().getDegrees(), rotationSource
						.getOrientation().getDegrees(), b.getWidth() / 2, b
						.getHeight() / 2);
		rotationAnimation.setDuration(0);
		rotationAnimation.setFillAfter(true);
		b.startAnimation(rotationAnimation);

		cameraPreview.getCamera().setParameters(params);
	}

	/**
	 * Only restores the unlit icon; the camera's flash mode is left as it is.
	 */
	public final void resetFlashButton() {
		Button flashBtn = (Button) contentFrame.findViewById(R.id.flashButton);

		if (flashBtn != null) {
			Drawable logoFlash = new BitmapDrawable(getResources(),
					ImageAssets.getBitmap("flash_button"));
			flashBtn.setBackgroundDrawable(logoFlash);
		}
	}

	 /**
	  * Adding 0.5 before the int cast rounds to the nearest pixel: 9 dp at density 1.5 is 13.5,
	  * which becomes 14. DpConverter.toPx uses the same formula.
	  */
	 private int dpToPx(float dp) {
		 return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5);
	 }
}
