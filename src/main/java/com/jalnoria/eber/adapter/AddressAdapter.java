/*
 * Supplies address suggestions for an autocomplete view through Android's Filter. performFiltering
 * runs on a worker thread and calls search, which makes a blocking geocode request and returns
 * {address, LatLng} pairs. publishResults then runs on the UI thread and copies those pairs into
 * two parallel lists that getView and getLatLng read by position. setBounds stores an area to bias
 * results toward and reruns the last query set through setQuery.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SessionPreferences;
import com.jalnoria.eber.utils.UrlConstants;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Address suggestions from the geocode API, biased to the bounds around the current location.
 * Each result is a formatted address with its position.
 */
public class AddressAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private SessionPreferences preferences;
    /**
     * addresses and positions stay index-aligned: publishResults clears both and adds to both in
     * the same loop, so getLatLng(i) is the point for getItem(i).
     */
    private ArrayList<String> addresses = new ArrayList<>();
    private ArrayList<LatLng> positions = new ArrayList<>();
    private RectangularBounds bounds;
    /**
     * Set only through setQuery, and reused by setBounds. If no query has been set, setBounds
     * filters with null, which yields no results and empties the list.
     */
    private String query;

    public AddressAdapter(Context context) {
        this.context = context;
        this.preferences = SessionPreferences.getInstance(context);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * New bounds run the stored query again.
     */
    public void setBounds(RectangularBounds bounds) {
        this.bounds = bounds;
        // Filtering is asynchronous, so the list changes after this returns, on the UI thread.
        getFilter().filter(query);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public String getItem(int position) {
        return addresses.get(position);
    }

    public LatLng getLatLng(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvAddress)).setText(addresses.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint skips the network call and leaves values null and
                // count 0, so publishResults clears the suggestions.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Object[]> found = search(constraint.toString());
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                addresses.clear();
                positions.clear();
                if (results.values != null) {
                    for (Object[] item : (ArrayList<Object[]>) results.values) {
                        addresses.add((String) item[0]);
                        positions.add((LatLng) item[1]);
                    }
                }
                // With no results the adapter is marked invalidated rather than changed, so the
                // attached view treats the data as gone.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return (String) resultValue;
            }
        };
    }

    /**
     * Runs on the filter's worker thread, so the request is made synchronously. Each entry is
     * {address, LatLng}.
     */
    private ArrayList<Object[]> search(String address) {
        ArrayList<Object[]> found = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("key", preferences.getGoogleServerKey());
        if (bounds != null) {
            // Formatted as "southwest|northeast" corners, each as "lat,lng". For example, a
            // southwest corner of (10.0, 20.0) and a northeast corner of (11.0, 21.0) give
            // "10.0,20.0|11.0,21.0".
            params.put("bounds", bounds.getSouthwest().latitude + "," + bounds.getSouthwest().longitude
                    + "|" + bounds.getNortheast().latitude + "," + bounds.getNortheast().longitude);
        }
        try {
            // Uses a Retrofit instance built for the Google base URL with execute(), which blocks;
            // that is acceptable only because this runs inside performFiltering.
            Response<ResponseBody> response = new ApiClient().createRetrofit(UrlConstants.googleUrl)
                    .create(ApiService.class).getGeocode(params).execute();
            if (ResponseValidator.getInstance().isSuccessful(response)) {
                JSONArray results = new JSONObject(response.body().string()).optJSONArray("results");
                // A missing "results" array gives null, and the loop guard then ends the loop at
                // once with an empty list.
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    // getJSONObject and getString throw if a key is absent. The catch below then
                    // ends parsing, but entries already added are still returned.
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    found.add(new Object[]{result.getString("formatted_address"),
                            new LatLng(location.getDouble("lat"), location.getDouble("lng"))});
                }
            }
        } catch (Exception e) {
            // Every failure, whether network, HTTP body reading or JSON, is only logged; the
            // caller sees a shorter or empty list.
            LogUtils.logError(AddressAdapter.class.getSimpleName(), e);
        }
        return found;
    }
}
