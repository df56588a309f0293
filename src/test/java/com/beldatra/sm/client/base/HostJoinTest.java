/*
 * Tests the security module as the host loads it through its ModuleManager, before anyone logs in.
 * The load method fetches the module once for the class, and each test drives one entry point:
 * check builds a "cmd" DescContainer holding only the non-null parameters and asks
 * checkCommandAreaDesc, and title rewrites two config items, clears the frame's prefix and suffix,
 * then reruns lowPriorityInitAfterLoaded. Config values live in the module's SecurityConfig, which
 * all tests share, so a value set in one test stays until something sets it again.
 */
package com.beldatra.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.beldatra.external.sm.client.base.product.interfaces.IPreExitAction;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.mainframe.MDIFrame;
import com.beldatra.iview.framework.util.FrameworkUtilities;

/**
 * The module as the host joins it (loaded by the host's ModuleManager), before any login: the
 * command check, the main-window title and the product pre-exit hook from the plugin's config.
 */
public class HostJoinTest {
	/**
	 * Set once in load and used by every test; all of them act on this single module instance.
	 */
	private static SecurityBaseModule module;

	/** A product's pre-exit action, named in config by the test. */
	public static class PreExit implements IPreExitAction {
		/**
		 * The return value is never checked; the test only looks at whether the module builds an
		 * instance of this class from the configured name.
		 */
		public boolean doPreExitAction() {
			return true;
		}
	}

	@BeforeClass
	public static void load() throws Exception {
		// The module is loaded by its class name as a string, and the cast assumes the manager
		// returns a SecurityBaseModule for that name.
		module = (SecurityBaseModule) Main.instance().getModuleManager()
				.loadModule("com.beldatra.sm.client.base.SecurityBaseModule");
	}

	/**
	 * A null argument leaves that parameter unset, so check(null, null, null) tests a descriptor
	 * with no security item at all rather than an empty one.
	 */
	private static Boolean check(String security, String objectClassName, String socName) {
		DescContainer desc = new DescContainer("cmd");
		if (security != null) {
			desc.setParasItem("security", security);
		}
		if (objectClassName != null) {
			desc.setParasItem("objectClassName", objectClassName);
		}
		if (socName != null) {
			desc.setParasItem("socName", socName);
		}
		return module.checkCommandAreaDesc(desc);
	}

	@Test
	public void commandSecurityLevels() {
		// A descriptor with no level is allowed, levels 0 and 4 are refused, and levels 1 and 2
		// are allowed.
		assertTrue(check(null, null, null));
		assertFalse(check("0", null, null));
		assertTrue(check("1", null, null));
		assertTrue(check("2", "NE", null));
		assertFalse(check("4", null, null));
		// 3: CommandManager.checkMoiNotRelated with objectClassName, else socName
		assertTrue(check("3", null, null));
		assertFalse(check("3", "NE", null));
		assertFalse(check("3", null, "NE"));
		// A level that is not a number makes checkCommandAreaDesc throw NumberFormatException; the
		// AssertionError is reached only if the call returns normally.
		try {
			check("x", null, null);
			throw new AssertionError("a non-numeric level must throw");
		} catch (NumberFormatException expected) {
		}
	}

	/** The main window's title after the module set it for the config's ShowState and PrefixOrPostfix. */
	private static String title(String showState, String prefixOrPostfix) throws Exception {
		// Both items are set before lowPriorityInitAfterLoaded runs, because that is the call that
		// builds the title from them.
		config("ShowIpServernameParam", "ShowState", showState);
		config("ShowIpParam", "PrefixOrPostfix", prefixOrPostfix);
		MDIFrame frame = (MDIFrame) FrameworkUtilities.getMainFrame();
		// The prefix and suffix are cleared first so that text left by an earlier call cannot pass
		// for this call's result.
		frame.setPrefixTitle("");
		frame.setSuffixTitle("");
		module.lowPriorityInitAfterLoaded();
		// The MDI part is replaced by "|", so "lab - |" means the server name was put in front
		// with " - " between them.
		return frame.getTitle().replace(frame.getMDITitle(), "|");
	}

	@Test
	public void serverInfoInTitle() throws Exception {
		module.getSessionManager().setShowServerIP("127.0.0.1");
		module.getSessionManager().setServerName("lab");
		// ShowState "0" adds nothing; "1" with PrefixOrPostfix "2" puts the IP after; "10" with
		// "1" puts the name before; "11" puts "name:IP" before; "7" with "x" is expected to give
		// the IP after.
		assertEquals("|", title("0", "2"));
		assertEquals("| - 127.0.0.1", title("1", "2"));
		assertEquals("lab - |", title("10", "1"));
		assertEquals("lab:127.0.0.1 - |", title("11", "1"));
		assertEquals("| - 127.0.0.1", title("7", "x"));
		// A server name of only a space is treated as no name, so ShowState "11" shows just the
		// IP.
		module.getSessionManager().setServerName(" ");
		assertEquals("| - 127.0.0.1", title("11", "2"));
		module.getSessionManager().setShowServerIP("");
		module.getSessionManager().setServerName("");
		MDIFrame frame = (MDIFrame) FrameworkUtilities.getMainFrame();
		// With an empty IP and an empty name, the stale prefix "old" must be cleared, so the title
		// comes back to the bare MDI title.
		frame.setPrefixTitle("old");
		frame.setSuffixTitle("");
		config("ShowIpParam", "PrefixOrPostfix", "1");
		module.lowPriorityInitAfterLoaded();
		assertEquals(frame.getMDITitle(), frame.getTitle());
	}

	@Test
	public void preExitActionFromConfig() throws Exception {
		// With no class configured, the module returns null.
		assertNull(module.getProductIPreExitActionInterface());
		config("ProductPreExitActionClassPath", "classpath", PreExit.class.getName());
		assertTrue(module.getProductIPreExitActionInterface() instanceof PreExit);
		// String does not implement IPreExitAction, so naming it is expected to give null rather
		// than an instance.
		config("ProductPreExitActionClassPath", "classpath", String.class.getName());
		assertNull(module.getProductIPreExitActionInterface());
		// The item is cleared so that later tests see no pre-exit hook.
		config("ProductPreExitActionClassPath", "classpath", "");
	}
}
