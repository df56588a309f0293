/*
 * Starts a client self-upgrade. handleUpdateClient stores the argument array and stops if more
 * than one client window is open or a background upgrade is running. Otherwise it runs the batch
 * script, then on the Swing event thread reflectively calls startClientAutoUpgrade with the stored
 * array and exits the client if that call returns normally. The parameters field is shared between
 * the caller and the deferred Runnable, so its first element must be an ArrayList by the time the
 * Runnable runs.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.jni.Os;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;
import com.beldatra.sm.client.base.common.ScriptExecutor;
import com.beldatra.sm.client.base.common.UpgradingShowMessage;
import com.beldatra.sm.client.base.config.SecurityConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class UpgradeClient {
	private static IviewLogger log = IviewLogger.getLogger(UpgradeClient.class);

	/**
	 * 升级client时调用的升级方法的参数
	 */
	private Object[] parameters = new Object[1];
	
	private static UpgradeClient instance = new UpgradeClient();
	
	public static UpgradeClient getInstance() {
		return instance;
	}

	/**
	 * 执行升级client逻辑
	 * 
	 * @param upPara
	 */
	public void handleUpdateClient(Object[] upPara) {
		// Replaces the shared array that the event-thread Runnable reads later; the caller's array
		// itself is kept, not copied.
		parameters = upPara;
		
		// Always 0 here, which the javadoc below maps to the system-startup message variant.
		short type = 0;

		// When the check fails, the upgrade script is never run and the shared parameters stay set
		// but unused.
		if (!isReadytoUpdate(type)) {
			return;
		}

		upgradeClient(type);
	}

	/**
	 * upgradeClient
	 * 
	 * @param type
	 *            0 :系统启动升级, 1：登录界面升级
	 */
	private void upgradeClient(short type) {
		// 覆盖升级批处理文件
		ScriptExecutor.executeBatFile();

		// The reflective call and the exit are deferred to the event dispatch thread, so they run
		// after executeBatFile has returned and after this method has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String methodName = "startClientAutoUpgrade";
				Class[] args = new Class[] { ArrayList.class };

				StringBuffer sb = new StringBuffer();
				
				// Joins the list elements for the log only, each followed by a space, e.g. [hostA,
				// 8443] logs 'hostA 8443 '.
				int size = ((ArrayList)parameters[0]).size();
				for (int i=0; i<size; i++) {
					sb.append(((ArrayList)parameters[0]).get(i));
					// 分隔符
					sb.append(" ");
				}
				
				log.info("UpgradeClient | updateClient | Update script is : " + sb);
				
				try {
					Class autoUpgradeClass = Class.forName("com.beldatra.cmf.cau.ClientAutoUpgrade");

					Method method = autoUpgradeClass.getMethod(methodName, args);
					// The array is the invoke argument list, so its single ArrayList element fills
					// the one ArrayList parameter; a fresh ClientAutoUpgrade is created through
					// its no-arg constructor.
					Object resutl = method.invoke(autoUpgradeClass.newInstance(), parameters);

					log.info("UpgradeClient | updateClient | reflect method return result is " + resutl);
				} catch (Exception ex) {
					log.error("UpgradeClient | updateClient | reflect with error.", ex);

					// 'com.beldatra.cmf.cau.ClientAutoUpgrade' class or
					// 'startClientAutoUpgrade' not found.
					InternalErrorUtil.printInternalError(
							"Security", 99999999, "'com.beldatra.cmf.cau.ClientAutoUpgrade' "
									+ "class or 'startClientAutoUpgrade' not found.");

					OptionPaneProxy4SmBase.showErrorDlg(FrameworkUtilities.getMainFrame(), ResourceProxy4Base
							.getInstance().getResource("SM_UpgradeWRONG_PARAM"));

					// Returning here skips the exit below, so the client stays open after a failed
					// reflective call.
					return;
				}

				GuiUtilForBase.exit();
			}
		});
	}

	/**
	 * check is ready to upgrade the client<br>
	 * 
	 * is = all the client is close or only 1 is left<br>
	 * is = it is the only one client is upgrading
	 * 
	 * @param type
	 *            0 :系统启动升级, 1：登录界面升级
	 * @return Is ready to upgrade
	 */
	private boolean isReadytoUpdate(short type) {
		int clientCount = getClientCount();
		int updateCount = getUpgradeCount();
		
		log.info("UpgradeClient | isReadytoUpdate clientCount = " + clientCount
				+ " , updateCount = " + updateCount);

		// The client-count test runs first, so with clientCount 2 and updateCount 1 only the
		// more-than-one-client message is shown; clientCount 1 with updateCount 0 passes.
		if (clientCount > 1) {
			UpgradingShowMessage.showMessage(type, ResourceProxy4Base
					.getInstance().getResource("Upgrade_MoreThanOneClient"));
			return false;
		}

		if (updateCount > 0) {
			UpgradingShowMessage.showMessage(type, ResourceProxy4Base
					.getInstance().getResource("Upgrade_IsUpgrading"));
			return false;
		}

		return true;
	}

	/**
	 * 获取当前客户端个数
	 * 
	 * @return 客户端个数
	 */
	private int getClientCount() {
		// 客户端主类的名称
		String mainClassName = SecurityConfig.getInstance().getClientMainClassName();
		// 客户端主窗口标题
		String frameTitle = FrameworkUtilities.getMainFrame().getTitle();
		
		log.info(new StringBuilder().append("UpgradeClient | getClientCount | mainClassName = ").append(
				mainClassName).append(" , ").append("Main_MDIFrame_Title = ").append(frameTitle).toString());
		
		// Counts open windows that match both the configured main class and this client's main
		// frame title.
		return Os.getOs().getOnlineWindowNumber(mainClassName, frameTitle);
	}

	/**
	 * 获取后台正在更新的数量
	 * 
	 * @return 后台更新数量
	 */
	private int getUpgradeCount() {
		// 调用后台方法获取后台正在更新的数量
		return SecurityConfig.getInstance().getUpgradeCount(Os.getOs());
	}
}
