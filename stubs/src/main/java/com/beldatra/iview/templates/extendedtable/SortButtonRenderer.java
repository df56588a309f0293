// Stand-in for the host client framework's table header renderer that shows the sort direction.
package com.beldatra.iview.templates.extendedtable;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SortButtonRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;

	/** model column -> NONE, DOWN (descending) or UP (ascending) */
	private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();

	public SortButtonRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/** The column sorts in that direction; every other column shows no direction. */
	public void setSelectedColumn(int modelColumn, int state) {
		states.clear();
		states.put(modelColumn, state);
	}

	public int getState(int modelColumn) {
		Integer s = states.get(modelColumn);
		return s == null ? NONE : s;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		int state = table == null ? NONE : getState(table.convertColumnIndexToModel(column));
		String text = value == null ? "" : value.toString();
		setText(state == UP ? text + " \u25B2" : state == DOWN ? text + " \u25BC" : text);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
			setForeground(table.getTableHeader().getForeground());
			setBackground(table.getTableHeader().getBackground());
		}
		return this;
	}
}
