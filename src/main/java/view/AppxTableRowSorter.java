/*
 * Makes a TableRowSorter order rows by an AppxTableModel's sort values rather than its shown
 * values, by swapping in a model wrapper that keeps the default wrapper's row and column counts
 * and uses model row indexes as identifiers.
 */
package view;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Sorts the rows of an AppxTableModel on their sort values.
 */
public class AppxTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

	public AppxTableRowSorter(final M model) {
		super(model);
		final ModelWrapper<M, Integer> wrapper = getModelWrapper();
		setModelWrapper(new ModelWrapper<M, Integer>() {
			public M getModel() {
				return model;
			}

			public int getColumnCount() {
				return wrapper.getColumnCount();
			}

			public int getRowCount() {
				return wrapper.getRowCount();
			}

			public Object getValueAt(int row, int column) {
				// This cast holds only for an AppxTableModel; any other model throws
				// ClassCastException as soon as the sorter reads a value.
				return ((AppxTableModel) model).getSortValueAt(row, column);
			}

			public Integer getIdentifier(int row) {
				return row;
			}
		});
	}
}
