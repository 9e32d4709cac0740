/*
 * Shows the documents a user must supply, each row with a picture loaded through Glide, a title,
 * and optional expiry date, ID number and option marker. bindDocument decides for each document
 * which of these extra lines are visible, based on flags on the Document. The owning
 * DocumentActivity supplies both the Glide request scope and the label strings.
 */
package com.jalnoria.eber.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.Document;
import com.jalnoria.eber.utils.GlideApp;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UrlConstants;

import java.text.ParseException;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Document> documents;
    private DocumentActivity activity;

    public DocumentAdapter(DocumentActivity activity, ArrayList<Document> items) {
        documents = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public DocumentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    public void bindDocument(DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        // The image URL is imageBaseUrl joined to the stored picture path. The uploading drawable
        // is shown while loading and on failure, and override(200, 200) limits the decoded size.
        GlideApp
                .with(activity)
                .load(UrlConstants.imageBaseUrl + document.getDocumentPicture())
                .dontAnimate()
                .placeholder(R.drawable.uploading)
                .override(200, 200)
                .error(R.drawable.uploading)
                .into(holder.documentImage);
        // Every branch sets visibility explicitly because rows are recycled and may carry state
        // from another document.
        if (document.isExpiredDate()) {
            holder.expireDateText.setVisibility(View.VISIBLE);
            String expireDate = activity.getResources().getString(R.string.text_expire_date);
            try {
                // With no stored expiry date, only the label is shown. Otherwise the date is
                // parsed with webDateFormat, reformatted with dateFormat and appended after a
                // space.
                if(!TextUtils.isEmpty(document.getExpiredDate()))
                {
                    expireDate+=" "+ResponseValidator.getInstance().dateFormat.format(ResponseValidator.getInstance().webDateFormat.parse(document.getExpiredDate()));
                }
            } catch (ParseException e)
            {
                // A parse failure is only logged, under DocumentActivity's tag, and the label is
                // shown without a date.
                LogUtils.logError(DocumentActivity.class.getSimpleName(),e);
            }
            holder.expireDateText.setText(expireDate);
        }
        else
            holder.expireDateText.setVisibility(View.GONE);
        if (document.isUniqueCode()) {
            holder.idNumberText.setVisibility(View.VISIBLE);
            // Shown as the localized label, a space, then the code.
            holder.idNumberText.setText(activity.getResources().getString(R.string.text_id_number)+" "+document.getUniqueCode());
        }
        else
            holder.idNumberText.setVisibility(View.GONE);
        holder.titleText.setText(document.getName());
        // Only an option value of exactly 1 shows the option marker; any other value hides it.
        if (document.getOption()==1) {
            holder.optionText.setVisibility(View.VISIBLE);
        }
        else
            holder.optionText.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView documentImage;
        MyFontTextView titleText, idNumberText, expireDateText, optionText;
        LinearLayout uploadLayout;

        public DocumentViewHolder(View view) {
            super(view);
            documentImage = (ImageView) view.findViewById(R.id.ivDocumentImage);
            titleText = (MyFontTextView) view.findViewById(R.id.tvDocumentTittle);
            uploadLayout = (LinearLayout) view.findViewById(R.id.llDocumentUpload);
            idNumberText= (MyFontTextView) view.findViewById(R.id.tvIdNumber);
            expireDateText= (MyFontTextView) view.findViewById(R.id.tvExpireDate);
            optionText= (MyFontTextView) view.findViewById(R.id.tvOption);
        }
    }
}
