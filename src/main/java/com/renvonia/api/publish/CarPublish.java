/*
 * Turns a Car and a Contact into the parameters for the CarPublish call. getParams fills a nested
 * data map and passes it through setContactParams. It then puts data in params, attaches up to
 * four base64 photos and adds site-user fields at the top level of params. Optional car details
 * are left out when null, but gear, engine type, ownership, district and city are read without
 * checks and must be set.
 */
package com.renvonia.api.publish;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Car;
import com.renvonia.objects.Contact;

import java.util.ArrayList;
import java.util.HashMap;

public class CarPublish extends APIPublishMethod {
	private Car mCar;
	private Contact mContact;
	
	public CarPublish(RenvoNiaApp app, Car car, Contact contact) {
		super(app);
		mCar = car;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "CarPublish";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void getParams(HashMap<String, Object> params) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// A null mAdId is sent as -1, the id used for a new listing.
		if (mCar.mAdId == null)
		{
			data.put("Id", -1);
		}
		else
		{
			data.put("Id", mCar.mAdId);
		}
		data.put("IsPrivate", mCar.mPrivateAgency);
		if (mCar.mAgency != null)
		{
			data.put("AgencyName", mCar.mAgency);
		}
		if (mCar.mType != null)
		{
			data.put("CarType", mCar.mType.mId);
		}
		if (mCar.mMaker != null)
		{
			data.put("Manufacture", mCar.mMaker.mId);
		}
		if (mCar.mModel != null)
		{
			data.put("Model", mCar.mModel.mId);
		}
		// SubModel needs both the submodel and its id, so a submodel with a null id is left out.
		if ((mCar.mSubmodel != null) && (mCar.mSubmodel.mId != null))
		{
			data.put("SubModel", mCar.mSubmodel.mId);
		}
		data.put("Hand", mCar.mHand);
		data.put("Year", mCar.mYear);
		data.put("Gear", mCar.mGear.mId);
		data.put("Volume", mCar.mEngineVolume);
		data.put("Engine", mCar.mEngineType.mId);
		data.put("Ownership", mCar.mOwnership.mId);
		data.put("Test xsi:type=\"xsd:dateTime\"", mCar.mNextTest);
		data.put("District", mCar.mDistrict.mId);
		if (mCar.mSubDistrict != null)
		{
			data.put("SubDistrict", mCar.mSubDistrict.mId);
		}
		else
		{
			// With no subdistrict the key is still sent, as an empty string, unlike the optional
			// keys above, which are dropped.
			data.put("SubDistrict", "");
		}
		data.put("CityId", mCar.mCity.mId);
		data.put("Price", mCar.mPrice);
		try
		{
			data.put("KM", mCar.mOdometer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data.put("KM", "");
		}
		if (mCar.mColor != null)
		{
			data.put("Color", mCar.mColor.mId);
		}
		if (mCar.mNotes != null)
		{
			data.put("Description", mCar.mNotes);
		}
		HashMap<String, Object> carAccessories = new HashMap<String, Object>();
		ArrayList<String> accessoriesList = new ArrayList<String>();
		// Accessory ids go as a map {"int": [ids]}. A null list sends an empty string, while an
		// empty list sends the map with an empty list.
		if (mCar.mAccessories != null)
		{
			for (int i = 0; i < mCar.mAccessories.size(); i++)
			{
				accessoriesList.add(mCar.mAccessories.get(i).mId);
			}
			carAccessories.put("int", accessoriesList);
			data.put("CarAccesories", carAccessories);
		}
		else
		{
			data.put("CarAccesories", "");
		}
		data = setContactParams(data, mContact);
		params.put("data", data);
		
		HashMap<String, Object> images = setBase64Images(
				mCar.mPhoto64_1, 
				mCar.mPhoto64_2, 
				mCar.mPhoto64_3, 
				mCar.mPhoto64_4);
		
		// Images are added after data is already in params, which still works because params holds
		// this same map object.
		data.put("Images", images);
		
		setSiteUserParams(params);
	}
}
