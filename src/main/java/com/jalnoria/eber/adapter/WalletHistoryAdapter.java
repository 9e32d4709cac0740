/*
 * Renders wallet transactions as rows with date, time, transaction id, a status label and a
 * signed, colored amount. Each row's createdAt string is parsed with the shared web format from
 * ResponseValidator after that format is forced to UTC, then shown again through the shared date
 * and time formats. getStatusText turns the wallet comment id into a label. The wallet status
 * picks credit styling (plus sign, destination currency) or debit styling (minus sign, source
 * currency).
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.WalletHistory;
import com.jalnoria.eber.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletHistoryViewHolder> {
    /**
     * Held by reference, so the item count and the rows follow the caller's list.
     */
    private ArrayList<WalletHistory> transactions;
    private Context context;

    public WalletHistoryAdapter(Context context, ArrayList<WalletHistory> transactions) {
        this.transactions = transactions;
        this.context = context;
    }

    /**
     * Maps comment ids 1 to 4 to localized labels, for example 3 to the referral text; any other
     * id, including 0, gives the literal NA.
     */
    private String getStatusText(int commentId) {
        switch (commentId) {
            case 1:
                return context.getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return context.getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return context.getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return context.getString(R.string.text_wallet_status_amount_used_in_trip);
            default:
                return "NA";
        }
    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WalletHistoryViewHolder holder, int position) {
        WalletHistory wallet = transactions.get(position);
        Date date = null;
        try {
            // The formatter is a field of a shared singleton, so setting UTC here changes it for
            // every other user as well; createdAt is therefore read as a UTC timestamp.
            ResponseValidator.getInstance().webFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // If parsing fails, the catch skips every setText in this block, so a recycled holder
            // keeps the date, id, status and amount it showed before.
            date = ResponseValidator.getInstance().webFormat.parse(wallet.getCreatedAt());
            holder.dateText.setText(ResponseValidator.getInstance().dateFormat.format(date));
            holder.timeText.setText(ResponseValidator.getInstance().timeFormat.format(date));
            holder.withdrawalId.setText(context.getResources().getString(R.string.text_id) + " " + wallet.getUniqueId());
            holder.stateText.setText(getStatusText(wallet.getWalletCommentId()));
            // Only statuses 1 and 2 are handled; any other value leaves the icon color and the
            // amount text as they were on the holder.
            switch (wallet.getWalletStatus()) {
                // 1: amount added to the wallet
                case 1:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
                    holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
                    // A credit shows a plus sign, the amount in the shared two-digit decimal
                    // format, then the destination currency code after a space.
                    holder.amountText.setText("+" + ResponseValidator.getInstance().decimalTwoDigitFormat.format(wallet.getAddedWallet()) + " " + wallet.getToCurrencyCode());
                    break;
                // 2: amount deducted from the wallet
                case 2:
                    holder.statusIcon.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_deduct, null));
                    holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_deduct, null));
                    // A debit also takes its amount from getAddedWallet, but with a minus sign and
                    // the source currency code.
                    holder.amountText.setText("-" + ResponseValidator.getInstance().decimalTwoDigitFormat.format(wallet.getAddedWallet()) + " " + wallet.getFromCurrencyCode());
                    break;
            }
        } catch (ParseException e) {
            LogUtils.logError(WalletHistoryAdapter.class.getName(), e);
        }

    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Caches the six row views of item_wallet_history; statusIcon is a plain View whose background
     * color marks a credit or a debit.
     */
    protected class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView withdrawalId;
        MyAppTitleFontTextView amountText;
        MyFontTextView dateText;
        MyAppTitleFontTextView stateText;
        MyFontTextView timeText;
        View statusIcon;

        WalletHistoryViewHolder(View view) {
            super(view);
            withdrawalId = (MyFontTextView) view.findViewById(R.id.tvWithdrawalID);
            amountText = (MyAppTitleFontTextView) view.findViewById(R.id.tvTransactionAmount);
            dateText = (MyFontTextView) view.findViewById(R.id.tvTransactionDate);
            stateText = (MyAppTitleFontTextView) view.findViewById(R.id.tvTransactionState);
            timeText = (MyFontTextView) view.findViewById(R.id.tvTransactionTime);
            statusIcon = view.findViewById(R.id.ivWalletStatus);
        }
    }
}
