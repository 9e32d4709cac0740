/*
 * Opens the contact screen from the home drawer and checks that it shows the admin phone and
 * email, and that tapping each one starts a dial intent or a mailto intent carrying that value.
 */
package com.jalnoria.eber.drawer;

import android.content.Intent;

import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.SplashScreenActivity;
import com.jalnoria.eber.stub.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsTest extends DrawerTestBase {
    @Test
    public void showsTheAdminContactAndDialsOrWrites() throws Exception {
        // The splash runs first, so that the settings holding the admin contact are fetched before
        // the contact screen reads them.
        assertNotNull(StartApp.waitForNextScreen(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        // Drawer position 8 is the contact entry.
        ContactUsActivity screen = openFromDrawer(8, ContactUsActivity.class);
        assertEquals("+918040001234", text(screen, R.id.tvAdminPhone));
        assertEquals("support@jalnoria.example", text(screen, R.id.tvAdminEmail));
        // Tapping the phone only opens the dialer with a tel: URI (ACTION_DIAL places no call),
        // and tapping the email opens ACTION_SENDTO with a mailto: URI.
        click(screen, R.id.tvAdminPhone);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+918040001234", dial.getDataString());
        click(screen, R.id.tvAdminEmail);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@jalnoria.example", mail.getDataString());
    }
}
