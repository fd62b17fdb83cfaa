package view;

import java.awt.event.KeyEvent;

import doc.Document;
import doc.Globals;

/**
 * Key handling shared by the controls of the screen.
 */
public class AppxControlUtils {
	private static boolean touched = false;

	/**
	 * Records that the screen holds changes of the user.
	 */
	public static void setTouched(boolean value) {
		touched = value;
	}

	/**
	 * Consumes the key while the screen waits for the server or after the connection has ended.
	 */
	private static boolean blocked(KeyEvent evt) {
		if (Document.isLocked() || Document.isGotTimeout()) {
			evt.consume();
			return true;
		}
		return false;
	}

	/**
	 * @return false while the screen waits for the server
	 */
	public static boolean keyPressed(KeyEvent evt, Display display) {
		return !blocked(evt);
	}

	/**
	 * @return false while the screen waits for the server, or for a control character
	 */
	public static boolean keyTyped(KeyEvent evt, Display display) {
		// Control characters also return false, though they are not consumed.
		return !blocked(evt) && !Globals.isISOControl(evt.getKeyChar());
	}

	public static void keyReleased(KeyEvent evt, Display display) {
		// Unlike press and type, release checks only the lock, not the ended connection.
		if (Document.isLocked()) {
			evt.consume();
		}
	}
}
