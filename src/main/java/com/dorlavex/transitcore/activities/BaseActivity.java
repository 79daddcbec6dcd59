/*
 * Sets up the shared activity base. After the subclass sets its layout through doSetContentView,
 * it titles the action bar. When asked, it fills an ad container, but only if the purchase lookup
 * does not report the remove-ads item as owned. The AdView it creates follows the activity
 * lifecycle through pause, resume and destroy. Share, email and home menu selections are handled
 * here. The share methods take the menu item's ShareActionProvider, keep it in a field, and give
 * it a plain-text send intent whose text points to the store the app came from.
 */
package com.dorlavex.transitcore.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.openiab.OnCheckInventoryListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.dorlavex.transitcore.utilities.AdHelper;
import com.dorlavex.transitcore.utilities.L;

public abstract class BaseActivity extends Activity implements OnShareMenuItemSelectedListener {
	protected static final String TAG = "BaseActivity";
	/**
	 * Set by either share method from the menu item; until then setShareIntent does nothing.
	 */
	protected ShareActionProvider mShareActionProvider;

	/**
	 * Subclasses set their layout here; onCreate calls it before the title and action bar are
	 * configured.
	 */
	public abstract void doSetContentView();
	/**
	 * Created at most once, by continueToShowAds. It stays null when the remove-ads purchase is
	 * owned, which is why the lifecycle methods check it for null.
	 */
	protected AdView adView;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doSetContentView();
		initActionBar();
	}

	@SuppressLint("NewApi")
	private void initActionBar() {
		setTitle(getString(R.string.settings_default_agency_value_readable));
		ActionBar actionBar = getActionBar();
		// is null on apis less than 11
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(true);
			// setHomeButtonEnabled only exists from API 14 on, hence the version guard.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Visibility is decided only when the purchase callback runs, not when this method returns. A
	 * null container is only logged, so no lookup happens and no ad is shown.
	 */
	public void initAdView(ViewGroup adcontainer) {
		L.log();
		if (adcontainer == null) {
			L.log("adcontainer was null");
		} else {
			final ViewGroup finaladContainer = adcontainer;
			final MyApplication myApp = (MyApplication) getApplication();
			myApp.getPurchaseStatus(this, new OnCheckInventoryListener() {

				@Override
				public void isInInventory(PurchaseManager.PurchaseStatus status) {
					// Stores the looked-up status on the application object so other code can read
					// it later.
					myApp.setPurchaseStatus(status);
					L.log("BaseActivity" + "isInInventory" + (status != null ? status.name() : null));
					// A null status falls into the free branch, so ads are shown whenever
					// ownership cannot be confirmed.
					if (status != null && status == PurchaseManager.PurchaseStatus.OWNED) {
						L.log("BaseActivity:initAdView: bought version");
						finaladContainer.setVisibility(View.GONE);
					} else {
						L.log("BaseActivity:initAdView: free version");
						continueToShowAds(finaladContainer);
					}
				}

			});

		}
	}

	private void continueToShowAds(ViewGroup container) {
		L.log();
		// The null check makes repeat calls harmless: a second purchase callback adds no second
		// AdView to the container.
		if (adView == null) {

			adView = new AdView(this);
			container.addView(adView);
			container.setVisibility(View.VISIBLE);
			AdHelper.showAd(adView);

			// A local broadcast tells in-process receivers that ads are now on screen; their
			// action string must match this one exactly.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("showing ads"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the ad that onPause paused.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		// The ad is paused before the platform pause, the reverse of the order used in onResume.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the ad before the activity is torn down; adView is still null if ads were never
		// shown.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		L.log();
		super.onCreateOptionsMenu(menu);

		return true;
	}

	private void setShareIntent(Intent shareIntent) {
		L.log();
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * Share, email and home return true, which consumes the event; home only logs. Any other id
	 * returns false so that subclasses or the platform can handle it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		L.log();
		L.log(item.getItemId());

		if (item.getItemId() == R.id.menu_item_share) {
			L.log("share");
			launchShareIntent(item);
		} else if (item.getItemId() == R.id.menu_email) {
			L.log("email");
			sendEmailIntent();
		} else if (item.getItemId() == android.R.id.home) {
			L.log("home pressed");

		} else {
			return false;
		}
		return true;
	}

	private void sendEmailIntent() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String emails[] = { "developer@example.com" };
		// TODO: should change all strings to be in resources
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		// The rfc822 type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "regarding " + getString(R.string.settings_default_agency_value_readable) + " app");
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			// When no app can take the intent, a short toast takes the place of the unhandled
			// exception.
			Toast.makeText(BaseActivity.this, "could not find any email client", Toast.LENGTH_SHORT).show();
		}
	}

	// requires version 14, but with checking it would install on older phones
	// but just not support sharing
	public void launchShareDeeplinkIntent(MenuItem itemShare, String extraTxt, String link) {
		L.log();
		// determine if app installed through samsung or not
		String installerPackage = getPackageManager().getInstallerPackageName(this.getPackageName());
		// When the installer package name contains this substring, extraTxt and link are dropped
		// and the generic text from launchShareIntent is shared instead.
		if (installerPackage != null && installerPackage.contains("samsung")) {
			launchShareIntent(itemShare);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				mShareActionProvider = (ShareActionProvider) itemShare.getActionProvider();
				// Both share methods use the same history file, so the provider ranks share
				// targets from one common history.
				mShareActionProvider.setShareHistoryFileName("custom_share_history.xml");

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				// Add data to the intent, the receiving app will decide
				// what to do with it.
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, extraTxt);
				// The subject is the bare extra text, and the body adds the link on its own line;
				// for example, "Next bus" and a link L give "Next bus\nL".
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraTxt + "\n" + link);
				setShareIntent(shareIntent);
			}
		}

	}

	// requires version 14, but with checking it would install on older phones
	// but just not support sharing
	@Override
	@SuppressLint("NewApi")
	public void launchShareIntent(MenuItem itemShare) {
		L.log();
		// Below API 14 nothing happens, so selecting the share item does nothing on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			// Fetch reference to the share action provider
			mShareActionProvider = (ShareActionProvider) itemShare.getActionProvider();
			mShareActionProvider.setShareHistoryFileName("custom_share_history.xml");

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// The subject is put into the intent before msg is extended below. Java strings are
			// immutable, so the subject keeps only this first sentence.
			String msg = "Free android app for " + getResources().getString(R.string.settings_default_agency_value_readable) + ".";
			String extratext = "Get real-time arrival times. ";
			// Add data to the intent, the receiving app will decide
			// what to do with it.
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, msg);

			String installerPackage = getPackageManager().getInstallerPackageName(this.getPackageName());
			if (installerPackage != null && installerPackage.contains("samsung")) {
				// samsungapps://ProductDetail/<your package name>
				msg += (extratext + " " + "samsungapps://ProductDetail/" + getPackageName());
			} else {
				// For an app name A, the body becomes "Free android app for A.Get real-time
				// arrival times.", then two spaces (the trailing space in extratext plus the added
				// one), then the store link.
				msg += (extratext + " " + "http://play.google.com/store/apps/details?id=" + getPackageName());
			}

			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

			setShareIntent(shareIntent);
		}
	}
}
