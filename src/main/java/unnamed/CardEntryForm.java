/*
 * Validates a manual card-entry form with month, year and security code fields, plus an optional
 * card number field. Each field gets a CardFieldWatcher that shares this form and the card.
 * isValid combines the watchers' verdicts, sets the security code length to suit the card type,
 * and marks the submit button to match. setFocus moves keyboard focus between the fields.
 */
package unnamed;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import scanpay.it.model.SPCreditCard;

public final class CardEntryForm
{
	private SPCreditCard card;
	private View view;
	FocusTarget focus;

	private Button submitButton;

	public EditText monthField;
	public EditText yearField;
	public EditText securityField;
	private EditText manualField;

	private CardFieldWatcher monthWatcher;
	private CardFieldWatcher yearWatcher;
	private CardFieldWatcher securityWatcher;
	private CardFieldWatcher manualWatcher;

	public CardEntryForm(View current, SPCreditCard card)
	{
		this.card = card;
		this.view = current;
		focus = FocusTarget.NOT_FOCUS;

		submitButton = (Button)this.view.findViewById(R.id.submitButton);
		monthField = (EditText)this.view.findViewById(R.id.monthField);
		yearField = (EditText)this.view.findViewById(R.id.yearField);
		securityField = (EditText)this.view.findViewById(R.id.securityCodeField);
		// The manual number field is optional in the layout, so the constructor, getManualNumber
		// and isValid all check it for null before using it.
		manualField = (EditText)this.view.findViewById(R.id.manualPan);

		monthField.setTag("month");
		yearField.setTag("year");
		securityField.setTag("security");
		if (manualField != null)
			manualField.setTag("manual");

		monthWatcher = new CardFieldWatcher(monthField, this, this.card);
		yearWatcher = new CardFieldWatcher(yearField, this, this.card);
		securityWatcher = new CardFieldWatcher(securityField, this, this.card);

		if (manualField != null)
			manualWatcher = new CardFieldWatcher(manualField, this, this.card);

		monthField.addTextChangedListener(monthWatcher);
		yearField.addTextChangedListener(yearWatcher);
		securityField.addTextChangedListener(securityWatcher);

		if (manualField != null)
			manualField.addTextChangedListener(manualWatcher);

		// TYPE_CLASS_PHONE as the raw input type asks for a phone-style digit keypad. The security
		// code is also masked with dots.
		monthField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		yearField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		securityField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		securityField.setTransformationMethod(PasswordTransformationMethod.getInstance());

		if (manualField != null)
			manualField.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Exactly one three-digit length filter is installed here, and isValid later overwrites
		// this same array slot to switch between three and four digits.
		securityField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		// The submit button starts marked as disabled until isValid reports every field valid.
		setButtonState(false);
	}

	/**
	 * Returns the typed number with all spaces removed, so "4111 1111" becomes "41111111". Returns
	 * null when the layout has no manual field.
	 */
	public final String getManualNumber()
	{
		if (manualField != null)
			return manualField.getText().toString().replaceAll(" ", "");

		return null;
	}

	public final Boolean isValid()
	{
		InputFilter[] f = securityField.getFilters();

		// Overwrites f[0] in place, which relies on the length filter being the first and only
		// filter. Four digits apply to an American Express card, scanned or with a non-empty manual
		// number; otherwise the limit goes back to three.
		if ((getManualNumber() == null || getManualNumber().length() > 0) && card.getType() == CardType.AMERICAN_EXPRESS && f.length > 0)
		{
			f[0] = new InputFilter.LengthFilter(4);
		}
		else if (f.length > 0)
		{
			f[0] = new InputFilter.LengthFilter(3);
		}

		securityField.setFilters(f);

		// The && chain stops at the first invalid watcher, so later watchers are not asked. The
		// manual watcher is consulted only when the other three pass.
		Boolean valid = monthWatcher.isValid() && yearWatcher.isValid() && securityWatcher.isValid();

		if (manualField != null && valid)
			valid = manualWatcher.isValid();

		if (valid)
			setButtonState(true);
		else
			setButtonState(false);

		return valid;
	}

	/**
	 * NOT_FOCUS and any target without a case only record the target and leave keyboard focus
	 * where it is.
	 */
	public final void setFocus(FocusTarget target)
	{
		this.focus = target;

		switch (focus)
		{
			case MONTH:
				monthField.requestFocus();
				break;
			case YEAR:
				yearField.requestFocus();
				break;
			case SECURITY_CODE:
				securityField.requestFocus();
				break;
			case MANUAL:
				manualField.requestFocus();
				break;
		}
	}

	/**
	 * Only the button's tag ("enable" or "disable") and its text colour change here: dark when
	 * enabled, grey when disabled. The button's enabled property is not touched.
	 */
	private void setButtonState(Boolean enabled)
	{
		if (enabled)
		{
			submitButton.setTag("enable");
			submitButton.setTextColor(Color.parseColor("#222222"));
		}
		else
		{
			submitButton.setTag("disable");
			submitButton.setTextColor(Color.parseColor("#999999"));
		}
	}
}
