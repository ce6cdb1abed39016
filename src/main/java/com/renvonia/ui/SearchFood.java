/*
 * A search screen built on Search that offers four list pickers (area, category, sub-category and
 * serving type) and a free-text row, then runs a food market search from the choices. Each
 * picker's options are downloaded on a worker thread the first time its row is tapped and are
 * cached in a field. The list is then opened in a single-select picker for a result, and the
 * returned index is stored per picker. refreshValues redraws the row labels from each list and its
 * index. doSearch turns the lists and indices into ids, starts an IphoneFoodMarketSearch and
 * records it, along with a saved-query entry and a tracked page name.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.food.GetDistricts;
import com.renvonia.api.food.GetFoodMarketCategories;
import com.renvonia.api.food.GetFoodMarketServingTypes;
import com.renvonia.api.food.GetFoodMarketSubCategories;
import com.renvonia.api.food.GetSubDistricts;
import com.renvonia.api.food.IphoneFoodMarketSearch;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFood extends Search
{
	public static final String EXTRA_SUB_CAT = "sub_cat";

	/**
	 * Request codes passed to startSingleSelect and matched again in onActivityResult, so each
	 * picker needs its own distinct value.
	 */
	private static final int SELECT_AREA = 0;
	private static final int SELECT_CAT = 1;
	private static final int SELECT_SUB_CAT = 2;
	private static final int SELECT_SERVING_TYPE = 3;

	private TextView mArea;
	private TextView mCat;
	private TextView mSubCat;
	private TextView mServingType;
	private TextView mFreeText;

	/**
	 * Indices into the matching value lists below. They start at 0, are reset to 0 by clearParams,
	 * and are set only to indices checked against the list size, so refreshValues and doSearch can
	 * index without further checks.
	 */
	private int mAreaSelected;
	private int mCatSelected;
	private int mSubCatSelected;
	private int mServingTypeSelected;

	private ArrayList<SearchParam> mAreaValues;
	/**
	 * Positions in the flattened mAreaValues where each district heading starts, passed to the
	 * area picker together with the list.
	 */
	private int[] mAreaBoldValues;
	private ArrayList<SearchParam> mCatValues;
	private ArrayList<SearchParam> mSubCatsValues;
	private ArrayList<SearchParam> mServingTypesValues;

	@Override
	protected ArrayList<View> initParams(LinearLayout container, LayoutInflater inflater)
	{
		// Each row keeps its OnClickListener through setTag rather than setOnClickListener, so a
		// tap does nothing unless whoever receives these returned views dispatches the tag.
		ArrayList<View> retVal = new ArrayList<View>();

		View params = inflater.inflate(RenvoNiaApp.getLayout(R.layout.search_food, 0), null);
		container.addView(params);

		// ************** Area **********************
		View area = params.findViewById(R.id.area);
		// Every row layout holds a child with id value that shows the current choice, and that
		// child is what refreshValues writes to.
		mArea = (TextView) area.findViewById(R.id.value);
		retVal.add(area);

		area.setTag(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadDistricts();
			}
		});
		// ******************************************

		// ************** Cat ***********************
		View cat = params.findViewById(R.id.cat);
		mCat = (TextView) cat.findViewById(R.id.value);
		retVal.add(cat);

		cat.setTag(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadCategories();
			}
		});
		// ******************************************

		// ************** Sub Cat ********************
		View subCat = params.findViewById(R.id.sub_cat);
		mSubCat = (TextView) subCat.findViewById(R.id.value);
		retVal.add(subCat);

		subCat.setTag(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadSubCategories();
			}
		});
		// ******************************************

		// ************** Serving Type ***************
		View servingType = params.findViewById(R.id.serving_type);
		mServingType = (TextView) servingType.findViewById(R.id.value);
		retVal.add(servingType);

		servingType.setTag(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadServingTypes();
			}
		});
		// ******************************************

		// ************** Free Text *****************
		View freeText = params.findViewById(R.id.free_text);
		// The free-text row has no value list; its only state is the text held by mFreeText, which
		// doSearch reads directly.
		mFreeText = (TextView) freeText.findViewById(R.id.value);
		retVal.add(freeText);

		freeText.setTag(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAlertEditText(mFreeText, R.string.free_text_title);
			}
		});
		// ******************************************

		return retVal;
	}

	@Override
	protected void clearParams()
	{
		// Indices are reset to 0 and the lists are nulled, so the next tap on each row downloads
		// its list again. refreshValues then shows the default labels.
		mAreaSelected = 0;
		mCatSelected = 0;
		mSubCatSelected = 0;
		mServingTypeSelected = 0;
		mFreeText.setText("");
		mAreaValues = null;
		mCatValues = null;
		mSubCatsValues = null;
		mServingTypesValues = null;
		refreshValues();
	}

	@Override
	protected void doSearch()
	{
		Logger.l("Start food search");
		String areaId = "0";
		String subAreaId = null;
		// Entries whose mParentId is "0" are treated as districts and the others as sub-districts.
		// For example, picking sub-district "12" under district "3" gives areaId "3" and subAreaId
		// "12", while picking district "3" gives areaId "3" and a null subAreaId.
		if (mAreaValues != null && !mAreaValues.isEmpty())
		{
			SearchParam area = mAreaValues.get(mAreaSelected);
			if (area.mParentId.equals("0"))
			{
				areaId = area.mId;
			}
			else
			{
				areaId = area.mParentId;
				subAreaId = area.mId;
			}
		}

		// Each id stays "0" until its list has been downloaded, so a search can run before any
		// picker was opened.
		String catId = "0";
		if (mCatValues != null && !mCatValues.isEmpty())
		{
			SearchParam cat = mCatValues.get(mCatSelected);
			catId = cat.mId;
		}

		String subCatId = "0";
		if (mSubCatsValues != null && !mSubCatsValues.isEmpty())
		{
			SearchParam subCat = mSubCatsValues.get(mSubCatSelected);
			subCatId = subCat.mId;
		}

		String servingTypeId = "0";
		if (mServingTypesValues != null && !mServingTypesValues.isEmpty())
		{
			SearchParam st = mServingTypesValues.get(mServingTypeSelected);
			servingTypeId = st.mId;
		}

		String freeText = mFreeText.getText().toString();
		// Only spaces are rewritten to '+'; every other character reaches the search and the saved
		// query as typed.
		freeText = freeText.replace(" ", "+");

		IphoneFoodMarketSearch method = new IphoneFoodMarketSearch(mApp, 0, catId, subCatId, servingTypeId, areaId, subAreaId, freeText);
		method.call();
		// The search object is stored as the app's last search once call() has returned.
		mApp.setLastSearchMethod(method);

		// Save last query to DB
		StringBuilder queryDesc = new StringBuilder();

		// The description is a fixed prefix followed by the four labels as currently shown, which
		// may be the default "all" texts. The free text is left out of the description but is
		// saved in the parameter array below.
		queryDesc.append("שוק האוכל");

		queryDesc.append(", ").append(mCat.getText());

		queryDesc.append(", ").append(mSubCat.getText());

		queryDesc.append(", ").append(mServingType.getText());

		queryDesc.append(", ").append(mArea.getText());

		// The parameter order is category, sub-category, serving type, area, sub-area, free text,
		// and the sub-area entry may be null.
		mApp.getDB().prepareQueryToSave(RenvoNiaApp.CATEGORY_FOOD, new String[]
			{ catId, subCatId, servingTypeId, areaId, subAreaId, freeText }, queryDesc.toString());

		// The tracked page name ends with the selected category's name, or with a fixed default
		// when no category list is loaded.
		String cat = "הכל";
		if (mCatValues != null && !mCatValues.isEmpty())
		{
			cat = mCatValues.get(mCatSelected).mName;
		}
		mApp.trackPage("חיפוש_שוק_האוכל" + '/' + cat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		// Any result other than RESULT_OK, such as the picker being cancelled, leaves both the
		// selections and the labels untouched.
		if (resultCode == RESULT_OK)
		{
			// The picker returns the chosen row under "left". A missing extra (-1), an index
			// outside the current list or a list that is null because the screen was recreated
			// while the picker was open leaves the previous selection as it is.
			int leftIndex = data.getIntExtra("left", -1);

			if (requestCode == SELECT_AREA)
			{
				if (leftIndex >= 0 && mAreaValues != null && leftIndex < mAreaValues.size())
				{
					mAreaSelected = leftIndex;
				}
			}
			else
				if (SELECT_CAT == requestCode)
				{
					if (leftIndex >= 0 && mCatValues != null && leftIndex < mCatValues.size())
					{
						mCatSelected = leftIndex;
					}
				}
				else
					if (SELECT_SUB_CAT == requestCode)
					{
						if (leftIndex >= 0 && mSubCatsValues != null && leftIndex < mSubCatsValues.size())
						{
							mSubCatSelected = leftIndex;
						}
					}
					else
						if (SELECT_SERVING_TYPE == requestCode)
						{
							if (leftIndex >= 0 && mServingTypesValues != null && leftIndex < mServingTypesValues.size())
							{
								mServingTypeSelected = leftIndex;
							}
						}

			// Labels are redrawn for every OK result, even when the index was rejected and nothing
			// changed.
			refreshValues();
		}
	}

	/**
	 * Each label shows a default text when its list is null or empty; otherwise it shows the name
	 * at the stored index.
	 */
	private void refreshValues()
	{
		if (mAreaValues == null || mAreaValues.isEmpty())
		{
			mArea.setText("כל האזורים");
		}
		else
		{
			SearchParam area = mAreaValues.get(mAreaSelected);
			mArea.setText(area.mName);
		}

		if (mCatValues == null || mCatValues.isEmpty())
		{
			mCat.setText(R.string.all);
		}
		else
		{
			SearchParam cat = mCatValues.get(mCatSelected);
			mCat.setText(cat.mName);
		}

		if (mSubCatsValues == null || mSubCatsValues.isEmpty())
		{
			mSubCat.setText(R.string.all);
		}
		else
		{
			SearchParam subCat = mSubCatsValues.get(mSubCatSelected);
			mSubCat.setText(subCat.mName);
		}

		if (mServingTypesValues == null || mServingTypesValues.isEmpty())
		{
			mServingType.setText(R.string.all);
		}
		else
		{
			SearchParam servingType = mServingTypesValues.get(mServingTypeSelected);
			mServingType.setText(servingType.mName);
		}
	}

	private void loadDistricts()
	{
		// Every loader follows the same order. It checks the cache, checks the network, registers
		// a completion Runnable with LoadingProgress, and then starts a worker that fills the
		// field and calls progress.done().
		if (mAreaValues == null || mAreaValues.isEmpty())
		{
			if (!RenvoNiaApp.getInstance(this).isNetworkAvail())
			{
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			Logger.l("Start loading districts");
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable()
			{
				@Override
				public void run()
				{
					// The completion Runnable checks the field again, because a download that
					// produced no entries must show the failure toast instead of opening an empty
					// picker.
					if (mAreaValues == null || mAreaValues.isEmpty())
					{
						Toast.makeText(SearchFood.this, R.string.download_fail, Toast.LENGTH_LONG).show();
					}
					else
					{
						RenvoNiaApp.startSingleSelect(SearchFood.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
					}
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					GetDistricts method = new GetDistricts(mApp);
					method.call();
					GetSubDistricts subMethod = new GetSubDistricts(mApp);
					subMethod.call();

					// Each district id maps to a list that starts with the district itself, to
					// which its sub-districts are appended.
					HashMap<String, ArrayList<SearchParam>> map = new HashMap<String, ArrayList<SearchParam>>();

					ArrayList<SearchParam> areaValues = method.getValues();
					int i = 0;
					for (i = 0; i < areaValues.size(); i++)
					{
						SearchParam area = areaValues.get(i);
						ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
						areaParams.add(area);
						map.put(area.mId, areaParams);
					}

					ArrayList<SearchParam> subAreaValues = subMethod.getValues();
					// A sub-district whose mParentId matches no downloaded district is dropped
					// from the list.
					for (i = 0; i < subAreaValues.size(); i++)
					{
						SearchParam subArea = subAreaValues.get(i);
						ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
						if (areaParams != null)
						{
							areaParams.add(subArea);
						}
					}

					// For example, districts A (id 1) and B (id 2) with sub-districts a1 and a2
					// under 1 and b1 under 2 give totalAreaValues [A, a1, a2, B, b1] and bold
					// positions [0, 3].
					ArrayList<Integer> boldValues = new ArrayList<Integer>();
					ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>();
					for (i = 0; i < areaValues.size(); i++)
					{
						SearchParam area = areaValues.get(i);
						ArrayList<SearchParam> values = map.get(area.mId);
						if (values != null)
						{
							boldValues.add(Integer.valueOf(totalAreaValues.size()));
							totalAreaValues.addAll(values);
						}
					}

					// mAreaBoldValues is filled before mAreaValues is assigned. mAreaValues is set
					// last, just before done(), so the completion Runnable finds both fields set
					// together.
					mAreaBoldValues = new int[boldValues.size()];
					for (i = 0; i < boldValues.size(); i++)
					{
						mAreaBoldValues[i] = boldValues.get(i);
					}
					mAreaValues = totalAreaValues;

					progress.done();
				}

			});

			thread.start();
		}
		else
		{
			// Once the list is cached, the picker opens at once with the current selection and
			// with no network check.
			RenvoNiaApp.startSingleSelect(this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
		}
	}

	private void loadCategories()
	{
		if (mCatValues == null || mCatValues.isEmpty())
		{
			if (!RenvoNiaApp.getInstance(this).isNetworkAvail())
			{
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			Logger.l("Start loading category");
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable()
			{
				@Override
				public void run()
				{
					if (mCatValues == null || mCatValues.isEmpty())
					{
						Toast.makeText(SearchFood.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
					}
					else
					{
						RenvoNiaApp.startSingleSelect(SearchFood.this, SELECT_CAT, mCatValues, mCatSelected);
					}
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					GetFoodMarketCategories method = new GetFoodMarketCategories(mApp, false);
					method.call();
					// The downloaded list replaces the field as it is, and its emptiness is what
					// the completion Runnable tests.
					mCatValues = method.getCategories();

					progress.done();
				}
			});

			thread.start();
		}
		else
		{
			RenvoNiaApp.startSingleSelect(this, SELECT_CAT, mCatValues, mCatSelected);
		}
	}

	private void loadSubCategories()
	{
		if (mSubCatsValues == null || mSubCatsValues.isEmpty())
		{
			if (!RenvoNiaApp.getInstance(this).isNetworkAvail())
			{
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			Logger.l("Start loading SubCategory");
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable()
			{
				@Override
				public void run()
				{
					if (mSubCatsValues == null || mSubCatsValues.isEmpty())
					{
						Toast.makeText(SearchFood.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
					}
					else
					{
						RenvoNiaApp.startSingleSelect(SearchFood.this, SELECT_SUB_CAT, mSubCatsValues, mSubCatSelected);
					}
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The sub-category request receives no category id, so this list is the same
					// whichever category is selected.
					GetFoodMarketSubCategories method = new GetFoodMarketSubCategories(mApp, false);
					method.call();
					mSubCatsValues = method.getCategories();

					progress.done();
				}
			});

			thread.start();
		}
		else
		{
			RenvoNiaApp.startSingleSelect(this, SELECT_SUB_CAT, mSubCatsValues, mSubCatSelected);
		}
	}

	private void loadServingTypes()
	{
		if (mServingTypesValues == null || mServingTypesValues.isEmpty())
		{
			if (!RenvoNiaApp.getInstance(this).isNetworkAvail())
			{
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			Logger.l("Start loading ServingTypee");
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable()
			{
				@Override
				public void run()
				{
					if (mServingTypesValues == null || mServingTypesValues.isEmpty())
					{
						Toast.makeText(SearchFood.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
					}
					else
					{
						RenvoNiaApp.startSingleSelect(SearchFood.this, SELECT_SERVING_TYPE, mServingTypesValues, mServingTypeSelected);
					}
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					GetFoodMarketServingTypes method = new GetFoodMarketServingTypes(mApp, false);
					method.call();
					// Like the other loaders, the list is assigned before done(), so the
					// completion Runnable can read it.
					mServingTypesValues = method.getServingTypes();

					progress.done();
				}
			});

			thread.start();
		}
		else
		{
			RenvoNiaApp.startSingleSelect(this, SELECT_SERVING_TYPE, mServingTypesValues, mServingTypeSelected);
		}
	}
}
