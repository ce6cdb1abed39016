/*
 * Builds the pet search form and turns the user's picks into a pet search. initParams inflates the
 * form and stores a click listener as the tag of each row. Tapping the area, type or action row
 * opens a single-select picker on the cached list, or first downloads that list on a worker thread
 * behind a LoadingProgress. The picker's chosen index comes back through onActivityResult, which
 * updates the matching selected index and refreshes the row labels. doSearch reads the lists and
 * indexes, runs IphoneAnimalsSearch, stores it as the app's last search and prepares the query for
 * saving. clearParams drops the cached lists, so the next tap downloads them again.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.DBAdapter;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.animals.GetAnimalsActions;
import com.renvonia.api.animals.GetAnimalsBreedsByKinds;
import com.renvonia.api.animals.GetDistricts;
import com.renvonia.api.animals.GetSubDistricts;
import com.renvonia.api.animals.IphoneAnimalsSearch;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPets extends Search {
    
    /**
     * Option lists for the three picker rows. Null means not loaded yet; the search then sends "0"
     * for that field and the row shows its default label.
     */
    private ArrayList<SearchParam> mAreaValues, mTypeValues, mActionValues;
    /**
     * Positions in mAreaValues where each top-level area's group starts, passed to the area
     * picker; only the loadDistricts worker fills it.
     */
    private int[] mAreaBoldValues;
    /**
     * Indexes into the matching option lists. They only mean something while that list is
     * non-null, and clearParams resets them to 0.
     */
    private int mAreaSelected, mTypeSelected, mActionSelected;
    private TextView mArea, mType, mAction, mFreeText;
    
    /**
     * Request codes given to startSingleSelect and matched in onActivityResult to tell which
     * selection a result belongs to.
     */
    private static final int SELECT_AREA = 0;
    private static final int SELECT_TYPE = 1;
    private static final int SELECT_ACTION = 2;

    @Override
    protected ArrayList<View> initParams(LinearLayout container, LayoutInflater inflater) {
        // Collects the tappable rows in screen order and returns them to the caller.
        ArrayList<View> retVal = new ArrayList<View>();
       
        View params = inflater.inflate(RenvoNiaApp.getLayout(R.layout.search_pets, 0), null);
        container.addView(params);
        
        View area = params.findViewById(R.id.area);
        mArea = (TextView)area.findViewById(R.id.value);
        retVal.add(area);
        
        // The listener is stored as the row's tag rather than registered with setOnClickListener,
        // so the code that reads these tags decides when it runs; the other rows follow the same
        // pattern.
        area.setTag(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDistricts();
            }
        });
        
        View type = params.findViewById(R.id.type);
        mType = (TextView)type.findViewById(R.id.value);
        retVal.add(type);
        
        type.setTag(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadTypes();
            }
        });
        
        View action = params.findViewById(R.id.action);
        mAction = (TextView)action.findViewById(R.id.value);
        retVal.add(action);
        
        action.setTag(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadActions();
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
        
        return retVal;
    }

    @Override
    protected void clearParams() {
        // Selections go back to the first entry and the lists are dropped. refreshValues then
        // shows the default labels, and each row downloads its list again on the next tap.
        mAreaSelected = 0;
        mTypeSelected = 0;
        mActionSelected = 0;
        mFreeText.setText("");
        mAreaValues = null;
        mTypeValues = null;
        mActionValues = null;
        refreshValues();
    }
    
    @Override
    protected void doSearch() {
        Logger.l("Start pets search");
        
        // The kind comes from the app's current category, not from a row on this form.
        SearchParam kind = mApp.getCategory();
        // "0" is sent for any field with no loaded list. subAreaId stays null unless a sub-area is
        // chosen.
        String areaId = "0";
        String subAreaId = null;
        if (mAreaValues != null) {
            SearchParam area = mAreaValues.get(mAreaSelected);
            // A parent id of "0" marks a top-level area. A sub-area sends its parent as the area
            // and itself as the sub-area, so a sub-area with id 12 and parent 3 gives areaId 3 and
            // subAreaId 12.
            if (area.mParentId.equals("0")) {
                areaId = area.mId;
            } else {
                areaId = area.mParentId;
                subAreaId = area.mId;
            }
        }
        
        String typeId = "0";
        if (mTypeValues != null) {
            SearchParam type = mTypeValues.get(mTypeSelected);
            typeId = type.mId;
        }

        String actionId = "0";
        if (mActionValues != null) {
            SearchParam action = mActionValues.get(mActionSelected);
            actionId = action.mId;
        }

        // Spaces become '+', so "small dog" is sent as "small+dog"; all other characters pass
        // through as typed.
        String freeText = mFreeText.getText().toString().replace(" ", "+");
        
        RenvoNiaApp app = RenvoNiaApp.getInstance(this);
        // The 0 and the two nulls are fixed arguments. The arguments from kind.mId onward are the
        // same values, in the same order, as the array saved below.
        IphoneAnimalsSearch method = new IphoneAnimalsSearch(app, 0, kind.mId, typeId, actionId, areaId, subAreaId, null, null, freeText);
        method.call();
        // The method is stored only after call() returns, so the app keeps the search that has
        // already run.
        app.setLastSearchMethod(method);
        
        // The description joins a fixed section label, the kind name and the three row labels as
        // they are shown, so an unloaded row contributes its default label.
        StringBuilder queryDesc = new StringBuilder();
        queryDesc.append("זירת בעלי חיים");
        queryDesc.append(", ");
        queryDesc.append(kind.mName);
        queryDesc.append(", ");
        queryDesc.append(mType.getText());
        queryDesc.append(", ");
        queryDesc.append(mAction.getText());
        queryDesc.append(", ");
        queryDesc.append(mArea.getText());
        
        DBAdapter db = app.getDB();
        // This array must keep the order of the search arguments after the first two, because the
        // two describe the same query.
        db.prepareQueryToSave(RenvoNiaApp.CATEGORY_PETS, new String[]{kind.mId, typeId, actionId, areaId, subAreaId, null, null, freeText}, queryDesc.toString());
        
        mApp.trackPage("חיפוש_חיות/" + mApp.getCategory().mName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        // A cancelled picker leaves every selection as it was and skips the label refresh.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        
        // An index outside the current list, including the -1 default, is ignored, so the old
        // selection stays; so is any index when the screen was recreated while the picker was
        // open and its lists are null.
        int leftIndex = data.getIntExtra("left", -1);
        
        if (requestCode == SELECT_AREA) {
            if (leftIndex >= 0 && mAreaValues != null && leftIndex < mAreaValues.size()) {
                mAreaSelected = leftIndex;
            }
        } else if (SELECT_TYPE == requestCode) {
            if (leftIndex >= 0 && mTypeValues != null && leftIndex < mTypeValues.size()) {
                mTypeSelected = leftIndex;
            }
        } else if (SELECT_ACTION == requestCode) {
            if (leftIndex >= 0 && mActionValues != null && leftIndex < mActionValues.size()) {
                mActionSelected = leftIndex;
            }
        }

        // Runs for every OK result, even when the index was rejected, so the labels match the
        // stored selections.
        refreshValues();
    }
    
    /**
     * Sets each row's label from its list and selected index. A null or empty list shows the
     * default label, so get is never called on an empty list.
     */
    private void refreshValues() {
        if (mAreaValues != null && !mAreaValues.isEmpty()) {
            SearchParam area = mAreaValues.get(mAreaSelected);
            mArea.setText(area.mName);
        } else {
            mArea.setText("כל האזורים");
        }
        
        if (mTypeValues != null && !mTypeValues.isEmpty()) {
            SearchParam type = mTypeValues.get(mTypeSelected);
            mType.setText(type.mName);
        } else {
            mType.setText(R.string.all);
        }
        
        if (mActionValues != null && !mActionValues.isEmpty()) {
            SearchParam action = mActionValues.get(mActionSelected);
            mAction.setText(action.mName);
        } else {
            mAction.setText(R.string.all);
        }
    }
    
    private void loadDistricts() {
        // A cached list of more than one entry opens the picker at once. A list of one entry or
        // none is downloaded again; the type list uses a non-empty test instead.
        if (mAreaValues != null && mAreaValues.size() > 1) {
            RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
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
        // list and called done(). A null or empty list then shows a download-failure toast instead
        // of the picker.
        progress.start(new Runnable() {
            @Override
            public void run() {
                if (mAreaValues == null || mAreaValues.isEmpty()) {
                    Toast.makeText(SearchPets.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_AREA, mAreaValues, mAreaSelected, mAreaBoldValues);
                }
            }
        }, getString(R.string.loading));

        // Both requests run one after the other on this thread, which keeps the network calls off
        // the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                GetDistricts method = new GetDistricts(mApp, false);
                method.call();
                
                GetSubDistricts subMethod = new GetSubDistricts(mApp);
                subMethod.call();
                
                // area id to area params
                HashMap<String, ArrayList<SearchParam>> map = new HashMap<String, ArrayList<SearchParam>>();
                
                // first add areas
                ArrayList<SearchParam> areaValues = method.getValues();
                // Each top-level area starts its own group, keyed by its id. A repeated id
                // replaces the earlier group in the map.
                int size = areaValues.size();
                for (int i = 0; i < size; i++) {
                    SearchParam area = areaValues.get(i);
                    ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
                    areaParams.add(area);
                    map.put(area.mId, areaParams);
                }

                // add sub-areas to parent area
                ArrayList<SearchParam> subAreaValues = subMethod.getValues();
                size = subAreaValues.size();
                // Sub-areas are appended to their parent's group in the order they arrive. A
                // sub-area whose parent id matches no area is dropped.
                for (int i = 0; i < size; i++) {
                    SearchParam subArea = subAreaValues.get(i);
                    ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
                    if (areaParams != null) {
                        areaParams.add(subArea);
                    }
                }
                
                ArrayList<Integer> boldValues = new ArrayList<Integer>();
                
                ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>();
                // Groups are flattened in the order of the top-level areas, and the start index of
                // each group is recorded as a bold entry. For example, area 1 with sub-areas 1a
                // and 1b, and area 2 with 2a, give [1, 1a, 1b, 2, 2a] and bold indexes [0, 3].
                for (int i = 0; i < areaValues.size(); i++) {
                    SearchParam area = areaValues.get(i);
                    ArrayList<SearchParam> values = map.get(area.mId);
                    if (values != null) {
                        boldValues.add(totalAreaValues.size());
                        
                        totalAreaValues.addAll(values);
                    }
                }
                
                // The bold indexes are assigned before the list, so they already fit the new list
                // when mAreaValues is set.
                mAreaBoldValues = new int[boldValues.size()];
                for (int i = 0; i < boldValues.size(); i++) {
                    mAreaBoldValues[i] = boldValues.get(i);
                }
                // mAreaSelected is not reset here, so any earlier index now points into the new
                // list.
                mAreaValues = totalAreaValues;
                
                // done() comes after both fields are set, so the callback passed to start sees the
                // new list.
                progress.done();
            }
        });
        thread.start();
    }
    
    private void loadTypes() {
        // Any non-empty cached list opens the picker. An empty result from an earlier download
        // fails this test, so the list is fetched again.
        if (mTypeValues != null && !mTypeValues.isEmpty()) {
            RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_TYPE, mTypeValues, mTypeSelected);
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
                if (mTypeValues == null || mTypeValues.isEmpty()) {
                    Toast.makeText(SearchPets.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_TYPE, mTypeValues, mTypeSelected);
                }
            }
        }, getString(R.string.loading));
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SearchParam cat = mApp.getCategory();
                // Breeds are requested for the category id read when the worker runs.
                GetAnimalsBreedsByKinds method = new GetAnimalsBreedsByKinds(mApp, cat.mId, false);
                method.call();
                mTypeValues = method.getBreeds();
                progress.done();
            }
        });
        thread.start();
    }

    private void loadActions() {
        // Uses the same more-than-one-entry test as the area list, so a cached single action is
        // downloaded again.
        if (mActionValues != null && mActionValues.size() > 1) {
            RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_ACTION, mActionValues, mActionSelected);
            return;
        }
        if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        
        Logger.l("Start loading prop Action");
        
        final LoadingProgress progress = new LoadingProgress(this);
        progress.start(new Runnable() {
            @Override
            public void run() {
                if (mActionValues == null || mActionValues.isEmpty()) {
                    Toast.makeText(SearchPets.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                } else {
                    RenvoNiaApp.startSingleSelect(SearchPets.this, SELECT_ACTION, mActionValues, mActionSelected);
                }
            }
        }, getString(R.string.loading));
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                GetAnimalsActions method = new GetAnimalsActions(mApp, false);
                method.call();
                // The result replaces mActionValues before done(), and the callback checks it
                // then; an empty result shows the failure toast and is fetched again on the next
                // tap.
                mActionValues = method.getActions();
                
                progress.done();
            }
        });
        thread.start();
    }
}
