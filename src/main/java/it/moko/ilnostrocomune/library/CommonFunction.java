/*
 * Reads a whole stream into one string and converts density-independent pixels to physical pixels;
 * the two helpers share no state. A null stream yields an empty string. Read errors propagate to
 * the caller after the stream is closed.
 */
package it.moko.ilnostrocomune.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonFunction
{
	/* ritorno il testo contenuto nell'inputStream */
	public String InputStreamToString(InputStream is) throws IOException
	{
		String resultats;

		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;

			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				// readLine strips line terminators, so lines are joined with no separator: "a\nb"
				// becomes "ab".
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
			}
			finally
			{
				is.close();
			}
			System.gc();

			// Removes every Unicode "other" character (controls such as tabs, format and
			// private-use characters) left inside lines.
			resultats = sb.toString().replaceAll("\\p{C}", "");
		}
		else
		{
			resultats = "";
		}

		return resultats;

	}
	public float convertDpToPixel(float dp, Context context)
	{
	    Resources resource = context.getResources();
	    DisplayMetrics metrics = resource.getDisplayMetrics();
	    // 160 dpi is the baseline, so at 320 dpi 10 dp gives 10 × 2 = 20 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
}
