/*
 * Login screen that fills in saved credentials and signs in on a background LoginThread. onLogin
 * shows a cancelable progress dialog and starts the thread. The thread's login call stores the
 * credentials, marks the app logged in, caches the user's own ads and opens MyOwnAds on success,
 * or posts an alert on failure. Cancelling only sets a flag on the thread: the server call still
 * finishes, but nothing is saved or shown. Auto-login starts either when both saved values exist
 * and the app marks an active session, or when the last login succeeded and the screen was not
 * opened after a logout.
 */
package com.renvonia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetOwnAds;
import com.renvonia.api.LoginMethod;
import com.renvonia.objects.UserRecord;

public class Login extends BaseActivity {
	public static final String EXTRA_FINISH_ON_DONE = "finish_on_done";
	public static final String EXTRA_LOGGED_OUT = "loggedout";
	public static final String EXTRA_LOGIN_TITLE = "login_title";

	private EditText mUsernameEdit, mPasswordEdit;
	/**
	 * Loaded from the "login_success" preference; together with mLoggedOut it decides the
	 * auto-login at the end of initLayout.
	 */
	private boolean mLastLoginSuccess;
	/**
	 * Taken from EXTRA_LOGGED_OUT; when true it blocks the auto-login that an earlier successful
	 * login would start.
	 */
	private boolean mLoggedOut;
	private Dialog mProgress;
	private RenvoNiaApp mApp;
	private UserRecord mUser;
	/**
	 * Holds the newest attempt, because each onLogin replaces it; the dialog's cancel listener and
	 * onLoginDone both read this field.
	 */
	private LoginThread mLoginThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mApp = RenvoNiaApp.getInstance(this);
		mLoggedOut = getIntent().getBooleanExtra(EXTRA_LOGGED_OUT, false);
		initLayout();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mApp.isReturningHome()) {
			finish();
		}
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// A plain dismiss does not call the cancel listener, so a running LoginThread is not
    	// marked cancelled here.
    	if (mProgress != null) {
    		mProgress.dismiss();
    	}
    }
	
	private void initLayout() {
		TextView title = (TextView) findViewById(R.id.personal_area_title);
		// -1 means the extra is absent, and the layout's own title text is kept.
		final int titleMessageRes = getIntent().getIntExtra(EXTRA_LOGIN_TITLE, -1);
		if (-1 != titleMessageRes) {
			title.setText(titleMessageRes);
		}
		mLastLoginSuccess = mApp.getPrefBoolean("login_success");
		mUsernameEdit = (EditText) findViewById(R.id.username);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		final Button loginButton = (Button) findViewById(R.id.login);
		final String username = mApp.getPrefString("username");
		final String password = mApp.getPrefString("password");
		mUsernameEdit.setText(username);
		mPasswordEdit.setText(password);
		// With saved credentials and an active session, the login starts at once, and none of the
		// listeners below are attached.
		if (!username.equals("") && !password.equals("") && mApp.isAlreadyLoggedIn) {
			onLogin();
		} else {
			mUsernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            // Either the keyboard's Next action or an Enter key-down moves focus to the
		            // password field; && binds tighter than ||.
		            if (actionId == EditorInfo.IME_ACTION_NEXT ||
		                    event.getAction() == KeyEvent.ACTION_DOWN &&
		                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		            	
		                mPasswordEdit.requestFocus();
		                handled = true;
		            }
		            return handled;
		        }
			});
			mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				// Time of the last accepted submit; it starts at 0, so the first submit always
				// passes the one-second check.
				private long mClickTime;

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_GO || event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// ignore repeated submits within one second
						if (System.currentTimeMillis() - mClickTime > 1000) {
							onLogin();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
							mClickTime = System.currentTimeMillis();
						} else {
							Logger.l("ignore double click");
						}
						handled = true;
					}
					return handled;
				}

			});
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		            onLogin();
		        }
			});
			// Reached with no active session: a remembered successful login still signs in
			// automatically unless this screen came from a logout.
			if (mLastLoginSuccess && !mLoggedOut) {
				onLogin();
			}
		}
	}
	
	private void onLogin() {
		// Each call makes a new dialog; cancelling it only flags the thread, and the network call
		// runs to its end.
		mProgress = RenvoNiaApp.showLoadingProgress(this, null);
		mProgress.setCancelable(true);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mLoginThread != null) {
					mLoginThread.cancel();
				}
			}
		});
		// The text is read here on the UI thread and passed in, so the thread never touches the
		// views.
		final String username = mUsernameEdit.getText().toString();
		final String password = mPasswordEdit.getText().toString();
		mLoginThread = new LoginThread(username, password);
		mLoginThread.start();
	}
	
	private class LoginThread extends Thread {
		private String mUsername;
		private String mPassword;
		/**
		 * Declared volatile because cancel is called on the UI thread while the login thread reads
		 * the flag.
		 */
		private volatile boolean mCancelled;
		
		public LoginThread(String username, String password) {
			mUsername = username;
			mPassword = password;
		}
		
		public void cancel() {
			mCancelled = true;
		}
		
		public boolean isCancelled() {
			return mCancelled;
		}
		
		@Override
		public void run() {
			login(mUsername, mPassword, this);
		}
	}
	
	/**
	 * Called on the login thread; finish and the start of MyOwnAds are posted to the UI thread,
	 * and a cancelled attempt does neither.
	 */
	private void onLoginDone() {
		if (!mLoginThread.isCancelled()) {
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	    			finish();
	    			Intent i = new Intent(Login.this, MyOwnAds.class);
	    			startActivity(i);
	            };
			});
		}
	}
	
	private void showLoginFailedAlert() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				// The message depends only on network state at display time, not on why
				// LoginMethod returned no user.
				if (!mApp.isNetworkAvail()) {
					builder.setMessage("התחברות נכשלה, אנא ודא שהינך מחובר לאינטרנט ונסה שנית");
				} else {
					builder.setMessage("התחברות נכשלה, אנא ודא נכונות שם משתמש וסיסמא ונסה שנית");
				}
				builder.setPositiveButton(R.string.confirm, null);
				builder.show();
            };
		});
	}
	
	/**
	 * Runs on LoginThread. Success means a record with a non-empty mUserId. In that case it saves
	 * the username, password and success flag, fetches the user's own ads into "my_ads", stores
	 * their count in "ads_count" and navigates. On failure it posts an alert. A cancel suppresses
	 * all of these.
	 */
	public void login(String username, String password, LoginThread thread) {
		LoginMethod method = new LoginMethod(mApp, username, password);
		method.call();
		mUser = method.getUserRecord();
		if (mUser != null && !TextUtils.isEmpty(mUser.mUserId)) {
			// Checked after the network call, because the user may cancel while it is running.
			if (!thread.isCancelled()) {
				mApp.setPrefString("username", username);
				mApp.setPrefString("password", password);
				mApp.setPrefBoolean("login_success", true);
				mApp.isAlreadyLoggedIn = true;
				GetOwnAds getAds = new GetOwnAds(mApp, mUser);
				getAds.call();
				mApp.setObject("my_ads", getAds.getMyAds());
				mApp.setPrefLong("ads_count", getAds.getMyAds().size());
				onLoginDone();
			}
		} else {
			if (!thread.isCancelled()) {
				showLoginFailedAlert();
			}
		}
		// Reached on every path, cancelled or not, so the dialog closes however the attempt ended.
		mProgress.dismiss();
	}
	
}
