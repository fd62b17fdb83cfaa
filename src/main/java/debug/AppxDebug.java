package debug;

/**
 * Holds the debugging mask, one bit per logging option.
 */
public class AppxDebug {
	/**
	 * Globals.updateDebugMask rebuilds it: logClassCreation adds 1, logFileTransfers 16384.
	 */
	public static int debugMask = 0;
}
