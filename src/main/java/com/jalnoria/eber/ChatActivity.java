/*
 * Runs the trip chat on Firebase Realtime Database. The reference is the child named by the saved
 * trip id, and FirebaseRecyclerOptions binds it to ChatAdapter, which listens only between onStart
 * and onStop. Sending pushes a new ChatMessage under a generated key. ChatAdapter calls markAsRead
 * to flag the driver's messages it shows.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.adapter.ChatAdapter;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.data.model.ChatMessage;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chat with the driver of the current trip; the messages live under the trip id in the database.
 */
public class ChatActivity extends BaseAppCompatActivity {
    private DatabaseReference chatReference;
    private ChatAdapter chatAdapter;
    private RecyclerView chatRecycler;
    private MyFontEdittextView messageInput;
    // the form ChatAdapter parses for sent messages
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_chat));
        // UTC makes the literal 'Z' true; a message sent at 14:05:00.000 on a UTC+2 device is
        // stored as 12:05:00.000Z on that date.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        chatReference = FirebaseDatabase.getInstance().getReference().child(preferences.getTripId());
        FirebaseRecyclerOptions<ChatMessage> options = new FirebaseRecyclerOptions.Builder<ChatMessage>()
                .setQuery(chatReference, ChatMessage.class).build();
        chatAdapter = new ChatAdapter(this, options);
        // the newest message stays in sight
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // chatRecycler is assigned further down in onCreate, but inserts arrive only after
                // startListening in onStart. With n items, this jumps to index n-1.
                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);
        chatRecycler = (RecyclerView) findViewById(R.id.rcvChat);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(chatAdapter);
        messageInput = (MyFontEdittextView) findViewById(R.id.etChatMessage);
        findViewById(R.id.btnSendMessage).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening is tied to visibility, so the adapter takes database updates only while the
        // screen is started.
        chatAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        chatAdapter.stopListening();
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so a message of only spaces is ignored just like an empty one.
        String text = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // type 10: sent by the user, unread until the driver reads it
        DatabaseReference messageReference = chatReference.push();
        messageReference.setValue(new ChatMessage(messageReference.getKey(), 10, text,
                timeFormat.format(new Date()), false));
        // Cleared straight after setValue, without waiting for the database write to finish.
        messageInput.setText("");
    }

    /**
     * Called by ChatAdapter for each unread message of the driver it shows.
     */
    public void markAsRead(String messageId) {
        // Writes only the is_read field under that message key and leaves the rest of the message
        // as it is.
        chatReference.child(messageId).child("is_read").setValue(true);
    }
}
