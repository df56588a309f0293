/*
 * Shows an upgrade-related message, then ends the application with exit status -1. The dialog, the
 * optional logout and the exit always run on the Swing event thread, and in that order.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.SecurityBaseModule;

import javax.swing.SwingUtilities;

public class UpgradingShowMessage {
	public static void showMessage(final short type,final String msg){
		
		// Every type except LOGIN prepares for logout before the message is shown.
		if(BaseConstants.UpgradeType.LOGIN != type){
			GuiUtilForBase.prepareToLogout();
		}
		
		if (SwingUtilities.isEventDispatchThread()) {
				OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), msg);
				// Only the timer-thread and upgrade-menu types log out of the security module, and
				// only after the dialog call returns.
				if(BaseConstants.UpgradeType.TIMER_THREAD == type || BaseConstants.UpgradeType.UPGRADE_MENU == type ){
					SecurityBaseModule.getSecuityModuleRef().logout();
				}
				System.exit(-1);
			} else {
				// Off the event thread, the same dialog, logout and exit sequence is queued with
				// invokeLater, and this method returns at once.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), msg);
						if(BaseConstants.UpgradeType.TIMER_THREAD == type || BaseConstants.UpgradeType.UPGRADE_MENU == type ){
							SecurityBaseModule.getSecuityModuleRef().logout();
						}
						System.exit(-1);
					}
				});
			}
	}
	
	public static void showMessageEx(final short type,final String msg){
		showMessage(type,msg);
	}

}
