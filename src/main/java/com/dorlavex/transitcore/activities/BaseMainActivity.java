/*
 * Builds the main screen around a navigation drawer whose list is put together from three groups:
 * a search row, the feature rows with a buy row, and an app-name header. Tapping a feature swaps
 * the matching fragment into the main container and closes the drawer. Long-pressing a feature
 * stores it as the default and rebuilds the list so the default flag moves. Tapping buy checks the
 * purchase manager's inventory and starts the purchase flow, whose result comes back through
 * onActivityResult; the outcome shows or hides the ad container found in onCreate. The favorites
 * fragment gets a listener that opens a route or stop detail screen from a saved item's tags.
 */
package com.dorlavex.transitcore.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.DrawerAdapter;
import com.dorlavex.transitcore.fragments.FavoritesFragment;
import com.dorlavex.transitcore.fragments.HotstopFragment;
import com.dorlavex.transitcore.fragments.InfoFragment;
import com.dorlavex.transitcore.fragments.NearmeAmazonMapFragment;
import com.dorlavex.transitcore.fragments.NearmeMapFragment;
import com.dorlavex.transitcore.fragments.RecentFragment;
import com.dorlavex.transitcore.fragments.RoutesListFragment;
import com.dorlavex.transitcore.models.DrawerItem;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.openiab.OnCheckInventoryListener;
import com.dorlavex.transitcore.openiab.OnPurchaseFinishListener;
import com.dorlavex.transitcore.openiab.PurchaseManager;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.IntentHelper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.dorlavex.transitcore.utilities.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The layout set by doSetContentView must contain the drawer, the drawer list, the main container
 * and the ad container, because they are looked up by id and used without null checks.
 */
public abstract class BaseMainActivity extends BaseActivity implements DrawerAdapter.SearchDialogImplementor {

	/**
	 * These ids identify drawer rows. Clicks are routed by comparing a row's id with them, and
	 * showFragment switches on the six public ones.
	 */
	public static final int ROUTES_DRAWERITEM = 36734330;
	public static final int HOTSTOPS_DRAWERITEM = 223763487;
	public static final int FAVORITES_DRAWERITEM = 34034509;
	public static final int RECENT_DRAWERITEM = 5495456;
	public static final int NEARME_DRAWERITEM = 13298485;
	public static final int INFO_DRAWERITEM = 82146635;
	/**
	 * These private ids mark rows with special handling: buy opens the purchase flow, while the
	 * search and app-name rows are not routed anywhere by id.
	 */
	private static final int BUY_DRAWER_ITEM = 654646;
	private static final int SEARCH_DRAWER_ITEM = 1122315;
	private static final int APP_NAME_DRAWER_ITEM = 235315;

	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList;
	protected ActionBarDrawerToggle mDrawerToggle;


	protected SearchView searchView;

	/**
	 * Set by showFragment to the id of the feature it showed; for an unknown id it records the
	 * routes id, which matches the fragment actually shown.
	 */
	protected int mSelectedDrawerItem;

	protected DrawerAdapter drawerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.log();

		super.onCreate(savedInstanceState);
		doSetContentView();
		initActionBar();
		initAds();
	}

	private void initAds() {
		L.log ();
		// The container is kept in adContainer because the purchase callbacks in showBuyProcess
		// hide or show it later.
		adContainer = findViewById (R.id.llAdViewContainer);
		initAdView (adContainer);

	}

	@SuppressLint("InlinedApi")
	protected void openDrawer() {
		L.log();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			mDrawerLayout.openDrawer(Gravity.START);
		else
			mDrawerLayout.openDrawer(Gravity.START);
	}

	@SuppressLint("InlinedApi")
	protected boolean isDrawerOpen() {
		L.log();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return mDrawerLayout.isDrawerOpen(Gravity.START);
		else
			return mDrawerLayout.isDrawerOpen(Gravity.START);
	}

	/**
	 * The layout must already be set, since the drawer views are looked up by id.
	 */
	@SuppressLint("NewApi")
	private void initActionBar() {
		L.log();
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList = findViewById(R.id.left_drawer);

		// ActionBarDrawerToggle provides convenient helpers for tying together
		// the
		// prescribed interactions between a top-level sliding drawer and the
		// action bar.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.content_desc_drawer_open, R.string.content_desc_drawer_close) {
			@Override
			public void onDrawerStateChanged(int newState) {
				// Every drawer state change goes out as a local broadcast, with the new state
				// under the "newState" extra.
				Intent intent = new Intent("broadcast_for_drawer_status_changed");
				intent.putExtra("newState", newState);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}
		};
		// With the toggle as the drawer listener, it can animate the home indicator as the drawer
		// slides.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The resulting positions are: 0 the search row, 1 the main header, 2 to 7 routes, near
		// me, hot stops, favorites, recent and info, 8 buy, and 9 the app-name header.
		List<DrawerItem> drawerItems = getDrawerItems();
		drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems, this);
		// Set the adapter for the list view
		mDrawerList.setAdapter(drawerAdapter);
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(drawerListItemClickListener);
		mDrawerList
				.setOnItemLongClickListener(drawerListItemLongClickListener);
		// add the image icon
		// -------------------------------------------------
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Enables the home affordance, which the drawer toggle turns into the drawer indicator.
		getActionBar().setHomeButtonEnabled(true);
	}

	private List<DrawerItem> getMainDrawerItems() {
		L.log();
		List<DrawerItem> mainDrawerItems = new ArrayList<>();

		// view type 2 is a header, 1 a selectable item
		mainDrawerItems.add(new DrawerItem(0, getResources().getString(R.string.title_main_header), 0, DrawerItem.VIEW_TYPE_HEADER));

		mainDrawerItems.add(new DrawerItem(ROUTES_DRAWERITEM, getResources().getString(R.string.title_routes), R.drawable.ic_route, DrawerItem.VIEW_TYPE_MAIN));
		mainDrawerItems.add(new DrawerItem(NEARME_DRAWERITEM, getResources().getString(R.string.title_near_me), R.drawable.ic_menu_map, DrawerItem.VIEW_TYPE_MAIN));
		mainDrawerItems.add(new DrawerItem(HOTSTOPS_DRAWERITEM, getResources().getString(R.string.title_hotstops), R.drawable.ic_alarm, DrawerItem.VIEW_TYPE_MAIN));
		mainDrawerItems.add(new DrawerItem(FAVORITES_DRAWERITEM, getResources().getString(R.string.title_favorites), android.R.drawable.star_big_on, DrawerItem.VIEW_TYPE_MAIN));
		mainDrawerItems.add(new DrawerItem(RECENT_DRAWERITEM, getResources().getString(R.string.drawer_recent), R.drawable.ic_recent, DrawerItem.VIEW_TYPE_MAIN));
		mainDrawerItems.add(new DrawerItem(INFO_DRAWERITEM, getResources().getString(R.string.drawer_info), R.drawable.ic_info, DrawerItem.VIEW_TYPE_MAIN));

		// Buy has no icon (0) but is a main-type row, so the click listener must catch its id
		// before showFragment sees it.
		mainDrawerItems.add(new DrawerItem(BUY_DRAWER_ITEM, getResources().getString(R.string.drawer_buy), 0, DrawerItem.VIEW_TYPE_MAIN));

		// Only a row whose id equals the stored default gets the flag, and every other row is set
		// false; for example, a stored HOTSTOPS_DRAWERITEM flags only the hot stops row.
		int defaultFeature = SharedPreferenceHelper.getDefaultFeature(getApplicationContext());
		for (DrawerItem item : mainDrawerItems) {
			if (item.id == defaultFeature)
				item.isDefaultFeature = true;
			else
				item.isDefaultFeature = false;
		}

		return mainDrawerItems;
	}

	private List<DrawerItem> getDrawerItems() {
		L.log();
		List<DrawerItem> drawerItems = new ArrayList<>();
		drawerItems.addAll(getSearchDrawerItems());
		drawerItems.addAll(getMainDrawerItems());
		drawerItems.addAll(getOtherDrawerItems());
		return drawerItems;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		L.log();
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();

		// this method is necessary for the custom drawer toggle icon to
		// appear
		mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		L.log();
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can refresh its indicator for the new configuration.
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		L.log();
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private AdapterView.OnItemClickListener drawerListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The row is looked up through the adapter, so routing uses the item's id, not its
			// list position.
			DrawerItem clickedItem = drawerAdapter.getItem(position);
			switch (clickedItem.viewType) {
				case DrawerItem.VIEW_TYPE_MAIN:
					// Buy is checked before the generic path because showFragment would treat its
					// id as unknown and show routes.
					if (clickedItem.id == BUY_DRAWER_ITEM) {
						showBuyProcess();
					} else {
						showFragment(clickedItem.id);
					}
					break;
				default:
					// headers and other items do nothing
					break;
			}

		}
	};

	private AdapterView.OnItemLongClickListener drawerListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			boolean handled = false;
			DrawerItem clickedItem = drawerAdapter.getItem(position);
			// A long press on buy is not consumed, so false is returned.
			if (clickedItem.id == BUY_DRAWER_ITEM) {
				// nothing
			} else {

				// Only main-type rows are stored as the default. Search and header rows still
				// trigger the rebuild and the toast, and the press still counts as handled.
				if (clickedItem.viewType == DrawerItem.VIEW_TYPE_MAIN) {
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("default_feature", clickedItem.id);
					editor.commit();
				}
				updateDrawer();
				Toast.makeText(getApplicationContext(), "Default set to " + clickedItem.title, Toast.LENGTH_SHORT).show();
				handled = true;
			}

			return handled;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		L.log();
		L.log();
		L.log(item.getItemId());

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else if (item.getItemId() == R.id.menu_item_search_route) {

			L.log("menu_item_search_route");

			// The search view is set up each time this item is selected, using the searchable
			// configuration for this activity's component.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
			searchView = (SearchView) item.getActionView();
			searchView.setSearchableInfo(searchableInfo);
			searchView.setIconifiedByDefault(true);
			// Uses the Done action and no submit button; a submit still reaches the listener
			// below.
			searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			searchView.setSubmitButtonEnabled(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Returning true marks the submit as handled, so SearchView does not run its
					// default search action; the view is only collapsed.
					item.collapseActionView();

					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {

					// Returning false lets the SearchView apply its default handling of text
					// changes.
					return false;
				}
			});

			return true;
		} else if (item.getItemId() == R.id.menu_nav_menu) {
			// openDrawer uses Gravity.START, so the drawer must sit on the start edge of the
			// layout.
			openDrawer();
		} else {
			// Ids not handled here fall through to BaseActivity for share, email and home.
			super.onOptionsItemSelected(item);
			return false;
		}
		return true;
	}

	@Override
	public void invokeOnSearchRequested() {
		L.log();
		// The drawer is closed first so the search UI from onSearchRequested is not left behind
		// it.
		mDrawerLayout.closeDrawers();
		onSearchRequested();

	}

	private List<DrawerItem> getSearchDrawerItems() {
		L.log();
		List<DrawerItem> searchDrawerItems = new ArrayList<DrawerItem>();
		// The title is null and the icon is 0; the adapter draws this row by its search view type.
		searchDrawerItems.add(new DrawerItem(SEARCH_DRAWER_ITEM, null, 0, DrawerItem.VIEW_TYPE_SEARCH));
		return searchDrawerItems;
	}

	private List<DrawerItem> getOtherDrawerItems() {
		L.log();
		List<DrawerItem> otherDrawerItems = new ArrayList<DrawerItem>();
		// Appended after the main items, so it is always the last row in the drawer.
		otherDrawerItems.add(new DrawerItem(APP_NAME_DRAWER_ITEM, getResources().getString(R.string.app_name), R.drawable.ic_launcher, DrawerItem.VIEW_TYPE_HEADER));

		return otherDrawerItems;
	}

	protected void replaceFragment(Fragment fragment, String fragmentTag) {
		L.log();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment is in main_container and adds this one under the tag,
		// so later lookups by tag find the current screen.
		transaction.replace(R.id.main_container, fragment, fragmentTag);
		// commit schedules the transaction to run asynchronously, and it throws if called after
		// the activity has saved its state.
		transaction.commit();
		mDrawerLayout.closeDrawers();
	}

	protected void showFragment(int itemClicked) {
		L.log();
		Fragment fragment = null;
		switch (itemClicked) {
			case ROUTES_DRAWERITEM:
				fragment = RoutesListFragment.newInstance();
				mSelectedDrawerItem = ROUTES_DRAWERITEM;
				replaceFragment(fragment, RoutesListFragment.TAG);
				break;
			case HOTSTOPS_DRAWERITEM:
				fragment = HotstopFragment.newInstance();
				mSelectedDrawerItem = HOTSTOPS_DRAWERITEM;
				replaceFragment(fragment, HotstopFragment.TAG);
				break;
			case FAVORITES_DRAWERITEM:
				FavoritesFragment favfragment = FavoritesFragment.newInstance();
				// Only the favorites fragment gets a listener, and that listener opens detail
				// screens for saved items.
				favfragment.setListener(onFavoritesFragmentListener);
				mSelectedDrawerItem = FAVORITES_DRAWERITEM;
				replaceFragment(favfragment, FavoritesFragment.TAG);
				break;
			case NEARME_DRAWERITEM:
				// A case-insensitive match on the installer name picks the alternate map fragment.
				// Both map fragments are stored under NearmeMapFragment.TAG, so a tag lookup finds
				// either one.
				String installerpackage = getPackageManager().getInstallerPackageName(getPackageName());
				L.log ("installerpackage=" + installerpackage);
				if (installerpackage != null && installerpackage.toLowerCase(Locale.US).contains("amazon")) {
					NearmeAmazonMapFragment nearmeAmazonMapFragment = NearmeAmazonMapFragment.newInstance();
					replaceFragment(nearmeAmazonMapFragment, NearmeMapFragment.TAG);
				} else {
					NearmeMapFragment nearMeFragment = NearmeMapFragment.newInstance();
					replaceFragment(nearMeFragment, NearmeMapFragment.TAG);
				}
				mSelectedDrawerItem = NEARME_DRAWERITEM;
				break;
			case RECENT_DRAWERITEM:
				fragment = RecentFragment.getInstance();
				mSelectedDrawerItem = RECENT_DRAWERITEM;
				replaceFragment(fragment, RecentFragment.TAG);
				break;
			case INFO_DRAWERITEM:
				InfoFragment infoFragment = InfoFragment.newInstance();
				mSelectedDrawerItem = INFO_DRAWERITEM;
				replaceFragment(infoFragment, InfoFragment.TAG);
				break;
			// Any other id, such as 0 from a header or the buy id, shows routes and records
			// ROUTES_DRAWERITEM.
			default:
				Fragment defaultFragment = RoutesListFragment.newInstance();
				mSelectedDrawerItem = ROUTES_DRAWERITEM;
				replaceFragment(defaultFragment, RoutesListFragment.TAG);
				break;
		}

	}

	/**
	 * Builds fresh item lists so the default flags are recomputed, then tells the list to redraw.
	 */
	protected void updateDrawer() {
		L.log();
		List<DrawerItem> drawerItems = getDrawerItems();
		drawerAdapter.setDrawerItems(drawerItems);
		drawerAdapter.notifyDataSetChanged();
	}

	private FavoritesFragment.OnFavoritesFragmentListener onFavoritesFragmentListener = new FavoritesFragment.OnFavoritesFragmentListener() {

		@Override
		public void onSavedItemSelected(SavedItem savedItem) {
			L.log ();
			String stopTag = savedItem.stopTag;
			String routeTag = savedItem.routeTag;
			String directionTag = savedItem.directionTag;

			// The most specific case wins. A saved item with all three tags opens route detail
			// preselected at that direction and stop. Otherwise a stop tag takes priority over a
			// route tag, and blank or whitespace-only tags count as missing. For example, stop "S"
			// and route "R" with no direction open stop detail for S. If neither a stop nor a
			// route tag is set, nothing opens.
			if (!StringHelper.isNullOrEmptyTrimmed(stopTag) && !StringHelper.isNullOrEmptyTrimmed(routeTag) && !StringHelper.isNullOrEmptyTrimmed(directionTag)) {
				// has all of stopag, routetag, and directiontag
				// so launch the route detail activity with wanted selections
				int routeRowId = Helper.getIdForRouteTag(routeTag, BaseMainActivity.this);
				int directionRowId = Helper.getIdForDirectionTag(directionTag, BaseMainActivity.this);
				int stopRowId = Helper.getIdForStopTag(stopTag, BaseMainActivity.this);
				IntentHelper.startRouteDetailActivity(BaseMainActivity.this, routeRowId, directionRowId, stopRowId);
			} else if (!StringHelper.isNullOrEmptyTrimmed(stopTag)) {
				// launch favorite stopdetail activity
				int stopRowId = Helper.getIdForStopTag(stopTag, BaseMainActivity.this);
				IntentHelper.startStopDetailActivity(BaseMainActivity.this, stopRowId);
			} else if (!StringHelper.isNullOrEmptyTrimmed(routeTag)) {
				// launch favorite routedetail activity
				int routeRowId = Helper.getIdForRouteTag(routeTag, BaseMainActivity.this);
				IntentHelper.startRouteDetailActivity(BaseMainActivity.this, routeRowId);
			}

		}

	};

	// ////iab code here

	Handler handler = new Handler();
	/**
	 * Found in initAds and null until onCreate has run; the purchase callbacks use it directly.
	 */
	ViewGroup adContainer;

	private void showBuyProcess() {
		L.log();
		// The remove-ads sku is checked first, so an owner sees a thank-you toast instead of a
		// second purchase flow.
		final PurchaseManager purchaseManager = PurchaseManager.getInstance(this);

		// first check if the payment does not already exist
		purchaseManager.checkInInventory("sku_remove_ads", new OnCheckInventoryListener() {

			@Override
			public void isInInventory(PurchaseManager.PurchaseStatus status) {
				// The toast is posted through handler, which was created on the activity's thread,
				// because this callback may arrive on another thread.
				if (status == PurchaseManager.PurchaseStatus.OWNED) {
					// let them know that purchased
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(BaseMainActivity.this, "You have already bought this feature. Thank you for your support.", Toast.LENGTH_SHORT).show();

						}
					});
					// needs to run on ui thread since not ui thread
				} else {
					// buy starts the purchase flow from this activity. The result comes back
					// through onActivityResult, which passes it to the same singleton manager.
					purchaseManager.buy(BaseMainActivity.this, "sku_remove_ads", new OnPurchaseFinishListener() {

						@Override
						public void isFailure() {
							// nothing to do , just show ads if not doing so
							// already
							adContainer.setVisibility(View.VISIBLE);
						}

						@Override
						public void isSuccess(Purchase info) {
							// Success hides the ad container for this screen; failure makes it
							// visible again.
							adContainer.setVisibility(View.GONE);
						}
					});

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.log("requestCode" + requestCode);
		L.log("resultCode" + resultCode);
		L.log("data" + data);

		// Every activity result is handed to the purchase manager, whatever its request code.
		PurchaseManager purchaseManager = PurchaseManager.getInstance(this);
		purchaseManager.handleActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Logs each launch with its request code before starting it, so it can be matched with the
		// result logged in onActivityResult.
		Log.d(TAG, "startActivityForResult() intent: " + intent + " requestCode: " + requestCode);
		super.startActivityForResult(intent, requestCode);
	}

}
