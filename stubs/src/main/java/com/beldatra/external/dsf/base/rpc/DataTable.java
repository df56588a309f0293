// Stand-in for the RPC library's named table (columns and rows), which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A named table: column names and rows of cells in column order. */
public class DataTable implements Iterable<DataRecord>, Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String[] columns = new String[0];
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public DataTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setColumns(String[] columns) {
		this.columns = columns == null ? new String[0] : columns.clone();
	}

	public void add(Object[] row) {
		rows.add(row);
	}

	public int size() {
		return rows.size();
	}

	public DataRecord get(int index) {
		return new DataRecord(this, rows.get(index));
	}

	@Override
	public Iterator<DataRecord> iterator() {
		final Iterator<Object[]> it = rows.iterator();
		return new Iterator<DataRecord>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public DataRecord next() {
				return new DataRecord(DataTable.this, it.next());
			}
		};
	}

	int columnIndex(String column) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column)) {
				return i;
			}
		}
		return -1;
	}
}
