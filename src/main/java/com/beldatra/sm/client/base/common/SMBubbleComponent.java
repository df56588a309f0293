package com.beldatra.sm.client.base.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;

/**
 * A speech-bubble tip hung in the root layered pane of the window of an invoker component. The
 * outline is the polygon xpoints/ypoints (11 points) that a subclass builds in reShape, with the
 * arrow pointing at the invoker (position 1, bubble above; position 5, bubble below). The text is
 * shown in textArea, wrapped at MAX_TEXT_WIDTH or narrower where the window has less room.
 */
public abstract class SMBubbleComponent extends JComponent {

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
		wrapText(Math.min(textWidth + 2, MAX_TEXT_WIDTH));
		textArea.setLocation(insets.left, insets.top);
	}

	private void wrapText(int textWidth) {
		// With line wrap on, the preferred height follows the width the area was given.
		textArea.setSize(textWidth, Short.MAX_VALUE);
		textArea.setSize(textWidth, textArea.getPreferredSize().height);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = textArea.getSize();
		return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
	}

	/**
	 * Rebuilds the outline for the current preferred size.
	 */
	protected abstract void reShape();

	/**
	 * Places the bubble by the invoker and returns the layered pane to hang it in, or null when
	 * the invoker is in no window.
	 */
	protected abstract JLayeredPane updateBounds();

	/**
	 * Shows the bubble next to parent, in the popup layer of its window.
	 */
	public void showBubble(JComponent parent) {
		invoker = parent;
		JLayeredPane layeredPane = updateBounds();
		if (layeredPane == null) {
			return;
		}
		// Too wide for the room right of it: wrapped narrower, so it ends at the window's edge.
		if (getX() + getWidth() > layeredPane.getWidth()) {
			wrapText(layeredPane.getWidth() - getX() - insets.left - insets.right);
			updateBounds();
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
