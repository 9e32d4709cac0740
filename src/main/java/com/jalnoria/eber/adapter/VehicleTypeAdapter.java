/*
 * Shows each CityType entry in a RecyclerView row with its type image and name, styled by whether
 * the entry is active. The adapter holds the caller's list and activity by reference, so it reads
 * whatever the list contains when a row is bound. onBindViewHolder does all the work: it loads the
 * image, picks the text style and divider look from the active flag, then shows or collapses the
 * row according to the flag set through setFilterByType.
 */
package com.jalnoria.eber.adapter;

import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.TypeDetails;
import com.jalnoria.eber.utils.UrlConstants;
import com.jalnoria.eber.utils.GlideApp;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleViewHolder> {
    private ArrayList<CityType> vehicleTypes;
    private MainDrawerActivity activity;
    /**
     * Read only in onBindViewHolder, so a change affects a row only when that row is bound again.
     */
    private boolean filterByType;

    public VehicleTypeAdapter(MainDrawerActivity mainDrawerActivity,
                              ArrayList<CityType> vehicleTypes) {
        this.activity = mainDrawerActivity;
        this.vehicleTypes = vehicleTypes;
    }

    @Override
    public int getItemCount() {
        return vehicleTypes.size();
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        TypeDetails typeDetails = vehicleTypes.get(position).getTypeDetails();
        // The image URL is the shared base URL joined to the type's relative path, and the ellipse
        // drawable shows until Glide finishes loading.
        GlideApp.with(activity).load(UrlConstants.imageBaseUrl + typeDetails.getTypeImageUrl()).placeholder(R.drawable.ellipse).into(holder.vehicleIcon);
        holder.nameText.setText(typeDetails.getTypeName());
        // These layout params are changed in place in both branches below: 2dp of divider height
        // for an active entry and 1dp otherwise, with a matching dark or plain color.
        ViewGroup.LayoutParams lparams = holder.divider.getLayoutParams();
        if (vehicleTypes.get(position).active) {
            // setTextAppearance(int) exists only from API 23 (M), so older versions use the
            // overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.nameText.setTextAppearance(R.style.TextAppearanceMedium);
            } else {
                holder.nameText.setTextAppearance(activity, R.style.TextAppearanceMedium);
            }
            holder.divider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_theme_dark, null));
            lparams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.nameText.setTextAppearance(R.style.TextAppearanceSmall);
            } else {
                holder.nameText.setTextAppearance(activity, R.style.TextAppearanceSmall);
            }
            holder.divider.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_divider_horizontal, null));
            lparams.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_1dp);
        }
        if (filterByType) {
            // when filtering, only types with index 1 stay visible
            if (vehicleTypes.get(position).getTypeIndex() == 1) {
                holder.itemView.setVisibility(View.VISIBLE);
                // Both branches set visibility and size, because a recycled holder may still carry
                // the zero size left by an earlier hidden row.
                holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
                holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
            } else {
                // Besides GONE, the item's width and height are set to 0 so the hidden row takes
                // no space in the list.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.getLayoutParams().width = 0;
                holder.itemView.getLayoutParams().height = 0;
            }
        } else {
            // With no filter, every row is shown at the standard item size, which undoes any
            // collapse left on a recycled holder.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
            holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
        }
    }

    /**
     * The adapter is not notified here, so rows already on screen keep their look until they are
     * rebound.
     */
    public void setFilterByType(boolean isFilterByType) {
        this.filterByType = isFilterByType;
    }

    /**
     * Looks up the icon, name and divider views of item_vehicle once per holder, so binding does
     * not repeat findViewById.
     */
    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        ImageView vehicleIcon;
        MyFontTextView nameText;
        View divider;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            vehicleIcon = (ImageView) itemView.findViewById(R.id.ivVehicle);
            nameText = (MyFontTextView) itemView.findViewById(R.id.tvVehicleTypeFancy);
            divider = itemView.findViewById(R.id.viewSelectDiv);
        }
    }
}
