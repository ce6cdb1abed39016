/*
 * Holds a user's id, nickname and e-mail as strings.
 */
package com.renvonia.objects;

public class UserRecord
{
	public String mUserId;
	public String mNickname;
	public String mEmail;
}
