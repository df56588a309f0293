package com.beldatra.sm.client.base;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.common.LoginUIConstants;
import com.beldatra.sm.ds.SmServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the client in the test JVM as Main does (server replacement on a free loopback port, the
 * modules in Main's order) and logs in the way the login UI does. A daemon thread answers the
 * modal dialogs: it presses a button whose name, or text in an option pane, is in {@link #answers},
 * and records the option pane's message in {@link #messages}.
 */
public final class ClientTestSupport {
	public static final List<String> answers = new CopyOnWriteArrayList<>();
	public static final List<String> messages = new CopyOnWriteArrayList<>();
	private static SmServer server;

	/** Starts the server and loads the modules once per JVM; the answerer agrees and presses OK. */
	public static synchronized SmServer start() throws Exception {
		if (server == null) {
			System.setProperty("smclient.userdir", Files.createTempDirectory("smclient").toString());
			answers.addAll(Arrays.asList("LoginUI_AgreeButton", "JButton_okButton", "OK"));
			server = SmServer.start(0, "127.0.0.1");
			Main.instance().loadModules();
			background(() -> {
				while (true) {
					try {
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(ClientTestSupport::answerOnce);
					} catch (Exception e) { // keep answering
					}
				}
			});
		}
		return server;
	}

	public static SecurityBaseModule module() {
		return SecurityBaseModule.getSecuityModuleRef();
	}

	/** [host, port, mode, serverName, sslPath] as the login UI builds it. */
	public static String[] curIPPort() {
		return new String[] { "127.0.0.1", String.valueOf(server.getPort()), LoginUIConstants.COMMON_SERVER_MODE,
				"127.0.0.1", "" };
	}

	public static boolean login(String user, String password) throws Exception {
		return login(user, password, false);
	}

	/** checkBeforeLogin, then login (or loginByST with a ticket); on success the host's loginSucceeded. */
	public static boolean login(String user, String secret, boolean byTicket) throws Exception {
		start();
		String[] ipPort = curIPPort();
		if (!module().checkBeforeLogin(ipPort, ipPort[3])) {
			return false;
		}
		boolean ok = byTicket ? module().loginByST(user, secret.toCharArray(), "localhost", ipPort, ipPort[3])
				: module().login(user, secret.toCharArray(), "localhost", ipPort, ipPort[3]);
		if (ok) {
			Main.instance().loginSucceeded();
		}
		return ok && FrameworkCommandProcessor.getInstance().isLogin();
	}

	/** The host's Logout command; the login dialog it shows again is hidden. */
	public static void logout() throws Exception {
		FrameworkCommandProcessor.getInstance().logoutDirectly();
		onEdt(() -> {
			LoginUIBaseModule.getLoginUIBaseModuleRef().getLoginMgr().getUserLoginDlg().setVisible(false);
			return null;
		});
	}

	/** Sets an item of the plugin's securityconfig as the module holds it. */
	public static void config(String pattern, String item, String value) throws Exception {
		Field f = SecurityConfig.class.getDeclaredField("info");
		f.setAccessible(true);
		((CommStyleInfo) f.get(module().getSecurityConfig())).setParasItemValue(pattern, item, value);
	}

	/** Runs c on a daemon thread. */
	public static <T> FutureTask<T> background(Callable<T> c) {
		FutureTask<T> f = new FutureTask<>(c);
		Thread t = new Thread(f, "test-background");
		t.setDaemon(true);
		t.start();
		return f;
	}

	/** Polls every 100 ms up to ms; true when the condition held. */
	public static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		return true;
	}

	/** The showing component with this name or button text (waits up to 20 s), or null. */
	public static <T extends Component> T find(Class<T> type, String name) throws InterruptedException {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (found[0] = search(w, c -> type.isInstance(c) && c.isShowing()
						&& (name.equals(c.getName()) || c instanceof AbstractButton && name.equals(((AbstractButton) c).getText())))) != null) {
					return true;
				}
			}
			return false;
		}, 20000);
		return type.cast(found[0]);
	}

	private interface Match {
		boolean test(Component c);
	}

	private static Component search(Component c, Match m) {
		if (m.test(c)) {
			return c;
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component r = search(child, m);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Runs c on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	private static void answerOnce() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing()) {
				JOptionPane pane = (JOptionPane) search(w, c -> c instanceof JOptionPane);
				AbstractButton b = (AbstractButton) search(w, c -> c instanceof AbstractButton && c.isEnabled()
						&& (answers.contains(c.getName()) || pane != null && answers.contains(((AbstractButton) c).getText())));
				if (b != null) {
					messages.add(pane != null ? String.valueOf(pane.getMessage()) : String.valueOf(w.getName()));
					b.doClick();
					return;
				}
			}
		}
	}
}
