/*
 * CardFieldWatcher names the next field with these values through the form's setFocus.
 */
package unnamed;

/**
 * The card entry field that should hold focus.
 */
public enum FocusTarget
{
	NOT_FOCUS, MONTH, YEAR, SECURITY_CODE, MANUAL;
}
