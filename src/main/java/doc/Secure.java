package doc;

import java.io.File;

/**
 * Access to system properties and the file system.
 */
public class Secure {

	public static String getSystemProperty(String key) {
		return System.getProperty(key);
	}

	/**
	 * Makes the folder and its parents; does nothing for null.
	 */
	public static void createDirs(String path) {
		if (path != null) {
			// The result is ignored, so an existing folder is not an error.
			new File(path).mkdirs();
		}
	}
}
