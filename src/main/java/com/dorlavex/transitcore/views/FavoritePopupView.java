/*
 * Shows a popup below a menu view that lets the user delete, edit, open or recolour one SavedItem.
 * The constructor inflates the layout, sets up the PopupWindow, wires six colour radio buttons and
 * three action buttons, and shows the popup, so creating the object displays it. Each action
 * passes the same SavedItem to the listener and then closes the popup. Choosing a colour first
 * changes the item's backgroundColor in place. A touch outside the popup also closes it.
 */
package com.dorlavex.transitcore.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.BitmapHelper;
import com.dorlavex.transitcore.utilities.L;

public class FavoritePopupView {
    /**
     * Created in the constructor. dismissIfPossible and isShowing both check it for null.
     */
    private PopupWindow favoriteItemPopupWindow;

    private Context mContext;
    private SavedItem mSavedItem;

    /**
     * Each radio's background must be a ColorDrawable, because its colour is read by casting the
     * background.
     */
    private RadioButton[] mRadioButtons;
    private Button mBtnDelete;
    private Button mBtnEdit;
    private Button mBtnOpen;
    private RadioGroup mRadioGroup;

    public interface FavoritePopupViewListener {
        public void onDeleteSaveditem(SavedItem savedItem);

        public void onEditSavedItem(SavedItem savedItem);

        public void onOpenSavedItem(SavedItem savedItem);

        public void onUpdatedSaveItem(SavedItem savedItem);
    }

    private FavoritePopupViewListener mFavoritePopupViewListener;

    public FavoritePopupView(Context context, View menuView, SavedItem savedItem, FavoritePopupViewListener favoritePopupViewListener) {
        L.log();

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout parent with attachToRoot false lets the root's XML layout
        // parameters resolve without attaching the view anywhere.
        View layout = inflater.inflate(R.layout.favorite_popup_window_layout, new LinearLayout(mContext), false);
        mSavedItem = savedItem;
        mFavoritePopupViewListener = favoritePopupViewListener;

        // The popup is a fixed 320 by 170 dp, converted to pixels for the screen density.
        int widthInPixel = BitmapHelper.dpToPx(mContext, 320);
        int heightInPixel = BitmapHelper.dpToPx(mContext,170);

        favoriteItemPopupWindow = new PopupWindow(layout, widthInPixel, heightInPixel);
        // The background is transparent so only the inflated layout is visible.
        favoriteItemPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        favoriteItemPopupWindow.setOutsideTouchable(true);
        favoriteItemPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                L.log(event.getAction());

                boolean result = false;
                // ACTION_OUTSIDE is delivered because setOutsideTouchable(true) is set above. Such
                // a touch closes the popup and is consumed; other events return false and reach
                // the popup normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissIfPossible();
                    v.performClick();
                    result = true;
                }
                return result;
            }
        });
        // Focusable lets the popup take input focus, for example key events.
        favoriteItemPopupWindow.setFocusable(true);

        initRadios(layout);
        initButtons(layout);

        // Positions the popup directly below the anchor view.
        favoriteItemPopupWindow.showAsDropDown(menuView);
    }

    /**
     * Each button passes mSavedItem to its matching listener method, only if a listener was given,
     * and then closes the popup.
     */
    private void initButtons(View layout) {
        mBtnDelete = layout.findViewById(R.id.btn_delete);
        mBtnEdit = layout.findViewById(R.id.btn_edit);
        mBtnOpen = layout.findViewById(R.id.btn_open);

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log("btnDelete");
                if (mFavoritePopupViewListener != null) {
                    mFavoritePopupViewListener.onDeleteSaveditem(mSavedItem);
                }
                dismissIfPossible();
            }
        });

        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log("btnEdit");
                if (mFavoritePopupViewListener != null) {
                    mFavoritePopupViewListener.onEditSavedItem(mSavedItem);
                }
                dismissIfPossible();
            }
        });

        mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log("btnOpen");
                if (mFavoritePopupViewListener != null) {
                    mFavoritePopupViewListener.onOpenSavedItem(mSavedItem);
                }
                dismissIfPossible();
            }
        });
    }

    private void initRadios(View layout) {
        mRadioButtons = new RadioButton[]{
                layout.findViewById(R.id.option_color_0),
                layout.findViewById(R.id.option_color_1),
                layout.findViewById(R.id.option_color_2),
                layout.findViewById(R.id.option_color_3),
                layout.findViewById(R.id.option_color_4),
                layout.findViewById(R.id.option_color_5)
        };

        mRadioGroup = layout.findViewById(R.id.color_container);

        // Check the radio whose background color matches the saved item's color
        for (RadioButton radio : mRadioButtons) {
            // Colours are compared as packed ARGB ints. A saved colour that matches none of the
            // six leaves every radio unchecked.
            ColorDrawable drawable = (ColorDrawable) radio.getBackground();
            int radioColor = drawable.getColor();
            if (mSavedItem.backgroundColor == radioColor) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }
        }

        // The listener is attached only after the initial checked state is set, so showing the
        // current colour does not trigger onUpdatedSaveItem.
        mRadioGroup.setOnCheckedChangeListener(onColorSelectedListener);
    }

    /**
     * Finds the radio for the checked id, takes its background colour as the item's new
     * backgroundColor, notifies the listener and closes the popup. The listener receives the same
     * SavedItem object that was passed to the constructor, now modified.
     */
    RadioGroup.OnCheckedChangeListener onColorSelectedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rdo = null;
            if (checkedId == R.id.option_color_0) {
                rdo = group.findViewById(R.id.option_color_0);
            } else if (checkedId == R.id.option_color_1) {
                rdo = group.findViewById(R.id.option_color_1);
            } else if (checkedId == R.id.option_color_2) {
                rdo = group.findViewById(R.id.option_color_2);
            } else if (checkedId == R.id.option_color_3) {
                rdo = group.findViewById(R.id.option_color_3);
            } else if (checkedId == R.id.option_color_4) {
                rdo = group.findViewById(R.id.option_color_4);
            } else if (checkedId == R.id.option_color_5) {
                rdo = group.findViewById(R.id.option_color_5);
            }
            ColorDrawable background = (ColorDrawable) rdo.getBackground();
            int color = background.getColor();
            mSavedItem.backgroundColor = color;
            mFavoritePopupViewListener.onUpdatedSaveItem(mSavedItem);

            dismissIfPossible();
        }
    };

    /**
     * Can be called more than once: after the first dismissal isShowing is false and nothing
     * further happens.
     */
    public void dismissIfPossible() {
        L.log();
        if (favoriteItemPopupWindow != null && favoriteItemPopupWindow.isShowing()) {
            favoriteItemPopupWindow.dismiss();
        }
    }

    /**
     * Returns false when no window has been created.
     */
    public boolean isShowing() {
        return favoriteItemPopupWindow == null ? false : favoriteItemPopupWindow.isShowing();
    }
}
