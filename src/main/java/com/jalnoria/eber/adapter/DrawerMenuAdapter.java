/*
 * Builds the navigation drawer list from two parallel typed-array resources, one of titles and one
 * of icons. The item count comes from the title array, and each position reads the same index from
 * both arrays, so the two arrays need matching order and length.
 */
package com.jalnoria.eber.adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.utils.SessionPreferences;

public class DrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TypedArray titles;
    private TypedArray icons;
    private SessionPreferences preferences;
    private MainDrawerActivity activity;
    public DrawerMenuAdapter(MainDrawerActivity activity) {
        // The TypedArrays are kept for the adapter's whole life because onBindViewHolder reads
        // from them on every bind.
        titles = activity.getResources().obtainTypedArray(R.array.drawer_menu_item);
        icons = activity.getResources().obtainTypedArray(R.array.drawer_menu_icons);
        this.activity = activity;
        preferences=SessionPreferences.getInstance(activity);
    }

    @Override
    public int getItemCount() {
        return titles.length();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
        drawerViewHolder.titleText.setText(titles.getString(position));
        // An icon entry with no resource id resolves to the default of 0.
        drawerViewHolder.iconView.setImageResource(icons.getResourceId(position, 0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
        return new DrawerViewHolder(view);
    }

    protected class DrawerViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView titleText;
        ImageView iconView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            titleText = (MyFontTextView) itemView.findViewById(R.id.tvDrawerItemTitle);
            iconView = (ImageView) itemView.findViewById(R.id.ivDrawerItemIcon);
        }
    }
}
