/*
 * Publishes a lost or found animal ad through the publish service. The animal, contact and photos
 * go into one nested data element, and the site login is added beside it.
 */
package com.renvonia.api.publish;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.objects.Contact;

import java.util.HashMap;

public class AnimalsFindLostPublish extends APIPublishMethod {

	private AnimalLostFound mAnimal;
	private Contact mContact;
	
	public AnimalsFindLostPublish(RenvoNiaApp app,AnimalLostFound animal, Contact contact) {
		super(app);
		mAnimal = animal;
		mContact = contact;
	}

	@Override
	protected String getMethod() {
		return "AnimalsFindLostPublish";
	}

	@Override
	protected void getParams(HashMap<String, Object> data) {
		HashMap<String, Object> lostAnimal = new HashMap<String, Object>();
		lostAnimal.put("Id", mAnimal.mAdId == null ? -1 : mAnimal.mAdId);
		lostAnimal.put("AnimalKindId", mAnimal.mKind.mId);
		// A real name marks a lost animal: ActionID 1, with the place it was lost and the reward.
		// A missing or empty name, or the text "null", marks a found animal: ActionID 2, with the
		// place it was found.
		if (mAnimal.mName != null && !TextUtils.isEmpty(mAnimal.mName)
				&& !mAnimal.mName.equals("null")) {
			lostAnimal.put("LostAnimalName", mAnimal.mName);
			lostAnimal.put("ActionID", 1);
			lostAnimal.put("PlaceLost", mAnimal.mPlace);
			lostAnimal.put("PriceForFind", mAnimal.mPrize);
		} else {
			lostAnimal.put("ActionID", 2);
			lostAnimal.put("PlaceFound", mAnimal.mPlace);
		}
		lostAnimal.put("DescriptionType", mAnimal.mDescription);
		// Sex is 1 only when the gender exactly equals this literal, and 2 otherwise. A null
		// gender throws here.
		if (mAnimal.mGender.equals("זכר")) {
			lostAnimal.put("Sex", 1);
		} else {
			lostAnimal.put("Sex", 2);
		}

		lostAnimal = setContactParams(lostAnimal, mContact);
		data.put("data", lostAnimal);

		HashMap<String, Object> images = setBase64Images(mAnimal.mPhoto64_1,
				mAnimal.mPhoto64_2, mAnimal.mPhoto64_3, mAnimal.mPhoto64_4);

		// The map is already inside data, so adding Images afterwards still reaches the request,
		// because serialization happens later in call().
		lostAnimal.put("Images", images);

		setSiteUserParams(data);
	}

}
