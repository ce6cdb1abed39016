package com.renvonia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;
import com.renvonia.objects.Result;

import java.util.ArrayList;

/**
 * This abstract class is the search screen base class
 * 
 */
public abstract class Search extends BaseActivity {

	protected static final String TAG = "Search";

	protected RenvoNiaApp mApp;

	private LinearLayout mLinearLayout;
	private ArrayList<View> mParams;

	private View mTouchParam;

	/**
	 * add the search screen layout
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the layout before any findViewById call; initParams and the button lookups below
		// depend on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initBanner();
		
		Logger.l("Search onCreate");

		RenvoNiaApp.initHomeButton(this);

		// init the application
		mApp = RenvoNiaApp.getInstance(this);

		// test that a category was selected (not needed for zone 5)
		if (null == mApp.getCategory() && RenvoNiaApp.CATEGORY_FOOD != mApp.getZone()) {
			// Without a category the subclasses' doSearch has no type to search, so the screen
			// closes at once. Zone 5 is the one case allowed to go on without one.
			Logger.l("no category selected - exit");
			mApp.returnHome();
			finish();
			return;
		}

		// init the search parameters

		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout paramsContainer = (LinearLayout) findViewById(R.id.params);

		mParams = initParams(paramsContainer, inflater);

		// Each param view stores its click handler in its tag. It is moved into a real click
		// listener here, so onClearParam can still read the same handler from the tag.
		for (int i = 0; i < mParams.size(); i++) {
			View v = mParams.get(i);
			OnClickListener clickListener = (OnClickListener) v.getTag();
			v.setOnClickListener(clickListener);
		}

		// mTouchParam is still null at this point, so this call only logs and returns.
		onClearParam();

		// init the search and clear button

		View searchButton = findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});

		View clearButton = findViewById(R.id.clear);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClear();
			}
		});

		mLinearLayout = (LinearLayout) findViewById(R.id.main);
		// Gives focus to the main layout so that no param view takes focus when the screen opens.
		mLinearLayout.requestFocus();

	}

	@Override
	public void onResume() {
		super.onResume();
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);
		// While the app is returning home, every search screen brought back to the front closes
		// itself, until the home screen is reached.
		if (app.isReturningHome()) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * initialize the search params
	 * 
	 * @param container
	 * @param inflater
	 * @return arraylist of params
	 */
	protected abstract ArrayList<View> initParams(LinearLayout container,
			LayoutInflater inflater);

	/**
	 * clear the params object
	 */
	protected abstract void clearParams();

	/**
	 * This method manages the search
	 */
	protected abstract void doSearch();

	/**
	 * This method is for the clear button
	 */
	private void onClear() {
		clearParams();
	}

	/**
	 * This method sets the search
	 */
	private void onSearch() {

		// test network availability
		if (!mApp.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Logger.l("Start search");

		// Cleared first so that onSearchDone can tell whether this run of doSearch stored a search
		// method. A null afterwards means the search stored none.
		mApp.setLastSearchMethod(null);

		final LoadingProgress progress = new LoadingProgress(this);

		// The runnable runs once progress.done() is called from the worker thread below. It shows
		// either the results or a toast.
		progress.start(new Runnable() {
			public void run() {
				onSearchDone();
			}
		}, "מחפש");

		// doSearch makes blocking network calls, so it runs off the UI thread. done() is always
		// called after it returns, even when the search stored nothing.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				doSearch();
				progress.done();
			}
		});

		thread.start();

	}

	/**
	 * This method opens the results screen when the search has results
	 */
	private void onSearchDone() {
		SearchMethod lastSearch = mApp.getLastSearchMethod();

		if (lastSearch == null) {
			Logger.l("search method not found");
			return;
		}

		ArrayList<Result> results = lastSearch.getResults();

		// A null list and an empty list both count as no results, and the results screen is not
		// opened.
		if (results == null || results.isEmpty()) {
			Toast.makeText(this, R.string.empty_result_list, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Intent intent = new Intent(this, Results.class);
		startActivity(intent);
	}

	/**
	 * Clean the search parameters
	 */
	private void onClearParam() {
		Logger.l("clear search param button " + mTouchParam);

		if (mTouchParam == null) {
			return;
		}

		int index = -1;

		// The loop stops at the first match. The index decides which background is used: top,
		// bottom or center.
		for (int i = 0; -1 == index && i < mParams.size(); i++) {
			if (mTouchParam == mParams.get(i)) {
				index = i;
			}
		}

		if (-1 != index) {
			TextView text = (TextView) mTouchParam.findViewById(R.id.text);
			text.setTextColor(Color.WHITE);

			if (index == 0) {
				mTouchParam.setBackgroundResource(R.drawable.top_line);
			} else if (mParams.size() - 1 == index) {
				mTouchParam.setBackgroundResource(R.drawable.bottom_line);
			} else {
				mTouchParam.setBackgroundResource(R.drawable.center_line_special);
			}
		}

		// Runs the param's own click handler again, with the same view, after its look has been
		// reset.
		OnClickListener clickListener = (OnClickListener) mTouchParam
				.getTag();
		if (clickListener != null) {
			clickListener.onClick(mTouchParam);
		}

		// Cleared so that a second call does nothing until a param is touched again.
		mTouchParam = null;
	}

	/**
	 * Search edit text alert - this method shows a dialog that lets the user
	 * edit the text of the given view.
	 */
	void onAlertEditText(final TextView value, int titleResId) {

		final EditText editText = new EditText(this);
		editText.setSingleLine();
		editText.setText(value.getText());

		// The soft keyboard is forced open before the dialog is shown. The confirm button hides it
		// again, using the edit field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				android.content.Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleResId);
		builder.setView(editText);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Only the confirm button writes the text back. Dismissing the dialog in
						// any other way leaves value unchanged.
						value.setText(editText.getText().toString());
						InputMethodManager imm = (InputMethodManager) getSystemService(
								android.content.Context.INPUT_METHOD_SERVICE);
						// hide keyboard
						imm.hideSoftInputFromWindow(editText.getWindowToken(),
								0);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}


}
