/*
 * Tests the profile screen, opened from drawer entry 0. It must show the stored user and save
 * edited names and email to preferences, and it must refuse a blank first name. save fills both
 * name fields and presses the save button; results are read back from preferences rather than from
 * the screen.
 */
package com.jalnoria.eber.drawer;

import android.widget.EditText;

import com.jalnoria.eber.ProfileActivity;
import com.jalnoria.eber.R;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ProfileTest extends DrawerTestBase {
    private ProfileActivity screen;

    @Before
    public void open() throws Exception {
        screen = openFromDrawer(0, ProfileActivity.class);
    }

    private void save(String firstName, String lastName) {
        ((EditText) find(screen, R.id.etProfileFirstName)).setText(firstName);
        ((EditText) find(screen, R.id.etProfileLastName)).setText(lastName);
        click(screen, R.id.btnSaveProfile);
    }

    @Test
    public void showsAndSavesTheUser() throws Exception {
        assertEquals("Mira", text(screen, R.id.etProfileFirstName));
        assertEquals("mira@example.com", text(screen, R.id.etProfileEmail));
        // The phone is shown with the +91 prefix and a space before the stored number.
        assertEquals("+91 " + phone, text(screen, R.id.tvProfilePhone));
        ((EditText) find(screen, R.id.etProfileEmail)).setText("mirabel@example.com");
        save("Mirabel", "Das");
        // Saving is awaited on the first name; the last name and email are then asserted on the
        // assumption they were stored with it.
        idle(() -> "Mirabel".equals(preferences.getFirstName()));
        assertEquals("Das", preferences.getLastName());
        assertEquals("mirabel@example.com", preferences.getEmail());
        assertEquals("Profile saved", toast());
    }

    @Test
    public void refusesAnEmptyFirstName() throws Exception {
        // A first name of only spaces must be treated as empty.
        save("  ", "Das");
        settle();
        assertNotNull(((EditText) find(screen, R.id.etProfileFirstName)).getError());
        // "Sen" is the last name held before the test. Finding it unchanged shows nothing was
        // saved.
        assertEquals("Sen", preferences.getLastName());
    }
}
