/*
 * Builds a modal dialog, owned by the main frame, that shows a received message as four labelled
 * lines (sender, IP, date, detail). The text appears in a read-only, word-wrapped text area above
 * a single close button. The constructor formats the text first, then lays out the components and
 * centres the dialog. The close button, the window's close box and the default close operation all
 * just dispose the dialog.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.listener.SMActionListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ReceiveMessageDialog extends JDialog{	
	
    private static final long serialVersionUID = 1L;
	private JTextArea msgTextArea = new JTextArea();
	private JButton closeButton = new JButton(ResCenter.getInstance().getString("close"));
	
	private String msg;
	
	//the index of message array
	private static final int MSG_FROM = 0;
	private static final int MSG_IP = 1;
	private static final int MSG_DATE = 2;
	private static final int MSG_DETAIL = 3;
	private static final String MSG_SEPARATOR = ":";
	private static final String MSG_NEWLINE = "\n";
    
	
	/**
	 * The array must hold at least four entries, indexed by the MSG_ constants, or formatting
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public ReceiveMessageDialog(String[] _msg) {
		super(FrameworkUtilities.getMainFrame(),ResCenter.getInstance().getString("receivemsg"),true);		
		// Must run before init, because getViewPanel copies msg into the text area; in the reverse
		// order the area would be empty.
		adjustMsg(_msg);
		init();		
		GuiUtilForBase.displayCentered(this);
	}
	
	/**
	 * Example: {"a", "b", "c", "d"} gives four lines, "<from label>:a", "IP:b", "<date label>:c"
	 * and "<detail label>:d", each ending in a newline. Only the IP label is fixed text; the other
	 * labels are localized resources. A null entry appears as the word null.
	 */
	private void adjustMsg(String[] _msg){		
		StringBuilder buf = new StringBuilder();
		buf.append(ResCenter.getInstance().getString("msg_from"));
		buf.append(MSG_SEPARATOR);
		buf.append(_msg[MSG_FROM]);
		buf.append(MSG_NEWLINE);
		
		buf.append("IP");
		buf.append(MSG_SEPARATOR);
		buf.append(_msg[MSG_IP]);
		buf.append(MSG_NEWLINE);
		
		buf.append(ResCenter.getInstance().getString("msg_date"));
		buf.append(MSG_SEPARATOR);
		buf.append(_msg[MSG_DATE]);
		buf.append(MSG_NEWLINE);
		
		buf.append(ResCenter.getInstance().getString("msg_detail"));
		buf.append(MSG_SEPARATOR);
		buf.append(_msg[MSG_DETAIL]);
		buf.append(MSG_NEWLINE);
		
		this.msg = buf.toString();
	}
	
	private void init() {
		Container context = getContentPane();
		
        context.setLayout(new GridBagLayout());

        // Row 0 has weights 1 and 1, so the text area takes all extra space as the dialog grows.
        // Row 1 has weight 0 and keeps the button row at its preferred height.
        context.add(getViewPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12,6,12,6), 0, 0));  
        context.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,6,12,6), 0, 0));
        // This fixed initial size sets the dialog's dimensions; no pack call follows.
        setSize(new Dimension(350,250));
        
		// Both this listener and DISPOSE_ON_CLOSE dispose the dialog when the close box is used.
		addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) { 
				dispose();
			}
		});
		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	private JScrollPane getViewPanel() {
		JScrollPane descriptionScrollPane = new JScrollPane();
		msgTextArea.setEnabled(true);
		msgTextArea.setEditable(false);
		msgTextArea.setLineWrap(true);
		msgTextArea.setWrapStyleWord(true);
		msgTextArea.setText(msg);
		msgTextArea.setName("SM_ReceiveMessageDialog_TextArea");
		descriptionScrollPane.getViewport().add(msgTextArea);		
		return descriptionScrollPane;
	}
	
	private Component getButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));        
        setButtonStyle();
        panel.add(closeButton);
		return panel;
	}
    
	private void setButtonStyle() {
		ScreenToolKit.setPreferredSizeofButtons(new JButton[] {closeButton },21);
		
		// This field is already set: field initializers run before the constructor body calls
		// init.
		closeButton.addActionListener(cancelActionListener);
		closeButton.setName("SM_ReceiveMessageDialog_CloseButton");
		ScreenToolKit.setDefaultButtons(null, closeButton);
	}
	
    private ActionListener cancelActionListener = new SMActionListener(this) {
		public void actionProcess(ActionEvent e) {
			dispose();
		}
	};
	
}
