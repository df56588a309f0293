// Stand-in for the host client framework's table model that sorts through an index (the data keeps its order).
package com.beldatra.iview.templates.extendedtable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class SortableTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	private int[] indexes;
	private boolean sorting;

	public SortableTableModel() {
		super();
	}

	public SortableTableModel(String[] columns, int rows) {
		super(columns, rows);
	}

	public SortableTableModel(String[][] data, String[] columns) {
		super(data, columns);
	}

	/** View row i shows data row getIndexes()[i]. */
	public synchronized int[] getIndexes() {
		int n = getRowCount();
		if (indexes == null || indexes.length != n) {
			indexes = new int[n];
			for (int i = 0; i < n; i++) {
				indexes[i] = i;
			}
		}
		return indexes;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return super.getValueAt(getIndexes()[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, getIndexes()[row], column);
	}

	/** Any change of the data drops the sort order. */
	@Override
	public void fireTableChanged(TableModelEvent e) {
		if (!sorting) {
			synchronized (this) {
				indexes = null;
			}
		}
		super.fireTableChanged(e);
	}

	public void sortByColumn(final int column, final boolean ascending) {
		int[] idx = getIndexes();
		Integer[] boxed = new Integer[idx.length];
		for (int i = 0; i < idx.length; i++) {
			boxed[i] = idx[i];
		}
		final Vector<?> data = getDataVector();
		Arrays.sort(boxed, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object va = ((Vector<?>) data.get(a)).get(column);
				Object vb = ((Vector<?>) data.get(b)).get(column);
				int c = compareValues(va, vb);
				return ascending ? c : -c;
			}
		});
		synchronized (this) {
			indexes = new int[boxed.length];
			for (int i = 0; i < boxed.length; i++) {
				indexes[i] = boxed[i];
			}
		}
		sorting = true;
		try {
			fireTableDataChanged();
		} finally {
			sorting = false;
		}
	}

	/** Numbers by value, everything else by text; empty cells first. */
	static int compareValues(Object a, Object b) {
		String sa = a == null ? "" : a.toString();
		String sb = b == null ? "" : b.toString();
		if (sa.isEmpty() || sb.isEmpty()) {
			return sa.isEmpty() ? (sb.isEmpty() ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
		} catch (NumberFormatException e) {
			return sa.compareToIgnoreCase(sb);
		}
	}
}
