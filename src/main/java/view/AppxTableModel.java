package view;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose cells carry a value to show and a value to sort on.
 */
public abstract class AppxTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	public abstract Class<?> getAppxColumnClass(int columnIndex);

	/**
	 * AppxTableRowSorter sorts on this value, not on getValueAt.
	 */
	public abstract Object getSortValueAt(int row, int col);
}
