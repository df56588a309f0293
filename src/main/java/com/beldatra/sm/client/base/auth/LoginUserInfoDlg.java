/*
 * Shows a modal dialog listing the current login sessions of non-admin users, so that one can be
 * chosen and logged out before login continues. The constructor builds the UI in initialize,
 * fetches sessions from RpcInvoker and fills the table through processRefreshButtonEvent; the
 * Refresh button uses the same method through getLoginUserInfoF. Continue logs out the selected
 * session by its hidden ID column, while Cancel or closing the window records CANCEL, and both
 * paths end in dispose, which detaches the listeners. After the modal dialog returns, the caller
 * reads the outcome from getIsConfirm and isSessionTimeout.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.templates.extendedtable.ExtendedTable;
import com.beldatra.iview.templates.extendedtable.HeaderListener;
import com.beldatra.iview.templates.extendedtable.SortButtonRenderer;
import com.beldatra.iview.templates.extendedtable.SortableTableModel;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.common.model.SessionInfo;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LoginUserInfoDlg extends JDialog {

	// cloumn headlines。
	private String heads[] = {
			ResCenter.RES.getString("SessionID"),//$NON-NLS-1$
			ResCenter.RES.getString("UserName"), ResCenter.RES.getString("LOGIN_ADDRESS"),//$NON-NLS-1$ //$NON-NLS-2$
			ResCenter.RES.getString("LoginTime") };//$NON-NLS-1$

	/** * LoginUserInfoDlg logger */
	private static IviewLogger log = SMTraceProxy
			.getLogger(LoginUserInfoDlg.class);

	/**
	 * Model column indexes; each must match the position of the same heading in heads, and rowData
	 * is filled by these indexes.
	 */
	private static int LOGIN_SESSIONID_COLUMN = 0;

	private static int LOGIN_USER_NAME_COLUMN = 1;

	private static int LOGIN_ADDRESS_COLUMN = 2;

	private static int LOGIN_LOGIN_TIME_COLUMN = 3;


	/**
	 * Preferred widths for the four columns in model order, applied by setInitColumnWidth before
	 * the session ID column is hidden.
	 */
	private static int[] headsWidth = { 120, 160, 210, 120 };

	// 页面主界面。
	private JScrollPane loginUserInfoScrollPane = null;

	private ExtendedTable loginUserInfoTable = null;

	private SortableTableModel tableModel = null;

	private JTextPane messagePane = new JTextPane();
	// Refresh button
	private JButton refreshButton = new JButton();

	// ContinueLogin button
	private JButton continueLoginButton = new JButton();

	// Cancel button
	private JButton cancelButton = new JButton();

	/** * listening. * */
	private ActionListener m_btnActionListener = null;

	/** * m_loginUserInfoTableActionListener. * */
	private ListSelectionListener m_loginUserInfoTableActionListener = null;

	// new session ID
	private LinkedList sessionUserIDList = null;

	/**
	 * Outcome read by getIsConfirm; it stays FAILURE unless a logout call returns 0 or the dialog
	 * is cancelled.
	 */
	private int confirmOption = FAILURE;

	public static final int SUCCESS = 0;

	public static final int FAILURE = 1;

	public static final int CANCEL = 2;

	/**
	 * Set only when a logout call fails with the security error checked in
	 * processContinueLoginButtonEvent.
	 */
	private boolean isSessionTimeout = false;

	/**
	 * The dialog is built first. If fetching the sessions then throws, the list stays empty and
	 * the exception is only logged.
	 */
	public LoginUserInfoDlg() {
		// Passing true makes the dialog modal, so showing it blocks the caller until dispose.
		super(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("LoginUserInfoDlg_title"), true); //$NON-NLS-1$
		Vector<SessionInfo> loginUserInfo = null;
		try {
			// init UI
			initialize();
			// initialize must run first, because processRefreshButtonEvent writes into tableModel
			// and selects rows in loginUserInfoTable.
			loginUserInfo = RpcInvoker.getInstance().getAllLoginSessions();
			// add value
			this.processRefreshButtonEvent(loginUserInfo);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	public LinkedList getSelectUser() {
		return sessionUserIDList;
	}

	public int getIsConfirm() {
		return confirmOption;
	}

	public boolean isSessionTimeout() {
		return isSessionTimeout;
	}

	/**
	 * * Initialize user interface. *
	 */
	private void initialize() {

		this.setResizable(false);
		this.setSize(500, 400);
		getContentPane().setLayout(new BorderLayout());

		// The close button does nothing by itself; processWindowEvent turns WINDOW_CLOSING into a
		// cancel.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// The model starts with the four headings and no rows; rows are added only by
		// processRefreshButtonEvent.
		tableModel = new SortableTableModel(heads, 0);
		loginUserInfoTable = new ExtendedTable(tableModel);
		// Widths are set while all four columns are still visible, because setInitColumnWidth
		// addresses columns by index.
		setInitColumnWidth(loginUserInfoTable, headsWidth);
		TableColumnModel columnModel = loginUserInfoTable.getColumnModel();
		if (null != columnModel) {
			SortButtonRenderer headRenderer = new SortButtonRenderer();
			loginUserInfoTable.getTableHeader().setReorderingAllowed(false);
			JTableHeader tableHeader = loginUserInfoTable.getTableHeader();
			tableHeader.addMouseListener(new HeaderListener(tableHeader,
					headRenderer, 1));
			// Every column gets the shared sort header renderer and is marked sortable.
			int count = columnModel.getColumnCount();
			for (int index = 0; index < count; index++) {
				loginUserInfoTable.setColumnSortable(index, true);
				TableColumn column = columnModel.getColumn(index);
				if (null != column) {
					column.setHeaderRenderer(headRenderer);
				}
			}
		}

		loginUserInfoScrollPane = new JScrollPane(loginUserInfoTable);

		// hide column
		loginUserInfoTable.hideColumn(LOGIN_SESSIONID_COLUMN);

		// set high selected table
		loginUserInfoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// button
		refreshButton.setPreferredSize(new Dimension(80, 21));
		refreshButton.setText(ResCenter.RES.getString("Constant_REFRESH")); //$NON-NLS-1$
		refreshButton.setMnemonic('R');

		continueLoginButton.setPreferredSize(new Dimension(80, 21));
		continueLoginButton.setMargin(new Insets(2, 2, 2, 2));
		continueLoginButton.setText(ResCenter.RES
				.getString("LoginUserInfoDlg_Continue")); //$NON-NLS-1$
		continueLoginButton.setMnemonic('C');

		cancelButton.setPreferredSize(new Dimension(80, 21));
		cancelButton.setText(ResCenter.RES.getString("Constant_Cancel")); //$NON-NLS-1$


		messagePane.setBackground(UIManager.getColor("Label.background"));
		messagePane.setFont((Font) UIManager.get("OptionPane.font"));
		messagePane.setEnabled(false);
		messagePane.setText(ResCenter.RES
				.getString("LoginUserInfoDlg_Message"));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(refreshButton);
		buttonPanel.add(continueLoginButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(messagePane, BorderLayout.NORTH);
		getContentPane().add(loginUserInfoScrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		initListener();

		ScreenToolKit.setDefaultButtons(null, cancelButton);

		ScreenToolKit.centerLocateToScreen(this);
	}

	/**
	 * Focuses the cancel button when opened and treats closing as cancel.
	 */
	protected void processWindowEvent(WindowEvent e) {
		// super runs first so normal window handling still happens; WINDOW_OPENED then gives
		// Cancel the initial focus.
		super.processWindowEvent(e);
		switch (e.getID()) {
		case WindowEvent.WINDOW_OPENED:
			cancelButton.requestFocus();
			break;
		// Closing the window goes through the same cancel path, so the dialog is disposed and the
		// result is CANCEL.
		case WindowEvent.WINDOW_CLOSING:
			processCancelButtonEvent();
			confirmOption = CANCEL;
		}
	}

	private void initListener() {

		/** ************* 按钮事件处理监听 ***************************************** */
		m_btnActionListener = new ActionListener() {
			// One listener serves all three buttons and picks the action by comparing the event
			// source.
			public void actionPerformed(ActionEvent event) {
				Object eventSource = event.getSource();
				if (refreshButton == eventSource) {
					// A failed fetch yields an empty vector here, so Refresh then clears the table
					// instead of keeping the old rows.
					processRefreshButtonEvent(getLoginUserInfoF());
				} else if (continueLoginButton == eventSource) {
					processContinueLoginButtonEvent();
				} else if (cancelButton == eventSource) {
					processCancelButtonEvent();
				}
			}
		};
		refreshButton.addActionListener(m_btnActionListener);
		continueLoginButton.addActionListener(m_btnActionListener);
		cancelButton.addActionListener(m_btnActionListener);

		m_loginUserInfoTableActionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setButtonState();
			}
		};
		loginUserInfoTable.getSelectionModel().addListSelectionListener(
				m_loginUserInfoTableActionListener);

	}

	/***************************************************************************
	 * * 刷新按钮事件处理。 * * param loginUserInfo 登录用户列表
	 */
	private void processRefreshButtonEvent(Vector<SessionInfo> loginUserInfo) {

		// A null list leaves the current rows untouched; only the first-row selection and the
		// button state are redone.
		if (loginUserInfo != null) {
			// 数据列表
			Object[] rowData = new Object[6];
			SessionInfo loginuserinfo = null;
			// 首先清空掉
			tableModel.setRowCount(0);
			// 首先判断是否是管理员用户
			int size = loginUserInfo.size();
			// The admin check is made once for all names, and its flags are read by the same index
			// as loginUserInfo. Example: with three sessions where only the second belongs to an
			// admin user, rows are added for the first and third.
			String[] userNames = new String[size];
			for (int i = 0; i < size; i++) {
				userNames[i] = (loginUserInfo.elementAt(i)).getUserName();
			}
			boolean[] isAdminUsers = SessionManager.getInstance()
					.isAdminUsers(userNames);
			for (int i = 0; i < size; i++) {
				// 不是管理员才赋值
				if (!isAdminUsers[i]) {
					// 拿数据
					loginuserinfo = loginUserInfo.elementAt(i);
					rowData[LOGIN_SESSIONID_COLUMN] = loginuserinfo
							.getSessionID();

					rowData[LOGIN_USER_NAME_COLUMN] = loginuserinfo
							.getUserName();

					rowData[LOGIN_ADDRESS_COLUMN] = loginuserinfo
							.getTerminalID();

					// The start time is in seconds and is converted to milliseconds;
					// SortDateString displays the formatted text but sorts by the numeric time.
					rowData[LOGIN_LOGIN_TIME_COLUMN] = new SortDateString(
							loginuserinfo.getStartDateTime() * 1000L);
					
					// 添加列数据
					tableModel.addRow(rowData);
				}

			}
		}

		// 数据列表第一行作为已选中的行
		if (loginUserInfoTable.getRowCount() > 0) {
			// Selecting the first row fires the selection listener, which turns Continue on.
			loginUserInfoTable.getSelectionModel().setSelectionInterval(0, 0);
		}

		// 按钮状态更新
		setButtonState();
	}

	/**
	 * * Check if the table includes any data when use press refresh button. *
	 * 
	 * @return boolean true: Table has modified data false: modified data is
	 *         null.
	 */
	public boolean hasModelData() {
		// Returns false both before initialize creates the model and when the last refresh left no
		// rows.
		boolean result = true;

		if ((tableModel == null) || (tableModel.getRowCount() == 0)) {
			result = false;
		}

		return result;
	}

	public Vector<SessionInfo> getLoginUserInfoF() {
		try {
			return RpcInvoker.getInstance()
					.getAllLoginSessions();
		} catch (Exception e) {
			log.error(e, e);
			return new Vector<SessionInfo>();
		}
	}

	/***************************************************************************
	 * * continueLogin logic。 *
	 */
	private void processContinueLoginButtonEvent() {
		//获得选中的行
		int[] selectRow = loginUserInfoTable.getSelectedRows();
		// With no selection or an empty table nothing is logged out and confirmOption keeps its
		// earlier value, but the dialog still closes.
		if ((selectRow != null) && (selectRow.length > 0)
				&& (loginUserInfoTable.getRowCount() > 0)) {

			int result = -1;
			int sessionID = -1;

			try {

				// Each selected row's session ID is read from the hidden model column and logged
				// out in turn, and confirmOption reflects only the last call, where 0 means
				// SUCCESS; single selection mode limits this to one pass.
				for (int index = 0; index < selectRow.length; index++) {

					// sessionID
					sessionID = ((Integer) loginUserInfoTable
							.getModel().getValueAt(selectRow[index],
									LOGIN_SESSIONID_COLUMN)).intValue();
					// 踢人
					result = RpcInvoker.getInstance()
							.logoutOtherBySessionid(sessionID);

					// check re result
					if (result == 0) {
						confirmOption = SUCCESS;

					} else {
						confirmOption = FAILURE;
					}
				}

			} catch (Exception e) {
				log.error("", e); //$NON-NLS-1$
				// check if the error is session timeout.
				if (e instanceof RpcErrorSecurity && "9:3".equals(e.getMessage())) { //$NON-NLS-1$
					isSessionTimeout = true;
				}
			}
		}

		// Reached on success, failure and exception alike, so Continue always closes the dialog.
		this.dispose();
	}

	/***************************************************************************
	 * * Set buttons status. *
	 */
	private void setButtonState() {
		// If choose the data in the list, continue login button will be actived
		// beacuse of the selected data. Otherwise, it is disactived.
		if ((loginUserInfoTable.getSelectedRowCount() > 0)
				&& (loginUserInfoTable.getRowCount() > 0)) {
			continueLoginButton.setEnabled(true);
		} else {
			continueLoginButton.setEnabled(false);
		}
	}

	/**
	 * * Deal with logic of Cancel button. *
	 */
	private void processCancelButtonEvent() {
		// Cancel clears the selection list and reports CANCEL before closing.
		sessionUserIDList = null;
		confirmOption = CANCEL;
		this.dispose();
	}

	/**
	 * Every close path (Continue, Cancel and window closing) ends here; detaching the listeners
	 * keeps further button or selection events from reaching the disposed dialog.
	 */
	public void dispose() {
		refreshButton.removeActionListener(m_btnActionListener);
		continueLoginButton.removeActionListener(m_btnActionListener);
		cancelButton.removeActionListener(m_btnActionListener);

		loginUserInfoTable.getSelectionModel().removeListSelectionListener(
				m_loginUserInfoTableActionListener);

		loginUserInfoTable.removeAll();

		super.dispose();
	}

	public void setInitColumnWidth(JTable objectTable, int[] tableColumnWidth) {
		// Does nothing for a null table or width array; otherwise auto-resize is turned off so the
		// preferred widths are kept. The array must not be longer than the column count, or
		// getColumn throws.
		if ((null == objectTable) || (null == tableColumnWidth)) {
			return;
		} else {
			objectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

		TableColumn column = null;
		int colunmIndex = 0;
		for (colunmIndex = 0; colunmIndex < tableColumnWidth.length; colunmIndex++) {
			column = objectTable.getColumnModel().getColumn(colunmIndex);
			column.setPreferredWidth(tableColumnWidth[colunmIndex]);
		}
	}

	/**
	 * * inner class of compare and show. *
	 */
	private class SortDateString implements Comparable {

		/**
		 * Formatted text shown in the cell and returned by toString.
		 */
		private String dateToShow;

		/**
		 * Millisecond timestamp used for ordering, so sorting is chronological rather than by the
		 * formatted text.
		 */
		private Long dateToCompare;

		public SortDateString(Long date) {

			dateToCompare = date;
			dateToShow = TimeDateFormatUtil.convertFromUTC(dateToCompare);
		}

		/**
		 * * 比较处理
		 * 
		 * @param o
		 *            Object
		 * @return int
		 */
		public int compareTo(Object o) {
			// Casts its argument, so comparing against any other type throws ClassCastException.
			return compareTo((SortDateString) o);
		}

		/**
		 * * 比较处理
		 * 
		 * @param obj
		 *            SortDateString
		 * @return int
		 */
		private int compareTo(SortDateString obj) {
			// A null timestamp sorts first; equal timestamps return 0.
			if (null == obj) {
				return 1;
			}
			if (null == this.dateToCompare) {
				return null == obj.dateToCompare ? 0 : -1;
			}
			if (null == obj.dateToCompare) {
				return 1;
			}

			// Example: 1000 against 2000 gives a negative result, which puts the earlier login
			// first in ascending order.
			return this.dateToCompare.compareTo(obj.dateToCompare);
		}

		/**
		 * * 显示格式化字符串
		 * 
		 * @return String
		 */
		public String toString() {
			return dateToShow;
		}
		/**
		 * Hash code and equality use only the formatted text, not the timestamp.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((dateToShow == null) ? 0 : dateToShow.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SortDateString other = (SortDateString) obj;
			// Two null texts count as equal; otherwise the texts must match exactly.
			if (dateToShow == null) {
				if (other.dateToShow != null)
					return false;
			} else if (!dateToShow.equals(other.dateToShow))
				return false;
			return true;
		}


	}

}
