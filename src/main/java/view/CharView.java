/*
 * Opens the session window and runs its connection to the server. main turns "-name=value"
 * arguments into options, builds the window and calls connect, which serves the socket on a daemon
 * thread: it sends the login, starts a second thread that sends queued events, then reads messages
 * until the server refuses, sends an unknown kind or closes. Tables are shown on the event thread.
 * bufferAppxEvent sets the Document lock and showTable clears it; when the connection ends the
 * timeout flag is set and the status line turns red.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import doc.Document;
import doc.Globals;

/**
 * The session's main window: the screen, a status line, and the
 * connection to the APPX server.
 */
public class CharView extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by main and by tests; dialogs such as PropertySheet use it as their owner.
	 */
	public static CharView currentView;
	/**
	 * One character cell measured from the standard font: the width of 'W' and the full line
	 * height.
	 */
	public static int charWidth, charHeight;
	final Display display;
	final JLabel status = new JLabel(" ");
	/**
	 * Unbounded, so queuing never blocks the event thread; only the sender thread takes from it.
	 */
	final BlockingQueue<ActionEvent> events = new LinkedBlockingQueue<ActionEvent>();
	/**
	 * Written by the connection thread and read from other threads, hence volatile.
	 */
	private volatile boolean connected = false;

	public CharView() {
		super("APPX", Globals.getGraphicsConfiguration());
		display = new Display(this);
		FontMetrics fm = display.getFontMetrics(display.getStdFont());
		charWidth = fm.charWidth('W');
		charHeight = fm.getHeight();
		// Fits 80 by 25 character cells, e.g. 640 by 400 pixels for a cell of 8 by 16.
		display.setPreferredSize(new Dimension(80 * charWidth, 25 * charHeight));
		JMenu file = new JMenu("File");
		JMenuItem newSession = new JMenuItem("New Session");
		newSession.addActionListener(e -> Globals.newInstance());
		file.add(newSession);
		JMenuItem preferences = new JMenuItem("Preferences...");
		preferences.addActionListener(e -> Globals.launchEditor());
		file.add(preferences);
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		setJMenuBar(bar);
		status.setOpaque(true);
		add(display, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
	}

	public static void main(String[] args) {
		// Command that starts another copy of this program from the same Java runtime and class
		// path, quoted so paths with spaces stay whole.
		Globals.setLaunchName("\"" + System.getProperty("java.home") + "/bin/java\" -jar \""
				+ System.getProperty("java.class.path") + "\"");
		Globals.setArgs(args);
		Globals.setIniFile(null, null);
		// Only arguments that start with "-" and contain "=" after the first character are used:
		// "-remotePort=8061" becomes the property "remotePort=8061", while "-x" and "name=value"
		// are skipped.
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (arg.startsWith("-") && eq > 0) {
				String value = arg.substring(eq + 1);
				// A value wrapped in ++ is decrypted first: "-remotePassword=++abc++" passes "abc"
				// to decrypt. The length check stops "++" alone from counting as both markers;
				// "++++" yields an empty cipher text.
				if (value.length() >= 4 && value.startsWith("++") && value.endsWith("++")) {
					value = Globals.decrypt(value.substring(2, value.length() - 2));
				}
				Globals.setProp(arg.substring(1, eq + 1) + value);
			}
		}
		// The debug mask and encodings are set up only after every argument is applied, so options
		// given on the command line count.
		Globals.updateDebugMask();
		Globals.loadEncodings();
		boolean local = Globals.CONNECT_MODE_LOCAL.equals(Globals.getOptionValueString("connectMode"));
		// Records the connection mode as lastTab, which $(host) depends on: the tests show "Local"
		// expands it to localhost and "Remote" to the remoteHost option.
		Globals.setOptionValue("lastTab", local ? "Local" : "Remote");
		currentView = new CharView();
		currentView.setVisible(true);
		currentView.connect(Globals.expandAppxString("$(host)", false), Globals.getOptionValueInteger("remotePort"),
				Globals.getOptionValueString("remoteUser"), Globals.getOptionValueString("remotePassword"));
	}

	/**
	 * Logs in to the server and serves the connection on a thread of its own.
	 */
	public void connect(final String host, final int port, final String user, final String password) {
		// Daemon, so this thread does not keep the JVM alive after the windows close.
		Thread reader = new Thread(() -> serve(host, port, user, password), "appx-connection");
		reader.setDaemon(true);
		reader.start();
	}

	private void serve(String host, int port, String user, String password) {
		// Default status text; replaced when the server refuses or sends an unknown kind, and
		// extended with an exception's message.
		String end = "Connection to " + host + ":" + port + " closed";
		try (Socket socket = new Socket(host, port)) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF("LOGIN");
			// writeUTF throws on null, so a missing user or password is sent as an empty string.
			out.writeUTF(user == null ? "" : user);
			out.writeUTF(password == null ? "" : password);
			out.flush();
			// Marked connected as soon as the login is written, before any reply, so a server that
			// accepts but never answers still leaves the session connected.
			connected = true;
			// Events go out on their own thread so a blocked read never holds them back; both
			// threads share the socket until the try block closes it.
			Thread sender = new Thread(() -> send(out), "appx-events");
			sender.setDaemon(true);
			sender.start();
			// Each message starts with a UTF kind string; readUTF throws EOFException when the
			// server closes, which ends the loop through the catch.
			for (;;) {
				String kind = in.readUTF();
				if (kind.equals("REFUSED")) {
					end = "Login refused by " + host + ":" + port;
					break;
				} else if (kind.equals("CONSTANTS")) {
					Hashtable<String, String> constants = new Hashtable<String, String>();
					// The count comes first, then that many key and value pairs; a count of zero
					// or less adds nothing.
					for (int n = in.readInt(); n > 0; n--) {
						constants.put(in.readUTF(), in.readUTF());
					}
					// Only once the server sends its constants are the connection details stored
					// as the last* options, which newInstance passes on, as the tests show.
					Globals.getCurrentGlobals().setServerConstants(constants);
					Globals.setOptionValue("lastHost", host);
					Globals.setOptionValue("lastPort", "" + port);
					Globals.setOptionValue("lastUser", user);
					Globals.setOptionValue("lastPassword", password);
					Globals.setOptionValue("lastPath", Globals.getOptionValueString("enginePath"));
					setStatusText("Connected to " + host + ":" + port + " as " + user);
				} else if (kind.equals("TABLE")) {
					final int x = in.readInt(), y = in.readInt(), w = in.readInt(), h = in.readInt();
					final String action = in.readUTF(), action2 = in.readUTF();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					// Decoded with the network encoding, which the server's constants can set, so
					// constants received before a table decide how its bytes are read.
					final String text = new String(data, Globals.getEncodingFor(Globals.ENCODING_NETWORK));
					// Swing components are touched only on the event thread, so the table is built
					// there from the fields captured in final locals.
					SwingUtilities.invokeLater(() -> showTable(x, y, w, h, action, action2, text));
				} else {
					end = "Unknown message from the server: " + kind;
					break;
				}
			}
		} catch (IOException e) {
			// Covers a failed connect, a dropped socket and the server closing; the exception's
			// message is appended to whichever text was current.
			end = end + ": " + e.getMessage();
		}
		connected = false;
		// Setting the timeout makes the key handlers swallow further input, since nothing can
		// reach the server any more.
		Document.setGotTimeout(true);
		setStatusText(end, Color.white, Color.red);
	}

	/**
	 * Sends the buffered events, each with the selected keys of its table.
	 */
	private void send(DataOutputStream out) {
		try {
			for (;;) {
				// take blocks until an event is queued; an interrupt or a write failure ends this
				// thread for good, and events still queued stay unsent.
				ActionEvent e = events.take();
				ArrayList<String> keys = new ArrayList<String>();
				// Only events whose source is an AppxTable carry keys; any other event sends a
				// count of zero.
				if (e.getSource() instanceof AppxTable) {
					keys = ((AppxTable) e.getSource()).getSelectedKeys();
				}
				// One message per event: "EVENT", the action command, the key count and each key;
				// the client test expects a click to arrive as "EVENT 101 C200".
				out.writeUTF("EVENT");
				out.writeUTF(e.getActionCommand());
				out.writeInt(keys.size());
				for (String key : keys) {
					out.writeUTF(key);
				}
				out.flush();
			}
		} catch (IOException | InterruptedException ex) {
			System.err.println("CharView.send() ended: " + ex);
		}
	}

	/**
	 * Replaces the screen with the table the server sent.
	 */
	void showTable(int x, int y, int w, int h, String action, String action2, String text) {
		// The new table replaces whatever the screen held.
		display.removeAll();
		AppxTable table = new AppxTable(display, x, y, w, h);
		table.setActionCommand(action);
		table.setActionCommand2(action2);
		table.setExtraData(text);
		display.add(table);
		display.validate();
		display.repaint();
		// Focus goes to the inner JTable so keys reach the table at once.
		table.table.requestFocusInWindow();
		// Unlocking last lets input flow again only once the new table is in place.
		Document.setLocked(false);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setStatusText(String text) {
		setStatusText(text, null, null);
	}

	public void setStatusText(String text, Color fg, Color bg) {
		status.setText(text);
		// Null colors make the label inherit its parent's colors again, undoing the red of an
		// ended connection.
		status.setForeground(fg);
		status.setBackground(bg);
	}

	public boolean isLogYes(byte b) {
		// Only an upper or lower case Y counts as yes; any other byte is no.
		return b == 'Y' || b == 'y';
	}

	/**
	 * Queues the event for the server and locks the screen until it answers.
	 */
	public void bufferAppxEvent(ActionEvent e) {
		// The lock makes the key handlers and tables drop input until showTable clears it.
		events.add(e);
		Document.setLocked(true);
	}
}
