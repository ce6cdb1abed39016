/*
 * Builds the parameter rows of a second-hand search screen and turns the user's choices into a
 * search request that is also prepared for saving. initParams inflates the rows and stores a click
 * handler on each one. The area and sub-category rows fetch their option lists on a background
 * thread the first time, keep them in fields, and open a single-choice picker whose result comes
 * back through onActivityResult as an index. refreshValues copies the stored indexes into the row
 * labels, clearParams resets everything, and doSearch reads the fields, normalizes the prices and
 * calls the search method.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.DBAdapter;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.yad2.GetDistricts;
import com.renvonia.api.yad2.GetSecondHandSubCategoriesByCategoryId;
import com.renvonia.api.yad2.GetSubDistricts;
import com.renvonia.api.yad2.IphoneSearchSecondHand;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchYad2 extends Search {

    // Request codes
    private static final int SELECT_AREA = 0;
    /**
     * SELECT_AREA (0) and this code are passed to the picker and matched in onActivityResult, so
     * the two values must stay distinct.
     */
    private static final int SELECT_SUB_CAT = 1;

    public static final String EXTRA_SUB_CAT = "sub_cat";
    
    /**
     * Index into mAreaValues. It is also 0 when no list is loaded, so it is only used after the
     * list has been checked as non-empty.
     */
    private int mAreaSelected; 
    /**
     * Index into mSubCatValues, following the same rule as mAreaSelected.
     */
    private int mSubCatSelected; 

    /**
     * Flat list built by loadDistricts, with each top-level area followed by its sub-areas. It is
     * null until loaded and again after clearParams.
     */
    private ArrayList<SearchParam> mAreaValues;
    /**
     * Sub-categories of the app's current category, filled by loadSubCategories. It is null until
     * loaded and after clearParams.
     */
    private ArrayList<SearchParam> mSubCatValues;
    private TextView mArea;
    private TextView mSubCat;
    private TextView mPriceFrom;
    private TextView mPriceTo;
    private TextView mFreeText;
    /**
     * Positions in mAreaValues of the top-level area entries, passed to the picker together with
     * the list. For the list [A, a1, a2, B, b1] it holds {0, 3}.
     */
    private int[] mAreaBoldValues;
    
    @Override
    protected ArrayList<View> initParams(LinearLayout container, LayoutInflater inflater) {
        // Each row's click handler is stored as the view's tag rather than attached as a listener,
        // and the rows are returned to the caller. The TextView with id value inside each row is
        // what the other methods read and write.
        ArrayList<View> retVal = new ArrayList<View>();
        View params = inflater.inflate(RenvoNiaApp.getLayout(R.layout.search_yad2, 0), null);
        container.addView(params);

        // Area
        View area = params.findViewById(R.id.area);
        mArea = (TextView) area.findViewById(R.id.value);
        retVal.add(area);
        area.setTag(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDistricts();
                    }
                });

        // Sub-category
        View cat = params.findViewById(R.id.cat);
        mSubCat = (TextView) cat.findViewById(R.id.value);
        retVal.add(cat);
        cat.setTag(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSubCategories();
                }
            });

        // Prices
        View priceFrom = params.findViewById(R.id.price_from);
        mPriceFrom = (TextView) priceFrom.findViewById(R.id.value);
        retVal.add(priceFrom);
        priceFrom.setTag(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPriceDialog(mPriceFrom, R.string.from_price);
                    }
                });

        View priceTo = params.findViewById(R.id.price_to);
        mPriceTo = (TextView) priceTo.findViewById(R.id.value);
        retVal.add(priceTo);
        priceTo.setTag(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPriceDialog(mPriceTo, R.string.to_price);
                    }
                });

        // Free text
        View freeText = params.findViewById(R.id.free_text);
        mFreeText = (TextView) freeText.findViewById(R.id.value);
        retVal.add(freeText);
        freeText.setTag(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAlertEditText(mFreeText, R.string.free_text_title);
                    }
                });

        mFreeText.requestFocus();
        
        return retVal;
    }

    /**
     * Asks for a number in a dialog and writes it into priceView. An empty entry writes the all
     * string instead. doSearch later turns any price text that is empty or not all digits into
     * "0".
     */
    private void showPriceDialog(final TextView priceView, int titleResId) {
        final EditText dialogEditText = new EditText(this);
        dialogEditText.setSingleLine();
        dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        final InputMethodManager imm = 
            (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open before the dialog is shown, so both buttons hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        
        new AlertDialog.Builder(this)
            .setTitle(titleResId)
            .setView(dialogEditText)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TextUtils.isEmpty(dialogEditText.getText())) {
                        priceView.setText(R.string.all);
                    } else {
                        priceView.setText(dialogEditText.getText());
                    }
                    imm.hideSoftInputFromWindow(dialogEditText.getWindowToken(), 0);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    imm.hideSoftInputFromWindow(dialogEditText.getWindowToken(), 0);
                }
            })
            .create().show();
    }

    @Override
    protected void clearParams() {
        // Dropping both lists makes the next tap on a row fetch them again. Resetting the indexes
        // to 0 keeps refreshValues and doSearch from indexing past the end of a shorter list
        // later.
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

        Logger.l("Start yad2 search");

        SearchParam type = mApp.getCategory();
        
        // An entry whose parent id is "0" is a top-level area and is sent with no sub-area. Any
        // other entry is a sub-area and is sent as its parent's id plus its own. When no list is
        // loaded, the area stays "0".
        String areaId = "0";
        String subAreaId = null;
        if (mAreaValues != null && !mAreaValues.isEmpty()) {
            SearchParam area = mAreaValues.get(mAreaSelected);
            if (area.mParentId.equals("0")) {
                areaId = area.mId;
            } else {
                areaId = area.mParentId;
                subAreaId = area.mId;
            }
        }

        // Sub-category "0" is sent when no list has been loaded.
        String subCatId = "0";
        if (mSubCatValues != null && !mSubCatValues.isEmpty()) {
            SearchParam subCat = mSubCatValues.get(mSubCatSelected);
            subCatId = subCat.mId;
        }

        String priceFrom = mPriceFrom.getText().toString();
        // Text that is empty or contains anything other than digits falls back to "0".
        if (TextUtils.isEmpty(priceFrom) || !TextUtils.isDigitsOnly(priceFrom)){
            priceFrom = "0";
        }

        String priceTo = mPriceTo.getText().toString();
        if (TextUtils.isEmpty(priceTo) || !TextUtils.isDigitsOnly(priceTo)){
            priceTo = "0";
        }

        // The prices are swapped only when both are non-zero and reversed: from 500 and to 200
        // become from 200 and to 500, while from 500 and to 0 are left alone. A digit string too
        // long for an int makes parseInt throw, and the catch leaves both strings as typed.
        try {
            int priceFromNum = Integer.parseInt(priceFrom);
            int priceToNum = Integer.parseInt(priceTo);
            if ((priceFromNum != 0) && (priceToNum != 0) && (priceFromNum > priceToNum)) {
                // swap the numbers
                String tmp = priceFrom;
                priceFrom = priceTo;
                priceTo = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Spaces become plus signs, so "red bike" is sent as "red+bike". The saved query stores
        // the same converted text.
        String freeText = mFreeText.getText().toString().replace(" ", "+");

        RenvoNiaApp app = RenvoNiaApp.getInstance(this);
        // The arguments after the app and the 0 follow the same order as the array saved below,
        // with the three nulls in the same slots.
        IphoneSearchSecondHand method =
            new IphoneSearchSecondHand(
                    app, 0, type.mId, subCatId,
                    null, null, null,
                    areaId, subAreaId, priceFrom, priceTo, freeText);
        method.call();
        // The method is stored on the app as the last search only after call() returns.
        app.setLastSearchMethod(method);

        // Build the query description saved with the search
        StringBuilder queryDesc = new StringBuilder();
        // The description joins a fixed prefix, the category name, and the sub-category and area
        // labels as currently shown, separated by commas.
        queryDesc.append("זירת יד שנייה");
        queryDesc.append(", ");
        queryDesc.append(type.mName);
        queryDesc.append(", ");
        queryDesc.append(mSubCat.getText());
        queryDesc.append(", ");
        queryDesc.append(mArea.getText());
        
        DBAdapter db = app.getDB();
        db.prepareQueryToSave(RenvoNiaApp.CATEGORY_YAD2, new String[]{
                        type.mId,                   // 0
                        subCatId,                   // 1
                        null,                       // 2
                        null,                       // 3
                        null,                       // 4
                        areaId,                     // 5
                        subAreaId,                  // 6
                        priceFrom,                  // 7
                        priceTo,                    // 8
                        freeText                    // 9
                    }, queryDesc.toString());
        
        // Tracks a page path made of a fixed prefix and the current category name.
        mApp.trackPage("חיפוש_יד2/"+mApp.getCategory().mName);        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        // Only an OK result changes anything. The chosen row arrives as the "left" extra, which is
        // -1 when absent. An index outside the current list is ignored, and the labels are
        // refreshed in either case.
        if (resultCode == Activity.RESULT_OK) {
            int leftIndex = data.getIntExtra("left", -1);
            if (requestCode == SELECT_AREA) { 
                // The list is null when the screen was recreated while the picker was open; the
                // pick is then ignored.
                if (leftIndex >= 0 && mAreaValues != null && leftIndex < mAreaValues.size()) {
                    mAreaSelected = leftIndex;
                }
                
            } else if (SELECT_SUB_CAT == requestCode) {
                if (leftIndex >= 0 && mSubCatValues != null && leftIndex < mSubCatValues.size()) {
                    mSubCatSelected = leftIndex;
                }
            }
            refreshValues();
        }
    }

    /**
     * Each label is taken from the list entry at the stored index. A missing or empty list shows
     * the all-areas text or the all string resource instead.
     */
    private void refreshValues() {

        if (mAreaValues == null || mAreaValues.isEmpty()) {
            mArea.setText("כל האזורים");
        } else {
            SearchParam area = mAreaValues.get(mAreaSelected);
            mArea.setText(area.mName);
        }

        if (mSubCatValues == null || mSubCatValues.isEmpty()) {
            mSubCat.setText(R.string.all);
        } else {
            SearchParam subCat = mSubCatValues.get(mSubCatSelected);
            mSubCat.setText(subCat.mName);
        }
    }

    private void loadDistricts() {
        // A list with more than one entry is reused. A null, empty or single-entry list is fetched
        // again.
        if (mAreaValues != null && mAreaValues.size() > 1) {
            RenvoNiaApp.startSingleSelect(this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);

        } else {
            if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }
    
            Logger.l("Start loading districts");

            // The callback given to start reads the list the worker stores. It shows the picker,
            // or a download-failure toast if that list is still null or empty. The worker calls
            // done only after mAreaValues is set.
            final LoadingProgress progress = new LoadingProgress(this);
            progress.start(new Runnable() {
                @Override
                public void run() {
                    if (mAreaValues == null || mAreaValues.isEmpty()) {
                        Toast.makeText(SearchYad2.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        RenvoNiaApp.startSingleSelect(SearchYad2.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
                    }
                }
            }, getString(R.string.loading));
    
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Districts and sub-districts are fetched one after the other on this worker
                    // thread.
                    GetDistricts method = new GetDistricts(mApp);
                    method.call();
    
                    GetSubDistricts subMethod = new GetSubDistricts(mApp);
                    subMethod.call();

                    // Maps each district id to a list that starts with the district itself.
                    HashMap<String, ArrayList<SearchParam>> map =
                        new HashMap<String, ArrayList<SearchParam>>();

                    ArrayList<SearchParam> areaValues = method.getValues();
                    int i;
                    for (i = 0; i < areaValues.size(); i++) {
                        SearchParam area = areaValues.get(i);

                        ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
                        areaParams.add(area);
                        map.put(area.mId, areaParams);
                    }
                    
                    ArrayList<SearchParam> subAreaValues = subMethod.getValues();
                    // Each sub-district is appended under its parent id. A sub-district whose
                    // parent id matches no district is dropped.
                    for (i = 0; i < subAreaValues.size(); i++) {
                        SearchParam subArea = subAreaValues.get(i);
                        
                        ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
                        if (areaParams != null) {
                            areaParams.add(subArea);
                        }
                    }

                    // The flattening runs in district order and records each district's position
                    // before adding its group. Districts A (id 1) and B (id 2), with a1 and a2
                    // under 1 and b1 under 2, give [A, a1, a2, B, b1] and positions {0, 3}.
                    ArrayList<Integer> boldValues = new ArrayList<Integer>();
                    ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>();
                    for (i = 0; i < areaValues.size(); i++) {
                        SearchParam area = areaValues.get(i);
                        
                        ArrayList<SearchParam> values = map.get(area.mId);
                        
                        if (values != null) {
                            boldValues.add(totalAreaValues.size());
                            totalAreaValues.addAll(values);
                        }
                    }
                    // The positions are written before mAreaValues and both before done(), so they
                    // match the list the picker is handed.
                    mAreaBoldValues = new int[boldValues.size()];
                    for (i = 0; i < boldValues.size(); i++) {
                        mAreaBoldValues[i] = boldValues.get(i);
                    }
                    
                    mAreaValues = totalAreaValues;
                    
                    progress.done();
                }
            });
            
            thread.start();
        } 
    }

    private void loadSubCategories() {
        // Uses the same reuse rule as loadDistricts: a list with more than one entry is reused.
        // Otherwise the sub-categories of the app's current category are fetched.
        if (mSubCatValues != null && mSubCatValues.size() > 1) {
            RenvoNiaApp.startSingleSelect(this, SELECT_SUB_CAT, mSubCatValues, mSubCatSelected);
            
        } else {
            if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
                return;
            }
    
            Logger.l("Start loading prop type");
    
            final LoadingProgress progress = new LoadingProgress(this);
            progress.start(new Runnable() {
                @Override
                public void run() {
                    if (mSubCatValues == null || mSubCatValues.isEmpty()) {
                        Toast.makeText(SearchYad2.this, R.string.download_fail, Toast.LENGTH_LONG).show();
                    } else {
                        RenvoNiaApp.startSingleSelect(SearchYad2.this, SELECT_SUB_CAT, mSubCatValues, mSubCatSelected);
                    }
                }
            }, getString(R.string.loading));

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
    
                    // The category is read when the worker runs, and its mId selects which
                    // sub-categories are fetched.
                    SearchParam cat = mApp.getCategory();
                    GetSecondHandSubCategoriesByCategoryId method =
                        new GetSecondHandSubCategoriesByCategoryId(mApp, cat.mId, false);
                    
                    method.call();
                    mSubCatValues = method.getCategories();
  
                    progress.done();
                }
            });
    
            thread.start();
        }
    }
    
}
