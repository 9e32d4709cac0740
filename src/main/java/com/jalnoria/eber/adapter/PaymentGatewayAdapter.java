/*
 * Backs a spinner of payment gateways, showing each gateway's name. It keeps the caller's list by
 * reference, so the caller mutates it and calls notifyDataSetChanged, and the rows always reflect
 * that list.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.PaymentGateway;

import java.util.ArrayList;

/**
 * Spinner rows for the trip's payment gateways. The list is shared with the caller, which
 * notifies this adapter after changing it.
 */
public class PaymentGatewayAdapter extends BaseAdapter {
    private Context context;
    /**
     * Not copied: getCount and getView read the caller's list directly, so it must only change on
     * the UI thread before a notify.
     */
    private ArrayList<PaymentGateway> gateways;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.context = context;
        this.gateways = gateways;
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public PaymentGateway getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its name text is overwritten, so any per-row state
        // must be set here as well.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_gateway, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvGatewayName)).setText(gateways.get(position).getName());
        return convertView;
    }
}
