/*
 * Password field that checks its content against length limits and character-count policies
 * whenever it loses focus, and shows a bubble tip listing every rule that failed. Length limits
 * are read from PolicyService once, in the constructor; the per-rule values are fetched again on
 * every check. checkPxx runs the length check and each rule check, and on failure parseToolTip
 * builds tipMessage, which focusLost shows in the lazily created inner bubble. The bubble hides
 * itself after a timeout or a click, and also when the field is disabled.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.policy.member.PolicyUtil;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;
import com.beldatra.sm.client.loginui.common.model.SMPasswordFieldEx;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class UserPasswordField extends SMPasswordFieldEx implements FocusListener {

	// Logger
	private static IviewLogger log = SMTraceProxy.getLogger(UserPasswordField.class);

	/**
	 * Created on the first focus loss that is not suppressed, then reused.
	 */
	private ImtInfoCapslockTipBubble bubble;
	/**
	 * Rebuilt only when checkPxx fails, so after a passing check it still holds the text of the
	 * last failure and is null until the first failure.
	 */
	private StringBuilder tipMessage;
	
	/**
	 * Length limits fixed at construction; the admin minimum replaces the normal one when isAdmin
	 * is set, and both share maxImtInfoLength.
	 */
	int minImtInfoLength;
	int adminMinImtInfoLength;
	int maxImtInfoLength;

	private boolean isAdmin = false;
	private DisplayMoreDetail isShowMoreDetail;
	
	/**
	 * When true, focusLost still runs the superclass handling but skips validation and the bubble.
	 */
	private boolean disableTips = false;
	
	public static enum DisplayMoreDetail{
		NO, YES
	}

	public void setIsAdmin(boolean value) {
		this.isAdmin = value;
	}
	
	public boolean getIsAdmin(boolean value) {
		return this.isAdmin;
	}
	
	public UserPasswordField(DisplayMoreDetail displayMoreDetail) {
		minImtInfoLength = PolicyService.getInstance().getPolicyValue("MinPwdLength");
		adminMinImtInfoLength = PolicyService.getInstance().getPolicyValue("SuperUserMinPwdLength");
		maxImtInfoLength = PolicyService.getInstance().getPolicyValue("MaxPwdLength");
		isShowMoreDetail = displayMoreDetail;
	}

	public void focusGained(FocusEvent e) {
		super.focusGained(e);
	}

	/**
	 * Any exception from checking or showing the bubble is logged and swallowed, so a focus change
	 * never fails.
	 */
	public void focusLost(FocusEvent e) {
		try {
			super.focusLost(e);
			if (disableTips) {
				return;
			}
			if (bubble == null) {
				bubble = new ImtInfoCapslockTipBubble();
			}
			// Empty or disabled fields are not checked, so no tip appears for a field the user has
			// left blank.
			if (isEnabled() && getPassword().length > 0 && !checkPxx()) {
				bubble.setBubbleText(tipMessage.toString());
				bubble.showBubble(this);
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
	}
	
	public void setDisableTips(boolean disableTips) {
		this.disableTips = disableTips;
	}

	public String getPolicyMessage() {
		return tipMessage.toString();
	}

	/**
	 * Disabling the field also hides a visible bubble so no tip stays behind for a field that can
	 * no longer be edited.
	 */
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		if ((null != bubble) && (false == enabled))

		{

			bubble.hideBubble();

		}

	}

	/**
	 * Returns true only if the length is within range and no rule fails. policyMap maps rule names
	 * to the characters each rule counts; only rules that PolicyService also returns a value for
	 * are checked.
	 */
	public boolean checkPxx() {

		boolean checkPolicyResult = true;
		boolean lenValidity = checkLength();	//密码长度是否（超出）合法
		Map<String, String> policyMap = PasswordCheckFactory.getInstance().getChecker();
		
		Map<String, Integer> updatedPolicyMap = null;
		updatedPolicyMap = PolicyService.getInstance().getPolicyValues(policyMap.keySet());
		
		Map<String, Integer> policyResult = new HashMap<String, Integer>();					//不合规则
		Map<String, Integer> policyResultProhibited = new HashMap<String, Integer>();		//禁止用字规则

		// check clears the array it is given, so getPassword() is called again for each rule
		// rather than sharing one array.
		for (Map.Entry policy : policyMap.entrySet()) {
			if (updatedPolicyMap.containsKey(policy.getKey())) {
				if (!check(this.getPassword(), policy, updatedPolicyMap.get(policy.getKey()), policyResult, policyResultProhibited)) {
					checkPolicyResult = false;
				}
			}
		}
		// Both failure kinds lead to one message, so tipMessage covers length and rule failures
		// together.
		if (!checkPolicyResult || !lenValidity ) {
			checkPolicyResult = false;
			parseToolTip(policyResult, lenValidity, policyResultProhibited);
		}

		return checkPolicyResult;
	}

	/**
	 * Records a failure in one of two maps and returns false once either map holds any entry,
	 * including entries added by earlier rules. A value of 0 skips the rule; -1 forbids the rule's
	 * characters; any other value is a minimum count. For example, MinNumberNum = 2 with content
	 * "abc1" counts 1 digit, so 2 is stored in policyResult.
	 */
	private boolean check(char[] imtInfo, Map.Entry policy, int policyValue, Map<String, Integer> policyResult,
			Map<String, Integer> policyResultProhibited) {
		String policyName = policy.getKey().toString();
		String checkCharactor = policy.getValue().toString();

		if (0 != policyValue && null != imtInfo) {
			int v = PolicyUtil.getMatchCharCounter(imtInfo, checkCharactor);
			if (-1 == policyValue) {		//禁止用字
				if (v > 0) {
					policyResultProhibited.put(policyName, policyValue);
				}
			} else {						//最小值
				if (v < policyValue) {
					policyResult.put(policyName, policyValue);
				}
			}
		}
		// The content array is cleared on every path, including skipped rules.
		SecurityRedLineUtil.clearArray(imtInfo);
		return policyResult.isEmpty() && policyResultProhibited.isEmpty();
	}

	/**
	 * The range is inclusive at both ends: with minimum 8 and maximum 32, lengths 8 and 32 pass,
	 * while 7 and 33 fail. The array is cleared on every return path.
	 */
	private boolean checkLength() {
		char[] imtInfo = this.getPassword();
		if (this.isAdmin) {
			if (imtInfo.length < adminMinImtInfoLength 
				|| imtInfo.length > maxImtInfoLength) {
				SecurityRedLineUtil.clearArray(imtInfo);
				return false;
			}
		} else {
			if (imtInfo.length < minImtInfoLength 
				|| imtInfo.length > maxImtInfoLength) {
				SecurityRedLineUtil.clearArray(imtInfo);
				return false;
			}
		}
		SecurityRedLineUtil.clearArray(imtInfo);
		return true;
	}

	/**
	 * Builds the tip in three parts: a header chosen by length validity, by whether min equals
	 * max, and by which failure kinds exist; then the failed minimum-count rules; then the
	 * forbidden rules. Entries follow the order of getCheckerNameList().
	 */
	private void parseToolTip(Map<String, Integer> policyResult, boolean lenValidity, 
			Map<String, Integer> policyResultProhibited) {
		int minValue = this.isAdmin ? adminMinImtInfoLength : minImtInfoLength;
		tipMessage = new StringBuilder();
		
		if (!lenValidity) {		//密码长度校验不通过
			// When min equals max, the WhenMaxEqualsMin texts take only one length value instead
			// of a range.
			if (minValue != maxImtInfoLength) {		//最小密码长度与最大密码长度不同
				if (policyResult.size() > 0) {		//密码策略校验不通过
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_PolicyLimit_Length"), 
							String.valueOf(minValue), String.valueOf(maxImtInfoLength)));
				} else if (policyResultProhibited.size() > 0) {		//禁止用字策略校验不通过
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Prohibited_Length"), 
							String.valueOf(minValue), String.valueOf(maxImtInfoLength)));
					// With only forbidden characters failing, the lead-in for the forbidden list
					// is added here; otherwise the first loop adds it after the last minimum-count
					// entry.
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Prohibited"), 
							String.valueOf("")));
				}else {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Limit_Length"), 
							String.valueOf(minValue), String.valueOf(maxImtInfoLength)));
				}
			} else if (policyResult.size() > 0) {	//最小密码长度与最大密码长度相等，密码策略校验不通过
				tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_PolicyLimit_Length_WhenMaxEqualsMin"), 
						String.valueOf(maxImtInfoLength)));
			} else if (policyResultProhibited.size() > 0) {
				tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Prohibited_Length_WhenMaxEqualsMin"), 
						String.valueOf(maxImtInfoLength)));
				tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Prohibited"), 
						String.valueOf("")));
			} else {
				tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Limit_Length_WhenMaxEqualsMin"), 
						String.valueOf(maxImtInfoLength)));
			}
		} else if (policyResult.size() > 0){	//长度合规，策略校验不合规
			// Length is fine here, so the header names no limits and the rule list follows.
			tipMessage.append(ResourceProxy4Base.getInstance().getResource("Password_NOLimit_Length"));
		} else if (policyResultProhibited.size() > 0){	//禁止用字校验不合规
			tipMessage.append(ResourceProxy4Base.getInstance().getResource("Password_Limit"));
		}

		List<String> policyNameList = PasswordCheckFactory.getInstance().getCheckerNameList();

		// j counts only rules that failed, so separators depend on position among failures: with
		// two failures, j = 0 gets a comma and j = 1 gets a dot, or a comma plus the forbidden
		// lead-in when forbidden rules follow.
		int j = 0;
		for (int i = 0; i < policyNameList.size(); i++) {
			String policyName = policyNameList.get(i);
			if (policyResult.containsKey(policyName)) {		//验证不通过的策略名
				int policyValue = policyResult.get(policyName).intValue();
				if ("MinUppercaseNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Upperletter"), 
							String.valueOf(policyValue)));
				} else if ("MinLowercaseNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Lowerletter"), 
							String.valueOf(policyValue)));
				} else if ("MinNumberNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Number"), 
							String.valueOf(policyValue)));
				} else if ("MinSpecCharNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Specialchar"), 
							String.valueOf(policyValue)));
				}

				if (j != policyResult.size() - 1) {
					tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Comma"));
				} else if (0 == policyResultProhibited.size()) {
					tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Dot"));
				} else {
					tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Comma"));
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Password_Prohibited"), 
							String.valueOf("")));
				}
				j++;
			}
		}
		
		// The forbidden-character list restarts its own counter, ending with a dot after its last
		// entry.
		j = 0;
		for (int i = 0; i < policyNameList.size(); i++) {
			String policyName = policyNameList.get(i);
			if (policyResultProhibited.containsKey(policyName)) {
				if ("MinUppercaseNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Policy_Upperletter"), 
							String.valueOf("")));
				} else if ("MinLowercaseNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Policy_Lowerletter"), 
							String.valueOf("")));
				} else if ("MinNumberNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Policy_Number"), 
							String.valueOf("")));
				} else if ("MinSpecCharNum".equals(policyName)) {
					tipMessage.append(GuiUtilForBase.bundleString(ResourceProxy4Base.getInstance().getResource("Policy_Specialchar"), 
							String.valueOf("")));
				}
				
				if (j == policyResultProhibited.size() - 1) {
					tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Dot"));
				} else {
					tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_Comma"));
				}
				j++;
			}
		}

		// The extra hint is appended last, after every rule entry.
		if (isShowMoreDetail == DisplayMoreDetail.YES) {
			tipMessage.append(ResourceProxy4Base.getInstance().getResource("Pwd_Policy_MoreInfo"));
		}
	}
	
	// Inner class
	public class ImtInfoCapslockTipBubble extends SMBubbleComponent {

		/**
		 * Seconds before the bubble hides itself; multiplied by MILLI_TO_SEC this gives a 10000 ms
		 * timer delay.
		 */
		protected static final int DEFAULT_HIDE_TIME = 10;

		private static final int MILLI_TO_SEC = 1000;

		protected static final int ARROW_FIRST_X = 20;

		protected static final int ARROW_SECOND_X = 35;

		protected static final double DEFAULT_REL_POS = 0.0;

		protected static final int MIN_GAP = 0;

		private HideAction hideAction = new HideAction();

		private int hideTime = DEFAULT_HIDE_TIME * MILLI_TO_SEC;

		/**
		 * The timer is built with the default delay and is made non-repeating in the constructor,
		 * so it fires once per showBubble.
		 */
		private Timer hideTimer = new Timer(hideTime, hideAction);

		protected double relativeBubblePosition = DEFAULT_REL_POS;

		/**
		 * Clicks on either the bubble or its text area hide it early, using the same handler the
		 * timer calls.
		 */
		ImtInfoCapslockTipBubble() {
			setName("CapsLock_Tip");
			label.setVisible(false);
			addMouseListener(hideAction);
			hideTimer.setRepeats(false);
			textArea.addMouseListener(hideAction);
		}

		/**
		 * Reshape the polygon if the size changed. The subclass can rewrite the method to support different shapes
		 * 
		 */
		@Override
		protected void reShape() {
			// The 11 points match initPolygonPoints; when the bubble sits below the field, the
			// rebuilt outline is turned 180 degrees so the arrow points up.
			this.width = getPreferredSize().width - 1;
			this.height = getPreferredSize().height - 1;
			initPolygonPoints();
			this.shape = new Polygon(xpoints, ypoints, 11);
			// 5: bubble shown below the invoker
			if (5 == this.position) {
				convertShape(5, width, height);
			}
		}

		/**
		 * Init polygon points,the subclass can rewrite the method to support different shapes
		 */
		protected void initPolygonPoints() {
			// Outline with 5-pixel cut corners and a downward arrow on the bottom edge: it runs
			// from (20, bottom-ARROW_HEIGHT) to the tip at (20, bottom) and back to (35,
			// bottom-ARROW_HEIGHT), where ARROW_HEIGHT comes from the superclass.
			xpoints[0] = 0 + 5;
			xpoints[1] = 0;
			xpoints[2] = 0;
			xpoints[3] = 0 + 5;
			xpoints[4] = 0 + ARROW_FIRST_X;
			xpoints[5] = 0 + ARROW_FIRST_X;
			xpoints[6] = 0 + ARROW_SECOND_X;
			xpoints[7] = width - 1 - 5;
			xpoints[8] = width - 1;
			xpoints[9] = width - 1;
			xpoints[10] = width - 1 - 5;

			ypoints[0] = 0;
			ypoints[1] = 0 + 5;
			ypoints[2] = height - 1 - ARROW_HEIGHT - 5;
			ypoints[3] = height - 1 - ARROW_HEIGHT;
			ypoints[4] = height - 1 - ARROW_HEIGHT;
			ypoints[5] = height - 1;
			ypoints[6] = height - 1 - ARROW_HEIGHT;
			ypoints[7] = height - 1 - ARROW_HEIGHT;
			ypoints[8] = height - 1 - ARROW_HEIGHT - 5;
			ypoints[9] = 0 + 5;
			ypoints[10] = 0;
		}

		/**
		 * Update the bubble bounds, return the hang layer pane;
		 * 
		 */
		protected JLayeredPane updateBounds() {
			// Returns null when the field is not in a root pane yet. Otherwise it converts the
			// field's position into layered-pane coordinates, picks above or below, sets the
			// bounds and rebuilds the shape.
			JRootPane rootPane = SwingUtilities.getRootPane(invoker);
			if (rootPane == null) {
				return null;
			}
			JLayeredPane layeredPane = rootPane.getLayeredPane();
			Point p = invoker.getLocation();
			p = SwingUtilities.convertPoint(invoker.getParent(), p, layeredPane);
			int width = getPreferredSize().width;
			int height = getPreferredSize().height;
			// The bubble overlaps the field by 8 pixels; if its top would then fall above the pane
			// (p.y - height + 8 < 0), it goes below instead.
			int loc;
			// 1: above the invoker, 5: below the invoker
			if (p.y - height + 8 < 0) {
				position = 5;
				convertShape(5, width, height);
			} else {
				position = 1;
			}
			if (position == 1) {
				textArea.setLocation(insets.left, insets.top);
				// Puts the arrow, 20 pixels in from the left, at the relative point along the
				// field, then keeps it inside the pane and over the field. With the field at x =
				// 100 and relative position 0.0, loc = 80, so the arrow lands at x = 100.
				loc = p.x + (int) (invoker.getWidth() * relativeBubblePosition) - ARROW_FIRST_X;
				if (loc + width > layeredPane.getWidth()) {
					loc = layeredPane.getWidth() - width - MIN_GAP;
				}
				if (loc + ARROW_FIRST_X < p.x) {
					loc = p.x - ARROW_FIRST_X;
				}
				if (loc < 0) {
					loc = 0;
				}
				if (loc + ARROW_FIRST_X > p.x + invoker.getWidth()) {
					loc = p.x + invoker.getWidth() - ARROW_FIRST_X;
				}
				setBounds(loc, p.y - height + 8, width, height);
			} else if (position == 5) {
				textArea.setLocation(insets.left, insets.top + ARROW_HEIGHT + 1);
				// After rotation the arrow sits 20 pixels in from the right, so loc is moved left
				// by the width. A 300-wide bubble over a field at x = 100 gives -180, which is
				// clamped to 0.
				loc = p.x - width + (int) (invoker.getWidth() * relativeBubblePosition) + ARROW_FIRST_X;
				if (loc < 0) {
					loc = 0;
				}
				if (loc + width - ARROW_FIRST_X > p.x + invoker.getWidth()) {
					loc = p.x + invoker.getWidth() - width + ARROW_FIRST_X;
				}
				setBounds(loc, p.y + invoker.getHeight() - 8, width, height);
			}

			// Rebuilt from the final size and position, so any rotation applied above does not
			// carry over.
			reShape();

			return layeredPane;
		}

		/**
		 * Set the hide time of the hidetimer.
		 * 
		 * @param seconds
		 *            the second of the time to hide
		 */
		public void setHideTime(int seconds) {
			if (seconds <= 0)
				throw new IllegalArgumentException("The seconds value should be greater than 0");
			// Takes effect on the next showBubble, which copies hideTime into the timer's initial
			// delay.
			hideTime = seconds * MILLI_TO_SEC;
		}

		/**
		 * Set relative position for the bubble component
		 * 
		 * @param pos
		 *            the real bubble position to the invoker, value lie between 0~1
		 */
		public void setRelativeBubblePosition(double pos) {
			if ((pos < 0) || (pos > 1))
				throw new IllegalArgumentException("The pos value should lie between 0 and 1");
			relativeBubblePosition = pos;
		}

		/**
		 * Hide the bubble component
		 */
		public void hideBubble() {
			this.setVisible(false);
			hideTimer.stop();
		}

		/**
		 * Show the bubble component with the specified parent
		 */
		public void showBubble(javax.swing.JComponent parent) {
			super.showBubble(parent);
			hideTimer.stop();
			// Restarting here gives every showing the full timeout, even if the bubble was already
			// visible.
			hideTimer.setInitialDelay(hideTime);
			hideTimer.start();
		}

		private void convertShape(int position, int width, int height) {
			if (5 == position) {
				// rotate the shape by 180 degrees so the arrow points upwards
				AffineTransform at = new AffineTransform();
				// The turn is about the center, so the outline stays within the same width and
				// height.
				at.translate(width / 2.0, height / 2.0);
				at.rotate(Math.toRadians(180.0));
				at.translate(-width / 2.0, -height / 2.0);
				this.shape = at.createTransformedShape(this.shape);
			}
		}

		/**
		 * Serves as both the timer listener and the mouse listener; both paths hide the bubble
		 * only while it is showing.
		 */
		public class HideAction extends MouseAdapter implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				if (isBubbleComponentShowing()) {
					hideBubble();
				}
			}

			public void mouseClicked(MouseEvent e) {
				if (isBubbleComponentShowing()) {
					hideBubble();
				}
			}
		}
	} // end of inner class ImtInfoCapslockTipBubble
}
