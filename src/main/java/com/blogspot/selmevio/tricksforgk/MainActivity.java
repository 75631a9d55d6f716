/*
 * Hosts the main screen: a list fragment in the content frame, a navigation drawer that switches
 * category through the static passcat, a banner ad, an interstitial ad and an exit confirmation.
 * onCreate starts LoadPromotion, which downloads a text file in the background and fills name,
 * pkg, dwnldurl, iconurl and icondrawable from its first four lines. onBackPressed later reads
 * those fields: when all three of name, dwnldurl and pkg are set and that package is not
 * installed, the exit dialog offers a download instead of the plain confirmation. Both exit
 * dialogs share adFlag with the interstitial listener, so closing an ad shown on exit completes
 * the back press.
 */
package com.blogspot.selmevio.tricksforgk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Category selector, set to 1 or 2 by the drawer before selectItem builds a new fragment, and
     * reset to 1 when the user confirms exit; being static it can be read through the class name
     * without an activity reference.
     */
    public static int passcat = 1;
    Drawable icondrawable;
    /**
     * Loaded in onCreate and loaded again after a failure and after any close that is not part of
     * exiting.
     */
    private InterstitialAd mInterstitialAds;
    /**
     * Address of the promotion text; the LoadPromotion constructor copies it into passurl.
     */
    String urls = "http://promo.example/promotion/promotion.txt";
    String name = null;
    String dwnldurl = null;
    String pkg = null;
    String iconurl = null;
    /**
     * Line counter for LoadPromotion, starting at 1 and incremented once per line read; it is not
     * reset, and onCreate starts only one load per activity instance.
     */
    int i = 1;
    /**
     * 0 in normal use; 1 from the moment the user confirms exit until the interstitial shown for
     * that exit is closed.
     */
    int adFlag = 0;
    /**
     * Receives every line after the fourth, each one overwriting the last.
     */
    String other;
    String url1;
    PackageManager packageManager;
    boolean isAppInstalled;
    private AdView adView;
    String passurl;
    /**
     * Decoded promotion icon; BitmapFactory.decodeStream yields null when the bytes cannot be
     * decoded.
     */
    Bitmap iconbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Started before the rest of setup so the promotion has time to arrive before the user
        // presses back; it runs on a background thread because Android forbids network access on
        // the main thread.
        new LoadPromotion(urls).execute();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Load the default screen here
        selectItem();

        // No connection gives the long toast; a connection that fastNetworkInfo rejects gives the
        // short one, which also happens for any network type other than mobile or Wi-Fi.
        if (!networkInfo()) {
            Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection.\nPlease Connect to Internet.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (!fastNetworkInfo()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Internet Speed is very Slow.\nPlease Connect to 3G/4G Network.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Must run before setAdListener, because ShivaBannerAds is what assigns adView; calling
        // adView first would hit a null field.
        ShivaBannerAds();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The banner is hidden and a new request is sent at once, so each failure triggers
                // another attempt.
                adView.setVisibility(View.GONE);
                ShivaBannerAds();
            }

            @Override
            public void onAdClosed() {
                ShivaBannerAds();
            }
        });

        mInterstitialAds = new InterstitialAd(this);
        mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads_unit_id));
        mInterstitialAds.loadAd(new AdRequest.Builder().build());

        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries after every failed load, so the ad is usually ready by the time
                // shivaInterstitialAds or an exit dialog asks for it.
                mInterstitialAds.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // adFlag == 1 means the ad was shown on exit, so finish the back press now
                if (adFlag == 1) {
                    adFlag = 0;
                    // Calls the framework back handling directly, skipping this class's override
                    // so the exit dialog is not shown again.
                    MainActivity.super.onBackPressed();
                } else {
                    // An ad shown from the drawer or a menu item was closed, so the next one is
                    // fetched for later use.
                    mInterstitialAds.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Always builds a fresh EntryListFragment and replaces whatever is in content_frame; callers
     * set passcat first so the new fragment is created after the category changes.
     */
    private void selectItem() {
        FragmentManager fm = getSupportFragmentManager();
        EntryListFragment listFragment = new EntryListFragment();

        //Locate the content_frame and replace whatever is in it
        // with the new fragment
        fm.beginTransaction().replace(R.id.content_frame, listFragment).commit();


    }

    @Override
    public void onPause() {
        // pause, resume and destroy are forwarded to the banner so its loading follows the
        // activity lifecycle.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is only closed, and an interstitial is tried; the activity does not exit
        // on this press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            shivaInterstitialAds();
        } else if (name != null && dwnldurl != null && pkg != null) {
            // If the promoted package is already installed, the plain exit dialog is used rather
            // than offering that app again.
            isAppInstalled = appInstalledOrNot(pkg);
            if (isAppInstalled) {
                backpressoffline();
            } else {
                backpressonline();
            }
        } else {
            backpressoffline();
        }
    }

    /**
     * Relies on getPackageInfo throwing NameNotFoundException for a package that is not installed;
     * the local isAppInstalled shadows the field, which onBackPressed assigns from the result.
     */
    private boolean appInstalledOrNot(String pkgs) {
        boolean isAppInstalled;
        packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(pkgs, PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Learn and Test both need a connection; without one they show netoffline and the current
        // fragment and passcat stay unchanged.
        if (id == R.id.nav_learn) {
            if (networkInfo()) {
                passcat = 1;
                selectItem();
                shivaInterstitialAds();
            } else {
                netoffline();
            }
        } else if (id == R.id.nav_test) {
            if (networkInfo()) {
                passcat = 2;
                selectItem();
                shivaInterstitialAds();
            } else {
                netoffline();
            }
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.rate) {
            rateShivaApp();
        } else if (id == R.id.nav_info) {
            appinfo();
        }
        // The drawer is closed for every item, including ids not matched above, and returning true
        // marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void ShivaBannerAds() {
        // The view is looked up again on every call, and each call sends a new request; the banner
        // listener calls this after failures and closes.
        adView = findViewById(R.id.adView_banner_1);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);
    }

    public void shivaInterstitialAds() {
        // When no ad is ready, nothing is shown in this call; loading starts so a later call can
        // show one.
        if (mInterstitialAds.isLoaded()) {
            mInterstitialAds.show();
        } else {
            mInterstitialAds.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Builds a plain-text share message with the app name and shows a chooser; the returned intent
     * is ignored by onNavigationItemSelected.
     */
    private Intent shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "Download \"" + getString(R.string.app_name) + "\" Android App.");
        i.putExtra(Intent.EXTRA_TEXT, "Download \"" + getString(R.string.app_name) + "\" Android App from google play store " +
                "\n\n" + getString(R.string.share_app_msg) + "\n  https://links.example/app\n");
        startActivity(Intent.createChooser(i, "share via"));
        return i;
    }

    public Intent rateShivaApp() {
        String url = "https://play.google.com/store/apps/details?id=com.blogspot.selmevio.tricksforgk";
        Intent Shiva = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(Intent.createChooser(Shiva, "Choose Browser"));
        return Shiva;
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject carries
     * the app name.
     */
    private Intent shivainfo() {
        //        Code for Send e-mail
        Intent info = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@developer.example", null));
        info.putExtra(Intent.EXTRA_SUBJECT, "Suggestion from : " + getString(R.string.app_name));
        info.putExtra(Intent.EXTRA_TEXT, "Do not change subject.\n" + "write here...\n\n "
                + "Question No.:\n Information: \n");
        startActivity(Intent.createChooser(info, "Choose E-mail"));
        return info;
    }

    /**
     * The E-Mail button opens shivainfo; OK has no listener and only dismisses the dialog.
     */
    public void appinfo() {
        AlertDialog.Builder inf = new AlertDialog.Builder(this);
        inf.setMessage(getString(R.string.app_info));
        inf.setPositiveButton("E-Mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shivainfo();
            }
        }).setNegativeButton("OK", null).show();
    }

    public void netoffline() {
        AlertDialog.Builder nooffline = new AlertDialog.Builder(this);
        nooffline.setMessage("No Internet Connection.\nPlease Connect to Internet.");
        nooffline.setNegativeButton("OK", null).show();
    }

    /**
     * True for a network that is connected or still connecting; a null active network returns
     * false.
     */
    public boolean networkInfo() {
        final ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Wi-Fi counts as fast; mobile counts as fast only for the listed 3G and later subtypes. For
     * example EDGE gives false, LTE gives true, and an unlisted subtype falls to the inner default
     * and gives false.
     */
    private boolean fastNetworkInfo() {
        boolean isConnected = false;
        if (networkInfo()) {
            final ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is queried again here rather than reused from networkInfo.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            int networktype = activeNetwork.getType();
            int networksubtype = activeNetwork.getSubtype();
            // With no default branch, any type other than mobile or Wi-Fi leaves isConnected at
            // its initial false.
            switch (networktype) {
                case (ConnectivityManager.TYPE_MOBILE):
                    // Only 3G and faster mobile networks count as fast
                    switch (networksubtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            isConnected = false;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            isConnected = false;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            isConnected = true;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            isConnected = true;
                            break;
                        default:
                            isConnected = false;
                    }
                    break;
                case (ConnectivityManager.TYPE_WIFI):
                    isConnected = true;
                    break;
            }
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Opens a market search through a chooser; both exit dialogs reach it from their More Apps
     * button.
     */
    public Intent ShivaMoreApps() {
        String url = "market://search?q=devstudio.example";
        Intent Shiva = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(Intent.createChooser(Shiva, "Choose Browser"));
        return Shiva;
    }

    public void backpressoffline() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Exit Confirmation...")
                .setMessage("Are you sure to Exit")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Confirming exit sets adFlag so the interstitial listener finishes the back
                    // press when the ad closes; with no ad loaded the flag is cleared and the
                    // activity exits at once.
                    public void onClick(DialogInterface dialog, int which) {
                        passcat = 1;
                        adFlag = 1;
                        if (mInterstitialAds.isLoaded()) {
                            shivaInterstitialAds();
                        } else {
                            adFlag = 0;
                            MainActivity.super.onBackPressed();
                        }

                    }
                })
                .setNegativeButton("No", null)
                .setNeutralButton("More Apps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShivaMoreApps();
                    }
                })
                .show();
    }

    /**
     * Shown only when onBackPressed found a promotion whose package is missing; icondrawable may
     * still be null if the icon step did not finish.
     */
    public void backpressonline() {
        new AlertDialog.Builder(this)
                .setIcon(icondrawable)
                .setTitle(" "+ name)
                .setMessage("Download new app \"" + name + "\"")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        positivebuttononlne();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    // Behaves like Yes in the plain exit dialog: passcat is reset, and exit
                    // happens either after the interstitial closes or immediately.
                    public void onClick(DialogInterface dialog, int which) {
                        passcat = 1;
                        adFlag = 1;
                        if (mInterstitialAds.isLoaded()) {
                            shivaInterstitialAds();
                        } else {
                            adFlag = 0;
                            MainActivity.super.onBackPressed();
                        }
                    }
                })
                .setNeutralButton("More Apps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ShivaMoreApps();
                    }
                })
                .show();
    }

    /**
     * dwnldurl is non-null here, since this is reached only through backpressonline, which
     * onBackPressed calls after checking it.
     */
    public Intent positivebuttononlne() {
        url1 = dwnldurl;
        Intent downloadshiva = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
        startActivity(Intent.createChooser(downloadshiva, "Choose Browser"));
        return downloadshiva;
    }

    /**
     * The constructor writes the address into the activity's passurl, and doInBackground fills the
     * activity's promotion fields directly; the pre and post steps only call super.
     */
    private class LoadPromotion extends AsyncTask<Void, Void, Void> {
        public LoadPromotion(String u) {
            passurl = u;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url1 = new URL(passurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                InputStream is = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                String st;
                // Lines are read in order: name, package, download url, icon url
                while ((st = bufferedReader.readLine()) != null) {
                    if (i == 1) {
                        name = st;
                    } else if (i == 2) {
                        pkg = st;
                    } else if (i == 3) {
                        dwnldurl = st;
                    } else if (i == 4) {
                        iconurl = st;
                    } else {
                        other = st;
                    }
                    i++;
                }
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The icon is fetched only after the text is read, because its address comes from
                // the fourth line.
                URL iconurl1 = new URL(iconurl);
                // The icon stream is closed by try-with-resources even if decoding throws.
                try (InputStream iconstream = iconurl1.openConnection().getInputStream()) {
                    iconbitmap = BitmapFactory.decodeStream(iconstream);
                }
                // Wraps the bitmap so backpressonline can use it as the dialog icon.
                icondrawable = new BitmapDrawable(iconbitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The task's result type is Void, so null is the only value it can return.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
