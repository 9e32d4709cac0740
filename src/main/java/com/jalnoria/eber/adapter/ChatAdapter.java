/*
 * Renders chat messages from a FirebaseRecyclerAdapter query into rows that hold both a sent and a
 * received bubble, showing one and hiding the other. Each bind shows the message text and a time
 * reformatted to day-month-year with a 24-hour clock. Sent messages are parsed with a fixed UTC
 * pattern and show a read label. Received messages are parsed with ResponseValidator's web time
 * format and, while still unread, are reported to the owning ChatActivity through markAsRead, so
 * binding a row can call back into the activity.
 */
package com.jalnoria.eber.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.data.model.ChatMessage;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends FirebaseRecyclerAdapter {
    private Context context;
    private ResponseValidator responseValidator;
    private ChatActivity activity;
    /**
     * The T and Z in the pattern are literals; the constructor sets this format's zone to UTC so
     * the parsed time is read as UTC.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * No zone is set on this format, so times are shown in the device's default time zone.
     */
    private SimpleDateFormat displayDateFormat;

    public ChatAdapter(ChatActivity activity, FirebaseRecyclerOptions<ChatMessage> options) {
        super(options);
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);
        responseValidator = ResponseValidator.getInstance();
        this.activity = activity;
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object message) {
        // Items arrive untyped from the Firebase adapter and are cast to ChatMessage, so the
        // options must be built for ChatMessage.
        bindMessage((MessageViewHolder) viewHolder, position, (ChatMessage) message);
    }

    protected class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView sentMessage, receiveMessage, sentTime, readStatus, receiveTime;
        LinearLayout sentLayout, receiveLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            receiveMessage = (TextView) itemView.findViewById(R.id.tvReceiveMessage);
            sentMessage = (TextView) itemView.findViewById(R.id.tvSentMessage);
            readStatus = (TextView) itemView.findViewById(R.id.tvRead);
            receiveTime = (TextView) itemView.findViewById(R.id.tvReceiveTime);
            sentTime = (TextView) itemView.findViewById(R.id.tvSentTime);
            receiveLayout = (LinearLayout) itemView.findViewById(R.id.llReceive);
            sentLayout = (LinearLayout) itemView.findViewById(R.id.llSent);
        }


    }

    protected void bindMessage(MessageViewHolder holder, int position, ChatMessage message)
    {
        // Type 10 is shown as a message sent by this user
        if (message.getType() == 10)
        {
            // Both layouts are set on every bind because a recycled row may have last shown the
            // other kind of message.
            holder.sentLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.sentMessage.setText(message.getMessage());
            try {
                Date date = serverDateFormat.parse(message.getTime());
                holder.sentTime.setText(displayDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Clearing the label for unread messages stops a recycled row from keeping an earlier
            // read marker.
            if (message.isIs_read())
                holder.readStatus.setText(R.string.text_read);
            else
                holder.readStatus.setText("");
        }
        else
        {
            holder.sentLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);
            holder.receiveMessage.setText(message.getMessage());
            try {
                Date date = responseValidator.webTimeFormat.parse(message.getTime());
                holder.receiveTime.setText(displayDateFormat.format(date));
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            // This runs during binding, so an unread received message triggers markAsRead each
            // time its row is bound while its data still reports it unread.
            if (!message.isIs_read())
                activity.markAsRead(message.getId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
