package com.beldatra.sm.client.base.common;

import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Component;

/**
 * 弹出对话框的公共控制类. <br>
 */
public class OptionPaneProxy4SmBase {
	
	/**
	 * Every method logs the raw message at info level, then passes it through
	 * GuiUtilForBase.getMsgString to OptionPane.
	 */
	private static IviewLogger log = SMTraceProxy.getLogger(OptionPaneProxy4SmBase.class);

	/**
	 * 弹出确认对话框，并使焦点停留在否按钮上. <br>
	 * @param compenent
	 * @param msg
	 * @return int Option
	 */
	public static int showConfirmDlgFocOnNo(Component compenent, Object msg) {
		// The three confirm variants differ only in the title key and the two trailing integer
		// arguments, which are passed through unchanged.
		log.info("showConfirmDlgFocOnNo===" + msg);
		// The return value is whatever showExtConfirmDialog returns; it is not mapped to this
		// package's constants.
		return OptionPane.showExtConfirmDialog(compenent,
				GuiUtilForBase.getMsgString(msg), ResCenter.RES
						.getString("pleaseconfirm"),
				0, 3);
	}

	/**
	 * 弹出确认对话框，并使焦点停留在取消按钮上. <br>
	 * 
	 * @param compenent
	 * @param msg
	 * @return int Option
	 */
	public static int showConfirmDlgFocOnCancel(Component compenent, Object msg) {
		log.info("showConfirmDlgFocOnCancel===" + msg);
		return OptionPane.showExtConfirmDialog(compenent,
				GuiUtilForBase.getMsgString(msg), ResCenter.RES
						.getString("pleaseconfirm"),
				1, 3);
	}

	/**
	 * 弹出警告对话框，焦点在取消按钮上. <br>
	 * @param compenent
	 * @param msg
	 * @return int Option
	 */
	public static int showWarnDlgFocOnCancel(Component compenent, Object msg) {
		log.info("showWarnDlgFocOnCancel===" + msg);
		return OptionPane.showExtConfirmDialog(compenent,
				GuiUtilForBase.getMsgString(msg), ResCenter.RES
						.getString("Warning"),
				2, 2);
	}

	/**
	 * 警告窗口，只有一个OK按钮. <br>
	 * 
	 * @param component
	 * @param description
	 */
	public static void showWarningDlgOnlyOneBtn(Component component,
			Object description) {
		log.info("showWarningDlgOnlyOneBtn===" + description);
		OptionPane.showWarningDialog(component, GuiUtilForBase
				.getMsgString(description));
	}

	/**
	 * 显示提示性的对话框. <br>
	 * @param component
	 * @param description
	 */
	public static void showInformationDlg(Component component,
			Object description) {
		log.info("showInformationDlg===" + description);
		OptionPane.showMessageDialog(component, GuiUtilForBase
				.getMsgString(description));
	}

	/**
	 * 显示错误对话框. <br>
	 * @param component
	 * @param description
	 */
	public static void showErrorDlg(Component component, Object description) {
		log.info("showErrorDlg===" + description);
		OptionPane.showErrorDialog(component, GuiUtilForBase
				.getMsgString(description));
	}
}
