/*
 * Reads a whole raw Android resource as UTF-8 text and returns it as a String, copying up to 1024
 * characters at a time.
 */
package es.rentador.pickpack;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class ResourceUtils {
	public static String readRawResource(Context ctx, int resId) throws IOException {
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Closing in finally frees the stream even when a read throws; the exception still
			// reaches the caller.
			inputStream.close();
		}

		return writer.toString();
	}
}
