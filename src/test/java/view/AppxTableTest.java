/*
 * Tests an AppxTable placed on a real CharView's screen: how its test data fills the model, how
 * sorting and new data change rows and selected keys, and which clicks and keys put which commands
 * on the view's event queue. next takes queued events straight off the queue and unlocks the
 * screen as showTable would, so each input can be followed by the next.
 */
package view;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import doc.Document;
import doc.Globals;

public class AppxTableTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppxTable table;

	@Before
	public void setUp() throws Exception {
		Globals.setIniFile(new File(tmp.getRoot(), "preferences.ini").getPath(), null);
		CharView.currentView = new CharView();
		table = new AppxTable(CharView.currentView.display, 2, 2, 40, 10);
		table.setActionCommand("101");
		table.setActionCommand2("102");
		table.setAppxText(AppxTable.getTestData());
		CharView.currentView.display.add(table);
		CharView.currentView.setVisible(true);
		// The lock is static, so it is cleared in case an earlier test left it set.
		Document.setLocked(false);
	}

	@Test
	public void testDataFillsTheTable() {
		assertEquals(3, table.table.getRowCount());
		assertEquals(3, table.table.getColumnCount());
		assertEquals("Qty", table.table.getColumnName(1));
		assertEquals(Arrays.asList("K2"), table.getSelectedKeys());
		assertEquals(Boolean.TRUE, table.table.getModel().getValueAt(0, 2));
		assertEquals(Boolean.FALSE, table.table.getModel().getValueAt(1, 2));

		// Sorting ascending on the first column is expected to order the model rows K2, K3, K1,
		// read back through convertRowIndexToModel.
		table.table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
		String order = "";
		for (int row = 0; row < 3; row++) {
			order += table.fieldKey[table.table.convertRowIndexToModel(row)];
		}
		assertEquals("K2K3K1", order);

		// The altered data is expected to leave two rows and to move the selection from K2 to K1.
		table.setExtraData(AppxTable.getTestData().replace("3\u001f3\u001e", "2\u001f3\u001e")
				.replace("K1\u001ffalse", "K1\u001ftrue").replace("K2\u001ftrue", "K2\u001ffalse"));
		assertEquals(2, table.table.getRowCount());
		assertEquals(Arrays.asList("K1"), table.getSelectedKeys());
	}

	private String next() throws InterruptedException {
		// Waits up to 2 seconds and returns null when nothing was queued.
		ActionEvent e = CharView.currentView.events.poll(2, TimeUnit.SECONDS);
		Document.setLocked(false);
		return e == null ? null : e.getActionCommand();
	}

	private void click(int count) {
		// A click at x 5, y 25 inside the table, with the given click count.
		table.table.dispatchEvent(new MouseEvent(table.table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				5, 25, count, false, MouseEvent.BUTTON1));
	}

	private void key(int code) {
		table.table.dispatchEvent(new KeyEvent(table.table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void clicksAndKeysQueueEvents() throws Exception {
		// A single click is expected to queue the first command, a double click the second, Escape
		// 274 and Enter 304.
		click(1);
		assertEquals("101", next());
		click(1);
		click(2);
		assertEquals("102", next());
		key(KeyEvent.VK_ESCAPE);
		assertEquals("274", next());
		key(KeyEvent.VK_ENTER);
		assertEquals("304", next());

		// While locked, and later while the table is disabled, clicks and keys are expected to
		// queue nothing, so next times out with null.
		Document.setLocked(true);
		click(1);
		key(KeyEvent.VK_ENTER);
		Document.setLocked(false);
		table.setEnabled(false);
		click(1);
		key(KeyEvent.VK_ESCAPE);
		assertNull(next());
	}
}
