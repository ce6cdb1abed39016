package com.renvonia;

import static com.renvonia.AppTestBase.click;
import static com.renvonia.AppTestBase.idle;
import static com.renvonia.AppTestBase.next;
import static com.renvonia.AppTestBase.nextIntent;
import static com.renvonia.AppTestBase.start;
import static com.renvonia.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonia.api.SearchMethod;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Result;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.publish.Publish;
import com.renvonia.ui.publish.PublishAgreement;
import com.renvonia.ui.publish.PublishContact;
import com.renvonia.ui.publish.PublishPhoto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The steps that every publish flow shares, done as a user does them on the current screen. */
public final class PublishSteps {

	/**
	 * Maps photo slots 1-4 to row ids. Slot 0 or 5 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] SLOTS = {R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4};

	private PublishSteps() {
	}

	/** Opens the options menu's "פרסם מודעה" item on the screen and returns the Publish screen it opens. */
	public static Publish openPublish(Activity from) {
		shadowOf(from).clickMenuItem(BaseActivity.MENU_PUBLISH);
		return next(Publish.class);
	}

	/** Taps a tile of Publish (R.id.vehicles, nadlan, ...) and returns the screen the flow opens (after its lists load). */
	public static <T extends Activity> T tile(Publish p, int tileId, Class<T> expected) {
		click(p, tileId);
		return next(expected);
	}

	/** A real PNG picture of w x h pixels in one colour (0xRRGGBB). */
	public static byte[] png(int w, int h, int rgb) {
		// TYPE_INT_RGB has no alpha, so only the low 24 bits of rgb count.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// PNG keeps the pixels exactly. Whatever the server holds is the app's own encoding.
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Photo slot 1-4 from the camera (shoot). */
	public static void camera(PublishPhoto p, int slot, byte[] picture) {
		assertEquals("נבחרה תמונה", shoot(p, SLOTS[slot - 1], picture));
	}

	/**
	 * Taps a photo row and picks "מצלמה"; the camera, holding only the write grant that the intent
	 * gives it, writes the picture through the Uri the intent names (a file Uri the phone would hand
	 * to its media store) and returns OK. Returns the text that the row shows then.
	 */
	public static String shoot(Activity a, int rowId, byte[] picture) {
		MediaStandIn.register();
		Intent i = choosePhotoSource(a, rowId, 0);
		// The capture intent must carry the write grant.
		assertTrue("no write grant", (i.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// The picture is written through the content resolver at EXTRA_OUTPUT, as a camera app
		// would do.
		try (OutputStream out = a.getContentResolver().openOutputStream((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(picture);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The camera returns OK with no data intent, so the app must read the Uri it handed out.
		return returnOk(a, i, null, rowId);
	}

	/** Photo slot 1-4 from the gallery (pickPicture). */
	public static void gallery(PublishPhoto p, int slot, byte[] picture) {
		assertEquals("נבחרה תמונה", pickPicture(p, SLOTS[slot - 1], picture));
	}

	/**
	 * Taps a photo row and picks "גלריה"; the gallery returns the media store's Uri of the picture
	 * (null: a picture with no file path, one kept in a cloud). Returns the text that the row shows then.
	 */
	public static String pickPicture(Activity a, int rowId, byte[] picture) {
		Intent i = choosePhotoSource(a, rowId, 1);
		return returnOk(a, i, picked(a, rowId, picture), rowId);
	}

	/**
	 * Photo slot 1-4 from the gallery while the phone makes the screen anew from its saved state, as
	 * it may while another app is in front; returns the new screen.
	 */
	public static PublishPhoto galleryOnNewScreen(PublishPhoto p, int slot, byte[] picture) {
		Intent i = choosePhotoSource(p, SLOTS[slot - 1], 1);
		Bundle state = new Bundle();
		// The screen's state is saved and the screen destroyed before the result arrives. The
		// result is then delivered to a screen rebuilt from that state with the same intent.
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnSaveInstanceState(p, state);
		in.callActivityOnDestroy(p);
		PublishPhoto made = Robolectric.buildActivity(PublishPhoto.class, p.getIntent()).setup(state).get();
		assertEquals("נבחרה תמונה", returnOk(made, i, picked(made, SLOTS[slot - 1], picture), SLOTS[slot - 1]));
		return made;
	}

	/** The gallery's answer: the media store's Uri of the picture, written to a file. */
	private static Intent picked(Activity a, int rowId, byte[] picture) {
		MediaStandIn media = MediaStandIn.register();
		// A null picture makes no file, so the Uri's DATA path is null.
		File f = picture == null ? null : new File(a.getCacheDir(), "gallery" + rowId + ".png");
		if (f != null) {
			write(f, picture);
		}
		return new Intent().setData(media.add(f));
	}

	private static String returnOk(Activity a, Intent started, Intent data, int rowId) {
		// receiveResult runs the activity's onActivityResult. idle then lets the row update.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
		idle();
		return ((TextView) a.findViewById(rowId).findViewById(R.id.value)).getText().toString();
	}

	/** Stand-in for the phone's media store ("media" authority): it scans files and answers their DATA path. */
	private static class MediaStandIn extends ContentProvider {
		/**
		 * Each path's position in this list is the last segment of its Uri.
		 */
		private final List<String> mPaths = new ArrayList<String>();

		static MediaStandIn register() {
			MediaStandIn m = new MediaStandIn();
			ProviderInfo info = new ProviderInfo();
			info.authority = MediaStore.AUTHORITY;
			m.attachInfo(RuntimeEnvironment.getApplication(), info);
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, m);
			return m;
		}

		Uri add(File f) {
			mPaths.add(f == null ? null : f.getAbsolutePath());
			return Uri.parse("content://media/external/file/" + (mPaths.size() - 1));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// call hands back a new Uri for the path in arg, under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// A Uri whose id this instance never gave out throws here.
			c.addRow(new Object[] {mPaths.get(Integer.parseInt(uri.getLastPathSegment()))});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the photo screen's next and returns the form it opens. */
	public static <T extends Activity> T photoNext(PublishPhoto p, Class<T> expected) {
		click(p, R.id.next);
		return next(expected);
	}

	/** Taps a form's next (R.id.next) and returns the screen it opens. */
	public static <T extends Activity> T nextStep(Activity form, Class<T> expected) {
		click(form, R.id.next);
		return next(expected);
	}

	/** Taps a form's next while a field is missing: nothing opens and the form tells which field; returns the toast's text. */
	public static String nextRefused(Activity form) {
		ShadowToast.reset();
		click(form, R.id.next);
		// Nothing was started, so the form stayed where it was.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull("no error message", toast);
		// The toast must begin with the missing-fields text. Callers check its end for the field's
		// name.
		assertTrue(toast, toast.startsWith(form.getString(R.string.missing_fields)));
		return toast;
	}

	/** Taps a row that asks for text in a dialog, types the text and confirms. */
	public static void type(Activity a, int rowId, String text) {
		click(a, rowId);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Takes the first EditText in the dialog's view tree.
		EditText edit = find(d.getWindow().getDecorView(), EditText.class);
		assertNotNull("no text field in the dialog", edit);
		edit.setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a row that opens a one-list picker, taps its row at index and hands the picker's result back; returns the row's text. */
	public static String pick(Activity a, int rowId, int index) {
		return pick(a, rowId, index, null);
	}

	/** The same, tapping the picker's row that shows the text. */
	public static void pick(Activity a, int rowId, String text) {
		pick(a, rowId, -1, text);
	}

	/**
	 * An index of -1 means the row is found by its text. The loop stops at the first item equal to
	 * wanted, because index then becomes non-negative.
	 */
	private static String pick(Activity a, int rowId, int index, String wanted) {
		click(a, rowId);
		Intent i = nextIntent();
		// The picker is built from the captured intent, since the form's start only records it.
		Activity picker = start(pickerClass(i), i);
		ListView list = ((ListActivity) picker).getListView();
		for (int r = 0; index < 0 && r < list.getAdapter().getCount(); r++) {
			index = list.getAdapter().getItem(r).equals(wanted) ? r : -1;
		}
		assertTrue("no row " + wanted, index >= 0);
		String text = (String) list.getAdapter().getItem(index);
		shadowOf(list).performItemClick(index);
		idle();
		// A single tap must finish the picker.
		assertTrue("picker still open", picker.isFinishing());
		shadowOf(a).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The pick may make the form load further lists, so the loading dialog has to end first.
		settle();
		return text;
	}

	/** Taps a row that opens the multi-choice picker, ticks the rows and confirms; returns the rows' texts. */
	public static List<String> pickMany(Activity a, int rowId, int... indexes) {
		click(a, rowId);
		Intent i = nextIntent();
		Activity picker = start(pickerClass(i), i);
		ListView list = ((ListActivity) picker).getListView();
		List<String> texts = new ArrayList<String>();
		// Each tap toggles its row, so an index given twice leaves that row unticked.
		for (int index : indexes) {
			texts.add((String) list.getAdapter().getItem(index));
			shadowOf(list).performItemClick(index);
		}
		// R.id.tab_single is the control that confirms the multi-choice picker.
		click(picker, R.id.tab_single);
		shadowOf(a).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		return texts;
	}

	/** Taps a row that opens a list dialog and taps its item. */
	public static void chooseItem(Activity a, int rowId, int item) {
		click(a, rowId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Taps a row that opens a date dialog, sets the date (month 1-12) and confirms. */
	public static void pickDate(Activity a, int rowId, int year, int month, int day) {
		click(a, rowId);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months 0-11, so month 1-12 is shifted down by one.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Taps a row that opens CitySearch or StreetSearch, types the text into its search box, taps the
	 * row at index and goes back to the form; returns the name tapped.
	 */
	public static String search(Activity a, int rowId, String typed, int index) {
		click(a, rowId);
		// The request is peeked before nextIntent takes it, to learn whether a result was asked
		// for.
		ShadowActivity.IntentForResult forResult = shadowOf(a).peekNextStartedActivityForResult();
		Intent i = nextIntent();
		final ListActivity s = (ListActivity) start(pickerClass(i), i);
		// The list must be loaded before typing, so that the filter works on real rows.
		waitUntil("the list", () -> s.getListView().getAdapter() != null && s.getListView().getAdapter().getCount() > 0);
		((EditText) s.findViewById(R.id.edit)).setText(typed);
		waitUntil("rows with " + typed, () -> s.getListView().getAdapter().getCount() > index);
		Object row = s.getListView().getAdapter().getItem(index);
		// Rows are either SearchParam, shown by mName, or plain objects shown by toString.
		String name = row instanceof SearchParam ? ((SearchParam) row).mName : row.toString();
		shadowOf(s.getListView()).performItemClick(index);
		idle();
		assertTrue("search still open", s.isFinishing());
		// A result is handed back only when this very intent was started for a result.
		if (forResult != null && forResult.intent == i && forResult.requestCode >= 0) {
			shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		} else {
			// started without a result: the form reads the choice when it shows again
			Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
			in.callActivityOnPause(a);
			in.callActivityOnResume(a);
		}
		settle();
		return name;
	}

	/** Waits until no loading dialog shows (the lists a pick, or a form that opens on a held ad, makes the form load). */
	public static void settle() {
		// Both a pick and a form opened on a held ad can start a loading dialog.
		waitUntil("loading to end", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** The ids of the ads that the app's own search call finds. */
	public static List<String> found(SearchMethod search) {
		search.call();
		List<String> ids = new ArrayList<String>();
		for (Result r : search.getResults()) {
			ids.add(r.mId);
		}
		return ids;
	}

	/** The ad as the server gives it to the app (RenvoNiaApp.callGetAd for the zone). */
	public static Ad ad(int zone, String id) {
		RenvoNiaApp app = RenvoNiaApp.getInstance(RuntimeEnvironment.getApplication());
		// setZone stays in force for the app's later calls.
		app.setZone(zone);
		return app.callGetAd(id);
	}

	/** The bytes behind a URL the server handed out (an ad's image). */
	public static byte[] get(String url) {
		// The read loop stops at the first read that returns 0 or less.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Fills the contact screen: name, email, landline area code "03" and a 7-digit number. */
	public static void fillContact(PublishContact c, String name, String email, String phone) {
		type(c, R.id.name, name);
		type(c, R.id.email, email);
		// Row 7 of the landline area codes must be "03".
		assertEquals("03", pick(c, R.id.area_code_landline, 7));
		type(c, R.id.number_landline, phone);
	}

	/** Management row → "משתמש חדש": a new user with its email and password twice. */
	public static void newUser(PublishContact c, String email, String password) {
		Dialog d = userDialog(c, 0);
		((EditText) d.findViewById(R.id.username)).setText(email);
		((EditText) d.findViewById(R.id.password)).setText(password);
		((EditText) d.findViewById(R.id.confirm_password)).setText(password);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Management row → "משתמש קיים": logs in with the server; true once the row shows "chosen", false if the app says login failed. */
	public static boolean login(PublishContact c, String user, String password) {
		Dialog d = userDialog(c, 1);
		((EditText) d.findViewById(R.id.username)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView value = c.findViewById(R.id.management).findViewById(R.id.value);
		final String chosen = c.getString(R.string.chosen);
		// This waits for either outcome, the row showing "chosen" or the failure message.
		waitUntil("login answer", () -> chosen.contentEquals(value.getText()) || loginFailed());
		return !loginFailed();
	}

	/** Taps the agreement's "אני מסכים, פרסם את המודעה" and waits for the server's answer; returns the "published" dialog. */
	public static AlertDialog confirm(PublishAgreement a) {
		ShadowToast.reset();
		// The first Button in the view tree is taken to be the confirm button.
		find(a.getWindow().getDecorView(), Button.class).performClick();
		// A toast means publishing failed, and a shown result dialog means it succeeded.
		waitUntil("the publish answer", () -> ShadowToast.getTextOfLatestToast() != null || resultDialog() != null);
		AlertDialog d = resultDialog();
		if (d == null) {
			fail("not published: " + ShadowToast.getTextOfLatestToast());
		}
		assertEquals(a.getString(R.string.ad_succuessfully_published), shadowOf(d).getTitle().toString());
		return d;
	}

	/** Taps the agreement's confirm button once more and waits until no loading dialog shows. */
	public static void agree(PublishAgreement a) {
		find(a.getWindow().getDecorView(), Button.class).performClick();
		settle();
	}

	/** On the "published" dialog taps "כן" (share); returns the ACTION_SEND intent offered in the chooser. */
	public static Intent share(PublishAgreement a) {
		// Tapping the positive button opens the share chooser. The send intent is nested inside it
		// under EXTRA_INTENT.
		resultDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Accepts the terms, waits for the server, shares the new ad and returns its id (from the shared link). */
	public static String publish(PublishAgreement a) {
		confirm(a);
		return adId(share(a));
	}

	/** The ad id in a shared link "...Ads,<id>.aspx". */
	public static String adId(Intent send) {
		// A link ending ",4711.aspx" gives "4711". The first match counts.
		Matcher m = Pattern.compile(",(\\d+)\\.aspx").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), m.find());
		return m.group(1);
	}

	private static boolean loginFailed() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A missing message becomes "null" through String.valueOf, so it never matches.
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("התחברות נכשלה");
	}

	private static AlertDialog resultDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is an AlertDialog too, so it is excluded from being taken as the
		// answer.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	private static Intent choosePhotoSource(Activity a, int rowId, int item) {
		click(a, rowId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		Intent i = nextIntent();
		// Item 0 is the camera and must start ACTION_IMAGE_CAPTURE. Item 1 is the gallery and must
		// start ACTION_PICK.
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, i.getAction());
		return i;
	}

	private static Dialog userDialog(PublishContact c, int which) {
		click(c, R.id.management);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
		// The latest dialog is the one the management item just opened.
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> pickerClass(Intent i) {
		try {
			// Pickers are started by explicit intents, so the component names the class to build.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void write(File f, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Searches depth-first and returns the first match in child order, or null if there is none.
	 */
	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
