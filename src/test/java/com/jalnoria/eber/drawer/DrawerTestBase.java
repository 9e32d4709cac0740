/*
 * Base for the drawer screen tests. Before each test it starts the backend, clears
 * SessionPreferences, builds an ApiService from the app's Retrofit client, registers a new user,
 * and hands the answer to ResponseValidator, which must accept it. Tests then call the API
 * directly through call, user and json, and open screens with openFromDrawer, which builds a home
 * activity, taps a drawer row with touch events and starts the activity that row launched. The
 * static view helpers work on screens, dialogs or rows, and idle and settle run the main looper
 * through StartApp.idleUntil.
 */
package com.jalnoria.eber.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.stub.BackendStub;
import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;
import retrofit2.Call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A freshly registered, signed-in user; screens are opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class DrawerTestBase {
    /**
     * Counts registrations in this JVM, so phone numbers built in the same clock window still
     * differ.
     */
    private static int users;
    protected BackendStub backend;
    protected SessionPreferences preferences;
    protected ApiService api;
    protected String phone;

    @Before
    public void signIn() throws Exception {
        backend = StartApp.startBackend();
        preferences = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.clear();
        // The service is created from the app's own Retrofit, so direct calls reach the same
        // backend as the screens do.
        api = ApiClient.getRetrofit().create(ApiService.class);
        UserDetailResponse answer = register();
        phone = answer.getUserDetail().getPhone();
        // The validator is initialised before use and must accept the answer; this is what fills
        // preferences with the user id and token that user() reads, since they were cleared above.
        ResponseValidator.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(ResponseValidator.getInstance().handleUserResponse(answer, true, false));
    }

    /** Registers a new user with the server (not signed in here). */
    protected UserDetailResponse register() throws Exception {
        Map<String, RequestBody> form = new HashMap<>();
        // The phone number is 7000000000 plus the clock's last five digits times 100, plus the
        // counter. For example, clock digits 12345 and the third user give 7001234503, so repeated
        // runs get new numbers.
        String[] values = {"first_name", "Mira", "last_name", "Sen", "email", "mira@example.com", "phone",
                String.valueOf(7000000000L + (System.currentTimeMillis() % 100000) * 100 + ++users),
                "country_phone_code", "+91", "country", "IN", "login_by", "manual", "password", "secret1"};
        for (int i = 0; i < values.length; i += 2) {
            form.put(values[i], ApiClient.toStringBody(values[i + 1]));
        }
        // Null is passed for the file part, so only the form fields are sent.
        return call(api.registerUser(null, form));
    }

    /**
     * Starts from the stored user id and token, then adds the pairs as key, value in turn. pairs
     * must have an even length and String keys, or the index or the cast fails.
     */
    protected JSONObject user(Object... pairs) throws Exception {
        JSONObject json = new JSONObject().put("user_id", preferences.getUserId()).put("token", preferences.getToken());
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * Runs the request synchronously on the test thread and returns the parsed body, which
     * Retrofit leaves null for an unsuccessful response.
     */
    protected static <T> T call(Call<T> call) throws Exception {
        return call.execute().body();
    }

    protected static RequestBody json(JSONObject json) {
        return ApiClient.toJsonBody(json);
    }

    /** Creates a trip (scheduled when startTime is given); returns its id. */
    protected String createTrip(String startTime) throws Exception {
        // Every trip uses the same coordinates, addresses, service type citytype1 and payment type
        // 1.
        JSONObject request = user("service_type_id", "citytype1", "latitude", 12.972, "longitude", 77.595,
                "source_address", "MG Road", "d_latitude", 12.99, "d_longitude", 77.61, "payment_type", 1);
        // A given startTime marks the trip as scheduled and is sent as it is; null creates an
        // immediate trip.
        if (startTime != null) {
            request.put("is_schedule_trip", true).put("start_time", startTime);
        }
        return call(api.createTrip(json(request))).getTripId();
    }

    /** Taps the drawer entry at position on the home screen and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openFromDrawer(int position, Class<T> screen) throws Exception {
        // A fresh home activity is built on each call.
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.listViewDrawer);
        // The drawer's rows are laid out asynchronously, so this waits until the row at position
        // exists.
        idle(() -> menu.getLayoutManager().findViewByPosition(position) != null);
        View item = menu.getLayoutManager().findViewByPosition(position);
        // A down event and an up event at the row's centre, 50 ms apart, form a tap dispatched to
        // the list itself rather than a click on the row view.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The first started activity is kept, and the empty loop drains every other queued start,
        // plain or for result, so none is left for later checks.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (shadowOf(home).getNextStartedActivity() != null || shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        // Fails unless the first started intent targets exactly the expected screen class.
        assertTrue(next != null && next.getComponent().getClassName().equals(screen.getName()));
        // The captured intent, with its extras, is used to start the screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void idle(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StartApp.idleUntil(condition));
    }

    /** The view with this id in a screen, a dialog or a row. */
    protected static View find(Object in, int id) {
        // Chooses by the container's type, and anything that is neither an Activity nor a Dialog
        // is cast to View.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    protected static void click(Object in, int id) {
        find(in, id).performClick();
    }

    protected static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    protected static boolean shown(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    /** Lets the main looper run for half a second. */
    protected static void settle() throws InterruptedException {
        // Half a second of wall-clock time; idleUntil keeps running the looper until that passes,
        // and its result is ignored.
        long end = System.nanoTime() + 500_000_000L;
        StartApp.idleUntil(() -> System.nanoTime() > end);
    }

    /** Idles until the list shows count rows, all laid out. */
    protected static RecyclerView list(Activity screen, int id, int count) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        // A count of 0 needs only an empty adapter; otherwise the last row must also be laid out,
        // so the rows checked afterwards have views.
        idle(() -> list.getAdapter().getItemCount() == count && (count == 0 || row(list, count - 1) != null));
        return list;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static View row(RecyclerView list, int position) {
        // Returns null when the row is not laid out, for example when it is off screen.
        return list.getLayoutManager().findViewByPosition(position);
    }
}
