/*
 * Stream helper that copies a whole stream through a 4096-byte buffer.
 */
package net.weldabex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/** Copies everything read from is into os; neither stream is closed. */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[4096];
		int count;
		// read may fill less than the buffer, so only count bytes are written each round; -1 marks
		// the end of input.
		while ((count = is.read(bytes)) != -1)
			os.write(bytes, 0, count);
	}
}
