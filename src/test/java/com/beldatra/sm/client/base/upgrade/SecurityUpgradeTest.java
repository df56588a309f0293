/*
 * Runs SecurityUpgrade.upgrade between two temporary installations. The old securityconfig.xml
 * values must replace those in each new configuration file that exists. Areas are matched by name,
 * or by position when unnamed; items found only in the new file are kept, and areas found only in
 * the old file are left out. A user's upgradeinterval.xml must move from the old security folder
 * to the new authentication folder. Both directories are given through system properties, which
 * are set first and put back in finally.
 */
package com.beldatra.sm.client.base.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.beldatra.iview.commstyle.utils.UpdateTool;

/**
 * The client upgrade program's call: SecurityUpgrade.upgrade() between an old installation
 * (smclient.oldWorkingDir) and the new one (the working directory), as UpdateTool names them.
 */
public class SecurityUpgradeTest {
	/**
	 * The single old file whose values feed every new configuration file.
	 */
	private static final String OLD_CONF = "style/defaultstyle/conf/security/securityconfig.xml";
	/**
	 * Index 2, the login UI's file, is never written, and the test expects it to stay absent after
	 * the upgrade.
	 */
	private static final String[] NEW_CONF = { "plugins/securitymanager/style/conf/securityconfig.xml",
			"plugins/authentication/style/conf/authentication/securityconfig.xml",
			"plugins/loginui/style/conf/loginui/loginuiconfig.xml" };
	/**
	 * Opening of the login paras; callers append the value, then close the item and the paras.
	 */
	private static final String LOGIN = "<paras pattern=\"login\"><item name=\"ShowLoginInfo\" value=\"";

	/**
	 * Wraps body in a commstyle root element and creates any missing parent folders first.
	 */
	private static void write(Path root, String file, String body) throws Exception {
		Path p = root.resolve(file);
		Files.createDirectories(p.getParent());
		Files.write(p, ("<commstyle>" + body + "</commstyle>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The ssl desc's mode item reuses the port value, so one old port shows whether a nested desc
	 * is merged too; sub adds extra items inside server1.
	 */
	private static String server(String name, String port, String sub) {
		return "<area name=\"ServerInfo\"><desc name=\"server1\"><item name=\"serverName\" value=\"" + name
				+ "\"/><item name=\"portData\" value=\"" + port + "\"/>" + sub + "<desc name=\"ssl\">"
				+ "<item name=\"mode\" value=\"" + port + "\"/></desc></desc></area>";
	}

	/** The value attribute of the item at path in the file ("" when there is none). */
	private static String value(File file, String path) throws Exception {
		// An XPath string of an empty node set is "", so a missing item compares as "" instead of
		// throwing.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return XPathFactory.newInstance().newXPath().evaluate(path + "/@value", doc);
	}

	@Test
	public void oldValuesCarriedAndUserFilesMoved() throws Exception {
		Path old = Files.createTempDirectory("old"), neu = Files.createTempDirectory("new");
		String userDir = System.getProperty("user.dir");
		System.setProperty(UpdateTool.OLD_DIR_PROPERTY, old.toString());
		// The upgrade takes the new installation from user.dir, whose previous value was saved
		// above for the finally block.
		System.setProperty("user.dir", neu.toString());
		try {
			write(old, OLD_CONF, LOGIN + "true\"/></paras>" + server("127.0.0.2", "31040", "")
					+ "<area><desc name=\"u\"><item name=\"k\" value=\"oldk\"/></desc></area>"
					+ "<area name=\"OldOnly\"><desc name=\"d\"/></area>");
			// the login UI's file is absent: the other two are still merged
			for (int i = 0; i < 2; i++) {
				write(neu, NEW_CONF[i], LOGIN + "false\"/></paras>"
						+ server("127.0.0.1", "31037", "<item name=\"added\" value=\"keep\"/>")
						+ "<area><desc name=\"u\"><item name=\"k\" value=\"newk\"/></desc></area>"
						// unnamed areas beyond the old file's last area: nothing to pair with
						+ "<area><desc name=\"v\"/></area><area><desc name=\"w\"/></area>");
			}
			write(old, "style/users/alice/conf/security/upgradeinterval.xml",
					"<paras pattern=\"UpgradeSettings\"><item name=\"TimeInterval\" value=\"3\"/></paras>");
			// The user's folder already exists in the new installation, and the moved file is
			// expected beneath it.
			Files.createDirectories(neu.resolve("style/users/alice"));

			new SecurityUpgrade().upgrade();

			for (int i = 0; i < 2; i++) {
				File f = neu.resolve(NEW_CONF[i]).toFile();
				assertEquals("true", value(f, "//paras[@pattern='login']/item[@name='ShowLoginInfo']"));
				String server1 = "//area[@name='ServerInfo']/desc[@name='server1']/";
				assertEquals("127.0.0.2", value(f, server1 + "item[@name='serverName']"));
				assertEquals("31040", value(f, server1 + "item[@name='portData']"));
				// Items present only in the new file survive the merge.
				assertEquals("keep", value(f, server1 + "item[@name='added']"));
				assertEquals("31040", value(f, server1 + "desc[@name='ssl']/item[@name='mode']"));
				// unnamed areas pair by position
				assertEquals("oldk", value(f, "//area[@name='']/desc[@name='u']/item[@name='k']"));
				// An area that exists only in the old file is not copied.
				assertFalse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("OldOnly"));
			}
			assertFalse(neu.resolve(NEW_CONF[2]).toFile().exists());
			File moved = neu.resolve("style/users/alice/conf/authentication/authentication/upgradeinterval.xml").toFile();
			assertEquals("3", value(moved, "//paras[@pattern='UpgradeSettings']/item[@name='TimeInterval']"));
			// After the move, the user's old security folder no longer exists.
			assertFalse(old.resolve("style/users/alice/conf/security").toFile().exists());
		} finally {
			System.setProperty("user.dir", userDir);
			System.clearProperty(UpdateTool.OLD_DIR_PROPERTY);
		}
	}
}
