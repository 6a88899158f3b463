/*
 * getValue() is ordinal(), so adding or reordering constants changes every value written through
 * it.
 */
package unnamed;

/**
 * Card brands, taken from the first digit of the number. getValue() is the position in values(),
 * which SPCreditCard's parcel relies on.
 */
public enum CardType
{
	UNKNOWN, VISA, MASTERCARD, AMERICAN_EXPRESS;

	public final int getValue()
	{
		return ordinal();
	}
}
