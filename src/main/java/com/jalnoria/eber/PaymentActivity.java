/*
 * Lists the user's saved cards and wallet history, each filled by its own asynchronous request
 * started in onCreate. Tapping a card or its delete icon reaches changeCard through the adapter's
 * callbacks. changeCard sends a select or delete request and, on success, updates the shared cards
 * list in place before refreshing the adapter. Every request body starts from userJson, which
 * holds the stored user id and token. When the screen was opened with "is_from_invoice", a
 * successful selection also returns RESULT_OK and closes the screen.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.adapter.PaymentCardAdapter;
import com.jalnoria.eber.adapter.WalletHistoryAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.Card;
import com.jalnoria.eber.data.model.WalletHistory;
import com.jalnoria.eber.data.response.CardsResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.data.response.WalletHistoryResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved cards (tap selects, the icon deletes) and the wallet history. Opened from the
 * invoice, choosing a card returns RESULT_OK there.
 */
public class PaymentActivity extends BaseAppCompatActivity {
    /**
     * Both lists are handed to their adapters by reference, so they are only ever mutated in place
     * (clear, addAll, remove) and then followed by a notify call; reassigning them would leave the
     * adapters showing a stale list.
     */
    private ArrayList<Card> cards = new ArrayList<>();
    private ArrayList<WalletHistory> walletHistories = new ArrayList<>();
    private PaymentCardAdapter cardAdapter;
    private WalletHistoryAdapter walletHistoryAdapter;
    /**
     * Read once in onCreate; it decides whether a successful card selection ends the screen.
     */
    private boolean isFromInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_payments));
        isFromInvoice = getIntent().getBooleanExtra("is_from_invoice", false);
        // The adapter reports only a position, and both actions go through changeCard; the boolean
        // picks select (true) or delete (false).
        cardAdapter = new PaymentCardAdapter(this, cards) {
            @Override
            public void onCardDelete(int position) {
                changeCard(position, false);
            }

            @Override
            public void onCardSelected(int position) {
                changeCard(position, true);
            }
        };
        RecyclerView cardsRecycler = (RecyclerView) findViewById(R.id.rcvCards);
        cardsRecycler.setLayoutManager(new LinearLayoutManager(this));
        cardsRecycler.setAdapter(cardAdapter);
        walletHistoryAdapter = new WalletHistoryAdapter(this, walletHistories);
        RecyclerView walletRecycler = (RecyclerView) findViewById(R.id.rcvWalletHistory);
        walletRecycler.setLayoutManager(new LinearLayoutManager(this));
        walletRecycler.setAdapter(walletHistoryAdapter);
        // The two loads are independent requests that may finish in either order, since each one
        // touches only its own list and adapter.
        loadCards();
        loadWalletHistory();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the shared credential body; callers add their own fields to the returned object, as
     * changeCard does with "card_id".
     */
    private JSONObject userJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", preferences.getUserId());
        jsonObject.put("token", preferences.getToken());
        return jsonObject;
    }

    private void loadCards() {
        try {
            ApiClient.getRetrofit().create(ApiService.class).getCards(ApiClient.toJsonBody(userJson()))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            // A response that fails the validator is dropped without any message,
                            // while a server-side failure shows the error for its code.
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Clearing before addAll keeps a repeated load from
                                    // duplicating cards.
                                    cards.clear();
                                    cards.addAll(response.body().getCards());
                                    cardAdapter.notifyDataSetChanged();
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    /**
     * select makes the card the default one; otherwise it is deleted.
     */
    private void changeCard(final int position, final boolean select) {
        // The progress dialog is modal until a callback hides it; both onResponse and onFailure
        // call hideCustomProgressDialog.
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        try {
            JSONObject jsonObject = userJson();
            // The card id is taken when the request is built, and position is reused in the
            // callback to locate the same card in the list.
            jsonObject.put("card_id", cards.get(position).getId());
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            // Both endpoints use the same request body and response type, so one callback serves
            // both. The select flag captured here decides how a success is applied.
            Call<ReferralResponse> call = select ? apiService.selectCard(ApiClient.toJsonBody(jsonObject))
                    : apiService.deleteCard(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    DialogUtils.hideCustomProgressDialog();
                    if (responseValidator.isSuccessful(response)) {
                        if (!response.body().isSuccess()) {
                            DialogUtils.showError(response.body().getErrorCode(), PaymentActivity.this);
                        } else if (select) {
                            // Only one card is marked default: the card at position gets 1 and all
                            // others get 0. The test compares references, so a duplicate-looking
                            // card object elsewhere in the list still gets 0.
                            for (Card card : cards) {
                                card.setIsDefault(card == cards.get(position) ? 1 : 0);
                            }
                            cardAdapter.notifyDataSetChanged();
                            // Opened from the invoice, the selection is the answer the invoice
                            // waits for, so the screen closes with RESULT_OK right away.
                            if (isFromInvoice) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // Deletion is mirrored locally by removing the row, without reloading
                            // the list from the server.
                            cards.remove(position);
                            cardAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(TAG, t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void loadWalletHistory() {
        try {
            ApiClient.getRetrofit().create(ApiService.class).getWalletHistory(ApiClient.toJsonBody(userJson()))
                    .enqueue(new Callback<WalletHistoryResponse>() {
                        @Override
                        public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                            // Unlike loadCards, a failed or unsuccessful history response is
                            // ignored silently and the list keeps its previous contents.
                            if (responseValidator.isSuccessful(response) && response.body().isSuccess()) {
                                walletHistories.clear();
                                walletHistories.addAll(response.body().getWalletHistory());
                                walletHistoryAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
