/*
 * Turns a Yad2 second-hand item and a Contact into the SecHandPublish call. Unlike the other
 * publish classes here, it calls none of setContactParams, setBase64Images or setSiteUserParams.
 * getParams writes the contact fields, each photo struct and the providerAd and fbUser flags
 * itself. Subcategory, type, manufacturer and subdistrict are each guarded, so a null object or id
 * just leaves its key out. Category, condition, district and city must be set.
 */
package com.renvonia.api.publish;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Contact;
import com.renvonia.objects.Yad2;

import java.util.ArrayList;
import java.util.HashMap;

public class SecHandPublish extends APIPublishMethod {
	private Yad2 mYad2;
	private Contact mContact;
	
	public SecHandPublish(RenvoNiaApp app, Yad2 yad2, Contact contact) {
		super(app);
		mYad2 = yad2;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "SecHandPublish";
	}
	
	@Override
	protected void getParams(HashMap<String, Object> params) {
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		// These top-level UserName and Password sit in params. The data map separately gets the
		// contact's own UserName and Password further down.
		params.put("UserName", "YOUR_API_USERNAME");
		params.put("Password", "YOUR_API_PASSWORD");
		if (mYad2.mAdId == null)
		{
			data.put("Id", -1);
		}
		else
		{
			data.put("Id", mYad2.mAdId);
		}
		data.put("ForSale", mYad2.mAction);
		data.put("Name", mYad2.mName);
		data.put("Category", mYad2.mCategory.mId);
		try
		{
			if (mYad2.mSubcategory.mId != null)
			{
				data.put("SubCategory", mYad2.mSubcategory.mId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mYad2.mType.mId != null)
			{
				data.put("Type", mYad2.mType.mId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mYad2.mManufacture.mId != null)
			{
				data.put("Manuf", mYad2.mManufacture.mId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		data.put("Condition", mYad2.mCondition.mId);
		data.put("Price", mYad2.mPrice);
		data.put("Swap", mYad2.mTrade);
		data.put("Description", mYad2.mDescription);
		data.put("District", mYad2.mDistrict.mId);
		try
		{
			if (mYad2.mSubdistrict.mId != null)
			{
				data.put("SubDistrict", mYad2.mSubdistrict.mId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		data.put("CityId", mYad2.mCity.mId);
		
		// Each contact field is put even when its value is null, so these keys are always present
		// in data.
		data.put("Contact", mContact.mName);
		data.put("ContactMail", mContact.mEmail);
		data.put("PhonePrefix", mContact.mLandlineAreacode);
		data.put("PhoneNumber", mContact.mLandlineNumber);
		data.put("CellPrefix", mContact.mCellularAreacode);
		data.put("CellNumber", mContact.mCellularNumber);
		data.put("UserName", mContact.mUsername);
		data.put("Password", mContact.mPassword);
		
		// Images go as {"ImageStruct": [...]}. The key is sent even when no photo is set and the
		// list stays empty.
		HashMap<String, Object> images = new HashMap<String, Object>();   
		// Each photo is sent as one ImageStruct element of the list.
		ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
		images.put("ImageStruct", imageList);
		
		// Photos are checked in order 1 to 4, and each non-null one becomes a struct with Id -1,
		// Action 1, empty Name and Descr, and IsVideo false. A null photo is skipped, so setting
		// only photos 1 and 3 yields a list of two structs.
		if (mYad2.mPhoto64_1 != null)
		{
			HashMap<String, Object> image = new HashMap<String, Object>();   
			image.put("Id", -1);
			image.put("Data", mYad2.mPhoto64_1);
			image.put("Name", "");
			image.put("Descr", "");
			image.put("Action", 1);
			image.put("IsVideo", false);
			imageList.add(image);
		}
		
		if (mYad2.mPhoto64_2 != null)
		{
			HashMap<String, Object> image = new HashMap<String, Object>();   
			image.put("Id", -1);
			image.put("Data", mYad2.mPhoto64_2);
			image.put("Name", "");
			image.put("Descr", "");
			image.put("Action", 1);
			image.put("IsVideo", false);
			imageList.add(image);
		}
		if (mYad2.mPhoto64_3 != null)
		{
			HashMap<String, Object> image = new HashMap<String, Object>();   
			image.put("Id", -1);
			image.put("Data", mYad2.mPhoto64_3);
			image.put("Name", "");
			image.put("Descr", "");
			image.put("Action", 1);
			image.put("IsVideo", false);
			imageList.add(image);
		}
		if (mYad2.mPhoto64_4 != null)
		{
			HashMap<String, Object> image = new HashMap<String, Object>();   
			image.put("Id", -1);
			image.put("Data", mYad2.mPhoto64_4);
			image.put("Name", "");
			image.put("Descr", "");
			image.put("Action", 1);
			image.put("IsVideo", false);
			imageList.add(image);
		}
		
		data.put("Images", images);
		params.put("data", data);
		// providerAd 1 and fbUser 0 are fixed for every call.
		params.put("providerAd", 1);
		params.put("fbUser", 0);
	}
}
