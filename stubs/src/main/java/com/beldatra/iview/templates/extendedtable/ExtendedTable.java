// Stand-in for the host client framework's table: hidden and sortable columns, foregrounds by cell state.
package com.beldatra.iview.templates.extendedtable;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ExtendedTable extends JTable {
	private static final long serialVersionUID = 1L;
	private final Set<Integer> sortable = new HashSet<Integer>();
	private HeaderListener headerListener;
	private Color editableForeground;
	private Color uneditableForeground;
	private Color invalidedForeground;

	public ExtendedTable(TableModel model) {
		super(model);
	}

	/** Takes the column (a model index) out of the view; the model keeps it. */
	public void hideColumn(int modelColumn) {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn c = getColumnModel().getColumn(i);
			if (c.getModelIndex() == modelColumn) {
				getColumnModel().removeColumn(c);
				return;
			}
		}
	}

	public void setColumnSortable(int modelColumn, boolean b) {
		if (b) {
			sortable.add(modelColumn);
		} else {
			sortable.remove(modelColumn);
		}
	}

	public void setColumnSortable(int[] modelColumns, boolean b) {
		for (int c : modelColumns) {
			setColumnSortable(c, b);
		}
	}

	public boolean isColumnSortable(int modelColumn) {
		return sortable.contains(modelColumn);
	}

	/** Sortable columns sort when their header is clicked this many times (0: the table does not sort itself). */
	public void setSortableClickCount(int count) {
		if (headerListener != null) {
			getTableHeader().removeMouseListener(headerListener);
			headerListener = null;
		}
		if (count > 0 && getTableHeader() != null) {
			SortButtonRenderer r = new SortButtonRenderer();
			getTableHeader().setDefaultRenderer(r);
			headerListener = new HeaderListener(getTableHeader(), r, count);
			getTableHeader().addMouseListener(headerListener);
		}
	}

	public void setEditableForeground(Color c) {
		editableForeground = c;
	}

	public void setUneditableForeground(Color c) {
		uneditableForeground = c;
	}

	/** The foreground of every cell while the table is disabled. */
	public void setInvalidedForeground(Color c) {
		invalidedForeground = c;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (!isCellSelected(row, column)) {
			Color fg = !isEnabled() ? invalidedForeground
					: isCellEditable(row, column) ? editableForeground : uneditableForeground;
			if (fg != null) {
				c.setForeground(fg);
			}
		}
		return c;
	}
}
