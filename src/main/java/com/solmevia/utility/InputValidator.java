package com.solmevia.utility;

import com.gardatra.base.AppHelper;

import java.util.regex.Pattern;

/**
 * The input rules of the account screens: an account is an email address or a mobile number, a
 * password has at least six letters or digits, and a nickname weighs at most 12 by
 * AppHelper.countWeightedChars (two ASCII letters count as one character).
 */
public class InputValidator {
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int NICKNAME_MAX_LENGTH = 12;

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** A mainland mobile number, with or without the +86 country code. */
	private static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1[3-9][0-9]{9}$");
	private static final Pattern LETTERS_AND_DIGITS = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean isEmailFormat(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** The phone number read from the SIM, as the server takes it. */
	public static boolean isValid(String phone) {
		return phone != null && MOBILE.matcher(phone.trim().replace(" ", "").replace("-", "")).matches();
	}

	public static boolean isValidAccount(String account) {
		return isEmailFormat(account) || isValid(account);
	}

	public static boolean checkMinLength(String text, int minLength) {
		return text != null && text.length() >= minLength;
	}

	public static boolean isValidPassword(String password, int minLength) {
		return checkMinLength(password, minLength) && LETTERS_AND_DIGITS.matcher(password).matches();
	}

	public static boolean isValidPassword(String password) {
		return isValidPassword(password, PASSWORD_MIN_LENGTH);
	}

	public static boolean isPasswordFormat(String password) {
		return isValidPassword(password);
	}

	public static boolean isValidNickname(String nickname, int maxLength) {
		return nickname != null && nickname.trim().length() > 0
				&& AppHelper.countWeightedChars(nickname) <= maxLength;
	}

	public static boolean isValidNickname(String nickname) {
		return isValidNickname(nickname, NICKNAME_MAX_LENGTH);
	}

	public static boolean isNicknameValid(String nickname) {
		return isValidNickname(nickname);
	}
}
