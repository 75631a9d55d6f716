/*
 * Drives MainActivity under Robolectric: each test launches a fresh activity through start() with
 * a chosen network set as the active one, then uses the options menu, the navigation drawer or the
 * back key. Hand-offs to other apps are read through chosen(), which runs the main looper and
 * unwraps the chooser intent. Dialogs are read through ShadowDialog.getLatestDialog() and
 * message(). The back-key test also runs a StubServer as the JVM's http proxy during the launch,
 * and stops it once icondrawable is set or five seconds pass.
 */
package com.blogspot.selmevio.tricksforgk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // MainActivity.passcat is static, so a value left by one test would carry into the next
        // within the same Robolectric sandbox; each test puts it back to 1.
        MainActivity.passcat = 1;
    }

    private static MainActivity start(NetworkInfo network) {
        // The network has to be set before the activity is built, because setup() runs onCreate
        // through onResume and the toasts the tests check come out of that launch.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Clearing toasts here means getTextOfLatestToast() afterwards shows only what this launch
        // raised, or null if it raised none.
        ShadowToast.reset();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static NetworkInfo network(int type, int subtype) {
        // A connected, available NetworkInfo; the subtype matters only for mobile, e.g.
        // TYPE_MOBILE with NETWORK_TYPE_EDGE is the slow case in the first test.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
    }

    /** The intent that the chooser started by the last action offers. */
    private static Intent chosen(Activity activity) {
        // The start may be posted to the main looper, so the looper is run first.
        // getNextStartedActivity() removes what it returns, so consecutive calls read consecutive
        // starts. If nothing was started, it gives null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String message(Dialog dialog) {
        // Only dialogs with a message view under android.R.id.message work here, such as an
        // AlertDialog given a message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTheListAndWarnsOfMissingOrSlowNetwork() {
        MainActivity activity = start(network(ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof EntryListFragment);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each start() builds a new activity and clears toasts, so the Wi-Fi, no-network and
        // slow-network cases don't see each other's toasts.
        start(null);
        assertEquals("No Internet Connection.\nPlease Connect to Internet.", ShadowToast.getTextOfLatestToast());

        start(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("Internet Speed is very Slow.\nPlease Connect to 3G/4G Network.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuItemsGiveTheirDialogOrIntent() {
        MainActivity activity = start(network(ConnectivityManager.TYPE_WIFI, 0));
        // clickMenuItem passes the item to the activity's options-menu handling, as a tap would.
        shadowOf(activity).clickMenuItem(R.id.about_us);
        assertEquals(activity.getString(R.string.devloper_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        shadowOf(activity).clickMenuItem(R.id.info_apps);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_info), message(info));
        // The positive button starts a chooser whose wrapped intent carries the feedback address
        // in its data URI; getSchemeSpecificPart() gives it without the scheme.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("feedback@mail.example", chosen(activity).getData().getSchemeSpecificPart());

        // Share, rate, more apps and feedback each start one chooser, so chosen() is called once
        // after each click to consume exactly that start.
        shadowOf(activity).clickMenuItem(R.id.share_app);
        assertEquals(Intent.ACTION_SEND, chosen(activity).getAction());
        shadowOf(activity).clickMenuItem(R.id.rate_it);
        assertEquals("https://play.google.com/store/apps/details?id=com.blogspot.selmevio.tricksforgk",
                chosen(activity).getDataString());
        shadowOf(activity).clickMenuItem(R.id.more_Shiva_apps);
        assertEquals("market://search?q=developer.example", chosen(activity).getDataString());
        shadowOf(activity).clickMenuItem(R.id.feedback_apps);
        Intent feedback = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback from"));
    }

    @Test
    public void drawerShareRateAndInfo() {
        MainActivity activity = start(network(ConnectivityManager.TYPE_WIFI, 0));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Items are taken from the NavigationView's own menu and passed straight to
        // onNavigationItemSelected, so the drawer never has to be opened.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        assertTrue(chosen(activity).getStringExtra(Intent.EXTRA_TEXT).contains("https://links.example/app"));
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.rate));
        assertEquals(Intent.ACTION_VIEW, chosen(activity).getAction());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_info));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("feedback@developer.example", chosen(activity).getData().getSchemeSpecificPart());
    }

    @Test
    public void backClosesTheDrawerThenOffersThePromotionOrConfirmsTheExit() throws Exception {
        // The server answers the activity's http requests through the JVM proxy settings only
        // during the launch below; the finally block stops it even if start() throws.
        StubServer server = new StubServer(new File("stubs/www"));
        server.useAsProxy();
        MainActivity activity;
        try {
            activity = start(network(ConnectivityManager.TYPE_WIFI, 0));
            // Waits at most 500 × 10 ms = 5 s for icondrawable; if it is still null, the test goes
            // on without failing here.
            for (int i = 0; i < 500 && activity.icondrawable == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the first back press has a
        // drawer to close.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it; the assertNull below checks that no dialog
        // appeared.
        activity.onBackPressed();
        for (int i = 0; i < 20; i++) {  // nothing is drawn here: run the closing slide by hand
            // 20 × 50 ms = 1 s of looper time, with computeScroll() after each step to move the
            // slide forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With the drawer closed and the promoted package not installed, back shows the promotion,
        // and its positive button opens the promotion link.
        activity.onBackPressed();
        AlertDialog promotion = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download new app \"World Capitals Quiz\"", message(promotion));
        promotion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://links.example/capitals-quiz", chosen(activity).getDataString());

        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "com.example.capitalsquiz";
        // Once the promoted package is installed, back skips the promotion and asks to confirm the
        // exit instead.
        shadowOf(activity.getPackageManager()).installPackage(promoted);
        activity.onBackPressed();
        assertEquals("Are you sure to Exit", message(ShadowDialog.getLatestDialog()));

        // Even with name set to null, back still leads to the exit confirmation.
        activity.name = null;
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to Exit", message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the confirm button run before isFinishing() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
