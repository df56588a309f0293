// Stand-in for the host client framework's System Settings dialog: one tab per added page.
package com.beldatra.iview.framework.systemsettingsmanagement;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final IviewLogger log = IviewLogger.getLogger(SettingsDialog.class);

	private final List<SystemSettingsManager.Page> pages;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JButton applyButton = new JButton("Apply");
	private final Runnable changeListener = new Runnable() {
		public void run() {
			refreshApply();
		}
	};

	SettingsDialog(Frame owner, List<SystemSettingsManager.Page> pages) {
		super(owner, "System Settings", true);
		this.pages = pages;
		setName("Framework_SystemSettingsDialog");
		tabs.setName("Framework_SystemSettingsTabs");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		for (SystemSettingsManager.Page p : pages) {
			tabs.addTab(p.settings.getTabLabel(), p.settings.getTabIcon(), p.panel);
		}
		tabs.setPreferredSize(new Dimension(520, 360));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		buttons.add(applyButton);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (applyAll()) {
					close();
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyAll();
			}
		});
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				activateSelected();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				activateSelected();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		FrameworkUtilities.getPreferenceManager().addChangeListener(changeListener);
		ScreenToolKit.setDefaultButtons(ok, cancel);
		refreshApply();
		pack();
		ScreenToolKit.centerLocateToScreen(this);
	}

	private void activateSelected() {
		int i = tabs.getSelectedIndex();
		if (i >= 0 && isShowing()) {
			try {
				pages.get(i).settings.actived();
			} catch (RuntimeException ex) {
				log.error("actived failed: " + pages.get(i).name, ex);
			}
		}
	}

	/** apply() on every changed page; stops at the first page that refuses and shows it. */
	private boolean applyAll() {
		for (int i = 0; i < pages.size(); i++) {
			BaseClientSettings s = pages.get(i).settings;
			if (s.isChanged() && !s.apply()) {
				tabs.setSelectedIndex(i);
				refreshApply();
				return false;
			}
		}
		refreshApply();
		return true;
	}

	private void cancel() {
		for (SystemSettingsManager.Page p : pages) {
			try {
				p.settings.exit();
			} catch (RuntimeException ex) {
				log.error("exit failed: " + p.name, ex);
			}
		}
		close();
	}

	private void close() {
		FrameworkUtilities.getPreferenceManager().removeChangeListener(changeListener);
		dispose();
	}

	private void refreshApply() {
		boolean changed = false;
		for (SystemSettingsManager.Page p : pages) {
			changed |= p.settings.isChanged();
		}
		applyButton.setEnabled(changed);
	}
}
