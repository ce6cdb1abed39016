/*
 * Turns a Nadlan property and a Contact into the RealEstatePublish call. getParams fills a data
 * map with action, property type, location, size, entrance date, price, furniture and accessory
 * ids, then adds contact fields. It then places data in params and attaches up to four base64
 * photos and the site-user fields. Action, type, district, city, street, floor and condition are
 * read without null checks and must be set. Subdistrict, neighbourhood and payments are wrapped,
 * so a missing value only drops that key.
 */
package com.renvonia.api.publish;

import com.renvonia.Logger;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Contact;
import com.renvonia.objects.Nadlan;

import java.util.ArrayList;
import java.util.HashMap;

public class RealEstatePublish extends APIPublishMethod {
	private Nadlan mNadlan;
	private Contact mContact;
	
	public RealEstatePublish(RenvoNiaApp app, Nadlan nadlan, Contact contact) {
		super(app);
		mNadlan = nadlan;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "RealEstatePublish";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void getParams(HashMap<String, Object> params) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (mNadlan.mAdId == null)
		{
			data.put("Id", -1);
		}
		else
		{
			data.put("Id", mNadlan.mAdId);
		}
		data.put("ActionId", mNadlan.mAction.mId);
		data.put("IsPrivate", mNadlan.mPrivate); // TRUE -פרטי, False- משרד
		data.put("AgencyName", mNadlan.mAgency); // רלוונטי למשרד בלבד
		data.put("PropertyType", mNadlan.mType.mId);
		data.put("District", mNadlan.mDistrict.mId); // מחוז
		try
		{
			// An empty subdistrict id is not sent. A null one throws, is printed and is also left
			// out.
			if (!mNadlan.mSubDistrict.mId.equals(""))
			data.put("SubDistrict", mNadlan.mSubDistrict.mId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		data.put("CityId", mNadlan.mCity.mId); // עיר
		try
		{
			// A neighbourhood id of "0" is treated as none and not sent.
			if (!mNadlan.mHood.mId.equals("0")) { data.put("NHood", mNadlan.mHood.mId); } // שכונה
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		data.put("StreetId", mNadlan.mStreet.mId); // רחוב 
		data.put("StreetName", mNadlan.mStreet.mName);
		data.put("HouseNumber", mNadlan.mHouse);
		data.put("RoomsNumber", mNadlan.mRooms); // מספר חדרים
		data.put("FloorNumber", mNadlan.mFloor.mId); // קומה
		data.put("Meters", mNadlan.mSpace); // שטח
		data.put("Entrance", mNadlan.mEntrance); // כניסה
		
		// Roommates follow from the action alone: action id "4" gives true, and any other id, say
		// "1", gives false.
		if (mNadlan.mAction.mId.equals("4"))
		{
			data.put("HasRoomMates", true); // has roommates
		}
		else
		{
			data.put("HasRoomMates", false);
		}
		data.put("EntranceDate xsi:type=\"xsd:dateTime\"", mNadlan.mDate); // תאריך כניסה לבית
		data.put("EntranceDateType", mNadlan.mEntranceDateType);
		// A fixed 50 is sent, not a value taken from the Nadlan.
		data.put("MaxFloorsNumber", 50);
		data.put("Condition", mNadlan.mCondition.mId);
		
		data.put("Price", mNadlan.mPrice); // מחיר
		data.put("Currency", mNadlan.mCurrency);
		// The notes that PublishNadlan2 takes go as the ad's description, as CarPublish sends its own.
		if (mNadlan.mNotes != null)
		{
			data.put("Description", mNadlan.mNotes);
		}
		try
		{
			data.put("Payments", mNadlan.mPayments.mId); // אופן תשלום
		}
		catch (Exception e)
		{
			// Null payments are only logged, and the key is left out.
			Logger.l("no payments");
		}
		
		if (mNadlan.mFurniture != null)
		{
			data.put("Furniture", mNadlan.mFurniture.mId); // רהיטים
			data.put("FurnitureDescription", mNadlan.mFurnitureDesc); // רהיטים - טקסט חופשי
		}
			
		HashMap<String, Object> accessories = new HashMap<String, Object>();
		ArrayList<String> accessoriesList = new ArrayList<String>();
		// Extras go as {"int": [ids]} under Accesories. A null list sends an empty string instead.
		if (mNadlan.mExtras != null)
		{
			for (int i = 0; i < mNadlan.mExtras.size(); i++)
			{
				accessoriesList.add(mNadlan.mExtras.get(i).mId);
			}
			
			accessories.put("int", accessoriesList);
			data.put("Accesories", accessories);
		}
		else
		{
			data.put("Accesories", "");
		}
		data = setContactParams(data, mContact);
		params.put("data", data);
		
		HashMap<String, Object> images = setBase64Images(
				mNadlan.mPhoto64_1, 
				mNadlan.mPhoto64_2, 
				mNadlan.mPhoto64_3, 
				mNadlan.mPhoto64_4);
		// This is added after params.put, which still works because params refers to this same
		// data map.
		data.put("Images", images);
		setSiteUserParams(params);
	}
}
