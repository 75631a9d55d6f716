/*
 * Shows one question and its answer and lets the user share or copy them. The text comes from the
 * static fields EntryListFragment fills just before it starts this activity. onCreate reads those
 * fields, builds shareText once, warns when the network is missing or slow, and starts banner and
 * interstitial ad loading. The interstitial is shown on back press and after a copy. sharecontent
 * is one click handler for several views: it branches on the view id and checks the network before
 * any share.
 */
package com.blogspot.selmevio.tricksforgk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DescriptionActivity extends AppCompatActivity {
    /**
     * Reassigned by each ShivaBannerAds call, which re-finds the same layout view. The lifecycle
     * methods below check it for null before use.
     */
    private AdView adView;
    /**
     * Holds only the result of the latest appInstalledOrNot check in sharecontent and is
     * overwritten on every share click.
     */
    boolean isAppInstalled;

    TextView textViewDesc,textViewTitle;
    /**
     * shareText is built once in onCreate, so it reflects the fragment's static values at creation
     * time and is not refreshed later.
     */
    String getDesc="",getTtle="",shareText;
    private InterstitialAd mInterstitialAds;
    /**
     * Used only by the comment-id branch of sharecontent, which sends this link alone rather than
     * the question text.
     */
    private String app_url ="https://app.example/share";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        //this line set for only Potrate Orinetation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        // These statics hold whatever row the fragment last stored. If the process was recreated
        // without a fragment click, they keep their initial empty strings, and the screen shows
        // blanks.
        getDesc = EntryListFragment.senddesc;
        getTtle = EntryListFragment.sendttle;

        textViewDesc=findViewById(R.id.desc_desc_id);
        // Lets any link spans in the answer text respond to taps instead of being inert.
        textViewDesc.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTitle=findViewById(R.id.desc_title_id);

        textViewTitle.setText(getTtle);

        textViewDesc.setText(getDesc);
        // With title "T" and answer "D" this yields "Qus:- T \n\nAns:- D". A space precedes the
        // line breaks.
        shareText="Qus:- "+getTtle+" \n\nAns:- "+getDesc;

        // Three outcomes. With no network, a long toast appears. When connected but
        // fastNetworkInfo is false, a short toast appears. When fast, nothing is shown.
        // fastNetworkInfo repeats the connectivity check on its own.
        if (!networkInfo()) {
            Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection.\nPlease Connect to Internet", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if (!fastNetworkInfo()){
            Toast toast = Toast.makeText(getApplicationContext(), "Internet Speed is very Slow.\nPlease Connect to 3G/4G Network.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Must run before setAdListener because it is what assigns adView. Reversing the order
        // would dereference a null field.
        ShivaBannerAds();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed banner is hidden and a new request is sent at once. Every failure
                // therefore starts another load with no delay or limit.
                adView.setVisibility(View.GONE);
                ShivaBannerAds();
            }

            @Override
            public void onAdClosed() {
                // Requests a fresh banner after the ad is closed.
                ShivaBannerAds();
            }
        });
        // Loading starts here so the interstitial may already be loaded by the time the user
        // presses back or copies text.
        mInterstitialAds = new InterstitialAd(this);
        mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads_unit_id));
        AdRequest request = new AdRequest.Builder().build();
        mInterstitialAds.loadAd(request);
        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Each failure immediately starts another load, as with the banner.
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
                // A shown interstitial cannot be shown again, so a new one is requested for the
                // next back press or copy.
                mInterstitialAds.loadAd(new AdRequest.Builder().build());
            }
        });

    }



    @Override
    public void onPause() {
        // Paused before the superclass so the ad stops its work while the activity is still valid.
        // resume mirrors this in the opposite order.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Both branches finish the activity. When an ad is loaded, show is called and
        // super.onBackPressed runs immediately after; nothing waits for onAdClosed.
        if (mInterstitialAds.isLoaded()){
            shivaInterstitialAds();
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    public void ShivaBannerAds(){
        // Re-finding the view returns the same layout view each time. Only a new request is issued
        // on it.
        adView = this.findViewById(R.id.adView_banner_2);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        adView.loadAd(adRequest);
    }

    public void shivaInterstitialAds(){
        // A caller that finds no loaded ad gets nothing shown this time; only a new load is
        // started for later.
        if (mInterstitialAds.isLoaded()){
            mInterstitialAds.show();
        }else {
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(request);
        }
    }
    public boolean networkInfo(){
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online here.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Wi-Fi counts as fast. Mobile counts as fast only for the subtypes listed as true below. For
     * example, EDGE gives false and LTE gives true. Any other network type, such as one that is
     * neither Wi-Fi nor mobile, keeps the initial false.
     */
    private boolean fastNetworkInfo(){
        boolean fastConnect = false;

        if (networkInfo()){
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            int netType = activeNetwork.getType();
            int netSubtype = activeNetwork.getSubtype();

            // Only TYPE_WIFI and TYPE_MOBILE are examined. No other type can set fastConnect to
            // true.
            if (netType == ConnectivityManager.TYPE_WIFI){
                fastConnect = true;
            }else if (netType == ConnectivityManager.TYPE_MOBILE){
                //for check fast Speed connection.
                switch (netSubtype){
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        fastConnect = true;
                        break;
                    // Subtypes not listed fall to the default and count as slow.
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        fastConnect = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        fastConnect = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        fastConnect = true;
                        break;
                    default:
                        fastConnect = false;
                }
            }
        }else{
            fastConnect = false;
        }

        return fastConnect;
    }

    /**
     * Click handler for the share row. Every branch, including copy, requires networkInfo to be
     * true; otherwise one toast covers them all. Four ids each target a fixed app package. The
     * copy id uses the clipboard, and the share id opens a generic chooser. An id matching none of
     * these does nothing.
     */
    public void sharecontent(View view) {
        if (networkInfo()){
            if(view.getId()==R.id.like)
            {
                // The package is checked before building the intent. An intent restricted by
                // setPackage to an absent app has no target, and startActivity would throw
                // ActivityNotFoundException.
                isAppInstalled = appInstalledOrNot("com.whatsapp");
                if(isAppInstalled) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    // Payload format: share_url, a blank line, shareText, then a trailing newline.
                    // The mail, copy and share branches repeat this format.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) +"\n\n"+ shareText + "\n");
                    startActivity(shareIntent);
                }
                else
                    Toast.makeText(getApplicationContext(),"Whatsapp not installed.",Toast.LENGTH_SHORT).show();
            }
            else if(view.getId()==R.id.tel)
            {
                isAppInstalled = appInstalledOrNot("com.facebook.orca");
                if(isAppInstalled) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.facebook.orca");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) +"\n\n"+ shareText + "\n");
                    startActivity(shareIntent);
                }
                else
                    Toast.makeText(getApplicationContext(),"Messenger not installed.",Toast.LENGTH_SHORT).show();
            }
            else if(view.getId()==R.id.comment)
            {
                isAppInstalled = appInstalledOrNot("com.facebook.katana");
                if(isAppInstalled) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.facebook.katana");
                    // Unlike the other targeted branches, this one sends only app_url and omits
                    // the question and answer.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                    startActivity(shareIntent);
                }
                else
                    Toast.makeText(getApplicationContext(),"Facebook not installed.",Toast.LENGTH_SHORT).show();
            }
            else if(view.getId()==R.id.copy)
            {
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The "label" string is the clip description; pasting uses only the text.
                ClipData clip = ClipData.newPlainText("label", getString(R.string.share_url) +"\n\n"+ shareText + "\n");
                clipboard.setPrimaryClip(clip);
                // Copying also shows the interstitial if one is loaded, or otherwise starts
                // loading one.
                shivaInterstitialAds();
                if(clip!=null)
                    Toast.makeText(getApplicationContext(),"Text Copied Successfully.",Toast.LENGTH_SHORT).show();
            }
            else if(view.getId()==R.id.mail)
            {
                isAppInstalled = appInstalledOrNot("com.bsb.hike");
                if(isAppInstalled) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.bsb.hike");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url) +"\n\n"+ shareText + "\n");
                    startActivity(shareIntent);
                }
                else
                    Toast.makeText(getApplicationContext(),"Hike not installed.",Toast.LENGTH_SHORT).show();
            }
            else if(view.getId()==R.id.share)
            {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The only branch that sets a subject, since the chooser may offer email apps that
                // use it.
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url)+"\n\n"+ shareText + "\n");
                // The chooser lets the user pick any app that handles plain text, so no
                // installed-app check is needed.
                startActivity(Intent.createChooser(share, "share via"));
            }
        }
        else{
            Toast.makeText(getApplicationContext(), "No Internet Connection.\nPlease Connect to Internet", Toast.LENGTH_LONG).show();
        }
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // The returned info is discarded. Only whether NameNotFoundException is thrown decides
            // the result, so the GET_ACTIVITIES flag does not affect the answer.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }
}
