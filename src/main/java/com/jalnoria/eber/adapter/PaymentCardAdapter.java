/*
 * Lists saved payment cards as masked numbers, with a marker on the default card, and leaves
 * selecting and deleting to a subclass. Each view holder listens on the card layout and on the
 * delete icon, and passes the row's adapter position to onCardSelected or onCardDelete. The
 * constructor also initialises the shared ResponseValidator with the activity before any row is
 * shown.
 */
package com.jalnoria.eber.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.data.model.Card;
import com.jalnoria.eber.utils.LogUtils;

import java.util.ArrayList;

public abstract class PaymentCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Card> cards;
    private PaymentActivity activity;
    private ResponseValidator responseValidator;

    public PaymentCardAdapter(PaymentActivity activity, ArrayList<Card> cards) {
        this.cards = cards;
        this.activity = activity;
        responseValidator = ResponseValidator.getInstance();
        // init is called on the shared singleton every time one of these adapters is built.
        responseValidator.init(activity);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public CardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity rather than the parent's context; the activity is also the
        // one passed to ResponseValidator.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_payment_card_list, parent, false);
        return new CardViewHolder(view);
    }

    public abstract void onCardDelete(int position);

    public void bindCard(CardViewHolder holder, int position) {
        Card card = cards.get(position);
        // The card holds only its last four digits; the row prefixes four asterisks, so "4242" is
        // shown as ****4242.
        String cardNo = card.getLastFour();
        LogUtils.log("cardNo", cardNo + " " + card.getCardType().toUpperCase());
        holder.cardNumber.setText("****" + cardNo);
        // Both visibilities are set on every bind because rows are recycled. The default marker
        // shows only when getIsDefault is exactly 1.
        holder.cardLayout.setVisibility(View.VISIBLE);
        holder.selectedIcon.setVisibility((card.getIsDefault() == 1) ? View.VISIBLE : View.GONE);
    }

    public abstract void onCardSelected(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cardNumber;
        ImageView selectedIcon, deleteIcon;
        LinearLayout cardLayout;

        public CardViewHolder(View view) {
            super(view);
            cardNumber = (TextView) view.findViewById(R.id.tvCardNo);
            cardLayout = (LinearLayout) view.findViewById(R.id.llCreditCard);
            cardLayout.setOnClickListener(this);
            deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);
            selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
            deleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llCreditCard:
                    // Positions passed to either callback may be RecyclerView.NO_POSITION while
                    // the list is being updated.
                    PaymentCardAdapter.this.onCardSelected(getAdapterPosition());
                    break;
                case R.id.ivDelete:
                    PaymentCardAdapter.this.onCardDelete(getAdapterPosition());
                    break;
            }
        }
    }
}
