/*
 * Tests live trip updates. Driver positions pushed through the backend must rotate and move the
 * driver marker, and stopping the screen must remove the trip-room listener and disconnect the
 * socket. A second test writes a chat message to Firebase under the trip id and expects the unread
 * badge. The chat button must then open ChatActivity, and a provider-cancel broadcast must return
 * to the map and clear the trip id.
 */
package com.jalnoria.eber.fragment;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.ChatMessage;
import com.jalnoria.eber.utils.SocketClient;

import org.junit.Test;

import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripLiveTest extends TripTestBase {

    @Test
    public void socketMovesDriverUntilStop() throws Exception {
        openTrip();
        Socket socket = SocketClient.getInstance().getSocket();
        // The socket room name is the trip id wrapped in single quotes.
        String room = "'" + prefs.getTripId() + "'";
        Marker driver = map().getMarkers().get(0);
        backend.moveDriver(lat + 0.01, lng, 90);
        // The rotation is awaited first; the position is asserted only after three more seconds of
        // idling.
        await(() -> driver.getRotation() == 90f);
        idleFor(3);
        assertEquals(lat + 0.01, driver.getPosition().latitude, 1e-9);

        // The controller is stopped, destroyed and cleared here so the listener and connection can
        // be checked after stop.
        controller.pause().stop();
        assertFalse(socket.hasListeners(room));
        await(() -> !socket.connected());
        controller.destroy();
        controller = null;
    }

    @Test
    public void chatBadgeChatAndProviderCancel() throws Exception {
        openTrip();
        assertEquals(View.GONE, activity.findViewById(R.id.ivHaveMessage).getVisibility());
        // The message is pushed under the trip id, the same key the badge is expected to react to.
        FirebaseDatabase.getInstance().getReference().child(prefs.getTripId()).push()
                .setValue(new ChatMessage("m1", 11, "At the gate", "now", false));
        await(() -> activity.findViewById(R.id.ivHaveMessage).getVisibility() == View.VISIBLE);
        tap(R.id.btnChat);
        assertEquals(ChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        broadcast("eber.client.TRIP_CANCEL_BY_PROVIDER");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        // After the provider cancel, the stored trip id must be empty, not just hidden.
        assertTrue(prefs.getTripId().isEmpty());
    }
}
