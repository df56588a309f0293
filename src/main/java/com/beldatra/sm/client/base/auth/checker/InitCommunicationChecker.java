/*
 * Runs the first login check. It points the session manager's RPC naming at the chosen server, or
 * during a double-host switch lets the switch handler connect the second host instead. Failures
 * are sorted by exception type: a load-limit error shows a detail dialog on the event thread, a
 * version mismatch offers a client upgrade and hands the upgrade server address and port to
 * UpgradeClient, and any other error becomes InitCommException. Each handled failure makes check
 * return false.
 */
package com.beldatra.sm.client.base.auth.checker;

import com.beldatra.base.rpc.RpcErrorVerUnMatch;
import com.beldatra.base.rpc.handshake.ServerHello;
import com.beldatra.external.dsf.base.rpc.NATUtility;
import com.beldatra.external.dsf.base.rpc.RpcErrorMetMax;
import com.beldatra.external.dsf.base.rpc.RpcNaming;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.auth.UpgradeClient;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.sessionact.DoubleHostSwitchHandler;
import com.beldatra.sm.client.loginui.auth.checker.AbstractChecker;
import com.beldatra.sm.client.loginui.auth.diagnose.InitCommException;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class InitCommunicationChecker extends AbstractChecker {
	private IviewLogger log = SMTraceProxy.getLogger(InitCommunicationChecker.class);

	private SessionManager sessionMgr;
	private String[] serverInfo;
	
	private GuiUtilForBase guiUtil;
	
	public InitCommunicationChecker(SessionManager sessionMgr, 
			String[] serverInfo, final GuiUtilForBase guiUtil, String curIPName) {
		this.sessionMgr = sessionMgr;
		this.guiUtil = guiUtil;
		this.serverInfo = serverInfo;
	}

	public boolean check() throws Exception {
		// serverInfo is read by index: 0 and 1 go to the RPC address setup, 2 selects SSL when it
		// equals 'sslservermode', and 3 is the server name.
		boolean isSupportSSL = serverInfo[2].equals("sslservermode");

		try {
			//防止倒换时重新选择host登录，因为倒换时host可能会变化，故不设置下面的参数，防止参数多次修改
			DoubleHostSwitchHandler handler = DoubleHostSwitchHandler.getResumeTimeoutHandler();
			
			if (null == handler || !handler.isSwitching()) {
				sessionMgr.initRpcNamingAddress(serverInfo[0], serverInfo[1], isSupportSSL);
				sessionMgr.setServerName(serverInfo[3]);
				// IP and port are read back from RpcNaming after the setup rather than copied from
				// serverInfo.
				sessionMgr.setServerIP(RpcNaming.getCurrentIp());
				sessionMgr.setServerPort(RpcNaming.getCurrentPort());
			} else {
				// During a switch the singleton session manager is used instead of the injected
				// one, and the result follows connectSecondHostForLogin.
				handler.setSessionManager(SessionManager.getInstance());
				if (!handler.connectSecondHostForLogin()){
					return false;
				}
				return true;
			}
			return true;
		}catch (final Exception e) {
			if (e instanceof RpcErrorMetMax) { // 不能达到负载限制
				//将消息提示直接放到EDT中，防止调用OptionPaneProxy处几次invokeandwait问题
				if(SwingUtilities.isEventDispatchThread()) {
					guiUtil.showDetailMessageDlg(e);
				} else {
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run() {
								guiUtil.showDetailMessageDlg(e);
							}
						});
					} catch (Exception ex) {
						log.error(ex, ex);
					}
				}

			} else if (e instanceof RpcErrorVerUnMatch) {
				log.info("RpcErrorVerUnMatch handle begin...");
				
				// 1: the user chose not to upgrade
				if (1 == OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
						FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("RPCNoMatched_NeedUpdate"))) {
					log.info("user confirm is not upgrade.");
					
					return false;
				}
				
				RpcErrorVerUnMatch rpcErrorVerUnMatch = (RpcErrorVerUnMatch)e;
				ServerHello.RpcUpgradeInfo rpcUpgradeInfo = rpcErrorVerUnMatch.getRpcUpgradeInfo();
				
				StringBuffer natIPStr = new StringBuffer();
				String natIPs[] = rpcUpgradeInfo.getNatIPs();
				if (natIPs != null) {
					for (int i = 0; i < natIPs.length; i++) {
						natIPStr.append(natIPs[i]);
						natIPStr.append(", ");
					}
				}
				
				log.info("RpcErrorVerUnMatch handle (" + rpcUpgradeInfo.getCauIP() + ", "
						+ rpcUpgradeInfo.getCauSSLPort() + ", " + rpcUpgradeInfo.getCauCommonPort()
						+ ", nat:" + natIPStr.toString() + ")");
				
				String ip = null;
				
				// ssl or !ssl logic
				Object[] parameters = new Object[1];
				ArrayList<String> list = new ArrayList<String>(20);

				// The upgrade server port follows the same SSL choice as the login connection.
				String port = (isSupportSSL) ? rpcUpgradeInfo.getCauSSLPort() : rpcUpgradeInfo.getCauCommonPort();
				
				// The address is chosen in this order. First comes the login host, if all-IP mode
				// is on and the host answers on that port within the timeout. Next, when NAT
				// entries exist, comes the NAT mapping of the upgrade server IP, or the raw IP if
				// there is no mapping. Otherwise the raw upgrade server IP is used.
				if (VersionChecker.isUseAllIp() && null != serverInfo && serverInfo.length > 0
						&& VersionChecker.tryConnect(serverInfo[0], port, VersionChecker.getTestAllIpTimeout())) {
					list.add(serverInfo[0]);
				} else if (natIPs != null) {
					List<String> ipMapLines = new ArrayList<String>(); 
					for (int i=0; i<natIPs.length; i++) {
						ipMapLines.add(natIPs[i]);
					}
					
					String natIP = NATUtility.getValidIp(rpcUpgradeInfo.getCauIP(), ipMapLines);
					ip = (natIP == null) ? rpcUpgradeInfo.getCauIP() : natIP;
					list.add(ip);
				} else {
					ip = rpcUpgradeInfo.getCauIP();
					list.add(ip);
				}
				
				// The list is always [address, port], which UpgradeClient passes as the single
				// ArrayList argument.
				list.add(port);
				parameters[0] = list;
				
				log.info("RpcErrorVerUnMatch handle handleUpdateClient:" 
						+ list.get(0) + ", " + list.get(1));
				UpgradeClient.getInstance().handleUpdateClient(parameters);
				
				log.info("RpcErrorVerUnMatch handle end...");
			}else {
				throw new InitCommException();
			}
			// Reached after both handled cases, so login stops here even when an upgrade was
			// started.
			return false;
		}
	}
}
