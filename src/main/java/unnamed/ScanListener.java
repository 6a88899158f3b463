/*
 * ScanPayActivity implements it by posting a translated help toast to the UI thread.
 */
package unnamed;

/**
 * Told on the timer thread when a scan attempt runs out of time.
 */
public interface ScanListener
{
	void onTimeout();
}
