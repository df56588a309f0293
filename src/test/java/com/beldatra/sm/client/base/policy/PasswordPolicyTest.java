/*
 * Drives each password rule as a caller does. check fetches the rule from PolicyFactory, sets the
 * value under test and runs the rule on the given strings, in the order new password, user name,
 * old password. It returns the PolicyException message, or null when the password passes, and
 * restores the previous value in finally even when the rule or an assertion throws. Where
 * assertFails is used, the refusal must also mention the number that was set.
 */
package com.beldatra.sm.client.base.policy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.beldatra.sm.client.base.policy.PolicyConstant.PolicyName;
import com.beldatra.sm.client.base.policy.member.PwdHistoryPolicy;
import com.beldatra.sm.client.base.policy.member.PwdSameSequencePolicy;

/**
 * The password rules of policy/member, reached as a caller reaches them: the policy is looked up
 * in PolicyFactory by name, its value set, then check(new password, user name, old password).
 */
public class PasswordPolicyTest {

	private static final String SAME_SEQUENCE = PolicyName.PWD_POLICY_SAMESEQUENCE;

	/**
	 * Sets the value, runs the check and puts the old value back.
	 *
	 * @return the message of the PolicyException, or null when the password passes
	 */
	private static String check(String policyName, int value, String... params) {
		IPolicy policy = PolicyFactory.getInstance().getPolicy(policyName);
		assertNotNull("no policy registered as '" + policyName + "'", policy);
		int old = policy.getPolicyValue();
		policy.setPolicyValue(value);
		try {
			((IPolicyCheck) policy).check(params);
			return null;
		} catch (PolicyException e) {
			// assertFails calls contains on this message, so a refusal without a message fails
			// here instead of with a NullPointerException.
			assertNotNull(e.getMessage());
			return e.getMessage();
		} finally {
			policy.setPolicyValue(old);
		}
	}

	/**
	 * A null message means the password passed, which fails the test; otherwise the message must
	 * contain the expected text.
	 */
	private static void assertFails(String message, String containing) {
		assertNotNull("expected the password to be refused", message);
		assertTrue(message, message.contains(containing));
	}

	@Test
	public void length() {
		// Boundaries: "Abcde1!" has 7 characters and is refused at 8, while "Abcdef1!" passes. The
		// 17-character string is refused at 16 and the 16-character one passes. The super-user
		// rule refuses 9 characters at 10.
		assertFails(check("MinPwdLength", 8, "Abcde1!"), "8");
		assertNull(check("MinPwdLength", 8, "Abcdef1!"));
		assertFails(check("MaxPwdLength", 16, "Abcdefgh1!abcdefg"), "16");
		assertNull(check("MaxPwdLength", 16, "Abcdefgh1!abcdef"));
		assertFails(check("SuperUserMinPwdLength", 10, "Abcdefg1!"), "10");
	}

	@Test
	public void characterClasses() {
		String good = "Abcdef1!";
		assertFails(check("MinUppercaseNum", 1, "password1!"), "1");
		assertFails(check("MinLowercaseNum", 1, "ABC123!!"), "1");
		assertFails(check("MinNumberNum", 2, "ab1c!Xyz"), "2");
		assertFails(check("MinSpecCharNum", 2, "pass!word"), "2");
		assertFails(check("MinAlphabetNum", 2, "a1234567"), "2");
		// With -1 this rule still refuses good, which holds one digit, whereas Complex at -1 lets
		// "abc" pass.
		assertNotNull(check("MinNumberNum", -1, good));
		for (String name : new String[] { "MinUppercaseNum", "MinLowercaseNum", "MinNumberNum", "MinSpecCharNum" }) {
			assertNull(name, check(name, 1, good));
		}
		assertNull(check("MinAlphabetNum", 2, good));
		// A space is expected to count as a special character.
		assertNull(check("MinSpecCharNum", 1, "a b"));
	}

	@Test
	public void userNameRules() {
		assertNotNull(check("MaxSameSubstringLenWithName", 0, "xadminx1", "admin"));
		// "xminx" shares "min" (3 long) with "admin" and is refused at 3, while "xmixnx" shares at
		// most "mi" (2) and passes.
		assertFails(check("MaxSameSubstringLenWithName", 3, "xminx", "admin"), "3");
		assertNull(check("MaxSameSubstringLenWithName", 3, "xmixnx", "admin"));
		assertNotNull(check("EnPwdRevUName", 0, "nimda", "admin"));
		// Only the reversed name in the same case is refused: "nimda" fails and "Nimda" passes.
		assertNull(check("EnPwdRevUName", 0, "Nimda", "admin"));
		// Only one parameter is passed, and its length is what gets measured: "admin" (5) is
		// refused at 6 and "admins" (6) passes.
		assertFails(check("MinUserLength", 6, "admin"), "6");
		assertNull(check("MinUserLength", 6, "admins"));
	}

	@Test
	public void sequencesAndRepeats() {
		assertNotNull(check("Complex", 0, "xabc"));
		assertNotNull(check("Complex", 0, "a1b"));
		assertNull(check("Complex", 0, "aca"));
		assertNull(check("Complex", -1, "abc"));
		// "xaaaa" ends in four equal characters and is refused, while "aaab" starts with three and
		// passes.
		assertNotNull(check(SAME_SEQUENCE, 0, "xaaaa"));
		assertNull(check(SAME_SEQUENCE, 0, "aaab"));
		// the history rule has a name of its own, so the repeat rule does not replace it
		assertTrue(PolicyFactory.getInstance().getPolicy(PolicyName.PWD_POLICY_HISTORY_NUM) instanceof PwdHistoryPolicy);
		assertTrue(PolicyFactory.getInstance().getPolicy(SAME_SEQUENCE) instanceof PwdSameSequencePolicy);
	}

	@Test
	public void newVersusOldDifference() {
		assertFails(check("MinNewOldPwdDiffNum", 3, "abc12", "user", "abd1"), "3");
		// "abcdef" and "abcxyz" differ in three positions and pass at 3. With an empty old
		// password the new one passes as well.
		assertNull(check("MinNewOldPwdDiffNum", 3, "abcdef", "user", "abcxyz"));
		assertNull(check("MinNewOldPwdDiffNum", 3, "abc12", "user", ""));
	}
}
