/*
 * Drives the preferences dialog and the status line through Globals with real windows. setUp gives
 * each test a fresh preferences file and a new CharView to own the dialogs; the tests open a sheet
 * and find its components through sheet and collect, and tearDown disposes every window so no
 * dialog from one test is found by the next.
 */
package doc;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import view.CharView;

public class GlobalsWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File ini;

	@Before
	public void setUp() {
		ini = new File(tmp.getRoot(), "preferences.ini");
		Globals.setIniFile(ini.getPath(), null);
		CharView.currentView = new CharView();
	}

	@After
	public void tearDown() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** The components of the open preferences dialog, by name or text. */
	private Map<String, Component> sheet() {
		Map<String, Component> found = new TreeMap<String, Component>();
		for (Window w : Window.getWindows()) {
			// Only showing PropertySheet windows count, so disposed dialogs are skipped.
			if (w instanceof PropertySheet && w.isShowing()) {
				collect(w, found);
			}
		}
		return found;
	}

	private void collect(Component c, Map<String, Component> found) {
		if (c instanceof JLabel) {
			found.put("label:" + ((JLabel) c).getText(), c);
		} else if (c instanceof AbstractButton && ((AbstractButton) c).getText().length() > 0) {
			found.put("button:" + ((AbstractButton) c).getText(), c);
		} else if (c.getName() != null) {
			found.put(c.getName(), c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, found);
			}
		}
	}

	@Test
	public void sectionEditorShowsOnlyItsOptions() {
		Globals.launchEditorNoSave("Toolbar");
		Map<String, Component> sheet = sheet();
		// Only labels are kept; the TreeMap sorts them, so the expected string lists the Toolbar
		// section's two options in order.
		sheet.keySet().removeIf(key -> !key.startsWith("label:"));
		assertEquals("[label:toolbarIconSize, label:toolbarStyle]", sheet.keySet().toString());
	}

	@Test
	public void okAppliesAndSaves() throws Exception {
		Globals.launchEditor();
		Map<String, Component> sheet = sheet();
		((JTextField) sheet.get("editInsetTop")).setText("4");
		((AbstractButton) sheet.get("button:OK")).doClick();
		assertEquals(4, Globals.getOptionValueInteger("editInsetTop"));
		assertTrue(new String(Files.readAllBytes(ini.toPath())).contains("editInsetTop = 4"));
	}

	@Test
	public void connectionOptionsLockedWhileConnected() throws Exception {
		// This socket accepts connections into its backlog but never answers, which is enough
		// because the view counts as connected once its login is written.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CharView.currentView.connect("localhost", server.getLocalPort(), "u", "p");
			for (int i = 0; i < 50 && !CharView.currentView.isConnected(); i++) {
				Thread.sleep(100);
			}
			Globals.launchEditorNoSave();
			// While connected, the connection options are expected to be disabled and other
			// options left editable.
			assertFalse(sheet().get("remoteHost").isEnabled());
			assertTrue(sheet().get("toolbarStyle").isEnabled());
		}
	}

	@Test
	public void invalidEncodedStringShowsOnTheStatusLine() {
		Globals.setOptionValue("characterEncoding", "US-ASCII");
		Globals.loadEncodings();
		assertTrue(Globals.validateEncodedString("plain", Globals.ENCODING_RAW));
		assertFalse(Globals.validateEncodedString("caf\u00e9", Globals.ENCODING_RAW));
		Map<String, Component> found = new TreeMap<String, Component>();
		collect(CharView.currentView, found);
		// The encoding failure is expected to show its message as text on the view's status label.
		assertTrue(found.toString(), found.containsKey("label:'caf\u00e9' is not valid for 'US-ASCII' encoding."));
	}
}
