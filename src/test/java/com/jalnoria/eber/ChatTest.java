/*
 * Opens ChatActivity from a trip's home screen and checks it against the Firebase Realtime
 * Database node named by the trip id. Before each test a value listener copies that node's
 * children into stored on every change, so tests can see what the app wrote. write pushes messages
 * straight to the node, and row waits for the list to show them. Type 10 shows in the sent layout
 * and type 11 in the received one, as the first test asserts.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.data.model.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends InvoiceChatBase {
    private DatabaseReference node;
    /**
     * Cleared and refilled on every change, so it always matches the node; its order follows the
     * push keys.
     */
    private final List<ChatMessage> stored = new ArrayList<>();
    private ChatActivity chat;

    @Before
    public void onTripScreen() throws Exception {
        toTripScreen(1);
        // The node's key is the trip id kept in preferences by the trip setup.
        node = FirebaseDatabase.getInstance().getReference().child(preferences.getTripId());
        node.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    stored.add(child.getValue(ChatMessage.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * The pushed message stores its own generated key and a time in the app's webTimeFormat; the
     * time is returned so the shown form can be compared.
     */
    private String write(int type, String text, boolean read) {
        DatabaseReference message = node.push();
        String time = ResponseValidator.getInstance().webTimeFormat.format(new Date());
        message.setValue(new ChatMessage(message.getKey(), type, text, time, read));
        return time;
    }

    /**
     * Waits until the list has more than position children, since rows appear only after the
     * database reaches the screen.
     */
    private View row(int position) throws Exception {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rcvChat);
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Builds ChatActivity from the intent home sent, so it gets the same extras as a real tap.
     */
    private void openChat() throws Exception {
        home.findViewById(R.id.btnChat).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Parses the stored time and formats it as dd-MM-yyyy, HH:mm in the US locale, the form the
     * chat rows are expected to show.
     */
    private static String shown(String time) throws Exception {
        Date date = ResponseValidator.getInstance().webTimeFormat.parse(time);
        return new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US).format(date);
    }

    @Test
    public void showsOwnMessagesSentAndTheDriversReceived() throws Exception {
        String mine = write(10, "Where are you?", true);
        String driver = write(11, "At the gate", true);
        openChat();
        View sent = row(0);
        assertEquals("Where are you?", text(chat, sent, R.id.tvSentMessage));
        assertEquals(shown(mine), text(chat, sent, R.id.tvSentTime));
        // A message stored as read shows "Read" under the sent text.
        assertEquals("Read", text(chat, sent, R.id.tvRead));
        assertEquals(View.GONE, sent.findViewById(R.id.llReceive).getVisibility());
        View received = row(1);
        assertEquals("At the gate", text(chat, received, R.id.tvReceiveMessage));
        assertEquals(shown(driver), text(chat, received, R.id.tvReceiveTime));
        assertEquals(View.GONE, received.findViewById(R.id.llSent).getVisibility());
    }

    @Test
    public void sendsATypedMessageUnreadAndNothingWhenEmpty() throws Exception {
        openChat();
        EditText input = (EditText) chat.findViewById(R.id.etChatMessage);
        // A blank message must not be sent; stored holding one entry after the second send proves
        // the first was dropped.
        input.setText("  ");
        chat.findViewById(R.id.btnSendMessage).performClick();
        input.setText("Coming down");
        chat.findViewById(R.id.btnSendMessage).performClick();
        View sent = row(0);
        assertEquals("Coming down", text(chat, sent, R.id.tvSentMessage));
        // A new message is stored unread, so its read label stays empty.
        assertEquals("", text(chat, sent, R.id.tvRead));
        assertEquals(1, stored.size());
        ChatMessage message = stored.get(0);
        assertEquals(10, message.getType());
        assertFalse(message.isIs_read());
        assertNotNull(ResponseValidator.getInstance().webTimeFormat.parse(message.getTime()));
        // Sending also clears the input field.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anUnreadDriverMessageIsMarkedReadAndTheBadgeClears() throws Exception {
        View badge = home.findViewById(R.id.ivHaveMessage);
        // An unread driver message shows the badge on the home screen.
        write(11, "I am here", false);
        waitFor(badge::isShown);
        openChat();
        // Opening the chat must mark the message read in the database, and then the badge hides.
        waitFor(() -> stored.size() == 1 && stored.get(0).isIs_read());
        waitFor(() -> !badge.isShown());
    }
}
