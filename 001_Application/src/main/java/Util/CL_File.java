package Util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CL_File {
	/**
	 * Writes the whole stream into the file, replacing an older one, and closes the stream. A
	 * failure, such as a missing resource (a null stream) or a folder that can't be written, is
	 * printed and the caller goes on.
	 */
	public static void copy(InputStream in, File to) {
		try (InputStream source = in) {
			Files.copy(source, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
