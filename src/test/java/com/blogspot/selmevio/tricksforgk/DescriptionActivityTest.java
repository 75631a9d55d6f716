/*
 * Robolectric tests of DescriptionActivity. Each test builds the activity after setting a title
 * and a description through EntryListFragment's static fields, then clicks its buttons and checks
 * the intent it starts, the clipboard or the toast it shows. shared is the text every share path
 * must carry, built from the share_url string and the two values. Connectivity is cut through the
 * shadow ConnectivityManager to reach the offline branches.
 */
package com.blogspot.selmevio.tricksforgk;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {
    private DescriptionActivity activity;
    private String shared;

    @Before
    public void setUp() {
        // Set before the activity is built, so the built activity already shows them, as the first
        // test asserts.
        EntryListFragment.sendttle = "T";
        EntryListFragment.senddesc = "A";
        activity = Robolectric.buildActivity(DescriptionActivity.class).setup().get();
        // The expected share text, with a space after the title and a trailing newline.
        shared = activity.getString(R.string.share_url) + "\n\nQus:- T \n\nAns:- A\n";
    }

    /**
     * Returns the next intent the activity started after the click, or null when the click started
     * nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheHandedOverRowAndCopiesIt() {
        assertEquals("T", ((TextView) activity.findViewById(R.id.desc_title_id)).getText().toString());
        assertEquals("A", ((TextView) activity.findViewById(R.id.desc_desc_id)).getText().toString());
        click(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the same shared text on the clipboard that the share buttons send.
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void targetedButtonsNeedTheirAppInstalled() {
        // While the target package is not installed, the click starts nothing and only shows a
        // toast.
        assertNull(click(R.id.like));
        assertEquals("Whatsapp not installed.", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing the package on the shadow PackageManager makes it visible, so the same click
        // now yields an ACTION_SEND aimed at that package.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        Intent send = click(R.id.like);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // Once its package is installed, the second targeted button sends a fixed link instead of
        // shared.
        assertEquals("https://app.example/share", click(R.id.comment).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOpensAChooserAndOfflineButtonsAreRefused() {
        Intent chooser = click(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, share.getStringExtra(Intent.EXTRA_TEXT));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the activity sees that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the share click starts nothing, not even the chooser.
        assertNull(click(R.id.share));
        assertEquals("No Internet Connection.\nPlease Connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStartWarns() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh activity is built after going offline, so the check made during its setup is
        // what shows the toast.
        Robolectric.buildActivity(DescriptionActivity.class).setup();
        assertEquals("No Internet Connection.\nPlease Connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishes() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
