/*
 * Lists hotstops, each row showing a title, the approximate time left until expiry and a delete
 * button. getView fills a row from the item at its position: the custom title when it is set,
 * otherwise the stop's title, plus expiry text from HotstopManager. Delete taps go to the
 * HotstopAdapterListener. setHotstops swaps the list without notifying the list view.
 */
package com.dorlavex.transitcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.reminder.hotstops.geofences.HotstopManager;
import com.dorlavex.transitcore.utilities.C;

import java.util.List;

public class HotStopAdapter extends BaseAdapter {

    List<Hotstop> mHotstops;
    LayoutInflater mInflater;
    ViewHolder holder;
    private Context mContext;
    private HotstopAdapterListener mHotstopAdapterListener;

    public HotStopAdapter(Context context, List<Hotstop> list, HotstopAdapterListener listener) {
        mHotstops = list;
        mHotstopAdapterListener = listener;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setHotstops(List<Hotstop> list) {
        // Nothing is notified here, so the caller must trigger the redraw.
        mHotstops = list;
    }

    @Override
    public int getCount() {
        return mHotstops.size();
    }

    @Override
    public Hotstop getItem(int position) {
        return mHotstops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so ids cannot tell rows apart.
        return -1;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_row_hotstop, parent, false);
        }
        // A new holder is made on every call and never stored in the tag, so findViewById runs on
        // every bind.
        holder = new ViewHolder();

        holder.txtStopTitle = convertView.findViewById(R.id.hotstop_title);

        // Only null falls back to the stop's title; an empty custom title is still shown.
        if (mHotstops.get(position).getCustomTitle() != null) {
            holder.txtStopTitle.setText(mHotstops.get(position).getCustomTitle());
        } else {
            holder.txtStopTitle.setText(mHotstops.get(position).getStop().mTitle);
        }
        holder.txtStopTitle.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Light.ttf"));

        holder.txtDetail = convertView.findViewById(R.id.hotstop_details);

        long expiryDateMillis = mHotstops.get(position).getExpiryDateMillis();
        // The expiry time in milliseconds is turned into approximate text by HotstopManager, then
        // shown after "Expires in about ".
        String timeLeft = HotstopManager.getApproxHotstopExpiryTimeLeft(expiryDateMillis);
        holder.txtDetail.setText("Expires in about " + timeLeft);
        holder.txtDetail.setTypeface(C.Font.getTypeface(mContext, "fonts/Roboto-Thin.ttf"));

        holder.imgBtnDelete = convertView.findViewById(R.id.hotstop_delete);
        // A new listener is attached on each bind; it captures the position, not the hotstop.
        holder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, the delete button does nothing.
                if (mHotstopAdapterListener != null) {
                    // The hotstop is looked up by position at click time, so after setHotstops it
                    // is whatever sits at position in the new list.
                    mHotstopAdapterListener.onDeleteClicked(mHotstops.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Implemented by the host to act on a delete tap for the given hotstop.
     */
    public interface HotstopAdapterListener {
        void onDeleteClicked(Hotstop hotstop);
    }

    private class ViewHolder {
        public TextView txtStopTitle, txtDetail;
        public ImageButton imgBtnDelete;
    }
}
