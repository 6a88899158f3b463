/*
 * Four screen orientations, each holding the angle rotateViews starts from when leaving it.
 */
package unnamed;

public enum ScreenOrientation
{
	Top(0),
	Right(-90),
	Bottom(180),
	Left(90);

	private final int degrees;

	ScreenOrientation(int degrees)
	{
		this.degrees = degrees;
	}

	public final int getDegrees()
	{
		return degrees;
	}
}
