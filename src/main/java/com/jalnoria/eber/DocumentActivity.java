/*
 * Lists the documents the server requires of the user. onCreate sets up the toolbar and a
 * RecyclerView over the documents list, then loadDocuments posts the user id and token. A
 * successful answer appends the documents to the list the adapter holds, and a refusal shows the
 * server's error code. A progress dialog covers the request and is hidden in both callbacks.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.adapter.DocumentAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.Document;
import com.jalnoria.eber.data.response.DocumentResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The documents the user has to provide, as the server lists them.
 */
public class DocumentActivity extends BaseAppCompatActivity {
    /**
     * The adapter is built over this same list, so the response callback fills it in place and
     * then notifies the adapter.
     */
    private ArrayList<Document> documents = new ArrayList<>();
    private DocumentAdapter documentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_documents));
        documentAdapter = new DocumentAdapter(this, documents);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvDocuments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(documentAdapter);
        loadDocuments();
    }

    @Override
    public void onClick(View v) {
    }

    private void loadDocuments() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).getUserDocument(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<DocumentResponse>() {
                        @Override
                        public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Loaded once per onCreate, so appending to the empty list
                                    // gives exactly the server's list.
                                    documents.addAll(response.body().getDocuments());
                                    documentAdapter.notifyDataSetChanged();
                                } else {
                                    // The refusal path shows the server's error code, and the list
                                    // stays empty.
                                    DialogUtils.showError(response.body().getErrorCode(), DocumentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DocumentResponse> call, Throwable t) {
                            // A network failure is only logged and the progress dialog removed;
                            // the list stays empty and no message is shown.
                            LogUtils.logError(TAG, t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
