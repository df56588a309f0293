package com.beldatra.sm.client.base.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A speech-bubble tip hung in the root layered pane of the window of an invoker component. The
 * outline is the polygon xpoints/ypoints (11 points): a box with an 18 px arrow at the bottom
 * left pointing at the invoker (position 1, bubble above); subclasses may rotate it (position 5,
 * bubble below). The text is shown in textArea, wrapped at MAX_TEXT_WIDTH.
 */
public class SMBubbleComponent extends JComponent {

	private static final long serialVersionUID = 1L;

	/** Height of the arrow under the box. */
	protected static final int ARROW_HEIGHT = 18;

	protected static final int MAX_TEXT_WIDTH = 320;

	private static final Color BACKGROUND = new Color(255, 255, 225);

	private static final Color BORDER = new Color(120, 120, 120);

	/** Title line of the bubble, empty and hidden unless a subclass uses it. */
	protected JLabel label = new JLabel();

	protected JTextArea textArea = new JTextArea();

	/** Size of the outline. */
	protected int width;

	protected int height;

	protected Shape shape;

	protected int[] xpoints = new int[11];

	protected int[] ypoints = new int[11];

	/** 1: the bubble is above the invoker; 5: below it. */
	protected int position = 1;

	protected JComponent invoker;

	/** Room around the text; the bottom includes the arrow. */
	protected Insets insets = new Insets(6, 8, 6 + ARROW_HEIGHT + 1, 8);

	public SMBubbleComponent() {
		setLayout(null);
		setOpaque(false);
		setVisible(false);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		label.setVisible(false);
		add(label);
		add(textArea);
		shape = new Polygon();
	}

	public void setBubbleText(String text) {
		textArea.setText(text);
		FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
		int textWidth = 0;
		for (String line : text.split("\n", -1)) {
			textWidth = Math.max(textWidth, fm.stringWidth(line));
		}
		textWidth = Math.min(textWidth + 2, MAX_TEXT_WIDTH);
		// With line wrap on, the preferred height follows the width the area was given.
		textArea.setSize(textWidth, Short.MAX_VALUE);
		textArea.setSize(textWidth, textArea.getPreferredSize().height);
		textArea.setLocation(insets.left, insets.top);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = textArea.getSize();
		return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
	}

	/**
	 * Rebuilds the outline for the current preferred size: a box with the arrow at its bottom left.
	 */
	protected void reShape() {
		width = getPreferredSize().width - 1;
		height = getPreferredSize().height - 1;
		int boxBottom = height - 1 - ARROW_HEIGHT;
		int[] x = { 5, 0, 0, 5, 20, 20, 35, width - 6, width - 1, width - 1, width - 6 };
		int[] y = { 0, 5, boxBottom - 5, boxBottom, boxBottom, height - 1, boxBottom, boxBottom, boxBottom - 5, 5, 0 };
		System.arraycopy(x, 0, xpoints, 0, 11);
		System.arraycopy(y, 0, ypoints, 0, 11);
		shape = new Polygon(xpoints, ypoints, 11);
	}

	/**
	 * Places the bubble above the invoker, its arrow on the invoker's left edge, and returns the
	 * layered pane to hang it in, or null when the invoker is in no window.
	 */
	protected JLayeredPane updateBounds() {
		JRootPane rootPane = SwingUtilities.getRootPane(invoker);
		if (rootPane == null) {
			return null;
		}
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		Point p = SwingUtilities.convertPoint(invoker.getParent(), invoker.getLocation(), layeredPane);
		Dimension size = getPreferredSize();
		position = 1;
		textArea.setLocation(insets.left, insets.top);
		setBounds(Math.max(0, p.x - 20), Math.max(0, p.y - size.height + 8), size.width, size.height);
		reShape();
		return layeredPane;
	}

	/**
	 * Shows the bubble next to parent, in the popup layer of its window.
	 */
	public void showBubble(JComponent parent) {
		invoker = parent;
		JLayeredPane layeredPane = updateBounds();
		if (layeredPane == null) {
			return;
		}
		if (getParent() != layeredPane) {
			if (getParent() != null) {
				getParent().remove(this);
			}
			layeredPane.add(this, JLayeredPane.POPUP_LAYER);
		}
		setVisible(true);
		layeredPane.revalidate();
		repaint();
	}

	public boolean isBubbleComponentShowing() {
		return isShowing();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(BACKGROUND);
		g2.fill(shape);
		g2.setColor(BORDER);
		g2.setStroke(new BasicStroke(1f));
		g2.draw(shape);
		g2.dispose();
	}
}
