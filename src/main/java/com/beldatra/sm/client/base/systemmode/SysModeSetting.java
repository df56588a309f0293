/*
 * Settings tab that lets an admin choose single-user (maintenance) or multi-user (runtime) login
 * mode for the connected server. The constructor builds a SysModeManager and then the panel, whose
 * radio buttons start from the server's current mode, kept in lastSysMode as the baseline. A
 * selection change marks the tab changed and notifies the preference manager. apply sends the
 * chosen mode through SysModeManager and, on success, makes it the new baseline. exit and
 * refreshState move the buttons back to lastSysMode, and actived refreshes rights, server address
 * and sizes each time the tab is shown.
 */
package com.beldatra.sm.client.base.systemmode;

import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.systemsettingsmanagement.BaseClientSettings;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.omg.CORBA.ORB;

public class SysModeSetting extends BaseClientSettings implements
    ItemListener
{
    /**
     * True from the first item event until a successful apply or an exit; apply returns its
     * negation.
     */
    private boolean isChanged;

    private JPanel panel;

    private SysModeManager sysModelMgr;

    private JRadioButton singleModelButton;

    private JRadioButton multiModelButton;

    /**
     * Only the starting value of lastSysMode; init overwrites it with the server mode during
     * construction.
     */
    private static int UNKNOW_MODE = -1;

    /**
     * Built during field initialisation, before the constructor body runs, so ResCenter.RES must
     * already be loaded.
     */
    private JTextArea singleModelText = new JTextArea(
        ResCenter.RES.getString("Sys_login_mode_single"));

    private JTextArea multiModelText = new JTextArea(
        ResCenter.RES.getString("Sys_login_mode_multi"));

    private int lastSysMode = UNKNOW_MODE;

    private JTextArea desc;

    private IviewLogger log = SMTraceProxy.getLogger(SysModeSetting.class);

    public SysModeSetting(ModuleManager moduleMgr, ORB orbRef,
                          String terminalIdValue, String instanceIdValue)
        throws ModuleManagementException
    {
        super(moduleMgr, orbRef, terminalIdValue, instanceIdValue);
        sysModelMgr = new SysModeManager(SecurityBaseModule
            .getSecuityModuleRef().getStatusBarSettingProxy(), RpcInvoker
            .getInstance(), ResCenter.getInstance());

        // init must come after sysModelMgr is set, since it reads the server address and the
        // current mode through it.
        init();
    }

    public boolean actived()
    {
        // Re-checked on every activation, so a change of logged-in user is reflected; non-admins
        // see both options disabled.
        singleModelButton.setEnabled(sysModelMgr.checkRight());
        multiModelButton.setEnabled(sysModelMgr.checkRight());

        desc.setText(GuiUtilForBase.bundleString(ResCenter.RES
            .getString("Sys_login_mode_tip"), sysModelMgr.getServerIP()));

        // Needs the panel to already have a parent. The description takes the parent width less 15
        // px, and the option texts a further 20 px less for the radio buttons; e.g. a 415 px
        // parent gives 400 and 380.
        int width = this.panel.getParent().getWidth() - 15;

        desc.setSize(new Dimension(width, 60));
        singleModelText.setSize(new Dimension(width - 20, 60));
        multiModelText.setSize(new Dimension(width - 20, 60));
        this.panel.repaint();
        return true;
    }

    public String getModuleName()
    {
        return "SysModeSetting";
    }

    private void init()
    {
        /** 面板 */
        panel = new JPanel();
        panel.setName("JPanel_" + "panel");
        panel.setLayout(new BorderLayout());

        /** 描述 */
        JPanel descPanel = new JPanel(new GridBagLayout());
        desc = new JTextArea(GuiUtilForBase.bundleString(ResCenter.RES
            .getString("Sys_login_mode_tip"), sysModelMgr.getServerIP()));
        desc.setName("JLabel_" + "desc");
        desc.setLineWrap(true);// 设置自动换行
        desc.setEditable(false);
        desc.setWrapStyleWord(true);
        desc.setFocusable(false);
        desc.setFont(UIManager.getFont("Label.font"));
        desc.setOpaque(false);
        desc.setMinimumSize(new Dimension(100, 20));
        descPanel.add(desc, new GridBagConstraints(0, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
                10, 0, 0), 0, 0));
        panel.add(descPanel, BorderLayout.NORTH);

        /** 面板 */
        JPanel settingPanel = new JPanel();
        settingPanel.setLayout(new GridBagLayout());
        settingPanel.setName("JPanel_" + "settingPanel");

        ButtonGroup group = new ButtonGroup();

        singleModelText.setLineWrap(true);
        singleModelText.setEditable(false);
        singleModelText.setFocusable(false);
        singleModelText.setWrapStyleWord(true);
        singleModelText.setFont(UIManager.getFont("Label.font"));
        singleModelText.setOpaque(false);
        singleModelText.setMinimumSize(new Dimension(80, 20));

        multiModelText.setLineWrap(true);
        multiModelText.setEditable(false);
        multiModelText.setFocusable(false);
        multiModelText.setWrapStyleWord(true);
        multiModelText.setFont(UIManager.getFont("Label.font"));
        multiModelText.setOpaque(false);
        multiModelText.setMinimumSize(new Dimension(80, 20));

        singleModelButton = new JRadioButton();
        multiModelButton = new JRadioButton();
        singleModelButton.setName("JRadioButton_" + "singleModelButton");
        multiModelButton.setName("JRadioButton_" + "multiModelButton");
        group.add(singleModelButton);
        group.add(multiModelButton);
        // Any mode other than runtime, including an unrecognised one, selects the single-user
        // button.
        lastSysMode = sysModelMgr.getSystemMode();
        if (lastSysMode == BaseConstants.SystemMode.RUNTIME_MODE)
        {
            multiModelButton.setSelected(true);
        }
        else
        {
            singleModelButton.setSelected(true);
        }
        // One listener on the single-user button is enough, since in a two-button group every
        // switch selects or deselects it. It is added after the initial selection, so building the
        // panel fires no change.
        singleModelButton.addItemListener(this);

        // 点击文字相当于单击单选按钮
        multiModelText.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Clicking the text selects the button only for admins, matching the disabled
                // state set in actived.
                if (sysModelMgr.checkRight())
                {
                    multiModelButton.setSelected(true);
                }
            }
        });
        singleModelText.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (sysModelMgr.checkRight())
                {
                    singleModelButton.setSelected(true);
                }
            }
        });

        settingPanel.add(singleModelButton, new GridBagConstraints(0, 0, 1, 1,
            0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0, 8, 0, 0), 0, 0));
        settingPanel.add(singleModelText, new GridBagConstraints(1, 0, 1, 1, 1,
            1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
                0, 0, 0), 0, 0));
        settingPanel.add(multiModelButton, new GridBagConstraints(0, 1, 1, 1,
            0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(30, 8, 0, 0), 0, 0));
        settingPanel.add(multiModelText, new GridBagConstraints(1, 1, 1, 1, 1,
            1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(30,
                0, 0, 0), 0, 0));

        JPanel settingParentPanel = new JPanel(new BorderLayout());
        settingParentPanel.add(settingPanel, BorderLayout.NORTH);

        panel.add(settingParentPanel, BorderLayout.CENTER);
        // Keeps the same widths as actived while the panel resizes, using preferred sizes so the
        // layout honours them after revalidate.
        panel.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // Width here is taken from the panel itself, not its parent, less the same 15 px
                // margin.
                int width = (int)(((JPanel)e.getSource()).getSize().getWidth() - 15);
                desc.setPreferredSize(new Dimension(width, 60));
                desc.updateUI();
                singleModelText.setPreferredSize(new Dimension(width - 20, 60));
                singleModelText.updateUI();
                multiModelText.setPreferredSize(new Dimension(width - 20, 60));
                multiModelText.updateUI();
                panel.revalidate();
                panel.repaint();
            }
        });

        HelpManager.getInstance().enableHelpKey(panel,
            "iVIEW.Security.SysModeSetting");
        log.info("SysModeSetting init successfully.");
    }

    /**
     * 重新初始化配置
     * 
     * @see com.beldatra.iview.framework.systemsettingsmanagement.BaseClientSettings#reinitialize()
     */
    public void reinitialize()
    {
        log.info("SM SysModeSetting reinitialize start.");
        // Refreshes the description with the current server address before the base class
        // reinitialises.
        if (null != desc)
        {
            desc.setText(GuiUtilForBase.bundleString(ResCenter.RES
                .getString("Sys_login_mode_tip"), sysModelMgr.getServerIP()));
        }
        super.reinitialize();
        log.info("SM SysModeSetting reinitialize finished.");
    }

    /**
     * 将配置修改重置
     */
    private void resetSysModel()
    {
        if (lastSysMode == BaseConstants.SystemMode.RUNTIME_MODE)
        {
            multiModelButton.setSelected(true);
        }
        else
        {
            singleModelButton.setSelected(true);
        }
    }

    /**
     * Every selection or deselection counts as a change; it is not compared with lastSysMode, so
     * picking the original mode again still leaves the tab marked changed.
     */
    public void itemStateChanged(ItemEvent e)
    {
        isChanged = true;
        notifyChange();
    }

    public Icon getTabIcon()
    {
        log.info("SM SysModeSetting getTabIcon successfully.");
        return null;
    }

    public String getTabLabel()
    {
        return ResCenter.RES.getString("Sys_login_mode_node");
    }

    public boolean isChanged()
    {
        return isChanged;
    }

    public JPanel getSettingsPanel()
    {
        log.info("call the SysModeSetting getSettingsPanel successfully.");
        return panel;
    }

    public boolean exit()
    {
        log.info("start exit SM SysModeSetting.");
        if (isChanged)
        {
            // Resetting the buttons fires itemStateChanged, which sets isChanged again, so the
            // flag must be cleared after the reset, not before.
            resetSysModel();
            isChanged = false;
        }
        log.info("exit SM SysModeSetting Successfully.");
        return true;
    }

    public boolean apply()
    {
        if (isChanged)
        {
            int systemMode;
            // Multi-user maps to runtime mode and single-user to maintenance mode, the inverse of
            // the mapping init uses for display.
            if (multiModelButton.isSelected())
            {
                systemMode = BaseConstants.SystemMode.RUNTIME_MODE;
            }
            else
            {
                systemMode = BaseConstants.SystemMode.MAINTENANCE_MODE;
            }
            int settingModeResult = sysModelMgr.setSystemMode(systemMode);
            // On failure nothing changes: the selection and isChanged stay, so apply returns false
            // and the user can try again.
            if (settingModeResult == SysModeManager.MODE_SETTING_SUCCESS)
            {
                lastSysMode = systemMode;
                isChanged = false;
            }
            // 取消切换时恢复选中多用户模式
            else if (settingModeResult == SysModeManager.MODE_SETTING_CANCLE)
            {
                // After a cancel the multi-user button is reselected and the tab stays changed, so
                // apply reports the change as still pending.
                multiModelButton.setSelected(true);
                isChanged = true;
            }
        }
        log.info("SysModeSetting apply Successfully.");
        // True only when no change is pending, i.e. nothing was changed or the switch succeeded.
        return !isChanged;
    }

    private void notifyChange()
    {
        FrameworkUtilities.getPreferenceManager().notifyChanged();
    }

    /**
     * 将给定的系统模式同步到面板上
     */
    public void refreshState(int mode)
    {
        // The baseline is replaced before resetSysModel, so the buttons follow the given mode
        // rather than the previous one.
        lastSysMode = mode;
        resetSysModel();
        log.info("SM SysModeSetting refreshState Successfully.");
    }

    public int getTitleDescription()
    {
        log.info("SM SysModeSetting getTitleDescription Successfully.");
        return 3;
    }
}
