/*
 * Base class for publish form screens that check a form before continuing. A subclass implements
 * formChecksOut to return a FormObject: resId holds FORM_COMPLETE or a string resource naming the
 * missing field, and index is that field's row. ContinueClickListener runs the check on click. On
 * success it stores its object in the app under its name and starts its intent. Otherwise
 * showErrorMessage shows a toast, marks the row and scrolls to it. The marked row is remembered in
 * subScrollViewChild and unmarked on the next click or activity result.
 */
package com.renvonia.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.ui.BaseActivity;

public abstract class PublishActivity extends BaseActivity 
{
	RenvoNiaApp mApp;
	/**
	 * scrollView and subScrollView are not assigned in this class, so a subclass must set them
	 * before showErrorMessage runs.
	 */
	ScrollView scrollView;
	LinearLayout subScrollView;
	/**
	 * The row currently highlighted as missing, or null when no row has been marked yet.
	 */
	View subScrollViewChild;

    public static final String TAG = "publishActivity";

    public class FormObject
    {
        int index;
        int resId;

        public FormObject()
        {
            // A new FormObject starts as FORM_INIT with index 0 until formChecksOut fills it in.
            resId = FORM_INIT;
        }
    };

    // in each extending class override the function for form object item checks
    public abstract FormObject formChecksOut();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        mApp = RenvoNiaApp.getInstance(this);
    }
    
    /**
     * Coming back from any child activity resets the marked row to the normal background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        if(subScrollViewChild != null)
        {
            subScrollViewChild.setBackgroundResource(R.drawable.center_line);
        }
    }

    /**
     * fo.resId is used as a string resource here, so it must name a field label whenever the form
     * is not complete.
     */
    public void showErrorMessage(FormObject fo)
    {
        String error_msg = new String(getString(R.string.missing_fields) + " " + getString(fo.resId));
        Toast toast = Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
        toast.show();
    
        // getChildAt returns null for an index outside the rows, and then no row is marked or
        // scrolled to.
        subScrollViewChild = subScrollView.getChildAt(fo.index);

        if (subScrollViewChild != null)
        {
            int top = subScrollViewChild.getTop();
            subScrollViewChild.setBackgroundResource(R.drawable.center_line_marked);

            Log.d(TAG, "child.getTop()=" + subScrollViewChild.getTop());
            // Scrolls vertically to the row's top edge as measured within its parent.
            scrollView.smoothScrollTo(0, top);
        } 
    }

    /**
     * One listener per Continue button. It holds the app key, the object to store and the next
     * screen's intent.
     */
    class ContinueClickListener implements View.OnClickListener 
    {
      String mName;
      Object mObj;
      Intent mIntent;

      public ContinueClickListener(String name, Object obj, Intent intent)
      {
          mName = name;
          mObj = obj;
          mIntent = intent;
      }

      @Override
      public void onClick(View v)
      {
              FormObject fo = formChecksOut();
              int formState = fo.resId;
  
              // Clears the previous mark before checking again, so at most one row stays
              // highlighted.
              if(subScrollViewChild != null)
              {
              subScrollViewChild.setBackgroundResource(R.drawable.center_line);
              }
              else
              {
                      Log.d(TAG, "child == null");
              }
  
              // The object is stored only when the form is complete, and before the intent starts,
              // so the next screen can read it under mName.
              if (formState == FORM_COMPLETE)
              {
                mApp.setObject(mName, mObj);
                startActivity(mIntent);
              }
              else
              {
                showErrorMessage(fo);
              }

      }
    
    }

}
