/*
 * Runs under Robolectric and checks InputValidator's static predicates with fixed strings; each
 * assertion stands alone, with no shared state or call order between the tests.
 */
package com.solmevia.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the register, login and profile screens check before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

	@Test
	public void registrationTakesAnEmailAndLoginAlsoAMobileNumber() {
		assertTrue(InputValidator.isEmailFormat("li.lei@mail.example.com"));
		assertFalse(InputValidator.isEmailFormat("li.lei@example"));
		assertFalse(InputValidator.isEmailFormat("13800138000"));

		assertTrue(InputValidator.isValidAccount("li.lei@mail.example.com"));
		// A mobile number here is eleven digits starting with 1, optionally after +86; the next
		// two fail because one starts with 2 and the other has ten digits.
		assertTrue(InputValidator.isValidAccount("13800138000"));
		assertTrue(InputValidator.isValidAccount("+8613800138000"));
		assertFalse(InputValidator.isValidAccount("23800138000"));
		assertFalse(InputValidator.isValidAccount("1380013800"));
		assertFalse(InputValidator.isValidAccount(""));

		// the number the SIM gives, as the third-party login reports it
		assertTrue(InputValidator.isValid("+86 138-0013-8000"));
	}

	@Test
	public void aPasswordIsAtLeastSixLettersOrDigits() {
		// Six characters is the boundary: abc123 passes and the five-character abc12 fails.
		assertTrue(InputValidator.isPasswordFormat("abc123"));
		assertFalse(InputValidator.isPasswordFormat("abc12"));
		assertFalse(InputValidator.isValidPassword("abc 123"));
		assertFalse(InputValidator.isValidPassword("密码abc123"));
		// The second argument raises the minimum, so eight letters pass and seven fail.
		assertTrue(InputValidator.isValidPassword("Abcdefgh", 8));
		assertFalse(InputValidator.isValidPassword("Abcdefg", 8));
		// Unlike the password checks, checkMinLength counts every character, so spaces and
		// punctuation reach six.
		assertFalse(InputValidator.checkMinLength("12345", 6));
		assertTrue(InputValidator.checkMinLength("12 45!", 6));
	}

	@Test
	public void aNicknameWeighsAtMostTwelveWithTwoLettersCountingAsOne() {
		assertTrue(InputValidator.isNicknameValid("小明"));
		// Twelve CJK characters pass and thirteen fail.
		assertTrue(InputValidator.isValidNickname("一二三四五六七八九十一二"));
		assertFalse(InputValidator.isValidNickname("一二三四五六七八九十一二三"));
		// Twenty-four Latin letters weigh 12 and pass, while twenty-six weigh 13 and fail.
		assertTrue(InputValidator.isValidNickname("abcdefghijklmnopqrstuvwx", 12));
		assertFalse(InputValidator.isValidNickname("abcdefghijklmnopqrstuvwxyz", 12));
		assertFalse(InputValidator.isValidNickname("   "));
	}
}
