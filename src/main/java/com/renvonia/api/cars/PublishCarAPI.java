/*
 * Maps one Car and one Contact onto the arguments of the CarPublish call at the publish web
 * service. The class is abstract, so a subclass supplies what remains. getParams copies the fields
 * one by one into the map, sending each lookup choice by its mId and each number as a decimal
 * string.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.APIMethod;
import com.renvonia.objects.Car;
import com.renvonia.objects.Contact;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PublishCarAPI extends APIMethod {
	
	protected ArrayList<SearchParam> mParams = new ArrayList<SearchParam>();
	private Car mCar;
	private Contact mContact;
	
	public PublishCarAPI(RenvoNiaApp app, Car car, Contact contact) {
		super(app);
		mCar = car;
		mContact = contact;
	}

	@Override
	protected String getURL() {
		return "https://services.classifieds.example/PublishWS/Publish.asmx";
	}
	
	@Override
	protected String getMethod() {
		return "CarPublish";
	}
	
	protected boolean isHeaderIncluded() {
		return true;
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// Both objects and every lookup object on the car (type, maker, model, gear, engine type,
		// ownership, district, sub-district, city, colour) must be non-null, or this throws
		// NullPointerException.
		String isPrivate = mCar.mPrivateAgency ? "true" : "false";
		// Id is always sent as an empty string, and IsPrivate is "true" only when mPrivateAgency
		// is true.
		params.put("Id", "");
		params.put("IsPrivate", isPrivate);  
		params.put("AgencyName", mCar.mAgency);
		params.put("CarType", mCar.mType.mId);
		params.put("Manufacture", mCar.mMaker.mId);
		params.put("Model", mCar.mModel.mId);
		params.put("SubModel", "0");				// hardcoded
		// Concatenating with "" yields the field's string form, so a hand of 2 is sent as "2".
		params.put("Hand", "" + mCar.mHand);
		params.put("Year", "" + mCar.mYear);
		params.put("Gear", mCar.mGear.mId);
		params.put("Volume", "" + mCar.mEngineVolume);
		params.put("Engine", mCar.mEngineType.mId);
		params.put("Ownership", mCar.mOwnership.mId);
		params.put("Test", mCar.mNextTest);
		params.put("District", mCar.mDistrict.mId);
		params.put("SubDistrict", mCar.mSubDistrict.mId);
		params.put("CityId", mCar.mCity.mId);
		params.put("Price", "" + mCar.mPrice);
		params.put("KM", "" + mCar.mOdometer);
		params.put("Color", mCar.mColor.mId);
		params.put("Description", mCar.mNotes);
		params.put("Contact", mContact.mName);
		params.put("ContactMail", mContact.mEmail);
		params.put("PhonePrefix", mContact.mLandlineAreacode);
		params.put("PhoneNumber", mContact.mLandlineNumber);
		params.put("CellPrefix", mContact.mCellularAreacode);
		params.put("CellNumber", mContact.mCellularNumber);

	}
	
}
