/*
 * Shows a list of booked trips, one row per Trip, with the date, the start time and the address.
 * onCreateViewHolder inflates a row through inflateViewHolder, and onBindViewHolder hands each row
 * to bindTrip. bindTrip parses the trip's start time with ResponseValidator's web time format and
 * renders it in the trip's own time zone. The three SimpleDateFormat instances are shared by every
 * bind, so their zone is set to UTC again on each call.
 */
package com.jalnoria.eber.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.Trip;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BookingTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference rather than copied; the count and every bind read it directly, so changes
     * to the caller's list show only after the adapter is notified.
     */
    private ArrayList<Trip> trips;
    /**
     * Locale.US keeps month names and the AM/PM marker in English whatever the device locale is.
     * dayFormat yields the bare day number, such as "7", which bindTrip turns into an int for
     * DialogUtils.formatDayOfMonth.
     */
    private SimpleDateFormat timeFormat, monthFormat, dayFormat;

    public BookingTripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
        timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dayFormat = new SimpleDateFormat("d", Locale.US);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    public BookingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_trip, parent, false);
        return new BookingViewHolder(view);
    }

    public void bindTrip(BookingViewHolder holder, int position) {
        try {
            Date date = ResponseValidator.getInstance().webTimeFormat.parse(trips.get(position).getStartTime());
            // Shift by the trip's time zone offset and format as UTC to show the trip's local time
            TimeZone timeZone = TimeZone.getTimeZone(trips.get(position).getTimezone());
            // getOffset is evaluated at the trip's own instant, so any daylight saving in force on
            // that date is applied. Example: a zone at +5:30 adds 19,800,000 ms, so an instant of
            // 10:00 UTC is printed as 3:30 PM.
            date.setTime(date.getTime() + timeZone.getOffset(date.getTime()));
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String day = DialogUtils.formatDayOfMonth(Integer.valueOf(dayFormat.format(date)));
            // The date line is the result of formatDayOfMonth, a space, then the month name and
            // year from monthFormat.
            holder.dateText.setText(day + " " + monthFormat.format(date));
            holder.timeText.setText(timeFormat.format(date));
            holder.addressText.setText(trips.get(position).getAddress());
        } catch (ParseException e) {
            LogUtils.logError(BookingTripAdapter.class.getSimpleName(), e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrip((BookingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    protected class BookingViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView timeText;
        MyFontTextView addressText;
        MyFontTextView dateText;
        public BookingViewHolder(View view) {
            super(view);
            dateText=(MyFontTextView)view.findViewById(R.id.tvBookingDate);
            addressText=(MyFontTextView)view.findViewById(R.id.tvBookingAddress);
            timeText = (MyFontTextView) view.findViewById(R.id.tvBookingTime);
        }
    }
}
