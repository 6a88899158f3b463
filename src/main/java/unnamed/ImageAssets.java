/*
 * Resolves the name against this class's package on the class path, decodes it with BitmapFactory,
 * and always closes the stream, ignoring a close failure.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the screens' art by name from the PNG files shipped beside this class, in images/.
 */
public final class ImageAssets
{
	/**
	 * Null when there is no image of that name.
	 */
	public static Bitmap getBitmap(String name)
	{
		InputStream in = ImageAssets.class.getResourceAsStream("images/" + name + ".png");

		if (in == null)
			return null;

		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
