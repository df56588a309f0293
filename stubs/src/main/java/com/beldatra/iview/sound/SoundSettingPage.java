// Stand-in for the host client's sound settings page: the sounds of every SoundManager, played or not and for how long.
package com.beldatra.iview.sound;

import com.beldatra.external.sf.sound.SoundInfo;
import com.beldatra.external.sf.sound.SoundManager;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.systemsettingsmanagement.BaseClientSettings;
import com.beldatra.iview.framework.util.FrameworkUtilities;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SoundSettingPage extends BaseClientSettings {

	private static final String[] COLUMNS = {"Sound", "Play", "Seconds", "File"};

	private final List<SoundManager> rowManagers = new ArrayList<SoundManager>();

	private JPanel panel;

	private DefaultTableModel model;

	private boolean changed;

	private boolean loading;

	public SoundSettingPage(ModuleManager mm) throws ModuleManagementException {
		super(mm);
	}

	@Override
	public String getModuleName() {
		return "SoundSettingPage";
	}

	@Override
	public Icon getTabIcon() {
		return null;
	}

	@Override
	public String getTabLabel() {
		return "Sound";
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	public JPanel getSettingsPanel() {
		if (panel == null) {
			model = new DefaultTableModel(COLUMNS, 0) {
				@Override
				public Class<?> getColumnClass(int c) {
					return c == 1 ? Boolean.class : c == 2 ? Integer.class : String.class;
				}

				@Override
				public boolean isCellEditable(int row, int c) {
					return c == 1 || c == 2;
				}
			};
			model.addTableModelListener(e -> {
				if (!loading) {
					changed = true;
					FrameworkUtilities.getPreferenceManager().notifyChanged();
				}
			});
			panel = new JPanel(new BorderLayout());
			panel.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		}
		return panel;
	}

	/** Reloads the rows from the managers of the sound module each time the page is shown. */
	@Override
	public boolean actived() {
		getSettingsPanel();
		loading = true;
		model.setRowCount(0);
		rowManagers.clear();
		SoundSettingModule module = (SoundSettingModule) getModuleManager().getLocalModule(SoundSettingModule.MODULE_NAME);
		for (SoundManager manager : module.getSoundManagers()) {
			for (SoundInfo info : manager.getSoundInfo()) {
				rowManagers.add(manager);
				model.addRow(new Object[] {info.getKey(), info.isPlay(), info.getPlayTime(), info.getSoundFile()});
			}
		}
		loading = false;
		changed = false;
		return true;
	}

	/** Hands each manager its rows as new SoundInfos. */
	@Override
	public boolean apply() {
		boolean saved = true;
		for (SoundManager manager : new LinkedHashSet<SoundManager>(rowManagers)) {
			List<SoundInfo> list = new ArrayList<SoundInfo>();
			for (int r = 0; r < model.getRowCount(); r++) {
				if (rowManagers.get(r) == manager) {
					list.add(new SoundInfo((String) model.getValueAt(r, 0), (String) model.getValueAt(r, 0),
							(Boolean) model.getValueAt(r, 1), (String) model.getValueAt(r, 3), (Integer) model.getValueAt(r, 2), null));
				}
			}
			saved &= manager.saveSound(list);
		}
		changed = !saved;
		return saved;
	}

	@Override
	public boolean exit() {
		changed = false;
		return true;
	}
}
