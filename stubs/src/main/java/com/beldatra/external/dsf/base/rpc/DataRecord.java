// Stand-in for the RPC library's table row, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.util.Date;

/** One row of a DataTable; cells are read by column name and converted leniently. */
public class DataRecord {
	private final DataTable table;
	private final Object[] row;

	DataRecord(DataTable table, Object[] row) {
		this.table = table;
		this.row = row;
	}

	public Object getObject(String column) {
		int i = table.columnIndex(column);
		return (i < 0 || row == null || i >= row.length) ? null : row[i];
	}

	public String get(String column) {
		return Values.toStr(getObject(column));
	}

	public int getInt(String column) {
		return Values.toInt(getObject(column));
	}

	public long getLong(String column) {
		return Values.toLong(getObject(column));
	}

	public boolean getBoolean(String column) {
		return Values.toBoolean(getObject(column));
	}

	public byte[] getByteArray(String column) {
		return Values.toBytes(getObject(column));
	}

	public int[] getIntArray(String column) {
		return Values.toIntArray(getObject(column));
	}

	public String[] getStringArray(String column) {
		return Values.toStringArray(getObject(column));
	}

	public Date getDate(String column) {
		return Values.toDate(getObject(column));
	}

	public DataTable getTable(String column) {
		Object v = getObject(column);
		return v instanceof DataTable ? (DataTable) v : null;
	}
}
