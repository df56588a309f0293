/*
 * Checks the client version against the server and, when an update is needed, launches the
 * automatic upgrade tool and ends the process. A check starts from a manual request or from
 * UpgradeCheckTimer at the interval set in setUpgradeTimerInterval. checkVersion asks the server
 * through RpcInvoker for matching versions and compares them in getCheckResult; when an update is
 * needed, it stores the upgrade server address in parameters. updateClient then calls the upgrade
 * tool by reflection on the Swing event thread, and preExit runs the product exit hook before
 * System.exit. Only manual checks report a match or an error in dialogs.
 */
package com.beldatra.sm.client.base.upgradecheck;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.jni.Os;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.VersionCheckErrorInfo;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.common.ScriptExecutor;
import com.beldatra.sm.client.base.common.SecurityTimer;
import com.beldatra.sm.client.base.common.model.CAUServerInfo;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class UpgradeCheckTool
{
    private IviewLogger log =SMTraceProxy.getLogger(UpgradeCheckTool.class);
    
    /**
     * Server result code for which checkVersion shows the system-initialising message and fails.
     */
    private final int SYS_INIT_ERROR_CODE = 30006;
	/**
	 * Guards reads and writes of isDoingUpgradeCheck, which upgradeCheck uses to drop a check
	 * while another one is in progress.
	 */
	private Object lock = new Object();

	private boolean isDoingUpgradeCheck = false;

	/**
	 * Upgrade tool arguments, the server address then a port. checkVersion fills them when an
	 * update is needed, and updateClient reads them.
	 */
	private ArrayList<String> parameters = new ArrayList<String>(0);

	private RpcInvoker rpcInvoker = null;

	private Os os = Os.getOs();
	
    /**
     * Milliseconds preExit waits for the product exit hook before forcing the exit.
     */
    private final int TIMEOUT = 10000;
	
	private ResCenter resCenter;

	/**
	 * Each run is a timer-triggered check, so only a needed update leads to visible action.
	 */
	class UpgradeCheckTimer extends SecurityTimer
    {
        protected void process()
        {

            upgradeCheck(true);

        }
    }

	public UpgradeCheckTool(RpcInvoker rpcInvoker, ResCenter resCenter)
	{
        this.rpcInvoker = rpcInvoker;
        this.resCenter = resCenter;
	}

    private UpgradeCheckTimer upgradeTimer;

    /**
     * Any running timer is stopped first. Values 1 to 3 index BaseConstants.UpgradeInterval.HOURS
     * and are converted to milliseconds, so an entry of 2 hours gives 7 200 000. The value 1000
     * gives a one-second period, and any other value, including 0, leaves checking off.
     */
    public void setUpgradeTimerInterval(int interval)
	{
        if (upgradeTimer != null)
        {
            upgradeTimer.stopTimer();
            upgradeTimer = null;
        }
        
		if ((interval > 0 && interval <= 3) || interval == 1000)
		{
			upgradeTimer = new UpgradeCheckTimer();

			long period = 1000;
			if (interval != 1000)
			{
				period = BaseConstants.UpgradeInterval.HOURS[interval] * 3600000L;
			}
			upgradeTimer.setInterval(period);
			upgradeTimer.start();
			log.info("DataSource " + "| Set upgrade check interval : " + interval);
		}
	}

    /**
     * A call made while another check is running returns at once. A needed update goes to
     * updateClient only if isReadytoUpdate agrees. Otherwise timer checks stay silent, and manual
     * checks show either the version-match notice or whatever message checkVersion put in buf.
     * Dialogs are shown directly on the event thread or queued to it.
     */
    public void upgradeCheck(boolean byUpgradeTimer)
	{
		if (isDoingUpgradeCheck())
		{
			return;
		}

		setIsDoingUpgradeCheck(true);

		StringBuilder buf = new StringBuilder();

		int result = checkVersion(buf, byUpgradeTimer);
		log.info("GuiUtil | upgradeCheck" + " | result = " + result);

		if (BaseConstants.CheckVersionResult.VERSION_NEED_UPDATE == result)
		{
			short type = (byUpgradeTimer ? BaseConstants.UpgradeType.TIMER_THREAD : BaseConstants.UpgradeType.UPGRADE_MENU);
            if (isReadytoUpdate(type))
            {
                updateClient(type);
            }
		}
		else if (!byUpgradeTimer && result == BaseConstants.CheckVersionResult.VESION_MATCHED)
		{
			if (SwingUtilities.isEventDispatchThread())
			{
                OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("manual_upgrade_ver_match"));
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
				    public void run()
					{
                        OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("manual_upgrade_ver_match"));
					}
				});
			}
		}
		else
		if (!byUpgradeTimer && !"".equals(buf.toString()))
		{
			if (SwingUtilities.isEventDispatchThread())
			{
                OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), buf.toString());
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
				    public void run()
					{
                        OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), buf.toString());
					}
				});
			}
		}
		// Cleared after the outcome is handled so that later checks can run.
		setIsDoingUpgradeCheck(false);
	}

    /**
     * Counts open client main windows that match the configured window class and the main frame
     * title from the mainfrm/Res bundle, as reported by the native Os helper.
     */
    public int getClientCount()
	{
        String mainClassName = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getClientMainClassName();

        ResourceBundle bundle = SecurityBaseModule.getSecuityModuleRef().getResourceBundleFromPropertyFile("mainfrm/Res");
        String frameTitle = bundle.getString("Main_MDIFrame_Title");

        log.info("The ClientMainClassName = " +mainClassName+" , "+"Main_MDIFrame_Title = "+frameTitle );
        return (os.getOnlineWindowNumber(mainClassName, frameTitle));
    }

	/**
	 * Same count for windows of the client upgrade tool, using its configured class name and
	 * title.
	 */
	public int getUpgradeCount()
    {
        String upgradeClassName = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getClientUpgradeClassName();
        String upgradeTitle = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getClientUpgradeTitle();

        log.info("The ClientUpgradeClassName = " +upgradeClassName+" , "+"Upgrade Tool Title = "+upgradeTitle );
        return (os.getOnlineWindowNumber(upgradeClassName, upgradeTitle));
    }

    /**
     * Refuses the update when more than one client window or any upgrade tool window is open; for
     * example, counts 1 and 0 pass, and 2 and 0 fail. Each refusal goes through showMessage, which
     * ends the process.
     */
    public boolean isReadytoUpdate(short type)
	{
		int clientCount = getClientCount();

		int updateCount = getUpgradeCount();

		log.info("Number of client(s) on this machine = "+clientCount+" , Number of upgrade tool(s) = " + updateCount);

		if (clientCount > 1)
		{
            showMessage(type, ResCenter.RES.getString("Upgrade_MoreThanOneClient"));
			return false;
		}

		if (updateCount > 0)
		{
            showMessage(type, ResCenter.RES.getString("Upgrade_IsUpgrading"));
			return false;
		}

		return true;
	}

    /**
     * A type of 0 skips prepareToLogout. Timer and menu types also log out after the dialog, and
     * every path then calls preExit, which exits the JVM.
     */
    public void showMessage(final short type, final String msg)
	{
		if (0 != type)
		{
			prepareToLogout();
		}

		if (SwingUtilities.isEventDispatchThread())
		{
            OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), msg);
			if (BaseConstants.UpgradeType.TIMER_THREAD == type || BaseConstants.UpgradeType.UPGRADE_MENU == type)
			{
                SecurityBaseModule.getSecuityModuleRef().logout();
			}
			preExit();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
			    public void run()
				{
                    OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), msg);
					if (BaseConstants.UpgradeType.TIMER_THREAD == type || BaseConstants.UpgradeType.UPGRADE_MENU == type)
					{
                        SecurityBaseModule.getSecuityModuleRef().logout();
					}
					preExit();
				}
			});
		}
	}

    /**
     * Stops and drops the check timer and pauses the terminal lock window before the session ends.
     */
    public  void prepareToLogout()
	{
        GuiUtilForBase.isbExit();
		if (upgradeTimer != null)
		{
			upgradeTimer.stopTimer();
			upgradeTimer = null;
		}
		log.info("GuiUtil | prepareToLogout" + " | pauseLockWindow() ...");
        FrameworkUtilities.getTerminalManager().pauseLockWindow();
	}

	/**
	 * Unlike prepareToLogout, this also interrupts the timer thread; any exception from the
	 * interrupt is only logged.
	 */
	public void stopTimer()
	{
	    if (upgradeTimer != null)
        {
            upgradeTimer.stopTimer();
            try
            {
                upgradeTimer.interrupt();
            }
            catch (Exception ex)
            {
                log.error("", ex);
            }
            upgradeTimer = null;
        }
	}
    /**
     * Marks the client as exiting and runs the batch script. It then calls
     * ClientAutoUpgrade.startClientAutoUpgrade(ArrayList) by reflection on the event thread,
     * passing parameters. If that call fails, an error dialog is shown and the client stays up;
     * otherwise timer and menu types log out and preExit ends the process.
     */
    public void updateClient(final short type)
	{
        GuiUtilForBase.setToBeingExit();

		ScriptExecutor.executeBatFile();

		if (null == parameters)
		{
			parameters = getUpdateInfo();
		}

		SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
			{
				String methodName = "startClientAutoUpgrade";
				Class[] args = new Class[1];
				args[0] = ArrayList.class;
				StringBuilder sb = new StringBuilder();
				// parameters holds the server address and port set during checkVersion; they are
				// joined with spaces only for the log.
				int size = parameters.size();
				for (int i = 0; i < size; i++)
				{
					sb.append(parameters.get(i));
					sb.append(" ");
				}
				log.info("Update script is : " + sb);
				try
				{
					Class autoUpgradeClass = Class.forName("com.beldatra.cmf.cau.ClientAutoUpgrade");
					Method method = autoUpgradeClass.getMethod(methodName, args);
					Object resutl = method.invoke(autoUpgradeClass.newInstance(), parameters);
					log.info("PolicyMgr" + " | updateClient"
							+ " | reflect method return result is " + resutl);
				}
				catch (Exception ex)
				{
					log.error("",ex);
                    OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(),ResCenter.RES.getString("SM_WRONG_PARAM"));
					return;
				}

				if (BaseConstants.UpgradeType.TIMER_THREAD == type || BaseConstants.UpgradeType.UPGRADE_MENU == type)
				{
                    SecurityBaseModule.getSecuityModuleRef().logout();
				}
				preExit();
			}

		});
	}
	
    /**
     * Looks up the configured exit class and calls doPreExitAction on a new instance. A null or
     * blank class name skips the hook. In every case, including early returns and exceptions, the
     * finally block calls System.exit(-1).
     */
    public void preExit()
    {
        try
        {
        String className = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getProductExitClassPath();
        if(className==null)
        {
            log.info("GuiUtil | PreExit | getProductExitClassPath is null");
            return;
        }
        else if("".equals(className.trim()))
        {
            log.info("GuiUtil | PreExit | getProductExitClassPath is empty");
            return;
        }
        try
        {
            Class productExitClass = Class.forName(className);
            Class[] params = new Class[0];
            Method method = productExitClass.getMethod("doPreExitAction",params);
            
            // forces the exit if the product's pre-exit action takes too long
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    log.info("GuiUtil | PreExit | System.exit(-1).");
                    GuiUtilForBase.exit();
                }              
            },TIMEOUT);
            
            log.info("GuiUtil | PreExit | begin to doPreExitAction.");
            
            Object[] objs = new Object[0];
            // The hook must return a Boolean; its value is only logged.
            boolean bSeccuse = ((Boolean) method.invoke(productExitClass.newInstance(), objs)).booleanValue();
            log.info("GuiUtil | PreExit | doPreExitAction return:"+bSeccuse);
        }
        catch (Exception e)
        {
            log.error(e);
        }
        }
        catch (Exception e)
        {
           log.error("",e);
        }
        finally
        {          
                System.exit(-1);
        }

    }

	protected void setIsDoingUpgradeCheck(boolean flag)
	{
		synchronized (lock)
		{
			isDoingUpgradeCheck = flag;
		}
	}

	private boolean isDoingUpgradeCheck()
	{
		synchronized (lock)
		{
			return (isDoingUpgradeCheck);
		}
	}

    /**
     * Returns a BaseConstants.CheckVersionResult code and appends any user message to buff. The
     * RPC map carries an Integer "result" and, when that is 0, a String[] "clientVersion". With
     * result 0, getCheckResult gives 0 when the client version is listed, 1 when it is not, or 2
     * when no list came back. VersionCheckErrorInfo turns that value into the message and the
     * final code. Other non-zero results and exceptions leave CHECK_VERSION_FAILED.
     */
    public int checkVersion(StringBuilder buff, boolean byUpgradeTimer)
	{
		int updateResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
		HashMap<String, Object> returnValue;
		String verid = "";
		String errMessage = "";
		try
		{
			log.info("GuiUtil | checkVersion | Begin to call getVersion[RPC]...");
			long t1 = System.currentTimeMillis();
            returnValue = rpcInvoker.getClientMatchVersion();
			long t2 = System.currentTimeMillis();

			int result = (Integer) returnValue.get("result");

			log.info("UpgradeCheckTimer" + " | checkVersion" + " | getVersion[RPC] = " + result
					+ "; cost time = " + (t2 - t1));

            verid = SecurityBaseModule.getSecuityModuleRef().getVersionID();
			
			// The init-state message is appended here, and the method returns before the common
			// append at the end, so the message appears only once.
			if(result==SYS_INIT_ERROR_CODE)
			{
				errMessage = resCenter.getString("System_Init_State_Error");
				buff.append(errMessage);
				log.info("UpgradeCheckTimer | checkVersion | System is in init State.");
				return BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
			}
			
			if (result == 0)
			{
                String[] serverVersionArray = (String[]) returnValue.get("clientVersion");
                int checkResult = getCheckResult(verid, serverVersionArray);
				
				// An update is only reported when an upgrade server address is known; an empty
				// list from getUpdateInfo turns the result into 2.
				if (1 == checkResult)
				{
					parameters = getUpdateInfo();
                    if (parameters.size() == 0)
                    {
                        log.info("UpgradeCheckTimer | checkVersion | with error.");
                        checkResult = 2;
                    }
				}

                Object[] errorInfo = VersionCheckErrorInfo.getInstance().getVersionCheckErrorInfo(checkResult,
                                                                                                  verid,
                                                                                                  serverVersionArray);
                errMessage = (String) errorInfo[0];
                updateResult = (Integer) errorInfo[1];
			}
			else
			{
				log.info("UpgradeCheckTimer | checkVersion | getVersion Error , Error code =  " + result);
				errMessage = resCenter.getString("GetServerVersionListErr");
			}
		}
		catch (Exception e)
		{
			log.info("UpgradeCheckTimer | checkVersion | checkVersion with unknown error. ", e);
			
            // Exceptions during a timer check leave the message empty, so nothing is shown.
            if (!byUpgradeTimer)
            {
                errMessage = resCenter.getString("corbaerror");
            }
		}
        if (!"".equals(errMessage))
        {
            buff.append(errMessage);
        }
		return updateResult;
	}
	
    /**
     * matchIDs is copied into a list for the pluggable comparator, and that list is null when
     * matchIDs is null. A configured class is loaded and instantiated through its no-argument
     * constructor, and the result of its compareVersion(String, ArrayList) is returned. A null or
     * blank name, a missing class or a missing method falls back to platformVersionCompare; any
     * other failure yields CHECK_VERSION_FAILED.
     */
    public int getCheckResult(String clientVerID, String[] matchIDs)
	{
		ArrayList<String> serverVersionList = null;
		if (null != matchIDs)
		{
			int strsLength = matchIDs.length;
			serverVersionList = new ArrayList<String>(strsLength);
			for (int i = 0; i < strsLength; i++)
			{
				serverVersionList.add(i, matchIDs[i]);
				log.info("UpgradeCheckTimer | checkVersion | Server Version : " + matchIDs[i]);
			}
		}
		
		int checkResult = 0;
        String className = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().getVersionCompareClassName();
        if (className == null)
        {
        	log.info("version check calss name null");
        	checkResult = platformVersionCompare(clientVerID,matchIDs);
        	return checkResult;
        }
        String classname = className.trim();
        if("".equals(classname))
        {
        	log.info("Get Product Version Compare Class Name Error , Class Name =  " +className);
        	checkResult = platformVersionCompare(clientVerID,matchIDs);
        }
        else
        {
        	try
        	{
				Class iVersionManager = Class.forName(classname);
				Class[] params = new Class[2];
				params[0] = String.class;
				params[1] = ArrayList.class;
 				Method method = iVersionManager.getMethod("compareVersion",params);
 				Object[] objs = new Object[2];
 				objs[0] = clientVerID;
 				objs[1] = serverVersionList;
 				checkResult = ((Integer) method.invoke(iVersionManager.newInstance(), objs)).intValue();
			}
        	catch (ClassNotFoundException e) 
        	{
        		checkResult = platformVersionCompare(clientVerID,matchIDs);
			}
        	catch (NoSuchMethodException e) 
			{
        		checkResult = platformVersionCompare(clientVerID,matchIDs);
			}
        	catch (Exception e) 
			{
				log.info("UpgradeCheckTimer | checkVersion | ",e);
				checkResult = BaseConstants.CheckVersionResult.CHECK_VERSION_FAILED;
			}
        }
        log.info("GuiUtil | getCheckResult" + " | check version result = " + checkResult);
        return checkResult;
    }
    
	/**
	 * Returns 0 when clientVer equals any entry ignoring case, 1 when none does, and 2 when the
	 * list is null. For example, "v2.1" checked against {"V2.0", "V2.1"} gives 0. A null clientVer
	 * matches nothing.
	 */
	private static int platformVersionCompare(String clientVer,
			String[] matchedClientVer) 
	{
		int checkResult = 1;
		if (null == matchedClientVer) 
		{
			return 2;
		}
		for (int i = matchedClientVer.length - 1; i >= 0 ; i--) 
		{
			if (matchedClientVer[i].equalsIgnoreCase(clientVer)) 
			{
				checkResult = 0;
			}
		}
		return checkResult;
	}
    
	
    /**
     * Returns {server IP, port}, taking the SSL port when GuiUtilForBase.isSSL is set and the
     * plain port otherwise; with all three values present and SSL off, the result is [IP, plain
     * port]. An RPC failure or any null field returns an empty list, which checkVersion treats as
     * an error.
     */
    public ArrayList<String> getUpdateInfo()
	{
        ArrayList<String> list = new ArrayList<String>(0);
		
		CAUServerInfo clientUpgradeInfo = new CAUServerInfo();
        
		try
		{
            clientUpgradeInfo = rpcInvoker.getCAUServerInfo();
		}
        catch (Exception e)
		{
            log.error("",e);
            return new ArrayList<String>();
		}
        
		String serverIP = clientUpgradeInfo.getServerIP();
		String commonPort = clientUpgradeInfo.getCommonPort();
		String sslPort = clientUpgradeInfo.getSslPort();
		
		if(serverIP==null||commonPort == null || sslPort==null)
		{
            return new ArrayList<String>();
		}

		list.add(serverIP);
		
		if (GuiUtilForBase.isSSL)
		{
			list.add(sslPort);
		}
		else
		{
			list.add(commonPort);
		}
		return list;
	}
}
