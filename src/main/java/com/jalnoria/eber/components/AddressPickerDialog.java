/*
 * The dialog keeps no results of its own: it shows the activity's shared addressAdapter and sends
 * each edit of the field to activity.filterAddresses. The list therefore shows whatever the
 * activity puts into that adapter, and a tap reads the address text and position from it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * Address search: typing runs the activity's address search, whose results (activity.addressAdapter)
 * are listed; a tap hands the address and its position back with the caller's type and closes the
 * dialog. The field starts with the current address.
 */
public abstract class AddressPickerDialog extends Dialog {

    /**
     * The dialog never uses type itself; it only hands it back to onAddressSelected, so a subclass
     * can tell which address is being set.
     */
    public AddressPickerDialog(final MainDrawerActivity activity, LatLng latLng, String address,
                               final int type) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_picker);
        // The width fills the screen and the height wraps the list.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        MyFontEdittextView addressInput = (MyFontEdittextView) findViewById(R.id.etAddressSearch);
        ListView addressList = (ListView) findViewById(R.id.lvAddress);
        // The text is set before the watcher is added, so the starting address does not start a
        // search.
        addressInput.setText(address);
        addressList.setAdapter(activity.addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Text and position come from the same adapter position, and the dialog closes
                // itself after the callback returns.
                onAddressSelected(activity.addressAdapter.getItem(position),
                        activity.addressAdapter.getLatLng(position), type);
                dismiss();
            }
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including deleting down to an empty field, runs a new search with
                // the full current text.
                activity.filterAddresses(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public abstract void onAddressSelected(String address, LatLng latLng, int type);
}
