/*
 * Turns a FoodMarket listing and a Contact into the FoodMarketPublish call. The data map gets
 * category, location, serving limits and diet flags, then a list of dishes, then contact fields.
 * Params gets data plus the site-user fields. Several inputs are dropped rather than sent: a zero
 * reservation time or kosher type, a street whose id is "0", and an empty or missing subdistrict.
 */
package com.renvonia.api.publish;

import com.renvonia.Logger;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Contact;
import com.renvonia.objects.Dish;
import com.renvonia.objects.FoodMarket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the "FoodMarketPublish" request; Id is -1 for a new listing, or the edited ad's id.
 */
public class FoodMarketPublish extends APIPublishMethod {
	private FoodMarket mFood;
	private Contact mContact;
	
	public FoodMarketPublish(RenvoNiaApp app, FoodMarket food, Contact contact) {
		super(app);
		mFood = food;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "FoodMarketPublish";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getParams(HashMap<String, Object> params) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		data.put("Id", mFood.mAdId == null ? -1 : mFood.mAdId);
		data.put("CategoryId", mFood.mCategory.mId); 
		data.put("SubCategoryId", mFood.mSubcategory.mId);
		
		try
		{
			// A null subdistrict throws here and is caught, so the key is simply left out.
			if (!mFood.mSubdistrict.mId.equals("")) { 
				data.put("SubDistrict", mFood.mSubdistrict.mId); 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		data.put("CityId", mFood.mCity.mId); 
		data.put("CompanyName", mFood.mName); 
		data.put("Description", mFood.mDescription); 
		if ((mFood.mStreet != null) && (mFood.mStreet.mId != null) && !mFood.mStreet.mId.equals("0"))
		{
			data.put("StreetId", mFood.mStreet.mId); 
			data.put("StreetName", mFood.mStreet.mName);
		}
		
		try
		{
			// validates that the value is numeric
			Integer.parseInt(mFood.mMax);
			data.put("MaxServings_Value", mFood.mMax); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
			data.put("MaxServings_Value", "0");
		}
		
		if (mFood.mMinTime != 0) { 
			data.put("ReserveTimeID", mFood.mMinTime); 
		}
		
		if (mFood.mKosher != 0)
		{
			data.put("KosherTypeID", mFood.mKosher);
		}
		
		data.put("Vegeterian", mFood.mVegetarian); 
		data.put("Organic", mFood.mOrganic); 
		
		HashMap<String, Object> dishesMap = new HashMap<String, Object>();
		// Each dish is sent as one FoodMarketServingStruct element of the list.
		ArrayList<HashMap<String, Object>> dishes = new ArrayList<HashMap<String, Object>>();
		dishesMap.put("FoodMarketServingStruct", dishes);
		for (int i=0;i<mFood.mDishes.size();i++)
		{
			try
			{
				HashMap<String, Object> dishMap = new HashMap<String, Object>();
				
				Dish dish = mFood.mDishes.get(i);
				
				// Every dish is sent with Id -1.
				dishMap.put("Id", -1);
				dishMap.put("Name", dish.mName);
				dishMap.put("Description", dish.mDesc);
				dishMap.put("ServingTypeID", dish.mServingType.mId);
				dishMap.put("SubCategoryID", dish.mSubcategory.mId);
				dishMap.put("Price", dish.mPrice);
				
				dishes.add(dishMap);
			}
			catch(Exception e)
			{
				Logger.l("Dish Error!");
			}
			// This runs once per dish, putting the same map each time. The key therefore holds the
			// full list, but with an empty mDishes LstServings is never sent.
			data.put("LstServings", dishesMap);
		}
		
		data = setContactParams(data, mContact);
		params.put("data", data);
		setSiteUserParams(params);
	}

}
