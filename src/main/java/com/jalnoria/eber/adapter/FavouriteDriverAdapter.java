/*
 * Lists favourite drivers with a photo and full name, plus an action icon whose meaning a subclass
 * supplies through onDriverAction. The view holder's constructor chooses the icon picture from
 * showAddAction and from the context saved in inflateViewHolder. For that reason setShowAddAction
 * affects only rows created after it is called, and must be set before rows are first inflated to
 * apply to every row.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.FavouriteDriver;
import com.jalnoria.eber.utils.GlideApp;
import com.jalnoria.eber.utils.UrlConstants;

import java.util.ArrayList;

public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FavouriteDriver> drivers;
    /**
     * Read only when a view holder is constructed, never during binding.
     */
    private boolean showAddAction;
    private Context context;
    public FavouriteDriverAdapter(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    public DriverViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The view holder needs the context to load its action icon
        context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
        return new DriverViewHolder(view);
    }

    /**
     * Receives the adapter position of the tapped row, which can be RecyclerView.NO_POSITION while
     * the list is changing.
     */
    public abstract void onDriverAction(int position);

    public void bindDriver(DriverViewHolder holder, int position) {
        FavouriteDriver driver=drivers.get(position);
        // Glide is scoped to the context saved by inflateViewHolder, so binding relies on
        // inflation having run first. The ellipse drawable covers both loading and failure.
        GlideApp
                .with(context)
                .load(UrlConstants.imageBaseUrl + driver.getPicture())
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .error(R.drawable.ellipse)
                .into(holder.driverImage);
        // First and last name joined by a single space; a null part is printed as the word null.
        holder.nameText.setText(String.format("%s %s",driver.getFirstName(),driver.getLastName()));
    }

    public void setShowAddAction(boolean show) {
        showAddAction = show;
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDriver((DriverViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class DriverViewHolder extends RecyclerView.ViewHolder {
        ImageView driverImage, actionIcon;
        TextView nameText;

        public DriverViewHolder(View view) {
            super(view);
            driverImage = (ImageView) view.findViewById(R.id.ivDriverImage);
            actionIcon = (ImageView) view.findViewById(R.id.ivAction);
            nameText = (TextView) view.findViewById(R.id.tvDriverName);
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDriverAction(getAdapterPosition());
                }
            });
            // True shows the add icon and false shows the cross icon, both loaded with the context
            // saved just before this holder was built.
            if (showAddAction)
                actionIcon.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.add_black_btn));
            else
                actionIcon.setImageDrawable(AppCompatResources.getDrawable(context,R.drawable.cross_balck_icon));
        }
    }
}
