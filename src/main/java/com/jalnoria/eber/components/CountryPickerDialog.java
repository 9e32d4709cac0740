/*
 * Shows countries through a CountryCodeAdapter, which also filters them as the search text
 * changes. A RecyclerItemTouchListener detects taps rather than the adapter. The position it
 * reports indexes the adapter's current list, which is why that list is passed along instead of
 * the original. Long presses do nothing.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;
import com.jalnoria.eber.adapter.CountryCodeAdapter;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.touch.ItemClickListener;
import com.jalnoria.eber.touch.RecyclerItemTouchListener;

import java.util.ArrayList;

/**
 * A searchable country list. A tap hands the position and the list shown at that moment (the
 * search result while searching) to onItemSelected.
 */
public abstract class CountryPickerDialog extends Dialog {
    /**
     * Shared by the tap and search listeners, so a selection reads the list the adapter holds at
     * the moment of the tap.
     */
    private CountryCodeAdapter adapter;

    public CountryPickerDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_picker);
        adapter = new CountryCodeAdapter(countries);
        RecyclerView countryList = (RecyclerView) findViewById(R.id.rvCountry);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        countryList.setAdapter(adapter);
        countryList.addOnItemTouchListener(new RecyclerItemTouchListener(context, countryList,
                new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The position only makes sense together with adapter.getCountries():
                        // after filtering, position 0 is the first match, not the first entry of
                        // countries.
                        onItemSelected(position, adapter.getCountries());
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        ((MyFontEdittextView) findViewById(R.id.etCountrySearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter runs asynchronously and publishes its result to the adapter later, so the
                // list updates shortly after the typing.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public abstract void onItemSelected(int position, ArrayList<Country> countries);
}
