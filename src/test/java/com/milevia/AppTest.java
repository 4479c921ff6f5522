/*
 * Shares one stub server and a set of helpers among the app's Robolectric tests: seeding the
 * preferences the app reads after launch and sign-in, running the main looper until server replies
 * arrive, reading views and dialogs, and swapping the app's Retrofit for one aimed elsewhere. The
 * server lives for the whole JVM, so two @After hooks put back what a test may change, the seed
 * customer and the connectivity flag. Replies reach the views only when the main looper runs, so a
 * test calls await or awaitCalls after each action that sends a request.
 */
package com.milevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.model.FruitData;
import com.milevia.network.ApiClient;
import com.milevia.network.PrefManager;
import com.milevia.other.Controller;
import com.milevia.services.ApiServices;
import com.milevia.services.NetworkStateReceiver;
import com.milevia.stub.BackendServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the app's tests share: the stub server on this machine, the prefs, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // Only the first class load starts the server; an api.url set beforehand, for example on
        // the command line, keeps it from starting and points the helpers at that address instead.
        if (System.getProperty("api.url") == null) {
            String url = BackendServer.start(0).url();
            System.setProperty("api.url", url);
            System.setProperty("hash.url", url + "users/createHash");
        }
    }

    /** Puts the seed customer 1 back as seed.json has it, as the tests share the server. */
    @After
    public void restoreSeedCustomer() throws IOException {
        // execute() runs the call synchronously, so the customer is back before the next test
        // starts; the reply itself is not checked.
        api().updateUser("1", "Asha Verma", "9876543210", "Female", "4 Lake View, Example City", "", "ANDROID",
                "ACTIVE", "asha@mail.example", "25-35").execute();
    }

    /** Puts the connection back, for the tests that take it away. */
    @After
    public void reconnect() {
        // isConnected is a process-wide companion flag, so a value one test leaves would otherwise
        // carry into the next.
        NetworkStateReceiver.Companion.setConnected(true);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static PrefManager prefs() {
        return new PrefManager(context());
    }

    /** The company settings the launcher stores from the server. */
    protected static void storeCompanySettings() {
        PrefManager prefs = prefs();
        // The keys match the ones SplashActivity copies from the server, so screens read the same
        // values as after a real launch; the bill tests trace their numbers from these, for
        // example GST_Per 5 and Delivery_Charge_Amt 30.0.
        String[][] settings = {{"Point_Value", "1"}, {"Mini_Order_Value", "100"}, {"Referral_Per", "2"},
                {"Status", "ACTIVE"}, {"Delivery_Charge_Amt", "30.0"}, {"GST_Per", "5"},
                {"Start_Time", "08:00 AM"}, {"End_Time", "09:00 PM"}, {"Address", "12 Market Road"}};
        for (String[] setting : settings) prefs.setString(setting[0], setting[1]);
    }

    /** Signs in the seed customer 1 as the login screen would store it. */
    protected static void signIn() {
        // SplashActivity sends a user with isLogin set to the main screen; setLogin(true) gives
        // the tests that state without going through the login screen.
        storeCompanySettings();
        PrefManager prefs = prefs();
        prefs.setString("Cust_Id", "1");
        prefs.setString("Cust_Name", "Asha Verma");
        prefs.setString("Cust_Contact", "9876543210");
        prefs.setString("Token", "token-1");
        prefs.setString("Refferal", "0");
        prefs.setLogin(true);
    }

    /** Runs the main looper until the condition holds, as replies from the server arrive. */
    protected static void await(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    private static void waitFor(BooleanSupplier condition, boolean runLooper) {
        // The deadline is 10 s of wall-clock time from the first call; a condition that never
        // holds fails by assertion rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs whatever was posted there, such as Retrofit callbacks,
            // before the condition is checked.
            if (runLooper) shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested before the deadline, so one that holds on the last round
            // still passes.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The 10 ms sleep leaves the network threads time to work between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Comparing from the expected text keeps a null latest toast, when none was shown, from
        // throwing.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        // The cast also serves EditText fields, as EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, or null. */
    protected static String message() {
        // A dialog built from its own layout has no android.R.id.message, so this returns null for
        // it.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Lays the activity's window out on a 480 x 800 screen, so that lists bind their rows. */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measure must run before layout; a RecyclerView creates its view holders during layout,
        // so findViewHolderForAdapterPosition returns null for rows until then.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Runs the body with the app's calls sent to baseUrl instead of the stub server. */
    protected static void withServer(String baseUrl, Runnable body) throws ReflectiveOperationException {
        // The swap writes ApiClient's private static retrofitInstance by reflection and restores
        // the saved value in finally, so a failing assertion in the body still leaves the stub
        // server in place for the next test.
        Field cached = ApiClient.class.getDeclaredField("retrofitInstance");
        cached.setAccessible(true);
        Object live = cached.get(null);
        // Retrofit needs a baseUrl ending in "/", as both callers pass; with no client given, the
        // builder makes a fresh OkHttpClient.
        cached.set(null, new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build());
        try {
            body.run();
        } finally {
            cached.set(null, live);
        }
    }

    /** Where the stub server answers every call with HTTP 404. */
    protected static String erroringServer() {
        // The trailing "/" lets Retrofit resolve relative endpoint paths under missing/.
        return System.getProperty("api.url") + "missing/";
    }

    /** Waits until none of the app's calls is in flight, then runs the replies that came back. */
    protected static void awaitCalls() {
        Dispatcher calls = calls();
        // The looper is not run while waiting, so only the network side is awaited; the replies it
        // posted run in the single idle after.
        waitFor(() -> calls.runningCallsCount() == 0, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a screen while the server holds every call, closes it, and only then ends the calls:
     * answered with HTTP 404, or else broken off.
     */
    protected static void leaveBeforeReplies(Supplier<ActivityController<?>> open, boolean answer) throws Exception {
        // The socket is bound but accepts nothing until answer runs, so the app's connections
        // queue in its backlog of 50 without a reply; try-with-resources closes it again, which
        // does nothing if held.close() already ran.
        try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            withServer("http://127.0.0.1:" + held.getLocalPort() + "/", () -> {
                // The screen is paused, stopped and destroyed while its calls still wait, so any
                // reply or failure reaches an activity that is already gone.
                open.get().pause().stop().destroy();
                try {
                    // With answer false no reply is written, and the calls end only when the
                    // socket is closed.
                    if (answer) answer(held);
                    held.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                awaitCalls();
            });
        }
    }

    /** The app's calls, as its current Retrofit sends them. */
    private static Dispatcher calls() {
        // The cast holds for a Retrofit built without a client, which calls through an
        // OkHttpClient; the dispatcher counts the calls currently executing.
        return ((OkHttpClient) ApiClient.INSTANCE.getRetrofit().callFactory()).dispatcher();
    }

    private static void answer(ServerSocket held) throws IOException {
        Dispatcher calls = calls();
        // accept waits at most 100 ms, so the loop rechecks the running count regularly and ends
        // once every call has finished, even when none connects.
        held.setSoTimeout(100);
        while (calls.runningCallsCount() > 0) {
            try (Socket call = held.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8));
                long length = 0;
                // Headers end at the first empty line; Content-Length is matched
                // case-insensitively, for example "Content-Length: 42" gives substring(15) " 42",
                // trimmed to 42.
                for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Long.parseLong(line.substring(15).trim());
                }
                // Skipping the body reads the whole request before the reply is written.
                in.skip(length);
                // Every reply is a 404 with an empty body; the try closes the socket afterwards,
                // ending the exchange.
                call.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            } catch (SocketTimeoutException e) {
                // no call waiting yet
            }
        }
    }

    protected static ApiServices api() {
        // A new service proxy on each call, from whatever Retrofit ApiClient returns at that
        // moment.
        return ApiClient.INSTANCE.getRetrofit().create(ApiServices.class);
    }

    /** Posts a form to the stub server, as a test's own client. */
    protected static String post(String path, String form) throws IOException {
        // setDoOutput makes HttpURLConnection send a POST; no Content-Type is set, and an error
        // status makes getInputStream throw IOException.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("api.url") + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Puts the server's items in the cart as the item list does: pairs of Item_Id and quantity. */
    protected static void cart(int... idQty) throws IOException {
        // Only items this call returns can be placed; an id it does not return is skipped without
        // error, and products already in the Controller stay, so repeated calls add up.
        for (FruitData item : api().getFruits("", "", 0, 12, "1").execute().body().getFruitData()) {
            for (int i = 0; i < idQty.length; i += 2) {
                // Arguments are read in pairs, for example cart(1, 2, 2, 1) gives item 1 a
                // quantity of 2 and item 2 a quantity of 1.
                if (item.getItem_Id() != idQty[i]) continue;
                item.setCart_qty(idQty[i + 1]);
                ((Controller) context()).setProducts(item);
            }
        }
    }

    /**
     * setText fires the field's TextWatchers.
     */
    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Clicks the button and checks the toast it shows. */
    protected static void clickShows(Activity activity, int button, String toast) {
        // Resetting first means a toast left from earlier cannot pass; the looper is not run, so
        // only a toast shown during the click itself is seen.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    protected static boolean shown(View view) {
        // Only the view's own visibility is checked, not its parents'; a missing view counts as
        // not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
