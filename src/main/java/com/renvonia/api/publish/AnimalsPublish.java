/*
 * Publishes or edits an animal ad through the publish service. It sends the action, kind, breed,
 * pedigree, location, age, sex, price, contact and photos as one data element, with the site login
 * beside it.
 */
package com.renvonia.api.publish;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Animal;
import com.renvonia.objects.Contact;

import java.util.HashMap;

public class AnimalsPublish extends APIPublishMethod {

	private Animal mAnimal;
	private Contact mContact;
	
	public AnimalsPublish(RenvoNiaApp app,Animal animal, Contact contact) {
		super(app);
		mAnimal = animal;
		mContact = contact;
	}
	
	@Override
	protected String getMethod() {
		return "AnimalsPublish";
	}

	@Override
	protected void getParams(HashMap<String, Object> data) {

		HashMap<String, Object> animal = new HashMap<String, Object>();
		// Id -1 is sent for a new ad; an ad that already has an id sends that id for an edit.
		if (mAnimal.mAdId == null) {
			animal.put("Id", -1);
		} else {
			animal.put("Id", mAnimal.mAdId);// edit
		}
		
		animal.put("ActionId", mAnimal.mAction.mId);
		animal.put("AnimalKindId", mAnimal.mKind.mId);
		animal.put("BreedId", mAnimal.mBreed.mId);
		animal.put("PedigreeId", mAnimal.mPedigree.mId);
		animal.put("SubDistrict", mAnimal.mSubdistrict.mId);
		animal.put("CityId", mAnimal.mCity.mId);
		animal.put("AgeId", mAnimal.mAge.mId);
		// Sex is 1 only for an exact match with the literal, and 2 otherwise.
		if (mAnimal.mGender.equals("זכר")) {
			animal.put("Sex", 1);
		} else {
			animal.put("Sex", 2);
		}
		animal.put("Price", mAnimal.mPrice);
		// The description is always sent empty for this ad type.
		animal.put("Description", "");
		
		animal = setContactParams(animal, mContact);
		data.put("data", animal);
		
		HashMap<String, Object> images = setBase64Images(mAnimal.mPhoto64_1,
				mAnimal.mPhoto64_2, mAnimal.mPhoto64_3, mAnimal.mPhoto64_4);
		animal.put("Images", images);
		
		setSiteUserParams(data);
	}
	
}
