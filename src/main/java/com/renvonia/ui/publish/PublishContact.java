/*
 * Contact-details step of a publishing flow that gathers a name, an email, landline and cellular
 * numbers with area codes, and account credentials into one Contact object, then checks them
 * before moving on. onCreate builds the values and the layout, then, for a new contact only,
 * prefills fields from stored preferences. Each row opens a small dialog or an area-code picker,
 * and the result is written both to the row's label and to mContact. formChecksOut validates
 * mContact in a fixed order and reports the first failing field. Credentials come from either a
 * new-user dialog or a background login, and both paths end in saveUser, which stores them in
 * preferences.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.EmailValidator;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.LoginMethod;
import com.renvonia.objects.Contact;
import com.renvonia.objects.UserRecord;
import com.renvonia.ui.CustomTextView;

public class PublishContact extends PublishActivity {
	
	/**
	 * Publish type read from the launching intent, or -1 when absent, and forwarded unchanged to
	 * PublishAgreement through the continue button's intent.
	 */
	private int mPublishType;
    /**
     * Shared by every row dialog; each click replaces it with a fresh builder, so it holds only
     * the builder of the most recently opened dialog.
     */
    private AlertDialog.Builder mAlertBuilder;
    /**
     * Area code choices shown by both pickers; the position returned by the picker is an index
     * into this array.
     */
    private String[] mAreaCodes;
    /**
     * Last valid picker position for each area code row, kept so refreshValues can redisplay the
     * chosen entry; both start at 0.
     */
    private int mLandLineAreaCodeSelected;
    private int mCellularAreaCodeSelected;
    
    /**
     * Value labels inside each row; they are looked up again on every initLayout call because a
     * reset inflates a new view tree.
     */
    private CustomTextView mNameValue;
    private CustomTextView mEmailValue;
    private CustomTextView mContactManagementValue;
    private CustomTextView mLandLineAreaCodeValue;
    private CustomTextView mCellularAreaCodeValue;
    private CustomTextView mLandLineNumberValue;
    private CustomTextView mCellularNumberValue;
    
    /**
     * Input fields created anew each time a row's dialog opens; the confirm and cancel handlers
     * read and then detach the one that is current at that moment.
     */
    private EditText mNameEdit;
    private EditText mEmailEdit;
    private EditText mLandLineNumberEdit;
    private EditText mCellularNumberEdit;
    
    /**
     * Used as request codes for the area code picker and matched again in onActivityResult and
     * refreshValues.
     */
    private static final int  SELECT_LANDLINE_AREACODE 	= 0;
    private static final int  SELECT_CELLULAR_AREACODE 	= 1;
    
    /**
     * Contact being built; every dialog writes into it and formChecksOut validates it.
     */
    private Contact mContact;
    /**
     * True when initValues finds a contact held by the app; this skips the preference prefill and
     * hides the account row.
     */
    private boolean mEditAd;
    
    private RenvoNiaApp mApp;
    /**
     * Progress dialog for the running login; set by initLogin and dismissed at the end of login.
     */
    private Dialog loginProgress;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_contact);

        // scrollView and subScrollView are inherited fields, assigned here and again by the reset
        // button after it re-inflates the layout.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        subScrollView = (LinearLayout) findViewById(R.id.subScrollView);

        // init app
        mApp = RenvoNiaApp.getInstance(this);
        // get publish type
        mPublishType = getIntent().getIntExtra("publish_type", -1);
        
        // init values
        initValues();

        // init layout
        initLayout();
        
        // When editing, initLayout has already shown the contact's own values, so the stored
        // preference values must not overwrite them.
        if (mEditAd) return;
        // For a new contact, each field is seeded from the stored preference of the same kind and
        // shown only when non-empty; the saved login name doubles as the username, so with a
        // stored password the account check in formChecksOut can pass without opening the account
        // dialog.
        mContact.mEmail = mApp.getPrefString("username");
        if (!mContact.mEmail.equals("")) {
        	mEmailValue.setText(mContact.mEmail);
        	mContact.mUsername = mContact.mEmail;
        }
        
        mContact.mPassword = mApp.getPrefString("password");
        if (!mContact.mPassword.equals("") && !mContact.mPassword.equals("")) {
        	mContactManagementValue.setText(R.string.chosen);
        }
        
        mContact.mName = mApp.getPrefString("name");
        if (!mContact.mName.equals("")) { 
        	mNameValue.setText(mContact.mName);
        }
        
        mContact.mLandlineAreacode = mApp.getPrefString("phone_prefix");
        if (!mContact.mLandlineAreacode.equals("")) { 
        	mLandLineAreaCodeValue.setText(mContact.mLandlineAreacode);
        }
        
        mContact.mCellularAreacode = mApp.getPrefString("cell_prefix");
        if (!mContact.mCellularAreacode.equals("")) { 
        	mCellularAreaCodeValue.setText(mContact.mCellularAreacode);
        }
        
        mContact.mLandlineNumber = mApp.getPrefString("phone_num");    
        if (!mContact.mLandlineNumber.equals("")) {  
            mLandLineNumberValue.setText(mContact.mLandlineNumber);
        }
           
        mContact.mCellularNumber = mApp.getPrefString("cell_num"); 
        if (!mContact.mCellularNumber.equals("")) {
            mCellularNumberValue.setText(mContact.mCellularNumber);
        }
    }
    
	/**
	 * Handles the area code picker result: the chosen position arrives in the "left" extra and is
	 * bounds-checked against mAreaCodes before being stored. Example: position 1 on the cellular
	 * request sets the cellular area code to "052". An out-of-range position leaves the contact
	 * unchanged, and refreshValues redisplays the last stored position, which is 0 if none was
	 * stored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		// A cancelled picker changes nothing.
		if (resultCode == Activity.RESULT_OK) {

			// A missing "left" extra yields -1, which fails the bounds check below.
			int index = data.getIntExtra("left", -1);
			if(requestCode == SELECT_LANDLINE_AREACODE){
				if (index >= 0 && index < mAreaCodes.length) {
					mLandLineAreaCodeSelected = index;
					mContact.mLandlineAreacode = mAreaCodes[index];
				}
			}
			else if(SELECT_CELLULAR_AREACODE == requestCode){
				if (index >= 0 && index < mAreaCodes.length) {
					mCellularAreaCodeSelected  = index;
					mContact.mCellularAreacode = mAreaCodes[index];
				}
			}
			refreshValues(requestCode);
		}
	}
    
    /**
     * Starts from an empty Contact and swaps in the app's held contact when one exists, which puts
     * the screen into edit mode; it also fills the 22-entry area code list used by both pickers.
     */
    private void initValues() {
    	
    	
    	mContact = new Contact();
    	// getContact(false) serves only as a presence test; the contact actually used comes from
    	// getContact(true).
    	if(mApp.getContact(false) != null){
    		mContact = mApp.getContact(true); //if edit adds
    		mEditAd = true;
    	}

		
        mAreaCodes = new String[] { "050", "052", "054", "055", "056", "057",
			"02", "03", "04", "08", "09", "072", "073", "074", "075", "076",
			"077", "078", "1-599", "1-700", "1-800", "1-801" };
        
        
    }
    
	/**
	 * Copies the stored selection for the row matching the request code into that row's label;
	 * other request codes are ignored.
	 */
	private void refreshValues(int requestCode) {

		if(requestCode == SELECT_LANDLINE_AREACODE){
			mLandLineAreaCodeValue.setText(mAreaCodes[mLandLineAreaCodeSelected]);
		}
		else if(SELECT_CELLULAR_AREACODE == requestCode){
			mCellularAreaCodeValue.setText(mAreaCodes[mCellularAreaCodeSelected]);
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, recording a message resource
	 * and the index of the row to point at; resId becomes FORM_COMPLETE only when every check
	 * passes. The order is: name (non-empty, at least 2 characters, index 0), email (non-empty, at
	 * least 6 characters, accepted by EmailValidator, index 1), landline area code (2), landline
	 * number (3), cellular number (5), then password and username (6). The cellular area code is
	 * not checked.
	 */
	@Override
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();

		if (mContact.mName == null || mContact.mName.equals("")) {
			obj.resId = R.string.name;
			obj.index = 0;
		} else {
			// A one-character name such as "A" fails here with name_length.
			if (mContact.mName.length() < 2) {
				obj.resId = R.string.name_length;
				obj.index = 0;
			} else {
				if (mContact.mEmail == null || mContact.mEmail.equals("")) {
					obj.resId = R.string.email;
					obj.index = 1;
				} else {
					if (mContact.mEmail.length() < 6) {
						obj.resId = R.string.invalid_email;
						obj.index = 1;
					} else {
						if (!EmailValidator
								.isValidEmailAddress(mContact.mEmail)) {
							obj.resId = R.string.invalid_email;
							obj.index = 1;
						} else {
							if (mContact.mLandlineAreacode == null
									|| mContact.mLandlineAreacode.equals("")) {
								obj.resId = R.string.phone_prefix;
								obj.index = 2;
							} else { //check if landline number is OK
								if (mContact.mLandlineNumber == null 
										|| mContact.mLandlineNumber.equals("")) {
									obj.resId = R.string.phone;
									obj.index = 3;
								}else{
									// Length is counted in characters: "1234567" passes, while
									// "123456" fails with phone_length.
									if (mContact.mLandlineNumber.length() != 7) {
										obj.resId = R.string.phone_length;
										obj.index = 3;
									}else{
										//mobile no. is optional 
										if (mContact.mCellularNumber != null
											&& mContact.mCellularNumber.length() != 0
											&& mContact.mCellularNumber.length() != 7){
												// The cellular number is optional: null or empty
												// passes, but any length other than 7, such as
												// "12345", fails with index 5.
												obj.resId = R.string.phone_length;
												obj.index = 5;
										}else{
											// Password and username must both be non-empty; if
											// either is missing, the error points back at the
											// account row, index 6.
											if (mContact.mPassword == null || mContact.mPassword.equals("")){
												obj.resId = R.string.manage_ad;
												obj.index = 6;
											}else{
												if (mContact.mUsername == null || mContact.mUsername.equals("")){
													obj.resId = R.string.manage_ad;
													obj.index = 6;
												}
												else
													obj.resId = FORM_COMPLETE;
											}
										}										
									}									
								}
							}
						}
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Binds every row of the current layout: it finds each row's value label, wires the continue
	 * and reset buttons, shows data already in mContact and gives each row a click handler. It
	 * must run after setContentView and again after every re-inflation, because all lookups search
	 * the current content view.
	 */
	private void initLayout() {
            //continue botom layout 	
		    LinearLayout next = (LinearLayout) findViewById(R.id.next); 
			// The continue listener is built with the mContact reference current at this moment,
			// which is why reset rebuilds it after creating a new contact.
			next.setOnClickListener(new ContinueClickListener("contact_info",
					mContact, new Intent(this, PublishAgreement.class)
							.putExtra("publish_type", mPublishType)));
			
			
			Button resetButton = (Button) findViewById(R.id.reset);
			resetButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Reset re-inflates the layout, discards the contact and repeats the onCreate
					// setup except the preference prefill, so the rows show only what initValues
					// supplies.
					setContentView(R.layout.publish_contact);

			        scrollView = (ScrollView) findViewById(R.id.scrollView);
			        subScrollView = (LinearLayout) findViewById(R.id.subScrollView);
			        
			        // initValues creates its own Contact as well, so this assignment is replaced
			        // right away.
			        mContact = new Contact();
			        initValues();
			        
			        initLayout();
				}
			});
			
			LinearLayout contactName  = (LinearLayout) findViewById(R.id.name);
			LinearLayout contactEmail = (LinearLayout) findViewById(R.id.email);
			LinearLayout contactLandlineAreacode   = (LinearLayout) findViewById(R.id.area_code_landline);
			LinearLayout contactLandlineNumber     = (LinearLayout) findViewById(R.id.number_landline);
			LinearLayout contactCellularAreacode   = (LinearLayout) findViewById(R.id.area_code_cellular);
			LinearLayout contactCellularNumber     = (LinearLayout) findViewById(R.id.number_cellular);
			LinearLayout contactManagement = (LinearLayout)findViewById(R.id.management); 
			
			mNameValue    = (CustomTextView) contactName.findViewById(R.id.value);
			mEmailValue   = (CustomTextView) contactEmail.findViewById(R.id.value);
			mLandLineAreaCodeValue = (CustomTextView) contactLandlineAreacode.findViewById(R.id.value);
			mCellularAreaCodeValue = (CustomTextView) contactCellularAreacode.findViewById(R.id.value);
			mLandLineNumberValue   = (CustomTextView) contactLandlineNumber.findViewById(R.id.value);
			mCellularNumberValue   = (CustomTextView) contactCellularNumber.findViewById(R.id.value);
			mContactManagementValue = (CustomTextView) contactManagement.findViewById(R.id.value);
			
			
			//for edit ad
			if (mEditAd) {
				contactManagement.setVisibility(View.GONE);
				contactCellularNumber.setPadding(10, 10, 10, 12);
				mContact.mUsername = mApp.getPrefString("username");
				mContact.mPassword = mApp.getPrefString("password");
			}
			
			//show data that's already inserted
			if(!TextUtils.isEmpty(mContact.mName)){
				mNameValue.setText(mContact.mName);
				mEmailValue.setText(mContact.mEmail);
				mLandLineAreaCodeValue.setText(mContact.mLandlineAreacode);
				mCellularAreaCodeValue.setText(mContact.mCellularAreacode);
				mLandLineNumberValue.setText(mContact.mLandlineNumber);
				mCellularNumberValue.setText(mContact.mCellularNumber);
				mContactManagementValue.setText(R.string.chosen);
			}
			
			// Both area code rows open the shared single-select picker; its result returns through
			// onActivityResult, keyed by the request code.
			contactCellularAreacode.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishContact.this,
							SELECT_CELLULAR_AREACODE, mAreaCodes, 0);
				}
			});
			
			contactCellularNumber.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Each numeric row dialog follows the same pattern: a new single-line field,
					// the soft keyboard forced open, and a confirm handler that writes the text to
					// both the label and mContact, hides the keyboard, dismisses the dialog and
					// detaches the field from its parent. The cellular text is stored untrimmed.
					mCellularNumberEdit = new EditText(PublishContact.this); 
					mCellularNumberEdit.setSingleLine();
					mCellularNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					((InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					mAlertBuilder = new AlertDialog.Builder(PublishContact.this);
					mAlertBuilder.setTitle("מס הטלפון הסלולרי");
					mAlertBuilder.setView(mCellularNumberEdit);
					mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int item) {
							mCellularNumberValue.setText(mCellularNumberEdit.getText().toString());
							InputMethodManager imm = (InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mCellularNumberEdit.getWindowToken(), 0);
							try {
								mContact.mCellularNumber = mCellularNumberEdit.getText().toString();
							} catch (Exception e) {
								e.printStackTrace();
							}

							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mCellularNumberEdit.getParent(); 
							Viewgroup.removeView(mCellularNumberEdit);
						}
					});
					// Cancel dismisses the dialog and detaches the field but leaves the label and
					// the contact unchanged.
					mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int item) {
							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mCellularNumberEdit.getParent(); 
							Viewgroup.removeView(mCellularNumberEdit);
						}
					});
					AlertDialog SearchWindow = mAlertBuilder.create();
					SearchWindow.show();
					
				}
			});
			
			contactLandlineAreacode.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View view) {
					RenvoNiaApp.startSingleSelect(PublishContact.this,
							SELECT_LANDLINE_AREACODE, mAreaCodes, 0);
				}
			});
			
			
			// The account row first asks for the user type; the position of the chosen item, 0 for
			// the first and 1 for the second, is passed to startUserDialog.
			contactManagement.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
						final CharSequence[] items = {"משתמש חדש","משתמש קיים"};
						mAlertBuilder = new AlertDialog.Builder(PublishContact.this);
						mAlertBuilder.setTitle("סוג משתמש:");
						mAlertBuilder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    	startUserDialog(which);
						    }
						});
						AlertDialog contact = mAlertBuilder.create();
						contact.show();	
				}
			});
			
			
			contactLandlineNumber.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Same dialog pattern as the cellular row; formChecksOut later requires this
					// value to be exactly 7 characters long.
					mLandLineNumberEdit = new EditText(PublishContact.this);
					mLandLineNumberEdit.setSingleLine();
					mLandLineNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					((InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					mAlertBuilder = new AlertDialog.Builder(PublishContact.this);
					mAlertBuilder.setTitle("מס הטלפון הקווי");
					mAlertBuilder.setView(mLandLineNumberEdit);
					mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int item) {
							mLandLineNumberValue.setText(mLandLineNumberEdit.getText().toString());
							InputMethodManager imm = (InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mLandLineNumberEdit.getWindowToken(), 0);
							try {
								mContact.mLandlineNumber = mLandLineNumberEdit.getText().toString();
							} catch (Exception e) {
								e.printStackTrace();
							}

							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mLandLineNumberEdit.getParent(); 
							Viewgroup.removeView(mLandLineNumberEdit);
						}
					});
					mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int item) {
							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mLandLineNumberEdit.getParent(); 
							Viewgroup.removeView(mLandLineNumberEdit);
						}
					});
					AlertDialog SearchWindow = mAlertBuilder.create();
					SearchWindow.show();
				}
			});
			
			contactName.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The name field uses default text input, and the name is stored untrimmed, so
					// surrounding spaces count toward the 2-character minimum.
					mNameEdit = new EditText(PublishContact.this);
					mNameEdit.setSingleLine();
					((InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					mAlertBuilder = new AlertDialog.Builder(PublishContact.this);
					mAlertBuilder.setTitle("שם מלא");
					mAlertBuilder.setView(mNameEdit);
					mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int item) {
							mNameValue.setText(mNameEdit.getText().toString());
							InputMethodManager imm = (InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
							try {
								mContact.mName = mNameEdit.getText().toString();
							} catch (Exception e) {
								e.printStackTrace();
							}

							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mNameEdit.getParent(); 
							Viewgroup.removeView(mNameEdit);
						}
					});
					mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,final int item) {
							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mNameEdit.getParent(); 
							Viewgroup.removeView(mNameEdit);
						}
					});
					AlertDialog SearchWindow = mAlertBuilder.create();
					SearchWindow.show();
					
				}
			});
            
			contactEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mEmailEdit = new EditText(PublishContact.this);
					mEmailEdit.setSingleLine();
					mEmailEdit.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					((InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
					mAlertBuilder = new AlertDialog.Builder(PublishContact.this);
					mAlertBuilder.setTitle("כתובת דואר אלקטרוני");
					mAlertBuilder.setView(mEmailEdit);
					mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int item) {
							mEmailValue.setText(mEmailEdit.getText().toString()
									.trim());

							InputMethodManager imm = (InputMethodManager) PublishContact.this
									.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mEmailEdit.getWindowToken(), 0);
							try {
								mContact.mEmail = mEmailEdit.getText()
										.toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}

							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mEmailEdit
									.getParent();
							Viewgroup.removeView(mEmailEdit);
						}
					});
					mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int item) {
							dialog.dismiss();
							ViewGroup Viewgroup = (ViewGroup) mEmailEdit
									.getParent();
							Viewgroup.removeView(mEmailEdit);
						}
					});
					AlertDialog SearchWindow = mAlertBuilder.create();
					SearchWindow.show();

				}
			});

	}
	
	
	/**
	 * Shows the credentials dialog: type 0 shows the confirm-password field for a new user, while
	 * any other type hides it and prefills the stored username and password. The positive button's
	 * handler is replaced in onShow, so the dialog stays open when a check fails. It is dismissed
	 * only after a valid email with matching passwords for a new user, or after a login is started
	 * for an existing user.
	 */
	private void startUserDialog(final int type){
	    
	    mAlertBuilder = new AlertDialog.Builder(this);
		LayoutInflater li = LayoutInflater.from(this);
		View layout = li.inflate(R.layout.contact_user_dialog, null);
		
		final EditText usernameText = (EditText)layout.findViewById(R.id.username);
		final EditText passwordText = (EditText)layout.findViewById(R.id.password);
		final EditText confPasswordText = (EditText)layout.findViewById(R.id.confirm_password);
		
		if(type == 0){
			layout.findViewById(R.id.user_dialog_confirm).setVisibility(View.VISIBLE);
			mAlertBuilder.setTitle(R.string.new_user_details);
		}else{
			layout.findViewById(R.id.user_dialog_confirm).setVisibility(View.GONE);
			mAlertBuilder.setTitle(R.string.user_details);
			usernameText.setText(mApp.getPrefString("username"));
			passwordText.setText(mApp.getPrefString("password"));
		}
		
		((InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		
		// Null listeners still make both buttons dismiss the dialog by default; the positive one
		// is overridden once the dialog is shown.
		mAlertBuilder.setPositiveButton(R.string.confirm, null);
		mAlertBuilder.setNegativeButton(R.string.cancel, null);
		mAlertBuilder.setView(layout);
		
		final AlertDialog dialog = mAlertBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface d) {

		        // getButton returns the button only after the dialog has been created and shown,
		        // which is why the handler is attached here.
		        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        button.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	InputMethodManager imm = (InputMethodManager)PublishContact.this.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(confPasswordText.getWindowToken(), 0);
						
						String user = usernameText.getText().toString().trim();
		            	String pass1 = passwordText.getText().toString().trim();
		            	
		            	// The username must pass the app's email check first; on failure only a
		            	// toast is shown and the dialog stays open.
		            	if(!mApp.isEmailValid(user)){
		            		Toast.makeText(PublishContact.this, R.string.email_incorrect, Toast.LENGTH_SHORT).show();
		            	}else{
		            		if(type == 0){
			            		String pass2 = confPasswordText.getText().toString().trim();
			            		// A new user is saved locally only: saveUser writes the
			            		// credentials to preferences without contacting any server.
			            		if(isPassMatch(pass1, pass2)){
			            			saveUser(user, pass1);
			            			dialog.dismiss();
			            		}
			            	}else{
			            		// An existing user's credentials are checked on a background
			            		// thread; this dialog closes at once while the progress dialog
			            		// takes over.
			            		initLogin(user,pass1);
			            		dialog.dismiss();
			            	}
		            	}
		             
		            }
		        });
		    }
		});
		
		dialog.show();
	}
	
	/**
	 * Compares the two trimmed passwords exactly and case-sensitively, and shows a mismatch toast
	 * before returning false.
	 */
	private boolean isPassMatch(String pass1, String pass2){
		boolean isMatch = pass1.equals(pass2);
		if(!isMatch)
			Toast.makeText(this, R.string.pass_not_match, Toast.LENGTH_SHORT).show();
		return isMatch;
	}
	
	
	/**
	 * Runs login off the UI thread with the given credentials and a cancellation flag that cancel
	 * sets.
	 */
	private class LoginThread extends Thread {

		private String mUsername;
		private String mPassword;
		private boolean mCancelled;

		public LoginThread(String username, String password) {
			mUsername = username;
			mPassword = password;
		}

		public void cancel() {
			mCancelled = true;
		}

		@Override
		public void run() {
			login(mUsername, mPassword, mCancelled);
		}
	}
	
	/**
	 * Shows a cancelable progress dialog before starting the thread; cancelling the dialog calls
	 * cancel on that thread.
	 */
	private void initLogin(final String username, String password) {
		
		final LoginThread loginThread = new LoginThread(username, password);
		
		loginProgress = RenvoNiaApp.showLoadingProgress(this, null);
		loginProgress.setCancelable(true);
		loginProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
                        	if(loginThread != null){
                            		loginThread.cancel();
                            	}	
                            }});
		loginThread.start();
	}

	

	/**
	 * Runs on the login thread: LoginMethod.call finishes before the result is read, and a user
	 * record with a non-empty user id counts as success. Success saves the credentials and failure
	 * shows an alert, but both are skipped when the passed flag is set; the progress dialog is
	 * dismissed in every case.
	 */
	public void login(String username, String password, boolean isCancelled) {
		LoginMethod method = new LoginMethod(mApp, username, password);
		method.call();
		UserRecord mUser = method.getUserRecord();
		
		if (mUser != null && !TextUtils.isEmpty(mUser.mUserId)) {
			if (!isCancelled) {
				saveUser(username,password);
			}
		} else {
			if (!isCancelled) {
				showLoginFailedAlert();
			}
		}
		loginProgress.dismiss();
	}
	
	/**
	 * Posts to the UI thread because it is called from the login thread; the message depends on
	 * whether the network is available at that moment.
	 */
	private void showLoginFailedAlert() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PublishContact.this);
				if (!mApp.isNetworkAvail()) {
					builder.setMessage("התחברות נכשלה, אנא ודא שהינך מחובר לאינטרנט ונסה שנית");
				} else {
					builder.setMessage("התחברות נכשלה, אנא ודא נכונות שם משתמש וסיסמא ונסה שנית");
				}

				builder.setNeutralButton(R.string.confirm, null);
				builder.show();
			}
		});
	}
	
	/**
	 * Stores the credentials in preferences, marks the app as logged in and copies them into
	 * mContact, so the account check in formChecksOut passes. The label update is posted to the UI
	 * thread because this runs from either a dialog handler or the login thread.
	 */
	private void saveUser(final String username, final String password){
		mApp.setPrefString("username", username);
		mApp.setPrefString("password", password);
		mApp.isAlreadyLoggedIn = true;
		mContact.mUsername = username;
		mContact.mPassword = password;
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mContactManagementValue.setText(R.string.chosen);
            }
        });
	}

	
}
