package doc;

import java.io.IOException;

/**
 * Starts documents and programs on the local machine.
 */
public class LocalPrint {

	/**
	 * Starts the command line as a new process that shares this one's output
	 * and gets the secret part of the password key in its environment.
	 */
	public static void startWindowsDocument(String commandLine) {
		String[] command;
		if (Globals.isWindowsOS()) {
			// The empty quoted title stops start from taking a quoted program path as the window
			// title.
			command = new String[]{"cmd", "/c", "start \"\" " + commandLine};
		} else {
			// The line runs as one sh script, so its quoting and redirection apply.
			command = new String[]{"sh", "-c", commandLine};
		}
		try {
			ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
			builder.environment().put(Globals.LAUNCH_KEY, Globals.launchKey);
			builder.start();
		} catch (IOException e) {
			System.err.println("LocalPrint.startWindowsDocument() failed.  Exception=" + e);
		}
	}
}
