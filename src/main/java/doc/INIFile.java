package doc;

import java.io.File;
import java.io.IOException;

import org.ini4j.Config;
import org.ini4j.Ini;

/**
 * The preferences file, with sections named Profile:Section.
 */
public class INIFile {
	private Ini ini;
	private File file;

	/**
	 * Reads the file.
	 * @return true when the file existed and was read
	 */
	public boolean setIniFileName(String name) {
		file = new File(name);
		ini = new Ini();
		// Edits a copy, so this Ini gets a config of its own.
		Config config = ini.getConfig().clone();
		config.setEscape(false);	// sections stay [Profile:Section]
		ini.setConfig(config);
		// A missing file leaves an empty Ini: gets return their defaults, and save still writes a
		// new file.
		if (!file.isFile()) {
			return false;
		}
		try {
			ini.load(file);
			return true;
		} catch (IOException e) {
			System.err.println("INIFile.setIniFileName() failed.  Exception=" + e);
			return false;
		}
	}

	public String getIniString(String section, String key, String defaultValue) {
		String value = ini.get(section, key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Sets the key's value; null removes the key.
	 */
	public void setIniString(String section, String key, String value) {
		if (value == null) {
			ini.remove(section, key);
		} else {
			ini.put(section, key, value);
		}
	}

	public void save() {
		try {
			// The folder may not exist yet. A failed store is only printed, never thrown.
			Secure.createDirs(file.getAbsoluteFile().getParent());
			ini.store(file);
		} catch (IOException e) {
			System.err.println("INIFile.save() failed.  Exception=" + e);
		}
	}
}
