/*
 * Shows invoice lines built from ContactDetails objects, using the name as the line title, the
 * phone field as the price and the email field as the sub-price. A discount label is shown only on
 * the line whose name equals the localized referral-bonus text. The context used for that
 * comparison is saved when rows are inflated, so binding depends on inflation having happened
 * first.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.ContactDetails;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ContactDetails> items;
    private Context context;

    public InvoiceAdapter(ArrayList<ContactDetails> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public InvoiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    public void bindInvoiceItem(InvoiceViewHolder holder, int position) {
        ContactDetails item=items.get(position);
        holder.titleText.setText(item.getName());
        holder.priceText.setText(item.getPhone());
        holder.subPriceText.setText(item.getEmail());
        // An exact, case-sensitive match against the string resource in the current locale;
        // TextUtils.equals also treats two nulls as equal. Both branches set visibility because
        // rows are recycled.
        if (TextUtils.equals(item.getName(), context.getResources().getString(R.string.text_referral_bonus)))
            holder.discountText.setVisibility(View.VISIBLE);
        else
            holder.discountText.setVisibility(View.GONE);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInvoiceItem((InvoiceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView subPriceText;
        TextView priceText;
        TextView titleText;
        TextView discountText;

        public InvoiceViewHolder(View view) {
            super(view);
            subPriceText = (TextView) view.findViewById(R.id.tvSubPriceValue);
            priceText = (TextView) view.findViewById(R.id.tvPriceValue);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            discountText = (TextView) view.findViewById(R.id.tvDiscount);
        }
    }
}
