/*
 * Builds, on every call, a new list of the four login checkers in a fixed order. All of them share
 * the same session manager, GUI helper and server address array.
 */
package com.beldatra.sm.client.base.auth.checker;

import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.loginui.auth.checker.IChecker;

import java.util.ArrayList;
import java.util.List;

public class CheckerFactory {
	private static CheckerFactory factory = new CheckerFactory();
	
	public static CheckerFactory getInstance() {
		return factory;
	}
	
	public List<IChecker> getCheckers(String[] curIPPort, String curIPName){
		List<IChecker> ckeckerList = new ArrayList<IChecker>();
		
		SessionManager sessionMgr = SecurityBaseModule.getSecuityModuleRef().getSessionManager();
		GuiUtilForBase guiUtil = GuiUtilForBase.getInstance();
		ResCenter resCenter = ResCenter.getInstance();
		
		//the checker sequence can NOT be adjust
		ckeckerList.add(0, new InitCommunicationChecker(sessionMgr, curIPPort, GuiUtilForBase.getInstance(), curIPName));
		ckeckerList.add(1, new NotUpgradingChecker(resCenter));
		ckeckerList.add(2, new VersionChecker(guiUtil, curIPPort));
		ckeckerList.add(3, new LawChecker(sessionMgr, curIPPort, guiUtil, resCenter));
		
		return ckeckerList;
	}

}
