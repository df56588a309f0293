/*
 * Switches the server between runtime and maintenance mode from the client, driven by a caller
 * passing the target mode to setSystemMode. It reads the current mode from the session manager.
 * Only for runtime to maintenance does it first ask the user for a wait time, then sends the RPC.
 * Maintenance to runtime is sent at once. The outcome is kept in settingModeStatus, which the
 * countdown step may turn into cancel, and is returned as one of the three status constants. Any
 * thrown error is shown to the user and reported as failed.
 */
package com.beldatra.sm.client.base.systemmode;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.iview.util.SyncCommand;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.SessionService;
import com.beldatra.sm.client.base.StatusBarSettingProxy;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class SysModeManager
{
    private IviewLogger log = SMTraceProxy.getLogger(SysModeManager.class);

    private StatusBarSettingProxy statusBarSetting;

    private ResCenter res;

    public static int MODE_SETTING_SUCCESS = 0;

    public static int MODE_SETTING_FAILED = 1;

    public static int MODE_SETTING_CANCLE = 2;

    /**
     * Shared between setSystemMode and startWaitingThread during one request, so the countdown
     * dialog's cancel can reach the returned result.
     */
    private int settingModeStatus = MODE_SETTING_SUCCESS;

    private RpcInvoker rpcInvoke = null;

    public SysModeManager(StatusBarSettingProxy statusBarSetting,
                          RpcInvoker rpcInvoker,
                          ResCenter res)
    {
        this.statusBarSetting = statusBarSetting;
        rpcInvoke = rpcInvoker;
        this.res = res;
    }

    public int setSystemMode(int sysModel)
    {
        // Reset first so a cancel left over from an earlier call is not returned again.
        settingModeStatus = MODE_SETTING_SUCCESS;
        try
        {
            // Stays -1 on the maintenance-to-runtime path, because no wait dialog is shown there
            // and this value goes to the RPC unchanged.
            int waitSeconds = -1;
            int curSysModel = SecurityBaseModule.getSecuityModuleRef()
                .getSessionManager().getSystemMode();

            // Only these two transitions send anything; any other pair, such as asking for the
            // mode already in force, falls through to the reset and returns success.
            if (curSysModel == BaseConstants.SystemMode.RUNTIME_MODE
                && sysModel == BaseConstants.SystemMode.MAINTENANCE_MODE)
            {
                InputWaitTimeDlg dlg = new InputWaitTimeDlg(res);
                GuiUtilForBase.displayCentered(dlg);
                if (dlg.isBSetting())
                {
                    waitSeconds = dlg.getWaitTime();
                    callRpcSetSystemMode(sysModel, waitSeconds);
                    // The RPC has already been sent at this point; a positive wait, e.g. 30, then
                    // shows a countdown dialog that can still mark the request cancelled.
                    if (waitSeconds > 0)
                    {
                        startWaitingThread(waitSeconds);
                    }
                    // 只有在不等待而直接进入单用户模式时，才修改状态栏提示
                    else if (waitSeconds == BaseConstants.Session.SWITCH_MODE_NOWAIT)
                    {
                        statusBarSetting.setSystemModelMessageItemTooltip(res
                            .getString("maintenencemode"));
                    }
                }
                else
                {
                    // The user dismissed the wait-time dialog, so no RPC is sent and cancel is
                    // returned.
                    settingModeStatus = MODE_SETTING_CANCLE;
                }
                dlg = null;
            }
            else if (curSysModel == BaseConstants.SystemMode.MAINTENANCE_MODE
                     && sysModel == BaseConstants.SystemMode.RUNTIME_MODE)
            {
                callRpcSetSystemMode(sysModel, waitSeconds);
                statusBarSetting.setSystemModelMessageItemTooltip(res
                    .getString("runtimemode"));
            }
            // Reached after either transition and also when nothing was sent, but skipped whenever
            // an exception is thrown.
            resetSystemMode();
            return settingModeStatus;
        }
        catch (AppError e)
        {
            // Known error codes map to their own resource messages; any other AppError falls back
            // to the generic service error text, and every branch returns failed.
            if (e.is("SM_CHANGE_MODE_FORBIDDEN"))
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("SM_CHANGE_MODE_FORBIDDEN"));
            }
            else if (e.is("SM_EXCEED_RIGHT"))
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("errexcrigtxt0"));
            }
            else if (e.is("SM_INVALID_TIME"))
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("errinvtimtxt0"));
            }
            else if (e.is("SYSTEM_CONFIG_ERROR"))
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("errsysconferrtxt0"));
            }
            else if (e.is("SM_USER_LOCKED"))
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("errusrlocktxt0"));
            }
            else
            {
                GuiUtilForBase.showErrorMessageWithInvokeLater(res
                    .getString("serviceError"));
            }
            log.error(
                "SysModeManager | setSystemMode | set system mode error.", e);
            return MODE_SETTING_FAILED;
        }
        catch (Exception e)
        {
            // Logged here only when handleException reports it did not deal with the exception;
            // the result is failed either way.
            if (!GuiUtilForBase.handleException(e))
            {
                log.error("SysModeManager | setSystemMode | deal sysMode"
                          + " with error.", e);
            }
            return MODE_SETTING_FAILED;
        }
    }

    private void callRpcSetSystemMode(final int sysMode, final int waitSeconds)
        throws Exception
    {
        // The RPC runs inside a SyncCommand; when startCall returns false, the stored exception is
        // rethrown so setSystemMode's catch blocks map it, AppError codes included.
        SyncCommand command = new SyncCommand()
        {
            @Override
            @SuppressWarnings("synthetic-access")
            public Object call() throws Exception
            {
                rpcInvoke.setSystemMode(sysMode, waitSeconds);
                return true;
            }

        };
        if (!command.startCall())
        {
            throw command.getException();
        }
    }

    private void startWaitingThread(final int waitSeconds)
    {
        CountDownDlg systemModeSettingWaitingDlg = new CountDownDlg(
            waitSeconds, this);
        GuiUtilForBase.displayCentered(systemModeSettingWaitingDlg);

        // If the countdown dialog reports the mode was not set, the request becomes cancel even
        // though the RPC already succeeded.
        if (!systemModeSettingWaitingDlg.isBSettingMode())
        {
            settingModeStatus = MODE_SETTING_CANCLE;
        }
    }

    public int getSystemMode()
    {
        return SecurityBaseModule.getSecuityModuleRef().getSessionManager()
            .getSystemMode();
    }

    public void resetSystemMode()
    {
        SecurityBaseModule.getSecuityModuleRef().getSessionManager()
            .resetCurrentSysModel();
    }

    public String getServerIP()
    {
        return SessionService.getInstance().getCurServerIP();
    }

    /**
     * The settings UI enables mode switching only when the session user is an admin.
     */
    public boolean checkRight()
    {
        return SessionService.getInstance().isAdminUser();
    }
}
