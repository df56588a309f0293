// Stand-in for the host client framework's option pane (message and confirm dialogs).
package com.beldatra.iview.util;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OptionPane extends JOptionPane {
	private static final long serialVersionUID = 1L;

	public OptionPane(Object message, int messageType, int optionType) {
		super(message, messageType, optionType);
	}

	/**
	 * A confirm dialog whose focus starts on its last, negative choice (No or Cancel). optionType is
	 * a JOptionPane option type, messageType a JOptionPane message type. Returns the JOptionPane
	 * result (YES_OPTION/OK_OPTION 0, NO_OPTION 1, CANCEL_OPTION 2, CLOSED_OPTION -1).
	 */
	public static int showExtConfirmDialog(final Component parent, final String msg, final String title,
			final int optionType, final int messageType) {
		final int[] results;
		final Object[] options;
		String yes = UIManager.getString("OptionPane.yesButtonText");
		String no = UIManager.getString("OptionPane.noButtonText");
		String ok = UIManager.getString("OptionPane.okButtonText");
		String cancel = UIManager.getString("OptionPane.cancelButtonText");
		if (optionType == YES_NO_OPTION) {
			options = new Object[] { yes, no };
			results = new int[] { YES_OPTION, NO_OPTION };
		} else if (optionType == YES_NO_CANCEL_OPTION) {
			options = new Object[] { yes, no, cancel };
			results = new int[] { YES_OPTION, NO_OPTION, CANCEL_OPTION };
		} else {
			options = new Object[] { ok, cancel };
			results = new int[] { OK_OPTION, CANCEL_OPTION };
		}
		int index = onEdt(new Callable<Integer>() {
			public Integer call() {
				return JOptionPane.showOptionDialog(parent, msg, title, optionType, messageType, null,
						options, options[options.length - 1]);
			}
		});
		return index < 0 ? CLOSED_OPTION : results[index];
	}

	public static void showWarningDialog(Component parent, String msg) {
		show(parent, msg, "Warning", WARNING_MESSAGE);
	}

	public static void showMessageDialog(Component parent, String msg) {
		show(parent, msg, "Information", INFORMATION_MESSAGE);
	}

	public static void showErrorDialog(Component parent, String msg) {
		show(parent, msg, "Error", ERROR_MESSAGE);
	}

	private static void show(final Component parent, final String msg, final String title, final int type) {
		onEdt(new Callable<Integer>() {
			public Integer call() {
				JOptionPane.showMessageDialog(parent, msg, title, type);
				return 0;
			}
		});
	}

	/** Breaks content into lines of at most width characters, joined with flg. */
	public static StringBuffer separateStringWith(String content, int width, String flg) {
		StringBuffer sb = new StringBuffer();
		if (content == null) {
			return sb;
		}
		if (width <= 0) {
			return sb.append(content);
		}
		for (int i = 0; i < content.length(); i += width) {
			if (i > 0) {
				sb.append(flg);
			}
			sb.append(content, i, Math.min(content.length(), i + width));
		}
		return sb;
	}

	/** Runs a dialog on the event thread and waits for its answer. */
	static <T> T onEdt(Callable<T> c) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				return c.call();
			}
			final AtomicReference<T> r = new AtomicReference<T>();
			final Callable<T> cc = c;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						r.set(cc.call());
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			return r.get();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
