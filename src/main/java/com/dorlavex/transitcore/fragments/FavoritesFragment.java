/*
 * Shows the user's saved favorites, which are routes at a stop or whole stops kept in shared
 * preferences, and fetches arrival predictions for each one. onCreateView reads the saved list,
 * binds it through initAdapter and starts one background task per item. Each task fills in that
 * item's predictions and pushes the whole list back to the adapter. The row overflow opens a popup
 * whose callbacks update, delete, rename or open an item. Edits change mSavedItems, refresh the
 * adapter and write to shared preferences, while opening an item goes to the listener set by
 * setListener. The refresh menu item runs the prediction loading again.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.adapters.FavoritesAdapter;
import com.dorlavex.transitcore.asynctasks.PredictionsAsyncTask;
import com.dorlavex.transitcore.interfaces.OnShareMenuItemSelectedListener;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Prediction;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;
import com.dorlavex.transitcore.views.FavoritePopupView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements TagListener {

	public static final String TAG = FavoritesFragment.class.getName();
	private FavoritesAdapter mAdapter;
	/**
	 * The application context taken in onAttach, used for the adapter, fonts, helpers and popups.
	 */
	private Context mContext;
	/**
	 * The same list object is given to the adapter and changed by the popup callbacks.
	 * onCreateView replaces it with a fresh read.
	 */
	private List<SavedItem> mSavedItems = new ArrayList<SavedItem>();
	/**
	 * Stays null until setListener is called. onOpenSavedItem checks for null before using it.
	 */
	private OnFavoritesFragmentListener listener;
	private ListView listView;
	private FavoritePopupView favoritePopupView;
	private OnShareMenuItemSelectedListener shareMenuItemSelectedListener;

	public static FavoritesFragment newInstance() {
		L.log();
		FavoritesFragment fragment = new FavoritesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.log();
		// The host activity must implement OnShareMenuItemSelectedListener, or this cast throws.
		shareMenuItemSelectedListener = (OnShareMenuItemSelectedListener) activity;
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		L.log();
		((MyApplication) getActivity().getApplication()).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	@Override
	public void onPause() {
		L.log();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.log();
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked.
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle(R.string.title_favorites);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.log();
		View rootView = inflater.inflate(R.layout.favorites_fragment_layout,
				container, false);

		listView = rootView.findViewById(R.id.favorites_list_view);
		listView.setItemsCanFocus(true);

		TextView tvEmptyList = rootView.findViewById(R.id.empty);
		tvEmptyList.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));
		listView.setEmptyView(tvEmptyList);
		// Read again each time the view is built, so the list shows what the popup callbacks saved
		// to preferences.
		mSavedItems = SharedPreferenceHelper.getSavedItems(mContext);

		initAdapter();
		loadPredictionsAndSetAdapter(mSavedItems);

		return rootView;
	}

	private void initAdapter() {
		L.log();
		// The adapter is built only once. Later list changes go through swapList. A view made
		// again gets the kept adapter with the items just read.
		if (mAdapter == null) {
			mAdapter = new FavoritesAdapter(mContext, mSavedItems,
					mOnItemMenuOverflowListener);
		} else {
			mAdapter.swapList(mSavedItems);
		}
		listView.setAdapter(mAdapter);
	}

	public void setListener(OnFavoritesFragmentListener listener) {
		L.log();
		this.listener = listener;
	}

	public interface OnFavoritesFragmentListener {
		public void onSavedItemSelected(SavedItem savedItem);
	}

	/**
	 * Each task runs in parallel on the thread pool, so results can arrive in any order. Each
	 * result calls swapList with the whole list, and the adapter shows whichever predictions have
	 * arrived so far. An item whose type is neither "route" nor "stop" gets a task that is never
	 * executed, and its predictions are left as they were.
	 */
	private void loadPredictionsAndSetAdapter(final List<SavedItem> savedItems) {
		L.log();
		for (final SavedItem savedItem : savedItems) {
			PredictionsAsyncTask predictionsAsyncTask = new PredictionsAsyncTask(getActivity()) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// onPreExecute runs on the UI thread. Clearing the predictions here means the
					// row has none until the new result arrives.
					if (mAdapter == null) {
						initAdapter();
					}
					// clear old predictions
					savedItem.predictions = null;
				}

				@Override
				protected void onPostExecute(List<Prediction> predictions) {
					super.onPostExecute(predictions);
					// onPostExecute also runs on the UI thread, so this field write and swapList
					// do not race with the adapter.
					savedItem.predictions = predictions;
					if (mAdapter != null) {
						mAdapter.swapList(savedItems);
					}
				}

			};
			// A route item passes two parameters, the route id and the stop's _id, while a stop
			// item passes only the stop's _id.
			if ("route".equals(savedItem.itemType)) {
				String routeTag = savedItem.routeTag;
				String stopTag = savedItem.stopTag;
				int routeId = Helper.getIdForRouteTag(routeTag, mContext);
				Stop stop = Helper.getStopObjectForStopTag(stopTag, mContext);
				predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, routeId,
						stop._id);
			} else if ("stop".equals(savedItem.itemType)) {
				Stop stop = Helper.getStopObjectForStopTag(savedItem.stopTag, mContext);
				predictionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stop._id);
			}

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		L.log();
		inflater.inflate(R.menu.favorites, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		L.log();
		boolean handled = true; // if not handle return false;
		// Any menu action first closes an open popup.
		if (favoritePopupView != null && favoritePopupView.isShowing()) {
			favoritePopupView.dismissIfPossible();
		}
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_share) {
			if (shareMenuItemSelectedListener != null && item != null)
				shareMenuItemSelectedListener.launchShareIntent(item);
		} else if (itemId == R.id.menu_item_refresh) {
			// Refresh reuses the list in memory and does not read preferences again.
			loadPredictionsAndSetAdapter(mSavedItems);
		} else {
			handled = false;
		}
		return handled;
	}

	FavoritesAdapter.OnItemMenuOverflowListener mOnItemMenuOverflowListener = new FavoritesAdapter.OnItemMenuOverflowListener() {

		@Override
		public void onItemOverflowMenuClick(View anchorView,
				final SavedItem savedItem) {
			L.log("mOnItemMenuOverflowListener: savedItem=" + savedItem.toString());

			// A tap while a popup is showing only closes it, so reaching another row's menu takes
			// a second tap.
			if (favoritePopupView != null && favoritePopupView.isShowing()) {
				favoritePopupView.dismissIfPossible();

			} else {
				favoritePopupView = new FavoritePopupView(mContext, anchorView, savedItem,
						new FavoritePopupView.FavoritePopupViewListener() {

							@Override
							public void onUpdatedSaveItem(
									SavedItem updatedSavedItem) {
								L.log();
								// Finds the item the popup was opened for. If it is no longer in
								// the list, nothing is replaced or saved.
								int index = mSavedItems.indexOf(savedItem);
								if (index != -1) {
									mSavedItems.set(index, updatedSavedItem);
									mAdapter.swapList(mSavedItems);
									SharedPreferenceHelper.putFavorites(mContext,
											updatedSavedItem);
								}
							}

							@Override
							public void onDeleteSaveditem(SavedItem item) {
								L.log();
								// Removes the item from memory and the adapter first, then from
								// preferences.
								mSavedItems.remove(item);
								mAdapter.swapList(mSavedItems);
								SharedPreferenceHelper.deleteFavorites(mContext, item);
							}

							@Override
							public void onEditSavedItem(SavedItem item) {
								L.log();
								// The dialog receives the item and the rename listener declared
								// below. That listener belongs to this popup's listener object, so
								// it still sees the popup's savedItem.
								RenameFavoriteDialogFragment renameFavDialogFrag =
										new RenameFavoriteDialogFragment(item, onRenameFavoriteListener);
								renameFavDialogFrag.show(getFragmentManager(),
										RenameFavoriteDialogFragment.TAG);
							}

							private RenameFavoriteDialogFragment.OnRenameFavoriteListener onRenameFavoriteListener =
									new RenameFavoriteDialogFragment.OnRenameFavoriteListener() {

										@Override
										public void onRename(
												SavedItem updatedSavedItem) {
											// Looks up the position with the popup's original
											// savedItem, not with the item passed to
											// onEditSavedItem.
											int index = mSavedItems.indexOf(savedItem);
											if (index != -1) {
												mSavedItems.set(index, updatedSavedItem);
												mAdapter.swapList(mSavedItems);
												SharedPreferenceHelper.putFavorites(mContext,
														updatedSavedItem);
											}
										}
									};

							@Override
							public void onOpenSavedItem(SavedItem savedItem) {
								L.log();
								// Does nothing when the item is null or no listener has been set.
								if (savedItem != null && listener != null) {
									listener.onSavedItemSelected(savedItem);
								}
							}
						});
			}
		}
	};

	@Override
	public String onGetTag() {
		L.log();
		return TAG;
	}

}
