/*
 * Builds the card validation screen in code: a scroll view holds a vertical column with a title,
 * the card image, the number and a form of date, security code and submit button. The manual flag
 * hides the image and puts a typed-number field at the top of the form, where the scan layout
 * shows a plain label instead. Fields come back empty, with hints and ids but no listeners, so the
 * caller finds them by id to fill and watch them. Labels are translated when the tree is built, so
 * a locale change shows only in a new tree.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the validation screen in code: 21 the scrolling main view, 22 the card image, 23 the
 * card number, 20 the form holding the submit button 24, month 25, year 26, security code 27
 * and, in the manual layout only, the typed number 28.
 */
public final class ValidationLayoutBuilder
{
	private Activity activity;
	private DpConverter dpConverter;

	public ValidationLayoutBuilder(Activity activity)
	{
		this.activity = activity;
		this.dpConverter = new DpConverter(activity);
	}

	public final View createLayout(boolean manual)
	{
		ScrollView mainView = new ScrollView(activity);
		mainView.setId(21);
		mainView.setBackgroundColor(Color.parseColor("#F3F3F3"));

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// 20 dp padding on all four sides.
		content.setPadding(dpConverter.toPx(20.0F), dpConverter.toPx(20.0F), dpConverter.toPx(20.0F), dpConverter.toPx(20.0F));

		TextView title = createLabel("Informations");
		title.setTextSize(20.0F);
		content.addView(title);

		ImageView cardImage = new ImageView(activity);
		cardImage.setId(22);
		cardImage.setAdjustViewBounds(true);
		// GONE takes no space, but the view still exists under id 22.
		if (manual)
			cardImage.setVisibility(View.GONE);
		content.addView(cardImage);

		// Created here but added only after the label branch, so in the scan layout it sits right
		// under its "Number" label.
		TextView number = new TextView(activity);
		number.setId(23);
		number.setTextColor(Color.BLACK);
		number.setTextSize(18.0F);

		LinearLayout form = new LinearLayout(activity);
		form.setId(20);
		form.setOrientation(LinearLayout.VERTICAL);

		// In the manual layout the label moves into the form above field 28, and the number text
		// below is still added to the column.
		if (manual)
		{
			form.addView(createLabel("Number"));
			form.addView(createField(R.id.manualPan, "1234 5678 9012 3456"));
		}
		else
			content.addView(createLabel("Number"));

		content.addView(number);

		form.addView(createLabel("Expiration date"));
		// Month, a slash and year sit side by side in one row.
		LinearLayout dateRow = new LinearLayout(activity);
		dateRow.setOrientation(LinearLayout.HORIZONTAL);
		dateRow.addView(createField(R.id.monthField, "MM"));
		TextView slash = new TextView(activity);
		slash.setText("/");
		dateRow.addView(slash);
		dateRow.addView(createField(R.id.yearField, "YY"));
		form.addView(dateRow);

		form.addView(createLabel("Cryptogram"));
		form.addView(createField(R.id.securityCodeField, "123"));

		Button submit = new Button(activity);
		submit.setId(R.id.submitButton);
		// 280 by 45 dp with a 20 dp margin above.
		LayoutParams submitParams = new LayoutParams(dpConverter.toPx(280.0F), dpConverter.toPx(45.0F));
		submitParams.setMargins(0, dpConverter.toPx(20.0F), 0, 0);
		submit.setLayoutParams(submitParams);
		submit.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), ImageAssets.getBitmap("button_confirm")));
		// Translated at build time; under a French default locale the text is "Valider les
		// informations".
		submit.setText(LocalizedStrings.getInstance().translate("Confirm informations"));
		form.addView(submit);

		// The column's order is title, image, label in the scan layout, number, then the form.
		content.addView(form);
		mainView.addView(content);

		return mainView;
	}

	/**
	 * Every label is translated, dark grey, with 10 dp of space above it.
	 */
	private TextView createLabel(String key)
	{
		TextView label = new TextView(activity);
		label.setText(LocalizedStrings.getInstance().translate(key));
		label.setTextColor(Color.DKGRAY);
		label.setPadding(0, dpConverter.toPx(10.0F), 0, 0);
		return label;
	}

	private EditText createField(int id, String hint)
	{
		EditText field = new EditText(activity);
		field.setId(id);
		field.setHint(hint);
		// Each field is at least three ems wide, whatever its hint.
		field.setMinEms(3);
		return field;
	}
}
