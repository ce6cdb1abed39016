package com.renvonia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.re.GetAutoCompleteStreetsByCityID;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;

/**
 * Lets the user pick a street of the city stored under "selected_city", filtered by the text
 * typed in the edit box; the pick is stored under "selected_street" and RESULT_OK is returned
 * with an empty intent.
 */
public class StreetSearch extends BaseListActivity {

	private ArrayList<SearchParam> mAllStreets;
	private ArrayList<SearchParam> mStreets = new ArrayList<SearchParam>();
	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_search);
		mApp.trackPage("חיפוש_רחוב");

		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.setHint(R.string.streen_hint);
		mEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				onStreetSearch(s.toString());
			}
		});

		// The thread below reads city.mId, so the store must hold a city before this screen opens.
		final SearchParam city = (SearchParam) mApp.getObject(RenvoNiaApp.OBJ_SELECTED_CITY);

		// The whole street list of the city is fetched once and then filtered locally.
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
				// A null list closes the screen without RESULT_OK, so the caller keeps its values.
				if (mAllStreets == null) {
					Toast.makeText(StreetSearch.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// Applies whatever was typed while the list was loading.
				onStreetSearch(mEdit.getText().toString());
			}
		}, getString(R.string.loading), true);

		new Thread() {
			public void run() {
				GetAutoCompleteStreetsByCityID get = new GetAutoCompleteStreetsByCityID(mApp, city.mId, "");
				get.call();
				mAllStreets = get.getValues();
				progress.done();
			}
		}.start();
	}

	/*
	 * show the streets whose name contains the given string
	 */
	private void onStreetSearch(String search) {
		// Typing before the list arrives does nothing. The load callback filters once it is in.
		if (mAllStreets == null) {
			return;
		}
		// mStreets is kept in step with names, so a list position indexes it in onListItemClick.
		mStreets.clear();
		ArrayList<String> names = new ArrayList<String>();
		for (SearchParam street : mAllStreets) {
			// The match is case-sensitive, and an empty search matches every street.
			if (street.mName.contains(search)) {
				mStreets.add(street);
				names.add(street.mName);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.city_list_item, R.id.text, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mApp.setObject(RenvoNiaApp.OBJ_SELECTED_STREET, mStreets.get(position));
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
