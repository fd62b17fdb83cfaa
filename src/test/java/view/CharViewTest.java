/*
 * Runs the whole client through CharView.main against a server process on a free loopback port.
 * startServer launches that process, waits for its LISTENING line, then drains its output on a
 * thread into a queue, which the tests read to see what the server got.
 */
package view;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import doc.Document;
import doc.Globals;

/** The client against the stand-in of the APPX server, started as a process. */
public class CharViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();
	private Process server;
	private int port;

	@Before
	public void startServer() throws Exception {
		// Points user.home at the temporary folder so any files the client places under it land
		// there.
		System.setProperty("user.home", tmp.getRoot().getPath());
		// An ended connection in an earlier test may have left the static timeout flag set.
		Document.setGotTimeout(false);
		// Binding port 0 picks a free port, which is closed again so the server can take it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// Server arguments: port, user, password, the table file, and a constant giving ISO-8859-1
		// as the network encoding.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppxServer.java", "" + port,
				"demo", "secret", "stubs/table.txt", "ENCODING_NETWORK=ISO-8859-1").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Reading this first line before any test connects ensures the server is listening.
		assertEquals("LISTENING " + port, out.readLine());
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					printed.add(line);
				}
			} catch (IOException e) {
			}
		}).start();
	}

	@After
	public void stop() {
		server.destroy();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	private String printed() throws InterruptedException {
		return printed.poll(10, TimeUnit.SECONDS);
	}

	private void start(String password) {
		CharView.main(new String[]{"-remoteHost=localhost", "-remotePort=" + port, "-remoteUser=demo",
				"-remotePassword=" + password});
	}

	@Test
	public void tableArrivesAndClickReachesTheServer() throws Exception {
		start("secret");
		assertEquals("LOGIN demo", printed());
		// The table is added on the event thread after the connection thread reads it, so the test
		// polls for up to 10 seconds.
		for (int i = 0; i < 100 && CharView.currentView.display.getComponentCount() == 0; i++) {
			Thread.sleep(100);
		}
		AppxTable table = (AppxTable) CharView.currentView.display.getComponent(0);
		assertEquals(4, table.table.getRowCount());
		// The accented text comes through only if the table bytes are decoded with the ISO-8859-1
		// network encoding from the constants.
		assertEquals("Zeta Caf\u00e9", table.table.getModel().getValueAt(2, 0));
		// While connected, the remote host option is expected to be not editable.
		assertFalse(Globals.getOptionEditable("remoteHost"));

		table.table.dispatchEvent(new MouseEvent(table.table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				5, 5, 1, false, MouseEvent.BUTTON1));
		// The click is expected to reach the server as the table's command 101 with the selected
		// key C200.
		assertEquals("EVENT 101 C200", printed());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start("wrong");
		assertEquals("REFUSED demo", printed());
		// Waits for the status line to report the refusal, after which the view must also report
		// not connected.
		for (int i = 0; i < 100 && !CharView.currentView.status.getText().contains("refused"); i++) {
			Thread.sleep(100);
		}
		assertEquals("Login refused by localhost:" + port, CharView.currentView.status.getText());
		assertFalse(CharView.currentView.isConnected());
	}
}
