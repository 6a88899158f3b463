/*
 * Runs a field's check after every change and moves focus along: manual, then month, then year,
 * then the security code. For the "manual" field the text is copied into the card before the form
 * checks again, so the number check sees the new value.
 */
package unnamed;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import scanpay.it.model.SPCreditCard;

/**
 * Checks one card entry field by its tag: "month" 01 to 12, "year" two digits, "security" as many
 * digits as the field's length filter allows, "manual" a number that passes the card's own
 * check. After each change the form is checked again, and a complete field hands the focus on.
 */
final class CardFieldWatcher implements TextWatcher
{
	private EditText field;
	private CardEntryForm form;
	private SPCreditCard card;

	CardFieldWatcher(EditText field, CardEntryForm form, SPCreditCard card)
	{
		this.field = field;
		this.form = form;
		this.card = card;
	}

	public final Boolean isValid()
	{
		String text = field.getText().toString();
		String tag = (String)field.getTag();

		// Exactly two digits: "04" and "12" pass, "4", "00" and "13" fail.
		if (tag.equals("month"))
			return text.matches("0[1-9]|1[0-2]");
		if (tag.equals("year"))
			return text.matches("[0-9]{2}");
		if (tag.equals("security"))
		{
			// CardEntryForm keeps a single length filter: four digits for an American Express
			// card, three otherwise, and before the filter is set.
			InputFilter[] filters = field.getFilters();
			// With a maximum of 4 the pattern becomes [0-9]{4}, so "123" fails and "1234" passes.
			int length = filters.length > 0 ? ((InputFilter.LengthFilter)filters[0]).getMax() : 3;
			return text.matches("[0-9]{" + length + "}");
		}

		// Every other tag, "manual" included, is judged by the card's number as last set in
		// afterTextChanged.
		return card.hasValidNumbers();
	}

	@Override
	public final void afterTextChanged(Editable text)
	{
		String tag = (String)field.getTag();

		if (tag.equals("manual"))
			card.setNumber(text.toString());

		// Called for its effect only; the form's result is not used here.
		form.isValid();

		// An incomplete field keeps the focus.
		if (!isValid())
			return;

		// The security code field has no next target, so the focus stays on it once complete.
		if (tag.equals("month"))
			form.setFocus(FocusTarget.YEAR);
		else if (tag.equals("year"))
			form.setFocus(FocusTarget.SECURITY_CODE);
		else if (tag.equals("manual"))
			form.setFocus(FocusTarget.MONTH);
	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count)
	{
	}
}
