/*
 * Holds a person's name, cellular and landline numbers each split into area code and number,
 * e-mail, username and password, all as strings.
 */
package com.renvonia.objects;

public class Contact
{
	public String mName;
	public String mCellularAreacode;
	public String mCellularNumber;
	public String mLandlineAreacode;
	public String mLandlineNumber;
	public String mEmail;
	public String mUsername;
	public String mPassword;
}
