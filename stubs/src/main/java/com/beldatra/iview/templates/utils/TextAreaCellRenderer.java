// Stand-in for the host client framework's table cell renderer that wraps text like a text area.
package com.beldatra.iview.templates.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private boolean showToolTip;

	public TextAreaCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
	}

	/** true: the cell's text is also its tool tip. */
	public void setShowToolTip(boolean b) {
		showToolTip = b;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String text = value == null ? "" : value.toString();
		setText(text);
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		setToolTipText(showToolTip && !text.isEmpty() ? text : null);
		return this;
	}
}
