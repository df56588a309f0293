// Stand-in for the host client framework's main window: menus, welcome page, output panel and status bar.
package com.beldatra.iview.framework.mainframe;

import com.beldatra.iview.commstyle.commandmng.CommandManager;
import com.beldatra.iview.commstyle.commini.AreaDescContainer;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.commstyle.commini.MenuItem;
import com.beldatra.iview.commstyle.resource.ResourceMng;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.menumanagement.MenuManager;
import com.beldatra.iview.framework.modulemanagement.BaseModule;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.pluginmanagement.Plugin;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.framework.windowmanagement.welcomepage.WelcomeManager;
import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.log.IviewLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Plug-in commands come from the commstyle {@code <plugin>/commands} of each loaded module's plugin
 * (area "commands", one desc per command; see authentication/commands.xml).
 */
public class MDIFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final IviewLogger log = IviewLogger.getLogger(MDIFrame.class);
	private static final String BAR = MenuManager.MAIN_MENU;

	private String mdiTitle;
	private String prefixTitle = "";
	private String suffixTitle = "";
	private final JPanel welcomeButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
	private boolean laidOut;

	public MDIFrame() {
		mdiTitle = ResourceMng.getInstance().getResourceBundleFromPropertyFile("mainfrm/Res")
				.getString("Main_MDIFrame_Title");
		setName("Framework_MDIFrame");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Main.instance().exit();
			}
		});
		updateTitle();
	}

	public String getMDITitle() {
		return mdiTitle;
	}

	public void setMDITitle(String title) {
		mdiTitle = title == null ? "" : title;
		updateTitle();
	}

	/** Text shown before the window's own title ("" for none). */
	public void setPrefixTitle(String prefix) {
		prefixTitle = prefix == null ? "" : prefix;
		updateTitle();
	}

	/** Text shown after the window's own title ("" for none). */
	public void setSuffixTitle(String suffix) {
		suffixTitle = suffix == null ? "" : suffix;
		updateTitle();
	}

	/** prefix - title - suffix, leaving out empty parts. */
	private void updateTitle() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { prefixTitle, mdiTitle, suffixTitle }) {
			if (!part.isEmpty()) {
				sb.append(sb.length() > 0 ? " - " : "").append(part);
			}
		}
		setTitle(sb.toString());
	}

	/** Builds the menus for the loaded modules and shows the window (event thread). */
	public void open(ModuleManager mm) {
		if (!laidOut) {
			JPanel welcome = new JPanel(new BorderLayout());
			JLabel heading = new JLabel("Welcome");
			heading.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
			welcome.add(heading, BorderLayout.NORTH);
			welcome.add(welcomeButtons, BorderLayout.CENTER);
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, welcome,
					FrameworkUtilities.getOutputManager().getComponent());
			split.setResizeWeight(0.7);
			getContentPane().add(split, BorderLayout.CENTER);
			getContentPane().add(FrameworkUtilities.getStatusBarManager(), BorderLayout.SOUTH);
			setJMenuBar(FrameworkUtilities.getMenuManager().getMenuBar());
			setSize(900, 600);
			setLocationRelativeTo(null);
			laidOut = true;
		}
		buildMenus(mm);
		setVisible(true);
		toFront();
	}

	/**
	 * Hides the window and empties what belonged to the session (event thread). Windows opened over
	 * it are closed: hiding alone would show them again (modal ones blocking) at the next login.
	 */
	public void close() {
		for (java.awt.Window w : getOwnedWindows()) {
			w.dispose();
		}
		setVisible(false);
		FrameworkUtilities.getStatusBarManager().clearItems();
		FrameworkUtilities.getOutputManager().clear();
	}

	private void buildMenus(ModuleManager mm) {
		MenuManager menus = FrameworkUtilities.getMenuManager();
		menus.clear();
		CommandManager.getInstance().clear();
		WelcomeManager.getWorkbenchManager().clear();
		welcomeButtons.removeAll();
		menus.addMenuItem(BAR, "File", "LockTerminal", "Lock Terminal", "framework:Lock terminal", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameworkUtilities.getTerminalManager().lock();
			}
		});
		menus.addMenuItem(BAR, "File", "Logout", "Logout", "framework:Logout", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameworkCommandProcessor.getInstance().logoutDirectly();
			}
		});
		menus.addMenuItem(BAR, "File", "Exit", "Exit", "framework:Exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.instance().exit();
			}
		});
		menus.addMenuItem(BAR, "Tools", "SystemSettings", "System Settings...", "framework:System settings",
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						FrameworkUtilities.getSystemSettingsManager().showSettingsDialog(MDIFrame.this);
					}
				});
		menus.addMenuItem(BAR, MenuManager.HELP, "Help", "Help", "framework:Help", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HelpManager.getInstance().showHelp(null);
			}
		});
		for (Object o : mm.getLocalModules()) {
			if (o instanceof BaseModule) {
				addPluginCommands(mm, ((BaseModule) o).getModuleName());
			}
		}
		welcomeButtons.revalidate();
		welcomeButtons.repaint();
		getJMenuBar().revalidate();
	}

	/** Items: menu ("mainMenu/Menu/Item"), label, method (of the module), optional welcomeButton. */
	private void addPluginCommands(final ModuleManager mm, final String module) {
		Plugin plugin = PluginManager.getInstance().getPlugin(module);
		CommStyleInfo info = plugin == null ? null : plugin.getCommStyleParser().getCommStyleInfo(module + "/commands");
		AreaDescContainer area = info == null ? null : info.getAreaDescContainer("commands");
		for (int i = 0; area != null && i < area.getDescCount(); i++) {
			DescContainer desc = area.getDescContainer(i);
			String[] path = String.valueOf(desc.getParasItemValue("menu")).split("/");
			final String method = desc.getParasItemValue("method");
			if (path.length != 3 || method == null) {
				log.error("bad command declaration " + desc.getDescName() + " in plugin " + module);
				continue;
			}
			final String label = desc.getParasItemValue("label");
			ActionListener action = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runCommand(mm, module, method, label);
				}
			};
			MenuItem item = FrameworkUtilities.getMenuManager().addMenuItem(path[0], path[1], path[2], label,
					desc.getDescName(), action);
			boolean allowed = isAllowed(mm, desc);
			item.setEnabled(allowed);
			String welcome = desc.getParasItemValue("welcomeButton");
			if (welcome != null && !welcome.isEmpty()) {
				JButton b = new JButton(label);
				b.setName(welcome);
				b.addActionListener(action);
				b.setEnabled(allowed);
				welcomeButtons.add(b);
				WelcomeManager.getWorkbenchManager().addWelcomeButton(welcome, b);
				CommandManager.getInstance().register(desc.getDescName(), b);
			}
		}
	}

	/** The authentication module's checkCommandAreaDesc decides; without that module every command is allowed. */
	private static boolean isAllowed(ModuleManager mm, DescContainer desc) {
		if (mm.getLocalModule(FrameworkUtilities.AUTHENTICATION_MODULE) == null) {
			return true;
		}
		try {
			return Boolean.TRUE.equals(mm.invoke(FrameworkUtilities.AUTHENTICATION_MODULE, "checkCommandAreaDesc",
					new Class<?>[] { DescContainer.class }, desc));
		} catch (ModuleManagementException e) {
			log.error("command check failed for " + desc.getDescName(), e);
			return false;
		}
	}

	private void runCommand(ModuleManager mm, String module, String method, String label) {
		log.info("command " + module + "." + method);
		try {
			mm.invoke(module, method, null);
		} catch (ModuleManagementException e) {
			log.error("command " + module + "." + method + " failed", e);
			OptionPane.showErrorDialog(this, label + ": " + (e.getCause() != null ? e.getCause() : e.getMessage()));
		}
	}
}
