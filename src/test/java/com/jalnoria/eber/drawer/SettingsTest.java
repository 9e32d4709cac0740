/*
 * Robolectric tests of the settings screen, drawer entry 6. They cover sound switches stored in
 * preferences, the language dialog and restart into the splash screen, and the emergency-contact
 * list with share toggles, deletion, contact picking, permission handling and a five-contact cap.
 * Contacts are seeded and read back through the API helpers. pick simulates the contacts app by
 * answering the picker intent with a content URI served by PickedContact. Several tests queue a
 * one-time failure in backend.failNext and then repeat the action, so each action is checked both
 * when the server refuses it and when it succeeds.
 */
package com.jalnoria.eber.drawer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.jalnoria.eber.R;
import com.jalnoria.eber.SettingActivity;
import com.jalnoria.eber.SplashScreenActivity;
import com.jalnoria.eber.data.model.EmergencyContact;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends DrawerTestBase {
    /**
     * The single permission requested for picking contacts; it is passed both to grantPermissions
     * and to onRequestPermissionsResult.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};
    /**
     * Set by open, and read by pick and by every assertion on the screen.
     */
    private SettingActivity screen;

    /** The contacts app's answer to a pick: one row of name, has-number flag and number. */
    public static class PickedContact extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric builds can read what pick stored; the
         * values must follow the three column order set in query.
         */
        static String[] row;

        /**
         * Ignores the URI and all arguments and answers every query with one row built from row.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Only query is used by the tests; the other overrides just satisfy ContentProvider and do
         * nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void englishAgain() {
        preferences.setLanguageCode("en");
    }

    private void addContact(String name, String phone, int share) throws Exception {
        call(api.addEmergencyContact(json(user("name", name, "phone", phone, "is_always_share_ride_detail", share))));
    }

    private List<EmergencyContact> serverContacts() throws Exception {
        return call(api.getEmergencyContacts(json(user()))).getEmergencyContactData();
    }

    /**
     * contacts is the number of rows the emergency list must reach before the test goes on.
     */
    private RecyclerView open(int contacts) throws Exception {
        screen = openFromDrawer(6, SettingActivity.class);
        return list(screen, R.id.rcvEmergencyContact, contacts);
    }

    /**
     * True when no dialog has been shown yet or the latest one is hidden. Tests wait on it after
     * actions that call the server.
     */
    private static boolean noProgress() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    private String dialogMessage() {
        return text(ShadowDialog.getLatestDialog(), R.id.tvDialogMessage);
    }

    /** Returns the picked contact to the screen after the picker opened. */
    private void pick(String... contact) {
        // Must follow a click that opened the picker; it takes the next started-for-result intent
        // and requires it to be ACTION_PICK.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        PickedContact.row = contact;
        Robolectric.buildContentProvider(PickedContact.class).create("picked");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/1")));
    }

    @Test
    public void storesTheSoundSwitches() throws Exception {
        preferences.setTripStatusSound(true);
        preferences.setDriverArrivedSound(false);
        preferences.setPushNotificationSound(false);
        // The contact list load fails once, so the screen opens with an empty list; progress is
        // awaited before the switches are touched.
        backend.failNext.add("get_emergency_contact_list");
        open(0);
        idle(SettingsTest::noProgress);
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switchTripStatusSound)).isChecked());
        // Each click flips one switch: on becomes off and off becomes on. Each change is read back
        // from preferences with no waiting, so it must be stored at once.
        click(screen, R.id.switchTripStatusSound);
        click(screen, R.id.switchDriverArrivedSound);
        click(screen, R.id.switchPushNotificationSound);
        assertFalse(preferences.isTripStatusSound());
        assertTrue(preferences.isDriverArrivedSound());
        assertTrue(preferences.isPushNotificationSound());
    }

    @Test
    public void restartsInTheChosenLanguage() throws Exception {
        open(0);
        click(screen, R.id.llLanguage);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
        assertEquals("Español", languages.getAdapter().getItem(1));
        // Picking the first entry must start nothing. Picking the second must store "es", update
        // the label and start the splash screen.
        languages.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        click(screen, R.id.llLanguage);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage)).performItemClick(null, 1, 1);
        assertEquals("es", preferences.getLanguageCode());
        assertEquals("Español", text(screen, R.id.tvLanguage));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        // The splash screen, built from the restart intent, must run with a Spanish locale, so the
        // language is applied at start and not only stored.
        assertEquals("es", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void loadsTogglesSharingAndDeletesContacts() throws Exception {
        // Both contacts are added with sharing on, which is why the first row's switch starts
        // checked.
        addContact("Asha", "9845000001", 1);
        addContact("Ravi", "9845000002", 1);
        RecyclerView contacts = open(2);
        assertEquals("Asha", text(row(contacts, 0), R.id.tvContactName));
        assertTrue(((SwitchCompat) row(contacts, 0).findViewById(R.id.switchShareDetails)).isChecked());
        // The first toggle's update fails, so once progress ends, the switch must be back to
        // checked. The second toggle succeeds and the server then holds 0.
        backend.failNext.add("update_emergency_contact");
        click(row(contacts, 0), R.id.switchShareDetails);
        idle(() -> noProgress() && ((SwitchCompat) row(contacts, 0).findViewById(R.id.switchShareDetails)).isChecked());
        click(row(contacts, 0), R.id.switchShareDetails);
        idle(SettingsTest::noProgress);
        assertEquals(0, serverContacts().get(0).getAlwaysShareRideDetail());

        // The first delete of Ravi fails and the row stays at index 1. The second delete succeeds,
        // leaving only Asha.
        backend.failNext.add("delete_emergency_contact");
        click(row(contacts, 1), R.id.ivDeleteContact);
        idle(SettingsTest::noProgress);
        click(row(contacts, 1), R.id.ivDeleteContact);
        list(screen, R.id.rcvEmergencyContact, 1);
        assertEquals("Asha", text(row(contacts, 0), R.id.tvContactName));
        assertEquals(1, serverContacts().size());
    }

    @Test
    public void addsAPickedContactOnceReadingContactsIsAllowed() throws Exception {
        open(0);
        click(screen, R.id.btnAddContact);
        // Without the permission, the add button requests it with code 5, the same code used when
        // delivering the result below.
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The grant is recorded in the shadow application before the result is delivered by hand,
        // so a later permission check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        screen.onRequestPermissionsResult(5, CONTACTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // The first add of the picked contact fails. After the progress ends, the button is
        // pressed and the contact picked again.
        backend.failNext.add("add_emergency_contact");
        pick("Asha Rao", "1", "98450-123 45");
        idle(SettingsTest::noProgress);
        click(screen, R.id.btnAddContact);
        pick("Asha Rao", "1", "98450-123 45");
        RecyclerView contacts = list(screen, R.id.rcvEmergencyContact, 1);
        // The picked "98450-123 45" must be shown and stored as digits only, "9845012345".
        assertEquals("9845012345", text(row(contacts, 0), R.id.tvContactNumber));
        assertEquals("9845012345", serverContacts().get(0).getPhone());
    }

    @Test
    public void explainsOrPointsToSettingsWhenContactsAreRefused() throws Exception {
        open(0);
        click(screen, R.id.btnAddContact);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // With the rationale flag on, a denial must show the reason dialog. Its right button
        // closes the dialog and asks again with code 5.
        shadowOf(packages).setShouldShowRequestPermissionRationale(CONTACTS[0], true);
        screen.onRequestPermissionsResult(5, CONTACTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.msg_reason_for_permission_contacts), dialogMessage());
        Dialog rationale = ShadowDialog.getLatestDialog();
        click(rationale, R.id.btnDialogRight);
        assertFalse(rationale.isShowing());
        assertEquals(5, shadowOf(screen).getLastRequestedPermission().requestCode);

        // With the rationale flag off, a denial is answered with the notification message. Its
        // right button opens the app details settings for result, again with code 5.
        shadowOf(packages).setShouldShowRequestPermissionRationale(CONTACTS[0], false);
        screen.onRequestPermissionsResult(5, CONTACTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.msg_permission_notification), dialogMessage());
        click(ShadowDialog.getLatestDialog(), R.id.btnDialogRight);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(5, settings.requestCode);
    }

    @Test
    public void refusesContactsWithoutNumberOrRepeatedAndAddsAtMostFive() throws Exception {
        // Seeds Friend 1 to Friend 4 with numbers 9845000001 to 9845000004.
        for (int i = 1; i <= 4; i++) {
            addContact("Friend " + i, "984500000" + i, 1);
        }
        // The permission is granted beforehand, so each add click opens the picker directly
        // instead of requesting it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        open(4);
        click(screen, R.id.btnAddContact);
        // A contact with has-number "0" and no number gives the empty-contact toast, and nothing
        // reaches the server.
        pick("Nobody", "0", null);
        assertEquals(screen.getString(R.string.msg_selected_contact_is_empty), toast());
        click(screen, R.id.btnAddContact);
        // The number repeats Friend 1's. The server's refusal must show as the toast "Error 462"
        // and leave the count at 4.
        pick("Friend again", "1", "9845000001");
        idle(() -> "Error 462".equals(toast()));
        assertEquals(4, serverContacts().size());
        // tvMaxContacts is expected shown with four contacts and hidden once the fifth is added.
        assertTrue(shown(screen, R.id.tvMaxContacts));

        click(screen, R.id.btnAddContact);
        pick("Friend 5", "1", "9845000005");
        list(screen, R.id.rcvEmergencyContact, 5);
        assertFalse(shown(screen, R.id.tvMaxContacts));
        // At five contacts the button only toasts the limit; no picker intent is started.
        click(screen, R.id.btnAddContact);
        assertEquals(screen.getString(R.string.msg_add_max_5_contact), toast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
