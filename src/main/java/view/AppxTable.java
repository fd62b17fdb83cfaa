/*
 * A Swing scroll pane that shows a sortable JTable whose columns, rows, row keys and initial
 * selection all come from one text message passed to setAppxText. That method splits the message
 * on ASCII record, unit and group separators, fills parallel arrays through initTable,
 * addAppxColumn and addAppxRow, then either builds the table on the first call or refreshes data
 * and selection on later ones. A timer of the desktop's multi-click interval tells single clicks
 * from double clicks, and each one is buffered to the parent view as an action event carrying one
 * of two command strings. Keys other than navigation keys go to AppxControlUtils, and Escape and
 * Enter raise their own fixed commands. Position and size are kept in character cells and turned
 * into pixels with CharView's character size.
 */
package view;

import doc.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import sun.swing.table.DefaultTableCellHeaderRenderer;

public class AppxTable extends JScrollPane implements AppxControl, ActionListener, KeyListener {
	private static final long serialVersionUID = 2707515165036431793L;
	/**
	 * Pixel offset reported through AppxControl; setOffsetLocation changes this same object in
	 * place rather than replacing it.
	 */
	private Rectangle offset = new Rectangle(0, 0, 0, 0);		// AppxControl
	/**
	 * Lets the anonymous JTable below reach this scroll pane's viewport, because inside that class
	 * this names the table.
	 */
	private JScrollPane me = this;
	int pcbId = 0;
	/**
	 * One-based index of the column that absorbs spare viewport width; 0 means no column
	 * stretches.
	 */
	int fillCol = 0;
	/**
	 * Position and size in character cells, not pixels; getLocation and getPreferredSize multiply
	 * by CharView's character width and height.
	 */
	Rectangle bounds;
	Display parent;
	int colCount, rowCount;
	boolean isDragging = false;
	boolean enabled = true;
	String[] colName = null;
	boolean[] colEdit = null;
	int[] colPos = null;
	int[] colWidth = null;
	int[] colSize = null; // not used
	Class[] colClass = null;
	/**
	 * One entry per model row, each an Object[] with one value per column; fieldSort holds
	 * optional sort values in the same shape and may hold nulls.
	 */
	Object[] fieldData, fieldSort;
	/**
	 * Row keys and initial selection flags, indexed by model row; getSelectedKeys maps view rows
	 * back to these.
	 */
	String[] fieldKey;
	boolean[] fieldSel;
	/**
	 * Command strings for a single click and a double click, sent by fireActionOption and
	 * fireActionOption2.
	 */
	String action = null, action2 = null;
	/**
	 * Uses the desktop's multi-click interval when the toolkit reports one, else 500 ms; the timer
	 * below waits this long before treating a click as single.
	 */
	int multiClickInterval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval") == null ? 500 : (Integer) Toolkit
			.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
	/**
	 * Calls actionPerformed on this object when a click is not followed by a second one in time.
	 */
	Timer timer = new Timer(multiClickInterval, this);
	private String widgetId = null;
	/**
	 * createHeadings is decided by setAppxText from the column names; showGrid is read only when
	 * buildTable runs.
	 */
	private boolean createHeadings = false, showGrid = true;
	AbstractTableModel dataModel;
	private String frameImageKey = null;
	private int hashSig = 0;
	public void setShowGrid(boolean value) {
		showGrid = value;
	}
	public String getFrameImageKey() {
		return frameImageKey;
	}
	public void setFrameImageKey(String frameImageKey) {
		this.frameImageKey = frameImageKey;
	}
	private boolean touched = false;
	JTable table;

	/**
	 * Stores the flag even before the table exists, so buildTable can apply it; while false,
	 * clicks, keys and selection changes are ignored.
	 */
	public void setEnabled(boolean b) {
		enabled = b;
		if (table != null) {
			table.setEnabled(b);
		}
	}

	/*
	 * Specialized constructor
	 */
	public AppxTable(Display disp, int x, int y, int width, int height) {
		super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		parent = disp;
		// Moves the control up one cell and makes it one cell taller than requested.
		setCellBounds(x, y - 1, width, height + 1);
	}

	/*
	 * AppxControl implementation.
	 */
	public void setWidgetId(String id) {
		widgetId = id;
	}

	public String getWidgetId() {
		// Without an explicit id, concatenates y, x, height and width with no separator; cell
		// bounds x=5, y=3, width=40, height=10 give "351040".
		if (widgetId == null) {
			return ("" + bounds.y + "" + bounds.x + "" + bounds.height + "" + bounds.width);
		}
		return widgetId;
	}

	/**
	 * Converts each selected view row to its model row so the right key is returned after sorting;
	 * returns an empty list when nothing is selected or there are no rows.
	 */
	public ArrayList<String> getSelectedKeys() {
		ArrayList<String> al = new ArrayList<String>();
		if (table != null && rowCount > 0 && table.getSelectedRows().length > 0) {
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				al.add(fieldKey[table.convertRowIndexToModel(rows[i])]);
			}
			return al;
		} else {
			return al;
		}
	}

	/**
	 * Runs when the click timer expires without a second click, so the pending click counts as a
	 * single click.
	 */
	public void actionPerformed(ActionEvent e) {
		if (enabled) {
			timer.stop();
			singleClick();
		}
	}

	public void setActionCommand(String command) {
		action = command;
	}

	public void setActionCommand2(String command) {
		action2 = command;
	}

	/**
	 * Must run before addAppxColumn and addAppxRow, which fill these arrays in order; adding more
	 * columns or rows than sized here throws ArrayIndexOutOfBoundsException.
	 */
	public void initTable(int rows, int cols) {
		fillCol = 0; // subtract 1 for resize column.
		colCount = 0;
		rowCount = 0;
		colName = new String[cols];
		colEdit = new boolean[cols];
		colClass = new Class[cols];
		colPos = new int[cols];
		colSize = new int[cols];
		colWidth = new int[cols];
		fieldData = new Object[rows];
		fieldSort = new Object[rows];
		fieldKey = new String[rows];
		fieldSel = new boolean[rows];
	}

	/**
	 * Appends at position colCount; pos and size are stored but only width is later used, as the
	 * column's preferred width in characters.
	 */
	public void addAppxColumn(int pos, int size, int width, final String name, final Class cl, boolean edit) {
		colName[colCount] = name.trim();
		colClass[colCount] = cl;
		colPos[colCount] = pos;
		colSize[colCount] = size;
		colWidth[colCount] = width;
		colEdit[colCount] = edit;
		colCount++;
	}

	/**
	 * Appends at position rowCount; fields and fieldsSort must each hold one entry per column for
	 * the model's getters to find values.
	 */
	public void addAppxRow(boolean sel, String key, Object[] fields, Object[] fieldsSort) {
		fieldSel[rowCount] = sel;
		fieldKey[rowCount] = key;
		fieldData[rowCount] = fields;
		fieldSort[rowCount] = fieldsSort;
		rowCount++;
	}

	/**
	 * The event is queued on the parent's view rather than handled here, so clicks are processed
	 * with the other buffered control events.
	 */
	private void fireActionOption() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), 0);
		parent.getView().bufferAppxEvent(e);
	}

	private void fireActionOption2() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand2(), 0);
		parent.getView().bufferAppxEvent(e);
	}

	private String getActionCommand() {
		return action;
	}

	private String getActionCommand2() {
		return action2;
	}

	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		if (table != null) {
			table.setForeground(c);
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (table != null) {
			table.setFont(f);
			// Row height is the new font size plus half the standard font size, using integer
			// division; sizes 12 and 14 give 12 + 7 = 19 pixels.
			table.setRowHeight(getFont().getSize() + parent.getStdFont().getSize() / 2);
			Font hf = table.getTableHeader().getFont();
			table.getTableHeader().setFont(new Font(hf.getName(), hf.getStyle(), f.getSize()));
		}
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		if (table != null) {
			table.setBackground(c);
			// Black magic...
			Container p = table.getParent();
			if (p instanceof JViewport) {
				Container gp = p.getParent();
				if (gp instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane) gp;
					JViewport viewport = scrollPane.getViewport();
					if (viewport == null || viewport.getView() != this) {
						return;
					}
				}
			}
			// Copies the background onto this scroll pane's viewport so space below the last row
			// matches the rows, unless the check above returns first.
			this.viewport.setBackground(this.getBackground());
		}
	}

	@SuppressWarnings("serial")
	public void buildTable() {

		// The model reads the shared arrays directly, so setAppxText can refill them and then call
		// fireTableDataChanged without creating a new model.
		dataModel = new AppxTableModel() { // AppxTableModel
			private static final long serialVersionUID = 6674568574768126966L;

			public int getColumnCount() {
				return colCount;
			}

			public int getRowCount() {
				return rowCount;
			}

			public Class<?> getColumnClass(int columnIndex) {
				return colClass[columnIndex];
			}
			public Class<?> getAppxColumnClass(int columnIndex) {
				return colClass[columnIndex];
			}

			public boolean isCellEditable(int row, int col) {
				return colEdit[col];
			}

			@Override
			public void setValueAt(Object val, int row, int col) {
				// Writes into the row's Object[] held in fieldData, so an edited value replaces
				// the parsed value.
				Object[] fields = (Object[]) fieldData[row];
				fields[col] = val;
			}
			@Override
			public Object getValueAt(int row, int col) {
				// An out-of-range row or column, or a row that was never filled, gives null
				// instead of an exception.
				try {
					Object[] fields = (Object[]) fieldData[row];
					return fields[col];
				} catch (Exception e) {
					return null;
				}
			}
			@Override
			public Object getSortValueAt(int row, int col) {
				Object result = null;
				try {
					// Uses the sort value when one was given for this cell, and otherwise the
					// displayed value; for example a cell sent as "Zucchini" plus sort value
					// "Banana" sorts as Banana.
					Object[] fields = (Object[]) fieldSort[row];
					if (fields == null || fields[col] == null) {
						fields = (Object[]) fieldData[row];
					}
					result = fields[col];
				} catch (Exception e) {
					System.err.println("getSortValueAt() exception=" + e);
					return null;
				}
				return result;
			}
			@Override
			public String getColumnName(int columnIndex) {
				return colName[columnIndex];
			}
			
			@SuppressWarnings("unused")
  		  	public boolean getColumnEdit(int columnIndex) {
  		    	return colEdit[columnIndex];
			}
		}

		;
		// A hand-built column model so each column gets the width and header alignment sent in the
		// message.
		TableColumnModel colModel = new DefaultTableColumnModel();
		colModel.setColumnSelectionAllowed(false);
		for (int i = 0; i < colCount; i++) {
			DefaultTableCellHeaderRenderer cellRenderer = new DefaultTableCellHeaderRenderer();
			// Integer, Date and Float headers are right-aligned to match the right-aligned cells
			// from getCellRenderer below; all other types are left-aligned.
			if (colClass[i].equals(Integer.class) || colClass[i].equals(Date.class) || colClass[i].equals(Float.class)) {
				cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
			} else {
				cellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
			}
			TableColumn col = new TableColumn(i);
			col.setHeaderValue(dataModel.getColumnName(i));
			colModel.addColumn(col);
			col.setHeaderRenderer(cellRenderer);
			// Widths arrive in characters; a width of 20 with 8-pixel characters gives 160 pixels.
			col.setPreferredWidth(colWidth[i]*CharView.charWidth);
		}
		table = new JTable() {
			int counter = 0;
			DefaultTableCellRenderer renderRJ = new DefaultTableCellRenderer(); 
			@Override
			public void doLayout() {
				// After the normal layout, the fill column takes up any width the other columns
				// leave, since auto resize is turned off.
				counter++;
				super.doLayout();
				if (fillCol > 0) {
					sizeColumnsToFitAppx2();
				}
			}
			
			
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
		        // One renderer instance is shared by every Integer, Date and Float cell; all other
		        // classes use the table's default renderer for that class.
		        if (dataModel instanceof AppxTableModel) {
		            
		            Object cl = ((AppxTableModel)dataModel).getAppxColumnClass(column);
		            if (cl.equals(Integer.class) || cl.equals(Date.class) || cl.equals(Float.class)) {
		                    // value is number - (not boolean, date, icon, etc)           
		                    // display it right justified
		            	renderRJ.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		                return renderRJ;			                
		            }
		        }
		        return super.getCellRenderer(row, column);
		    }
			
			// Like sizeColumnsToFitAppx2, but only changes the fill column when its new width
			// stays positive and differs from the current one.
			public void sizeColumnsToFitAppx() {
				if (fillCol > 0) {
					TableColumnModel cm = getColumnModel();
					TableColumn tc = null;
					int cols = cm.getColumnCount();
					int fill = fillCol;
					int colsWidth = 0;
					for (int i = 0; i < cols; i++) {
						tc = cm.getColumn(i);
						colsWidth += tc.getWidth();
					}
					int viewWidth = me.getViewport().getWidth();
					int colWidth = getColumnModel().getColumn(fill - 1).getWidth();
					int newWidth = colWidth + (viewWidth - colsWidth);
					if (newWidth > 0 && newWidth != colWidth) {
						getColumnModel().getColumn(fill - 1).setPreferredWidth(newWidth);
						getColumnModel().getColumn(fill - 1).setWidth(newWidth);
					}
				}
			}
			
			/*
			 * Gives the fill column whatever width is left over in the viewport.
			 */
			public void sizeColumnsToFitAppx2() {
				if (fillCol > 0) {
					TableColumnModel cm = getColumnModel();
					TableColumn tc = null;
					int cols = cm.getColumnCount();
					int fill = fillCol;
					int colsWidth = 0;
					for (int i = 0; i < cols; i++) {
						tc = cm.getColumn(i);
						colsWidth += tc.getWidth();
					}
					int viewWidth = me.getViewport().getWidth();
	
					// Example: viewport 500 pixels, columns 100, 150 and 200 (450 in total),
					// fillCol 2; delta is 50, so the second column grows from 150 to 200. A
					// narrower viewport gives a negative delta and shrinks the column.
					int delta = viewWidth - colsWidth;
					int colWidth = getColumnModel().getColumn(fill - 1).getWidth();
					if (delta != 0) {
						getColumnModel().getColumn(fill - 1).setPreferredWidth(colWidth + delta);
						getColumnModel().getColumn(fill - 1).setWidth(colWidth + delta);
					}
				}
			}

			// Shares the spare width between the fill column and the one after it, so fillCol must
			// be lower than the column count.
			public void sizeColumnsToFitAppx3() {
				if (fillCol > 0) {
					TableColumnModel cm = getColumnModel();
					TableColumn tc = null;
					int cols = cm.getColumnCount();
					int fill = fillCol;
					int colsWidth = 0;
					for (int i = 0; i < cols; i++) { // loop through columns
						tc = cm.getColumn(i);
						colsWidth += tc.getWidth(); // add up the original (base) column widths
					}
					int viewWidth = me.getViewport().getWidth(); // total available space
					int delta = viewWidth - colsWidth;
					int each = delta / 2;
					int colWidth = getColumnModel().getColumn(fill - 1).getWidth();
					int colWidth2 = getColumnModel().getColumn(fill).getWidth();
					
					// Splits delta in proportion to the two widths; widths 100 and 300 with delta
					// 80 give 20 to the first (now 120), and the remaining 60 go to the second
					// (now 360).
					each = (int) ((colWidth / (double) (colWidth + colWidth2)) * delta);
					
					if (each != 0) {
						getColumnModel().getColumn(fill - 1).setPreferredWidth(colWidth + each);
						getColumnModel().getColumn(fill - 1).setWidth(colWidth + each);
						delta -= each;
					}
					
					if (delta != 0) {
						getColumnModel().getColumn(fill).setPreferredWidth(colWidth2 + delta);
						getColumnModel().getColumn(fill).setWidth(colWidth2 + delta);
					}
				}
			}
			
			// Measures the whole table by its header width instead of summing columns, and prints
			// the figures to standard error.
			public void sizeColumnsToFit2(int i) {
				if (fillCol > 0) {
					int colWidth = getColumnModel().getColumn(fillCol - 1).getWidth();
					int tableWidth = getTableHeader().getWidth();
	
					int viewWidth = me.getViewport().getWidth();
					int newWidth = colWidth + (viewWidth - tableWidth);
	
					System.err.println("colWidth=" + colWidth + ", tableWidth=" + tableWidth + ", viewWidth=" + viewWidth + ", newWidth="
							+ newWidth);
	
					if (newWidth > 0 && newWidth != colWidth) {
						getColumnModel().getColumn(fillCol - 1).setPreferredWidth(newWidth);
					}
				}
			}

			// Returning true while the rows are shorter than the viewport makes the table stretch
			// to the viewport height, so the background fills the empty area.
			public boolean getScrollableTracksViewportHeight() {
				if (getPreferredSize().height < getParent().getHeight()) {
					return true;
				} else {
					return false;
				}
			}

			public JPanel headerPanel = new JPanel(new BorderLayout());

			// Puts the table header into a panel with a filler column on its right.
			protected void configureEnclosingScrollPane() {
				super.configureEnclosingScrollPane();
				JLabel dummyColumn = new JLabel() {
					public Border getBorder() {
						return UIManager.getBorder("TableHeader.cellBorder");
					}
				};
				// The filler label to the right of the real header takes the header cell border,
				// so the header strip looks continuous past the last column.
				headerPanel.removeAll();
				headerPanel.add(getTableHeader(), BorderLayout.WEST);
				headerPanel.add(dummyColumn, BorderLayout.CENTER);

				Container p = getParent();
				if (p instanceof JViewport) {
					Container gp = p.getParent();
					if (gp instanceof JScrollPane) {
						JScrollPane scrollPane = (JScrollPane) gp;
						JViewport viewport = scrollPane.getViewport();
						if (viewport == null || viewport.getView() != this) {
							return;
						}
						scrollPane.setColumnHeaderView(headerPanel);

					}
				}
				// Here viewport resolves to the enclosing scroll pane's field, so the area around
				// the rows takes the table's background.
				viewport.setBackground(this.getBackground());
			}

			// While disabled, mouse and keyboard selection changes are dropped; selections made by
			// code through the selection model are not affected.
			public void changeSelection(final int rowIndex, final int columnIndex, final boolean toggle, final boolean extend) {
				if (enabled) {
					super.changeSelection(rowIndex, columnIndex, toggle, extend);
				}
			}

		}

		;
		// The table is created after the setters may already have run, so enabled state, colours
		// and font are copied onto it here.
		table.setEnabled(enabled);
		table.setBackground(this.getBackground());
		table.setForeground(this.getForeground());
		table.setFont(this.getFont());
		
		if (!showGrid) {
			table.setShowGrid(false);
			table.setIntercellSpacing(new Dimension(0, 0));
		} 
		
		Font f = table.getTableHeader().getFont();
		table.getTableHeader().setFont(new Font(f.getName(), f.getStyle(), this.getFont().getSize()));
		// Auto resize is off so columns keep their character-based widths, and only doLayout's
		// fill-column logic changes them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The model is set before the column model, so any columns the table builds from the model
		// are replaced by the prepared ones.
		table.setModel(dataModel);
		table.setColumnModel(colModel);
		table.setRowHeight(getFont().getSize() + parent.getStdFont().getSize() / 2);

		setViewportView(table);
		// Called after setViewportView so the table is already inside the viewport whose height it
		// fills.
		table.setFillsViewportHeight(true);
		
		table.setAutoCreateRowSorter(false);
		// Automatic sorter creation is turned off first so only this custom sorter is installed on
		// the table.
		RowSorter<TableModel> sorter = new AppxTableRowSorter<TableModel>(dataModel); 
		table.setRowSorter(sorter);
		
		table.addKeyListener(this);

		// The header is created by JTable and then removed when no column has a visible heading,
		// for example when every name is blank or ends with "_".
		if (!createHeadings) {
			table.setTableHeader(null);
		}

		// The scroll is deferred with invokeLater so it runs after the sort has finished and the
		// selection's view indexes are final; it scrolls to the smallest selected view row.
		table.getRowSorter().addRowSorterListener(new RowSorterListener() {
			public void sorterChanged(RowSorterEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						/* Scroll the first selected row into view */
						int firstSel = -1;
						int[] tmp = table.getSelectedRows();
						if (tmp.length == 0) {
							return;
						}
						for (int i = 0; i < tmp.length; i++) {
							int ii = tmp[i];
							if (firstSel == -1 || firstSel > ii) {
								firstSel = ii;
							}
						}
						if (firstSel >= 0) {
							scrollToVisible(table, firstSel, 0);
						}
					}
				});
			}
		});

		// While the document is locked or has timed out, drags are consumed; otherwise the drag is
		// noted so mouseReleased can fire a single click straight away.
		table.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (Document.isLocked() | Document.isGotTimeout()) {
					e.consume();
				} else {
					isDragging = true;
					super.mouseDragged(e);
				}
			}
		});

		// row remembers which row was selected at the first click, so a second click counts as a
		// double click only on that same row.
		table.addMouseListener(new MouseAdapter() {
			int row;

			@Override
			public void mousePressed(MouseEvent e) {
				if (Document.isLocked() | Document.isGotTimeout()) {
					e.consume();
				} else {
					super.mousePressed(e);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if (Document.isLocked() | Document.isGotTimeout()) {
					e.consume();
				} else {
					super.mouseReleased(e);
					if (enabled) {
						if (isDragging) {
							timer.stop();
							singleClick();
						}
					}
					isDragging = false;
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (Document.isLocked() | Document.isGotTimeout()) {
					e.consume();
				} else {
					// Triple and later clicks are ignored so they do not start a new single-click
					// wait.
					if (e.getClickCount() > 2) {
						return;
					}

					if (enabled) {
						// A second click on the same row before the timer fires stops it and sends
						// the double-click command; any other click restarts the wait for a
						// possible single click.
						if (timer.isRunning() && row == table.getSelectedRow()) {
							timer.stop();
							doubleClick();
						} else {
							row = table.getSelectedRow();
							timer.restart();
						}
					}
				}
			}
		});

		/* Scroll the first selected row into view */
		int firstSel = -1;
		// fieldSel is indexed by model row, so each flag is mapped to its view position before
		// being added to the selection.
		for (int i = 0; i < fieldSel.length; i++) {
			if (fieldSel[i]) {
				// need to go through this to get row sorter working, especially for grid.
				int ii = table.convertRowIndexToView(i);
				table.getSelectionModel().addSelectionInterval(ii, ii);
				if (firstSel == -1 || firstSel > ii) {
					firstSel = ii;
				}
			}
		}
		if (firstSel >= 0) {
			scrollToVisible(table, firstSel, 0);
		}

		/* force set JLabel to not center text on sort */
		JLabel rend = (JLabel) table.getDefaultRenderer(String.class);
		rend.setVerticalAlignment(SwingConstants.TOP);
	}

	public void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
		if (!(table.getParent() instanceof JViewport)) {
			return;
		}
		// Does nothing when the table is not directly inside a viewport, for example before
		// setViewportView has run.
		JViewport viewport = (JViewport) table.getParent();

		// This rectangle is relative to the table where the
		// northwest corner of cell (0,0) is always (0,0).
		Rectangle cRect = table.getCellRect(rowIndex, vColIndex, true);

		// The location of the viewport relative to the table
		Rectangle vRect = viewport.getViewRect();

		// If the relevant view is not yet laid out/doLayout() has been called
		// this won't work
		if (vRect.height == 0) {
			// Before layout, the view height is estimated from this control's preferred size minus
			// one cell's height.
			Dimension d = getPreferredSize();
			vRect.height = d.height - cRect.height;
			vRect.width = d.width;
		}
		if ((cRect.y > vRect.y) && ((cRect.y + cRect.height) <= (vRect.y + vRect.height))) {
			return; // already visible.
		}
		// Translate the cell location so that it is relative
		// to the view, assuming the north-west corner of the
		// view is (0,0), and scroll the area into view
		cRect.setLocation(cRect.x - vRect.x, cRect.y - vRect.y);
		viewport.scrollRectToVisible(cRect);
	}

	/**
	 * Stops the timer first so a pending timer event cannot send the same single click a second
	 * time.
	 */
	public void singleClick() {
		if (enabled) {
			timer.stop();
			fireActionOption();
		}
	}

	/**
	 * Sends the second command string, which is set separately through setActionCommand2.
	 */
	public void doubleClick() {
		if (enabled) {
			timer.stop();
			fireActionOption2();
		}
	}

	public void focusGained(FocusEvent evt) {
	}

	public void focusLost(FocusEvent evt) {
	}

	/*
	 * AppxControl interface implementation.
	 */
	public Rectangle getCellBounds() {
		return bounds;
	}

	/**
	 * Cell position to pixels with small adjustments: 2 pixels left and 2 pixels down.
	 */
	public Point getLocation() {
		return new Point((bounds.x * CharView.charWidth)-2, bounds.y * CharView.charHeight+2);
	}

	/**
	 * Cell size to pixels plus 4 pixels of width; with the constructor's extra row, a 10-row
	 * request gets 11 rows of height.
	 */
	public Dimension getPreferredSize() {
		return new Dimension((bounds.width * CharView.charWidth)+4, bounds.height * CharView.charHeight);
	}

	public String getText() {
		return null;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setCellBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
	}

	public void setText(String txt) {
	}
	public void addScanButton(boolean add) {
	}
	/**
	 * AppxControlUtils is told only when the flag actually changes; setting the same value again
	 * only stores it.
	 */
	public void setTouched(boolean newTouched) {
		if (touched != newTouched) {
			AppxControlUtils.setTouched(newTouched);
		}
		touched = newTouched;
	}

	public boolean containsCell(int x, int y) {
		return false;
	}

	public String getAppxText() {
		return null;
	}

	public Rectangle getOffset() {
		return offset;
	}

	public void setExtraData(String data) {
		this.setAppxText(data);
	}

	/**
	 * Sample message: the header says 3 rows and 3 columns, then come three column definitions
	 * (position, size, width, name, class, editable) and three rows (key, selected, one field per
	 * column).
	 */
	static public String getTestData() {
		String result = "3\u001f3\u001e"
				+ "1\u001f20\u001f20\u001fName\u001fjava.lang.String\u001ffalse\u001e"
				+ "21\u001f6\u001f6\u001fQty\u001fjava.lang.Integer\u001ffalse\u001e"
				+ "27\u001f1\u001f4\u001fOk\u001fjava.lang.Boolean\u001ffalse\u001e"
				+ "K1\u001ffalse\u001fPear\u001f7\u001fY\u001e"
				+ "K2\u001ftrue\u001f<html><b>Apple</b></html>\u001f12\u001fn\u001e"
				+ "K3\u001ffalse\u001fZucchini\u001dBanana\u001f3\u001fy";
		return result;
	}

	public void setAppxText(String txt) {
		// Records are split on the record separator and fields on the unit separator; a group
		// separator inside a field splits display value from sort value.
		String[] rawRows = txt.split("\u001e");
		String header[] = rawRows[0].split("\u001f");
		// The header holds the row count, the column count and an optional one-based fill column;
		// the sample "3, 3" gives three of each and no fill column.
		initTable(Integer.parseInt(header[0]), Integer.parseInt(header[1]));
		if (header.length > 2) {
			fillCol = Integer.parseInt(header[2]);
		}
		// Reset on every call and set again if any column has a name that is non-blank and does
		// not end with "_".
		createHeadings = false; // Remove headings if none exists.
		for (int i = 0; i < colClass.length; i++) {
			// Column definitions are the records right after the header; a bad number or unknown
			// class name is printed and that column is not added.
			String[] colDef = rawRows[1 + i].split("\u001f");
			if (colDef[3].trim().length() > 0 && !colDef[3].trim().endsWith("_")) {
				createHeadings = true;
			}

			try {
				addAppxColumn(Integer.parseInt(colDef[0]), Integer.parseInt(colDef[1]), Integer.parseInt(colDef[2]), colDef[3],
						Class.forName(colDef[4]), Boolean.parseBoolean(colDef[5]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < fieldData.length; i++) {
			// Row records follow the column records; fields 0 and 1 are the key and the selected
			// flag, and cells start at field 2.
			String[] rowDef = rawRows[1 + colCount + i].split("\u001f");
			Object[] obj = new Object[colCount];
			Object[] objSort = new Object[colCount];
			String key = rowDef[0];
			boolean sel = Boolean.parseBoolean(rowDef[1]);
			for (int j = 0; j < colCount; j++) {
				// Splits a cell into display value and optional sort value on the group separator;
				// "Zucchini" with sort value "Banana" displays Zucchini and sorts as Banana.
				String[] cellDef = rowDef[j + 2].split("\u001d");
				// Checks case-insensitively that the cell starts with "<html" and has at least six
				// characters; such cells are treated as text.
				if (cellDef[0].length() >= 6 && cellDef[0].substring(0, 5).toLowerCase().startsWith("<html")/* & assume it is a string */) {
					Reader stringReader = new StringReader(cellDef[0]);
					HTMLEditorKit htmlKit = new HTMLEditorKit();
					HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
					// If the HTML editor kit can read the markup the raw text is kept; if it
					// throws, Jsoup's relaxed whitelist cleans it and "<html>" is put back in
					// front.
					try {
						htmlKit.read(stringReader, htmlDoc, 0);
						obj[j] = convertToObj(j, cellDef[0]);
					} catch (Exception e) {
						obj[j] = "<html>" + convertToObj(j, Jsoup.clean(cellDef[0],Whitelist.relaxed()).toString());
					}
					// The sort value is the body's plain text, so "<html><b>Apple</b></html>"
					// sorts as "Apple".
					objSort[j] = Jsoup.parse((String) obj[j]).select("body").text();
				} else {
					// Non-HTML cells are converted to the column's class; without a group
					// separator the sort value stays null and sorting uses the display value.
					obj[j] = convertToObj(j, cellDef[0]);
					if (cellDef.length > 1) {
						objSort[j] = convertToObj(j, cellDef[1]);
					} else {
						objSort[j] = null;
					}
				}

				if (obj[j] instanceof String) {
					// Break up <title> tags by dropping one character from each
					String str = (String) obj[j];
					int loc = str.toLowerCase().indexOf("<title");
					// Only a "<title" found past the first character is changed: its "i" is
					// dropped, giving "<ttle", and a later "/title>" becomes "/ttle>".
					if (loc > 0) {
						obj[j] = str.substring(0, loc + 2) + str.substring(loc + 3);
						str = (String) obj[j];
						loc = str.toLowerCase().indexOf("/title>");
						if (loc > 0) {
							obj[j] = str.substring(0, loc + 2) + str.substring(loc + 3);
						}
					}
				}
			}
			addAppxRow(sel, key, obj, objSort);
		}
		// Later calls reuse the existing table and column model, so only row data and selection
		// are refreshed; column definitions in the message take effect only on the first call.
		if (table != null) {
			if (dataModel != null) {
				dataModel.fireTableDataChanged();
			}
			table.clearSelection();

			/* Refresh row selection */
			int firstSel = -1;
			for (int i = 0; i < fieldSel.length; i++) {
				if (fieldSel[i]) {
					int ii = table.convertRowIndexToView(i);
					table.getSelectionModel().addSelectionInterval(ii, ii);
					if (firstSel == -1 || firstSel > ii) {
						firstSel = ii;
					}
				}
			}
			if (firstSel >= 0) {
				scrollToVisible(table, firstSel, 0);
			}
		} else {
			// First call: the arrays are already filled, so buildTable can create the model,
			// columns and table from them.
			buildTable(); // Initial build of table
		}
	}

	/**
	 * Lines up the header with the body before each paint; a ClassCastException during painting is
	 * printed and the paint is skipped.
	 */
	public void paint(Graphics g) {
		syncHeadings();
		try {
			super.paint(g);
		} catch (ClassCastException ex) {
			System.err.println("AppxTable ClassCastException=" + ex);
		}
	}

	/**
	 * Copies the body viewport's horizontal scroll position to the column header, clamped at zero
	 * in right-to-left orientation, and keeps the header at the top.
	 */
	public void syncHeadings() {
		JViewport colHead = this.getColumnHeader();
		boolean ltr = this.getComponentOrientation().isLeftToRight();
		if (colHead != null) {
			Point p = colHead.getViewPosition();
			if (ltr) {
				p.x = this.viewport.getViewPosition().x;
			} else {
				p.x = Math.max(0, this.viewport.getViewPosition().x);
			}
			p.y = 0;
			colHead.setViewPosition(p);
		}

	}

	/**
	 * Converts text to the column's class: integers and floats are trimmed first, and any failure,
	 * such as "abc" in an Integer column, is printed and the raw string returned.
	 */
	private Object convertToObj(int col, String val) {
		try {
			if (colClass[col] == String.class) {
				return val.replaceAll("", "");
			} else if (colClass[col] == Integer.class) {
				return Integer.parseInt(val.trim());
			} else if (colClass[col] == Timestamp.class) {
				// Timestamp.parse is Date's static parse, so this yields milliseconds as a long
				// value, not a Timestamp object.
				return Timestamp.parse(val);
			} else if (colClass[col] == Float.class) {
				return Float.parseFloat(val.trim());
			} else if (colClass[col] == Boolean.class) {
				// Only the first character decides, passed as a byte to the current view's
				// isLogYes; an empty string throws and falls through to the raw string.
				if (CharView.currentView.isLogYes((byte) val.charAt(0))) {
					return new Boolean(true);
				} else {
					return new Boolean(false);
				}
			} else {
				return val;
			}
		} catch (Exception ex) {
			System.err.println("convertToObj() exception=" + ex);
			return val;
		}

	}
	
	@Override
	public void setMargin(Insets insets) {
	}
	@Override
	public boolean isMovable() {
		return false;
	}
	@Override
	public void setMovable(boolean movable) {
	}
	public void setFontSize(int size) {
		Font f = getFont();
		setFont(new Font(f.getName(), f.getStyle(), size));
	}
	public void setCellSize(int width, int height) {
	}
	public void setOffset(Rectangle r) {
		offset = r;
	}
	public void setOffsetLocation(int x, int y) {
		offset.x = x;
		offset.y = y;
	}
	public void keyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		// Navigation keys return untouched so JTable's own key bindings move the selection; all
		// other keys go to the shared handler.
		switch (keyCode) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
		// The following need to be ignored for JTable to create selection events.
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_END:
			return; // Do not consume for (above keys) JTable, for it to change selection.
		default:
			// Escape and Enter are handled here only when the shared handler returns true, and
			// each consumes the event so it is not handled again.
			if (enabled && AppxControlUtils.keyPressed(evt, parent)) {
				if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
					parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(274)));
					evt.consume();
					// don't pass KeyEvent back to common handling
				}
					// Enter clicks the parent's default button when it has one, and otherwise
					// buffers a fixed command string.
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
						if (parent.defaultButton != null) {
							parent.defaultButton.doClick();
						} else {
							parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "304"));
						}
						evt.consume();
						// don't pass KeyEvent back to common handling
					}
			}
		}
	}
	/**
	 * Same key filter as keyPressed; the shared release handler runs only while enabled.
	 */
	public void keyReleased(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		switch (keyCode) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
			// The following need to be ignored for JTable to create selection events.
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_END:
				return; // Do not consume for (above keys) JTable, for it to change selection.
			default:
				if (enabled) {
					AppxControlUtils.keyReleased(evt, parent);
				}
		}
	} 
	public void keyTyped(KeyEvent evt) {
		// For key-typed events AWT reports VK_UNDEFINED as the key code, so the default branch
		// runs and the control is marked touched when the shared handler accepts the key.
		int keyCode = evt.getKeyCode();
		switch (keyCode) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
			// The following need to be ignored for JTable to create selection events.
				case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_END:
				return; // Do not consume for (above keys) JTable, for it to change selection.
			default:
				if (enabled && AppxControlUtils.keyTyped(evt, parent)) {
					setTouched(true);
				}
		}
	}
	public void setPcbId(int id) {
		pcbId = id;
		
	}
	public void setHashSig(int sig) {
		hashSig = sig;
		
	}
	public int getPcbId() {
		return pcbId;
	}
	public int getHashSig() {
		return hashSig;
	}
	public void setDisabledForeground(Color c) {}
}
