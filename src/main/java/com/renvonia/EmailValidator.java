/*
 * Reports whether a non-null string matches the platform's email address pattern.
 */
package com.renvonia;

import android.util.Patterns;

public class EmailValidator {

	public static boolean isValidEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
