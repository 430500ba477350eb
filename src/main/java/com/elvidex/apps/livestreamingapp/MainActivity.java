/*
 * Starts the app by setting up the shared preferences and the two ad SDKs, then fetches the
 * channel list with one Volley GET. It parses each JSON object into a channel and publishes two
 * separate copies as static lists. Only when every item parses does it hide the progress bar and
 * give the ViewPager its category pages. A network error or a bad item only hides the bar and
 * shows a toast, and the pager is left without an adapter. The preferences, editor, ad flag and
 * loaded ad are public static so other classes can read them through this class.
 */
package com.elvidex.apps.livestreamingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.elvidex.apps.livestreamingapp.Fragment.AfricanFragment;
import com.elvidex.apps.livestreamingapp.Fragment.ArabicFragment;
import com.elvidex.apps.livestreamingapp.Fragment.FrenchFragment;
import com.elvidex.apps.livestreamingapp.Fragment.GermanFragment;
import com.elvidex.apps.livestreamingapp.Fragment.IndianFragment;
import com.elvidex.apps.livestreamingapp.Fragment.IndonesianFragment;
import com.elvidex.apps.livestreamingapp.Fragment.IranianFragment;
import com.elvidex.apps.livestreamingapp.Fragment.KidsFragment;
import com.elvidex.apps.livestreamingapp.Fragment.MoviesFragment;
import com.elvidex.apps.livestreamingapp.Fragment.MusicFragment;
import com.elvidex.apps.livestreamingapp.Fragment.NepalFragment;
import com.elvidex.apps.livestreamingapp.Fragment.NewsFragment;
import com.elvidex.apps.livestreamingapp.Fragment.OtherFragment;
import com.elvidex.apps.livestreamingapp.Fragment.PakistaniFragment;
import com.elvidex.apps.livestreamingapp.Fragment.PhilippinesFragment;
import com.elvidex.apps.livestreamingapp.Fragment.PortugalFragment;
import com.elvidex.apps.livestreamingapp.Fragment.PunjabiFragment;
import com.elvidex.apps.livestreamingapp.Fragment.ReligiousFragment;
import com.elvidex.apps.livestreamingapp.Fragment.SouthIndianFragment;
import com.elvidex.apps.livestreamingapp.Fragment.SportsFragment;
import com.elvidex.apps.livestreamingapp.Fragment.SrilankanFragment;
import com.elvidex.apps.livestreamingapp.Fragment.TVShows;
import com.elvidex.apps.livestreamingapp.Fragment.TurkishFragment;
import com.elvidex.apps.livestreamingapp.Fragment.UKFragment;
import com.elvidex.apps.livestreamingapp.Fragment.USAFragment;
import com.elvidex.apps.livestreamingapp.Fragment.VODFragment;
import com.elvidex.apps.livestreamingapp.MetaData.volleyInstance;
import com.elvidex.apps.livestreamingapp.Model.AllChannelModel;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: loads the channels from the API into the static lists that the pages and the search
 * read, then shows the category pages.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both lists are filled from the same parsed channels but are separate ArrayLists, so removing
     * or reordering items in one leaves the other as it was; they stay null until the first
     * successful load in the process.
     */
    public static List<AllChannelModel> allChannelArrayListfull;
    public static List<AllChannelModel> allChannelArrayList;
    /**
     * Assigned in onCreate before the channel request is sent, so they are set by the time any
     * page is built; a later MainActivity reassigns them.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /** Which interstitial the next play shows: true for StartApp, false for AppLovin. Tap 1 shows StartApp. */
    public static boolean AD_INTERSTITIAL = true;
    /** The AppLovin interstitial loaded for the next AppLovin turn, or null when none came. */
    public static AppLovinAd loadedAd;
    ViewPager viewPager;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences("APP_PREF_WORLDLIVE", MODE_PRIVATE);
        editor = preferences.edit();
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // Asks AppLovin for an interstitial now, so one may be ready before the first play.
        loadAdd(this);
        viewPager = findViewById(R.id.main_viewPager);
        progressBar = findViewById(R.id.main_progressBar);
        getChannels();
    }

    /**
     * Static and taking any Context, so any class can ask for the next interstitial.
     */
    public static void loadAdd(Context context) {
        // Loading is asynchronous: the method returns at once and loadedAd changes later, when one
        // of the two callbacks runs. Each result replaces the one before, and a failure clears any
        // earlier ad instead of keeping it.
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadedAd = null;
            }
        });
    }

    /** The pages are set only once the list is here, since each page reads it when its view is made. */
    public void getChannels() {
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, "https://streaming-api.example/livetvapp/public/api/get_channels", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsed into a local list first, so a failure part-way through leaves the
                        // static lists untouched.
                        List<AllChannelModel> channels = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                channels.add(new AllChannelModel(response.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            onChannelsFailed();
                            return;
                        }
                        allChannelArrayListfull = new ArrayList<>(channels);
                        allChannelArrayList = new ArrayList<>(channels);
                        // An empty array also reaches this point, and the pages are then set with
                        // both lists empty.
                        progressBar.setVisibility(View.GONE);
                        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onChannelsFailed();
            }
        });
        // Queued on the app-wide queue; Volley delivers answers on the main thread, which is why
        // the listeners can touch views directly.
        volleyInstance.getVInstance(this).addToRequestQueue(req);
    }

    /**
     * Shared by parse and network failures. The pager gets no adapter, and nothing in this class
     * retries.
     */
    private void onChannelsFailed() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Could not load the channels. Try Again", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchableActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Any other item id falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /** The 26 category pages with their titles. */
    static class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page order is fixed by this array and the switch in getItem together: index i titles the
         * page that case i builds, so both must change in step.
         */
        private static final String[] TITLES = {"Indian", "South Indian", "Punjabi", "Pakistani", "Nepal",
                "Sri Lankan", "Arabic", "African", "Iranian", "Turkish", "Indonesian", "Philippines", "UK",
                "USA", "French", "German", "Portugal", "News", "Sports", "Movies", "TV Shows", "Kids",
                "Music", "Religious", "VOD", "Other"};

        CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 25, or any higher position, falls to default and builds OtherFragment;
            // getCount keeps positions within 0 to 25.
            switch (position) {
                case 0: return new IndianFragment();
                case 1: return new SouthIndianFragment();
                case 2: return new PunjabiFragment();
                case 3: return new PakistaniFragment();
                case 4: return new NepalFragment();
                case 5: return new SrilankanFragment();
                case 6: return new ArabicFragment();
                case 7: return new AfricanFragment();
                case 8: return new IranianFragment();
                case 9: return new TurkishFragment();
                case 10: return new IndonesianFragment();
                case 11: return new PhilippinesFragment();
                case 12: return new UKFragment();
                case 13: return new USAFragment();
                case 14: return new FrenchFragment();
                case 15: return new GermanFragment();
                case 16: return new PortugalFragment();
                case 17: return new NewsFragment();
                case 18: return new SportsFragment();
                case 19: return new MoviesFragment();
                case 20: return new TVShows();
                case 21: return new KidsFragment();
                case 22: return new MusicFragment();
                case 23: return new ReligiousFragment();
                case 24: return new VODFragment();
                default: return new OtherFragment();
            }
        }

        @Override
        public int getCount() {
            // The count comes from the titles, 26, so a new title without a new case would show
            // OtherFragment under it.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
