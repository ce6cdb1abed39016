/*
 * Builds the search form for professionals and turns the user's picks into a specialist search.
 * The area and sub-category rows open single-select pickers, and when no list is cached they first
 * download it on a worker thread behind a LoadingProgress. The picked index returns through
 * onActivityResult, which updates the selection and refreshes the labels. doSearch reads the two
 * price fields and the free text directly, checks and orders the prices, runs
 * IphoneSpecialistsSearch, stores it as the app's last search and prepares the query for saving.
 * clearParams empties the fields and drops the cached lists.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.DBAdapter;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.pros.GetDistricts;
import com.renvonia.api.pros.GetSpecialistsSubCategoriesByCategoryId;
import com.renvonia.api.pros.GetSubDistricts;
import com.renvonia.api.pros.IphoneSpecialistsSearch;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPros extends Search {
    
    /**
     * Null means not loaded yet; the search then sends "0" for that field and the row shows its
     * default label.
     */
    private ArrayList<SearchParam> mAreaValues, mSubCatValues;
    /**
     * Start positions of each top-level area's group in mAreaValues, passed to the area picker.
     */
    private int[] mAreaBoldValues;
    private int mAreaSelected, mSubCatSelected;
    private TextView mArea, mSubCat, mFreeText;
    /**
     * Typed price bounds, read as text only when the search runs.
     */
    private EditText mPriceFrom, mPriceTo;
    
    /**
     * Request codes passed to startSingleSelect and matched in onActivityResult.
     */
    private static final int SELECT_AREA = 0;
    private static final int SELECT_SUB_CAT = 1;

    @Override
    protected ArrayList<View> initParams(LinearLayout container, LayoutInflater inflater) {
        ArrayList<View> retVal = new ArrayList<View>();
       
        View params = inflater.inflate(RenvoNiaApp.getLayout(R.layout.search_pros, 0), null);
        container.addView(params);
        
        View area = params.findViewById(R.id.area);
        mArea = (TextView)area.findViewById(R.id.value);
        retVal.add(area);
        
        // The listener is stored as the row's tag rather than registered with setOnClickListener;
        // the code that reads these tags decides when it runs.
        area.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDistricts();
            }
        });
        
        View subCat = params.findViewById(R.id.cat);
        mSubCat = (TextView)subCat.findViewById(R.id.value);
        retVal.add(subCat);
        
        subCat.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubCategories();
            }
        });
                
        View priceFrom = params.findViewById(R.id.price_from);
        mPriceFrom = (EditText)priceFrom.findViewById(R.id.value);
        // The price-from row focuses its field both through this click listener on the row and
        // through the tag listener on the field. The price-to row has only the tag listener.
        priceFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPriceFrom.requestFocus();
            }
        });
        retVal.add(priceFrom);
        
        mPriceFrom.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPriceFrom.requestFocus();
            }
        });
                
        View priceTo = params.findViewById(R.id.price_to);
        mPriceTo = (EditText)priceTo.findViewById(R.id.value);
        retVal.add(priceTo);
        
        mPriceTo.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPriceTo.requestFocus();
            }
        });
        
        
        View freeText = params.findViewById(R.id.free_text);
        mFreeText = (TextView)freeText.findViewById(R.id.value);
        retVal.add(freeText);
        
        freeText.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlertEditText(mFreeText, R.string.free_text_title);
            }
        });
        
        // Focus starts on the free-text value once the form is built.
        mFreeText.requestFocus();
        
        return retVal;
    }

    @Override
    protected void clearParams() {
        // The price fields and free text are cleared along with the selections. Dropping the lists
        // makes the next tap download them again.
        mAreaSelected = 0;
        mSubCatSelected = 0;
        mFreeText.setText("");
        mPriceFrom.setText("");
        mPriceTo.setText("");
        mAreaValues = null;
        mSubCatValues = null;
        refreshValues();
    }
    
    @Override
    protected void doSearch() {
        Logger.l("Start pro search");
        
        // The category comes from the app, not from this form, and its id is sent as the
        // specialist type.
        SearchParam type = mApp.getCategory();
        String areaId = "0";
        String subAreaId = null;
        if (mAreaValues != null) {
            SearchParam area = mAreaValues.get(mAreaSelected);
            // A parent id of "0" marks a top-level area. A sub-area with id 12 and parent 3 sends
            // areaId 3 and subAreaId 12.
            if (area.mParentId.equals("0")) {
                areaId = area.mId;
            } else {
                areaId = area.mParentId;
                subAreaId = area.mId;
            }
        }
        
        String subCatId = "0";
        // A failed download leaves an empty list, which counts as "all".
        if (mSubCatValues != null && !mSubCatValues.isEmpty()) {
            SearchParam subCat = mSubCatValues.get(mSubCatSelected);
            subCatId = subCat.mId;
        }
        
        // Anything that is not plain digits becomes "0", so "1,000", "-5" and "12.5" are all sent
        // as "0".
        String priceFrom = mPriceFrom.getText().toString();
        if (TextUtils.isEmpty(priceFrom) || !TextUtils.isDigitsOnly(priceFrom)) {
            priceFrom = "0";
        }
        String priceTo = mPriceTo.getText().toString();
        if (TextUtils.isEmpty(priceTo) || !TextUtils.isDigitsOnly(priceTo)) {
            priceTo = "0";
        }
        // If From is greater than To, the two are swapped, so 500 to 100 is sent as 100 to 500. A
        // "0" bound means no limit and is never swapped. A number too big for an int makes
        // parseInt throw, and the values are then sent unchanged.
        try {
            int priceFromNum = Integer.parseInt(priceFrom);
            int priceToNum = Integer.parseInt(priceTo);
            if (priceToNum != 0 && priceFromNum > priceToNum) {
                String tmp = priceFrom;
                priceFrom = priceTo;
                priceTo = tmp;
            }
        } catch (Exception e) {
            // do nothing
        }

        // Spaces become '+', so "house painter" is sent as "house+painter".
        String freeText = mFreeText.getText().toString().replace(" ", "+");
        
        RenvoNiaApp app = RenvoNiaApp.getInstance(this);
        // The 0 is a fixed argument. The rest are the same values, in the same order, as the array
        // saved below.
        IphoneSpecialistsSearch method = new IphoneSpecialistsSearch(app, 0, type.mId, subCatId, areaId, subAreaId, priceFrom, priceTo, freeText);
        method.call();
        // Stored only after call() returns, so the app keeps the search that has already run.
        app.setLastSearchMethod(method);
        
        // The description uses the labels as they are shown, so an unloaded row contributes its
        // default label.
        StringBuilder queryDesc = new StringBuilder();
        queryDesc.append("זירת בעלי מקצוע");
        queryDesc.append(", ");
        queryDesc.append(type.mName);
        queryDesc.append(", ");
        queryDesc.append(mSubCat.getText());
        queryDesc.append(", ");
        queryDesc.append(mArea.getText());
        
        DBAdapter db = app.getDB();
        // The order must match the search arguments after the first two, because both describe the
        // same query. The prices saved are the swapped ones when a swap happened.
        db.prepareQueryToSave(RenvoNiaApp.CATEGORY_PROS, new String[]{type.mId, subCatId, areaId, subAreaId, priceFrom, priceTo, freeText}, queryDesc.toString());
        
        mApp.trackPage("חיפוש_בעלי_מקצוע/" + mApp.getCategory().mName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        // A cancelled picker leaves the selections as they were and skips the label refresh.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        
        // The picker returns the chosen position under the "left" extra.
        int leftIndex = data.getIntExtra("left", -1);
        
        if (requestCode == SELECT_AREA) {
            // An out-of-range index, or the -1 default when the extra is missing, leaves the
            // selection unchanged, as does a list that is null because the screen was recreated
            // while the picker was open.
            if (leftIndex >= 0 && mAreaValues != null && leftIndex < mAreaValues.size()) {
                mAreaSelected = leftIndex;
            }
        } else if (SELECT_SUB_CAT == requestCode) {
            if (leftIndex >= 0 && mSubCatValues != null && leftIndex < mSubCatValues.size()) {
                mSubCatSelected = leftIndex;
            }
        }

        // Runs for every OK result, even when the index was rejected.
        refreshValues();
    }
    
    /**
     * A null or empty list shows the default label, so get is never called on an empty list.
     */
    private void refreshValues() {
        if (mAreaValues != null && !mAreaValues.isEmpty()) {
            SearchParam area = mAreaValues.get(mAreaSelected);
            mArea.setText(area.mName);
        } else {
            mArea.setText("כל האזורים");
        }
        
        if (mSubCatValues != null && !mSubCatValues.isEmpty()) {
            SearchParam subCat = mSubCatValues.get(mSubCatSelected);
            mSubCat.setText(subCat.mName);
        } else {
            mSubCat.setText(R.string.all);
        }
    }
    
    private void loadDistricts() {
        // A cached list of more than one entry opens the picker at once. A list of one entry or
        // none is downloaded again.
        if (mAreaValues != null && mAreaValues.size() > 1) {
            RenvoNiaApp.startSingleSelect(SearchPros.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
            return;
        }
        // With no network the user sees a toast and nothing is fetched.
        if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        
        Logger.l("Start loading districts");
        
        final LoadingProgress progress = new LoadingProgress(this);
        // The callback reads mAreaValues, so it depends on running after the worker has set the
        // list and called done(). A null or empty list shows a download-failure toast.
        progress.start(new Runnable() {
            @Override
            public void run() {
                if (mAreaValues == null || mAreaValues.isEmpty()) {
                    Toast.makeText(SearchPros.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    RenvoNiaApp.startSingleSelect(SearchPros.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
                }
            }
        }, getString(R.string.loading));

        // Both requests run one after the other off the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                GetDistricts method = new GetDistricts(mApp);
                method.call();
                
                GetSubDistricts subMethod = new GetSubDistricts(mApp);
                subMethod.call();
                
                // area id to area params
                HashMap<String, ArrayList<SearchParam>> map = new HashMap<String, ArrayList<SearchParam>>();
                
                // first add areas
                ArrayList<SearchParam> areaValues = method.getValues();
                int size = areaValues.size();
                // Each top-level area starts its own group, keyed by its id. A repeated id
                // replaces the earlier group in the map.
                for (int i = 0; i < size; i++) {
                    SearchParam area = areaValues.get(i);
                    ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
                    areaParams.add(area);
                    map.put(area.mId, areaParams);
                }

                // add sub-areas to parent area
                ArrayList<SearchParam> subAreaValues = subMethod.getValues();
                size = subAreaValues.size();
                // Sub-areas are appended to their parent's group in the order they arrive. One
                // whose parent id matches no area is dropped.
                for (int i = 0; i < size; i++) {
                    SearchParam subArea = subAreaValues.get(i);
                    ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
                    if (areaParams != null) {
                        areaParams.add(subArea);
                    }
                }
                
                ArrayList<Integer> boldValues = new ArrayList<Integer>();
                
                ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>();
                // Groups are flattened in area order, and each group's start index is recorded.
                // Area 1 with 1a and 1b and area 2 with 2a give [1, 1a, 1b, 2, 2a] and bold
                // indexes [0, 3].
                for (int i = 0; i < areaValues.size(); i++) {
                    SearchParam area = areaValues.get(i);
                    ArrayList<SearchParam> values = map.get(area.mId);
                    if (values != null) {
                        boldValues.add(totalAreaValues.size());
                        
                        totalAreaValues.addAll(values);
                    }
                }
                
                // Bold indexes are assigned before the list is set, so they already fit the new
                // list. mAreaSelected is not reset.
                mAreaBoldValues = new int[boldValues.size()];
                for (int i = 0; i < boldValues.size(); i++) {
                    mAreaBoldValues[i] = boldValues.get(i);
                }
                mAreaValues = totalAreaValues;
                
                progress.done();
            }
        });
        thread.start();
    }
    
    private void loadSubCategories() {
        // Any non-empty cached list opens the picker. An empty result from a failed download fails
        // this test, so the list is fetched again.
        if (mSubCatValues != null && !mSubCatValues.isEmpty()) {
            RenvoNiaApp.startSingleSelect(SearchPros.this, SELECT_SUB_CAT, mSubCatValues, mSubCatSelected);
            return;
        }
        if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        
        Logger.l("Start loading prop type");
        
        final LoadingProgress progress = new LoadingProgress(this);
        progress.start(new Runnable() {
            @Override
            public void run() {
                if (mSubCatValues == null || mSubCatValues.isEmpty()) {
                    Toast.makeText(SearchPros.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    RenvoNiaApp.startSingleSelect(SearchPros.this, SELECT_SUB_CAT, mSubCatValues, mSubCatSelected);
                }
            }
        }, getString(R.string.loading));
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sub-categories are fetched for the category id read when the worker runs.
                String catId = mApp.getCategory().mId;
                GetSpecialistsSubCategoriesByCategoryId method = new GetSpecialistsSubCategoriesByCategoryId(mApp, catId);
                method.call();
                // The result is set before done(), which the callback checks. An empty result
                // shows the failure toast, and doSearch then sends "0" for the sub-category.
                mSubCatValues = method.getCategories();
                progress.done();
            }
        });
        thread.start();
    }
}
