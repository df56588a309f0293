// Stand-in for the host client framework's header mouse listener: clicking a header sorts by that column.
package com.beldatra.iview.templates.extendedtable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class HeaderListener extends MouseAdapter {
	private final JTableHeader header;
	private final SortButtonRenderer renderer;
	private final int clickCount;

	public HeaderListener(JTableHeader header, SortButtonRenderer renderer, int clickCount) {
		this.header = header;
		this.renderer = renderer;
		this.clickCount = clickCount;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JTable table = header.getTable();
		if (table == null || e.getClickCount() != clickCount || !(table.getModel() instanceof SortableTableModel)) {
			return;
		}
		int viewColumn = header.columnAtPoint(e.getPoint());
		if (viewColumn < 0) {
			return;
		}
		int column = table.convertColumnIndexToModel(viewColumn);
		if (table instanceof ExtendedTable && !((ExtendedTable) table).isColumnSortable(column)) {
			return;
		}
		boolean ascending = renderer.getState(column) != SortButtonRenderer.UP;
		renderer.setSelectedColumn(column, ascending ? SortButtonRenderer.UP : SortButtonRenderer.DOWN);
		((SortableTableModel) table.getModel()).sortByColumn(column, ascending);
		header.repaint();
	}
}
