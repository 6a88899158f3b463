/*
 * ScanPayActivity sets its session's scanner as the watcher's listener before enabling the
 * watcher.
 */
package unnamed;

/**
 * Told by OrientationWatcher of each screen orientation change.
 */
public interface OrientationListener
{
	void setOrientation(ScreenOrientation orientation);
}
