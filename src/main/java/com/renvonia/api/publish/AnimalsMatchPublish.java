/*
 * Publishes a mating-match ad. It describes the owner's animal and the animal wanted, puts contact
 * details and photos inside one data element, and adds the site login beside it.
 */
package com.renvonia.api.publish;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.Contact;

import java.util.HashMap;

public class AnimalsMatchPublish extends APIPublishMethod {

	private AnimalMatch mAnimal;
	private Contact mContact;
	
	public AnimalsMatchPublish(RenvoNiaApp app,AnimalMatch animal, Contact contact) {
		super(app);
		mAnimal = animal;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "AnimalsMatchPublish";
	}

	@Override
	protected void getParams(HashMap<String, Object> data) {

		HashMap<String, Object> animalMate = new HashMap<String, Object>();
		// Sends Id -1 when the ad has no id yet; otherwise the existing ad id is sent.
		animalMate.put("Id", mAnimal.mAdId == null ? -1 : mAnimal.mAdId);
		animalMate.put("MatchPurposeId", mAnimal.mPurpose);
		// Every selection object read in this method (breed, pedigree, age, district, city and the
		// requested ones) must be non-null, because its id is read directly.
		animalMate.put("BreedId", mAnimal.mFirstBreed.mId);
		animalMate.put("PedigreeId", mAnimal.mFirstPedigree.mId);
		animalMate.put("AgeId", mAnimal.mFirstAge.mId);
		// RequestedSex is always the opposite of Sex: the literal gives 1 and 2, and any other
		// value gives 2 and 1.
		if (mAnimal.mFirstGender.equals("זכר")) {
			animalMate.put("Sex", 1);
			animalMate.put("RequestedSex", 2);
		} else {
			animalMate.put("Sex", 2);
			animalMate.put("RequestedSex", 1);
		}
		
		animalMate.put("District", mAnimal.mDistrict.mId);
		animalMate.put("CityId", mAnimal.mCity.mId);
		
		// Each description is sent only when non-null. An empty string is still sent, as an empty
		// element.
		if (null != mAnimal.mFirstDescription)
		{
			animalMate.put("Description",mAnimal.mFirstDescription);
		}

		animalMate.put("RequestedBreedId", mAnimal.mRequestedBreed.mId);
		animalMate.put("RequestedPedigreeId",mAnimal.mRequestedPedigree.mId);
		animalMate.put("RequestedAgeId", mAnimal.mRequestedAge.mId);
		if (null != mAnimal.mRequestedDescription)
		{
			animalMate.put("RequestedDescription", mAnimal.mRequestedDescription);
		}
		
		animalMate = setContactParams(animalMate, mContact);
		data.put("data", animalMate);
		
		HashMap<String, Object> images = setBase64Images(mAnimal.mPhoto64_1,
				mAnimal.mPhoto64_2, mAnimal.mPhoto64_3, mAnimal.mPhoto64_4);
		// The map is already inside data, so these images still go into the request serialized
		// later by call().
		animalMate.put("Images", images);
		
		setSiteUserParams(data);
	}
}
