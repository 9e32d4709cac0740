/*
 * Lists emergency contacts with a name, a phone number and a switch for always sharing ride
 * details, and leaves deleting and toggling to a subclass. Each row's view holder listens for
 * clicks on its delete icon and its switch, and forwards the row's adapter position to
 * onContactDelete or onShareToggled. The adapter keeps a reference to the caller's list, so
 * changes made to that list appear after the adapter is notified.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.EmergencyContact;

import java.util.ArrayList;

public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<EmergencyContact> contacts;
    private Context context;

    public EmergencyContactAdapter(Context context, ArrayList<EmergencyContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Called with the switch's new state; the position can be RecyclerView.NO_POSITION while the
     * list is being laid out again.
     */
    public abstract void onShareToggled(int position, boolean isChecked);

    public void bindContact(ContactViewHolder holder, int position) {
        holder.nameText.setText(contacts.get(position).getName());
        holder.numberText.setText(contacts.get(position).getPhone());
        // Only a value of 1 counts as on. Setting the state here does not call onShareToggled,
        // because the holder listens for clicks rather than for checked-state changes.
        holder.shareSwitch.setChecked(contacts.get(position).getAlwaysShareRideDetail() == 1);
    }

    public abstract void onContactDelete(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwitchCompat shareSwitch;
        ImageView deleteIcon;
        MyFontTextView nameText, numberText;

        public ContactViewHolder(View view) {
            super(view);
            nameText = (MyFontTextView) view.findViewById(R.id.tvContactName);
            numberText = (MyFontTextView) view.findViewById(R.id.tvContactNumber);
            deleteIcon = (ImageView) view.findViewById(R.id.ivDeleteContact);
            shareSwitch = (SwitchCompat) view.findViewById(R.id.switchShareDetails);
            deleteIcon.setOnClickListener(this);
            // A click listener on the switch fires only for user taps, and by then the switch has
            // already flipped, so isChecked reports the new state.
            shareSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivDeleteContact:
                    onContactDelete(getAdapterPosition());
                    break;

                case R.id.switchShareDetails:
                    onShareToggled(getAdapterPosition(), shareSwitch.isChecked());
                    break;
            }
        }
    }
}
