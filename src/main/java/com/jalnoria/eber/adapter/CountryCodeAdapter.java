/*
 * Lists countries with their phone codes and narrows the list by a name prefix through Android's
 * Filter. getFilter lazily creates one CountryFilter, which copies the list as it stands at that
 * moment, and all later filtering searches that copy. publishResults swaps the adapter's countries
 * field for the result and refreshes the whole list. As a result, getCountries and the positions
 * passed to bindCountry refer to the filtered list, not to the one given to the constructor.
 */
package com.jalnoria.eber.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.Country;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Starts as the caller's list and is replaced by each filter result, so it may point at the
     * filter's snapshot or at a new list of matches.
     */
    private ArrayList<Country> countries;
    private Filter filter;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    /**
     * Returns the list currently shown; a position from the RecyclerView indexes into this list,
     * which after filtering differs from the constructor's list.
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }
    public void bindCountry(CountryViewHolder holder, int position) {
        holder.codeText.setText(countries.get(position).getCountryPhoneCode());
        holder.nameText.setText(countries.get(position).getCountryName());
    }

    @Override
    public Filter getFilter() {
        // Built once; countries added to the adapter's list after this first call are not in the
        // snapshot the filter searches.
        if (filter == null) {
            filter = new CountryFilter(countries);
        }

        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountry((CountryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText, flagText;
        View divider;

        public CountryViewHolder(View view) {
            super(view);
            codeText = (TextView) view.findViewById(R.id.tvCountryCodeDigit);
            nameText = (TextView) view.findViewById(R.id.tvCountryName);
            flagText = (TextView) view.findViewById(R.id.tvFlag);
            divider = view.findViewById(R.id.viewDiveCountry);
        }

    }

    private class CountryFilter extends Filter {
        private ArrayList<Country> allCountries = new ArrayList<>();
        public CountryFilter(ArrayList<Country> countryArrayList) {
            synchronized (this) {
                allCountries.addAll(countryArrayList);
            }

        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Filter runs this method on a worker thread; it only reads the snapshot and builds a
            // new list, touching no views.
            String prefixString =prefix.toString();
            FilterResults filterResults =new FilterResults();
            if(prefixString !=null && prefixString.length() >0)
            {
                ArrayList<Country> matchValues = new ArrayList<Country>();
                for(Country country :allCountries)
                {
                    // Case-insensitive prefix test on the name: "in" matches India and Indonesia
                    // but not Bahrain, which only contains it.
                    if(country.getCountryName().toUpperCase().startsWith(prefixString.toUpperCase()))
                        matchValues.add(country);
                }
                filterResults.count =matchValues.size();
                filterResults.values =matchValues;
            }
            else {
                synchronized (this) {
                    // An empty prefix returns the snapshot itself, which restores the full list.
                    filterResults.values =allCountries;
                    filterResults.count =allCountries.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence prefixString, FilterResults filterResults) {
            // Filter calls this on the UI thread, so the list is replaced and the view refreshed
            // together there.
            countries = (ArrayList<Country>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
