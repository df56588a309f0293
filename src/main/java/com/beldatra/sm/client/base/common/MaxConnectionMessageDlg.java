/*
 * Modal dialog that shows a message and, when a list of server URIs is given, a details button
 * that opens a read-only table of host, port and mode for each URI. The constructor builds an
 * OptionPane from the message, then init lays out the message in grid row 1 and the buttons in row
 * 2, builds the detail table, packs, and restores a saved screen location. The details button adds
 * the table panel to row 3 or removes it, repacking each time. A resize listener pins the size
 * while details are hidden and enforces a recorded minimum while they are shown. Button actions
 * record an option and dispose the window, and closing saves the dialog location.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.templates.utils.MultiRowToolTip;
import com.beldatra.iview.templates.utils.TextAreaCellRenderer;
import com.beldatra.iview.util.OptionPane;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MaxConnectionMessageDlg extends JDialog {

	private static IviewLogger logger = SMTraceProxy
			.getLogger(MaxConnectionMessageDlg.class);
	
	/**
	 * When set, the button panel gets a red border so its spacing is visible.
	 */
	private static boolean debug = false;

	/**
	 * OK_OPTION shares the value 0 with YES_OPTION, so setOption accepts the set {0, 1, 2, 3}.
	 */
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 2;
	public static final int CLOSE_OPTION = 3;

	/**
	 * Compared against the optionType given to init; the constructor always passes YES_OPTION (0),
	 * so the single OK button branch is the one that runs.
	 */
	public static final int YES_NO_OPTION = 1;

	/**
	 * Bounds in pixels for the detail scroll pane's preferred height; see setDetailInformation.
	 */
	private static final int MIN_DETAIL_INFO_HEIGHT = 96;
	private static final int MAX_DETAIL_INFO_HEIGHT = 144;
	private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(100, 21);

	private int option = YES_OPTION;

	private Container rootContainer = null;

	private GridBagConstraints constraints = null;

	protected ArrayList<URI> ipInfo = null;

	private JButton detailInfoButton = new JButton();

	private JButton okButton = new JButton();

	private JPanel buttonPanel = new JPanel();

	private JPanel detailInfoPanel = new JPanel();

	/**
	 * True while the detail panel is in the content pane; the resize listener and the details
	 * button both branch on it.
	 */
	private boolean bDetailShowed = false;

	private Object message = "";

	private OptionPane tempPane = null;

	private JTable detailInfoTable = null;

	private JTextArea detailInfoTextArea = null;

	/**
	 * Filled by detailInfoButton_actionPerformed from the packed size right after the details are
	 * first shown.
	 */
	private int minWidthWhenShowDetail = 0;

	private int minHeightWhenShowDetail = 0;

	/**
	 * Zero until the first resize event with details hidden; that event's size then becomes the
	 * fixed hidden-state size.
	 */
	private int minWidthWhenHideDetail = 0;

	private int minHeightWhenHideDetail = 0;
	
	/**
	 *  是否可以改变大小。
	 */
	private boolean resizable = false;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 * @param title
	 * @param message
	 * @param messageType
	 * @param ipInfo
	 * @param resizable
	 */
	public MaxConnectionMessageDlg(Frame owner, String title, Object message,
			int messageType, ArrayList<URI> ipInfo, boolean resizable) {
		super(owner);
		this.resizable = resizable;
		try {
			setTitle(title);
			this.message = message;
			this.ipInfo = ipInfo;
			// The last argument is passed as a literal 1.
			tempPane = new OptionPane(this.message, messageType, 1);
			init(YES_OPTION);
		} catch (Exception e) {
			// Any exception from building the dialog is only logged at trace level, so the dialog
			// keeps whatever init had set up before the failure.
			logger.trace("", e);
		}
	}

	/**
	 * Builds the whole layout once; the fields buttonPanel, detailInfoPanel and detailInfoTable it
	 * fills are later reused by the show/hide methods.
	 */
	private void init(int optionType) throws Exception {

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		this.setModal(true);

		// 是否允许改变大小
		setResizable(resizable);

		this.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// The first resize seen with details hidden, usually from pack, records the
				// hidden-state size.
				if (minWidthWhenHideDetail == 0 && !bDetailShowed) {
					minWidthWhenHideDetail = getWidth();
					minHeightWhenHideDetail = getHeight();
				}

				// With details shown, each dimension is clamped separately to its minimum; for
				// example, with a minimum of 400x300, a resize to 350x500 becomes 400x500.
				if (bDetailShowed) {
					int currentWidth = getWidth();
					int currentHeight = getHeight();
					if (currentWidth < minWidthWhenShowDetail
							&& currentHeight < minHeightWhenShowDetail) {
						setSize(minWidthWhenShowDetail,
								minHeightWhenShowDetail);
					} else if (currentWidth < minWidthWhenShowDetail) {
						setSize(minWidthWhenShowDetail, currentHeight);
					} else if (currentHeight < minHeightWhenShowDetail) {
						setSize(currentWidth, minHeightWhenShowDetail);
					}
				} else {
					// With details hidden, every resize snaps back to the recorded size, so the
					// user cannot change it.
					setSize(minWidthWhenHideDetail, minHeightWhenHideDetail);
				}
			}
		});
		//增加监听，当关闭对话框时，保存操作对话框的位置，下次弹出时在同样的位置弹出。
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Runs after dispose, including through closeWindow, so every way of closing
				// stores the position that restoreOldLocation reads at the end of init.
				ScreenToolKit.saveDialogLocation(e.getComponent());
			}
		});

		rootContainer = this.getContentPane();
		rootContainer.setLayout(new GridBagLayout());

		constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(12, 12, 12, 12);
		constraints.anchor = GridBagConstraints.WEST;
		// The first child component of the OptionPane built for the message is placed in row 1 of
		// the grid.
		rootContainer.add(tempPane.getComponent(0), constraints);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.setName("DetailMessageDlg_buttonPanel");

		JButton firstButton = null;
		// The details button and table exist only when URIs were supplied; otherwise the OK button
		// is also the first default button.
		if (ipInfo != null) {
			firstButton = detailInfoButton;
			detailInfoButton.setMargin(new Insets(0, 0, 0, 0));
			detailInfoButton.setMnemonic('D');
			// Spacer widths are paired with the closing spacers below: 60 px on each side with the
			// details button, 100 px without it.
			buttonPanel
					.add(Box.createRigidArea(new Dimension(60, 0)));
			detailInfoButton.setText(ResCenter.RES
					.getString("detailInfoButton.text")
					+ ">>");
			
			detailInfoButton.setName("DetailMessageDlg_detailInfoButton");
			
			detailInfoButton.setMargin(new Insets(0, 0, 0, 0));
			detailInfoButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
			detailInfoButton.setMaximumSize(DEFAULT_BUTTON_SIZE);
			detailInfoButton.setMinimumSize(DEFAULT_BUTTON_SIZE);
			detailInfoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					detailInfoButton_actionPerformed();
				}
			});			
			buttonPanel.add(detailInfoButton);
			buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			// Builds the table and puts it into detailInfoPanel, but the panel is not added to the
			// window until the user presses the details button.
			setDetailInformation(ipInfo);
		} else {
			firstButton = okButton;
            buttonPanel
                    .add(Box.createRigidArea(new Dimension(100, 0)));
		}
		if (optionType == YES_NO_OPTION) {
			JButton[] btnGroup = createYesNoButton();
			for (int i = 0; i < btnGroup.length; i++) {				
				buttonPanel.add(btnGroup[i]);
					if (i != btnGroup.length - 1) {
					
						buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
					}
			}
			
			ScreenToolKit.setDefaultButtons(btnGroup[0], btnGroup[1]);
			
		} else {
			okButton.setText(ResCenter.RES.getString("okButton.text"));
			
			okButton.setName("DetailMessageDlg_okButton");
			
			okButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
			okButton.setMaximumSize(DEFAULT_BUTTON_SIZE);
			okButton.setMinimumSize(DEFAULT_BUTTON_SIZE);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButton_actionPerformed();
				}
			});			
			buttonPanel.add(okButton);
			// When there is no URI list, firstButton is okButton, so both arguments are the same
			// button.
			ScreenToolKit.setDefaultButtons(firstButton, okButton);
		}

		if (ipInfo != null) {
			buttonPanel
					.add(Box.createRigidArea(new Dimension(60, 0)));
		} else {
			buttonPanel.add(Box.createRigidArea(new Dimension(100, 0)));
		}

		detailInfoPanel.setName("DetailMessageDlg_detailInfoPanel");
		detailInfoPanel.setLayout(new GridLayout(1, 1));

		// A fresh constraints object, because the shared field is reused by showDetailInformation
		// for row 3.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(12, 12, 11, 11);
		constraints.anchor = GridBagConstraints.CENTER;
		//show space of the Box
		if(debug){
			buttonPanel.setBorder(BorderFactory.createLineBorder(Color.red));
		}
		
		rootContainer.add(buttonPanel, constraints);

		// Packing here gives the real dialog width, which the column sizing below divides between
		// the columns.
		pack();
		if (detailInfoTable != null) {
			int countWidth = (int) getSize().getWidth();

			TableColumn column = null;
			// column name length is 1, should be the limit
			FontMetrics fontMetrics = detailInfoTable
					.getFontMetrics(detailInfoTable.getFont());
			// Each column's minimum width is the pixel width of this one character plus 3; the
			// preferred width is the packed width split evenly, so 330 px and 3 columns give 110
			// each.
			int columnMinWidth = fontMetrics.stringWidth("—") ;

			int j = detailInfoTable.getColumnCount();
			for (int i = 0; i < j; i++) {
				column = detailInfoTable.getColumnModel().getColumn(i);
				column.setMinWidth(columnMinWidth + 3);
				column.setPreferredWidth(countWidth / j);
			}

			detailInfoTable.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
					// A double click on any table row closes the dialog without setting an option.
					if (e.getClickCount() >= 2) {
						MaxConnectionMessageDlg.this.dispose();
					}
				}
			});

		}
		//初始化位置
		ScreenToolKit.restoreOldLocation(this);
	}

	/**
	 * 此方法创建YES,NO按钮。 <br>
	 * 
	 * @return
	 */
	private JButton[] createYesNoButton() {

		JButton[] btnGroup = new JButton[2];

		btnGroup[0] = new JButton(ResCenter.RES.getString("yesButton.text"));
		
		btnGroup[0].setName("DetailMessageDlg_YesButton");

		// The action command carries the option value as text ("0" or "1"), which buttonAction
		// parses back.
		btnGroup[0].setActionCommand(String.valueOf(YES_OPTION));
		btnGroup[0].setMnemonic('y');

		btnGroup[1] = new JButton(ResCenter.RES.getString("noButton.text"));
		
		btnGroup[1].setName("DetailMessageDlg_NoButton");

		btnGroup[1].setActionCommand(String.valueOf(NO_OPTION));
		btnGroup[1].setMnemonic('n');

		for (int i = 0; i < btnGroup.length; i++) {
			btnGroup[i].setPreferredSize(DEFAULT_BUTTON_SIZE);
			btnGroup[i].setMaximumSize(DEFAULT_BUTTON_SIZE);
			btnGroup[i].addActionListener(buttonAction);
		}

		return btnGroup;
	}

	private void detailInfoButton_actionPerformed() {
		if (!bDetailShowed) {
			showDetailInformation();
			// The packed size right after showing becomes the lower bound the resize listener
			// keeps while details are visible.
			minWidthWhenShowDetail = getWidth();
			minHeightWhenShowDetail = getHeight();
		} else {
			hideDetailInformation();
		}
	}

	private void okButton_actionPerformed() {
		setOption(OK_OPTION);
		closeWindow();
	}

	private void closeWindow() {
		setVisible(false);
		// dispose fires windowClosed, which saves the location.
		dispose();
	}

	private void hideDetailInformation() {

		detailInfoButton.setText(ResCenter.RES
				.getString("detailInfoButton.text")
				+ ">>");
		// Removing the panel and repacking shrinks the window; the resize listener then restores
		// the recorded hidden-state size.
		rootContainer.remove(detailInfoPanel);
		bDetailShowed = false;
		pack();

	}

	private void showDetailInformation() {
		// New constraints each time, because the shared field still holds the button row's
		// settings from init; the weights and BOTH fill let the table absorb extra space when the
		// dialog is resized.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTH;
		rootContainer.add(detailInfoPanel, constraints);
		detailInfoButton.setText(ResCenter.RES
				.getString("detailInfoButton.text")
				+ "<<");
		bDetailShowed = true;
		pack();
	}

	private void setDetailInformation(final ArrayList<URI> ipInfo) {		
		// Only called when ipInfo is non-null, so the model's row count is ipInfo.size().
		detailInfoTable = new JTable() {
			public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
					int condition, boolean pressed) {
				// ESC key
				if (ks.getKeyCode() == 27) {
					return false;
				} else {
					return super.processKeyBinding(ks, e, condition, pressed);
				}
			}

			// override createToolTip in order to return
			// MultiRowToolTip when the cell real content is
			// multi-row
			public JToolTip createToolTip() {
				MultiRowToolTip tip = new MultiRowToolTip();
				tip.setComponent(this);
				return tip;
			}
		};
		
		detailInfoTable.setName("DetailMessageDlg_detailInfoTable");

		detailInfoTable.setModel(new DefaultTableModel(new String[] {
				ResCenter.RES.getString("ServerName"),
				ResCenter.RES.getString("ServerPort"),
				ResCenter.RES.getString("servermode") },

		ipInfo.size()) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			// Cells are computed from the URI list on each call rather than stored; the row index
			// maps directly to a list index.
			public Object getValueAt(int row, int column) {
				if (ipInfo != null) {

					URI uri = ipInfo.get(row);
					switch (column) {
					case 0:
						return uri.getHost();
					case 1:
						return uri.getPort();
					case 2:
						// Any scheme containing 's' is shown as SSL, so "https" gives SSL and
						// "http" gives Common.
						return uri.getScheme().toLowerCase().indexOf('s') >= 0 ? 
								"SSL" : "Common";
					default:
						return "";
					}

				} else {
					return "";
				}
			}
		});

		TextAreaCellRenderer render = new TextAreaCellRenderer();
		render.setShowToolTip(true);
		detailInfoTable.setDefaultRenderer(Object.class, render);

		// Column "host","port","mode" cannot be changed position
		detailInfoTable.getTableHeader().setReorderingAllowed(false);

		Dimension d = detailInfoTable.getPreferredSize();

		logger.trace("detailInfoTable PerferredSize Size:"
				+ d.height + ' ' + d.width);

		
		// Clamps the preferred height into the range 96 to 144; a 40 px table gets 96, and a 300
		// px table gets 144 and scrolls.
		if (d.height < MIN_DETAIL_INFO_HEIGHT)
			d.height = MIN_DETAIL_INFO_HEIGHT;

		if (d.height > MAX_DETAIL_INFO_HEIGHT)
			d.height = MAX_DETAIL_INFO_HEIGHT;

		JScrollPane scrollPane = new JScrollPane(detailInfoTable);
		scrollPane.setPreferredSize(d);
		detailInfoPanel.add(scrollPane);

	}

	/**
	 * Shared by the Yes and No buttons; the option comes from the button's action command, not
	 * from which listener fired.
	 */
	private transient ActionListener buttonAction = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			setOption(Integer.parseInt(ae.getActionCommand()));
			closeWindow();
		}
	};



	/**
	 * The getDetailTable method returns the detail table.
	 * 
	 * @return Returns the detailInfoTable.
	 */
	public JTable getDetailTable() {
		return detailInfoTable;
	}

	private void setOption(int opt) {
		// Any value outside the five option constants is rejected before the field changes.
		if (opt != YES_OPTION && opt != NO_OPTION && opt != OK_OPTION
				&& opt != CANCEL_OPTION && opt != CLOSE_OPTION) {
			throw new IllegalArgumentException(
					"Para 'option' must one of YES, NO, OK, CANCEL, CLOSE, options");
		}
		option = opt;
	}
}
