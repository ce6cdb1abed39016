/*
 * Shows the about screen: it underlines the developer credit and the contact label, wires the
 * contact label to a mail chooser and the header share button to a text share chooser, and
 * finishes itself on resume when the app reports a return home. Every launch here passes true to
 * the two-argument startActivity, so it reaches the platform directly and skips the Favorites
 * redirect inherited from BaseActivity.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;

public class About extends BaseActivity {
	
	private RenvoNiaApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		// Must run after setContentView so the ad view can be found; BaseActivity then stops and
		// restarts its refresh on pause and resume.
		initBanner();
		
		mApp = RenvoNiaApp.getInstance(this);
		mApp.trackPage("אודות");
		
		TextView developedBy = (TextView)findViewById(R.id.develpedBy);
		// OR-ing the flag keeps any paint flags already set and only adds the underline.
		developedBy.setPaintFlags(developedBy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		initHeaderButtons();

		TextView contact = (TextView)findViewById(R.id.send_mail);
		contact.setPaintFlags(contact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);		
		contact.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					    emailIntent.setType("plain/text");
					    String[] tos = { "help@classifieds.example" };
					    emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
					    String subject = "אפליקציית RenvoNia לאנדרואיד";
					    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
						// The chooser lets the user pick a mail app; passing true skips the
						// Favorites redirect check in BaseActivity.
						startActivity(Intent.createChooser(emailIntent, "בחר יישום"), true);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);
		// When the app is heading home, this screen finishes at once instead of showing again.
		if (app.isReturningHome()) {
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initHeaderButtons(){
		findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSocialNetworks();
			}
		});
	}
	
	private void shareSocialNetworks() {
		try{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    String body = "התקנתי את אפליקציית האנדרואיד החדשה של לוח Renvonia!"
		    		 + " האפליקציה מאפשרת תצוגה ע\"ג מפה וכמובן אלפי מודעות רכב, דירות ו\\עוד... "
		    		 + "ממליץ גם לך להתקין!\n\n"
		    		 + "www.classifieds.example";
		    intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "אפליקציית renvonia");
		    Intent chooser = Intent.createChooser(intent, getString(R.string.share_using));
			startActivity(chooser, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public with a single View parameter, the signature Android requires for a layout click
	 * handler; it opens the web page in a viewer and passes true to bypass the redirect check.
	 */
	public void onLinkClicked(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
		startActivity(intent, true);
	}

}
