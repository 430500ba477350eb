/*
 * Groups static helpers: a package check for external players, the choice dialogs for player and
 * link, and the favourites confirmation. It also has getLink, which fetches the device address
 * from the API and hands the signed link to a callback. Dialog answers come back only through the
 * listener passed in, so each caller decides what happens next. The favourites dialog writes to
 * the same preference file that MainActivity opens, then reports the outcome to a category page
 * chosen by a string tag.
 */
package com.elvidex.apps.livestreamingapp.MetaData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.elvidex.apps.livestreamingapp.Interfaces.DialogueActionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.LinksDialogSelectionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.VolleyCallback;
import com.elvidex.apps.livestreamingapp.Model.FavouriteChannelModel;
import com.elvidex.apps.livestreamingapp.R;
import com.elvidex.apps.livestreamingapp.VideoPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The dialogs, checks and link signing that the channel pages and the search share. */
public class helperClass {
    /** The keys SettingsActivity stores under "player", in the order the choice dialog lists them. */
    private static final String[] PLAYER_KEYS = {"android", "mx", "vlc", "bup", "localcast", "xyz"};
    /**
     * Parallel to PLAYER_KEYS: the dialog lists these names in order, and the index the user picks
     * is looked up in PLAYER_KEYS, so both arrays must keep the same length and order.
     */
    private static final int[] PLAYER_NAMES = {R.string.android_player, R.string.mx_player, R.string.vlc_player,
            R.string.bubbleupnp_player_full, R.string.localcast_player_full, R.string.xyz_player};

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false; flags 0 asks for no extra package details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks the API for this device's address and hands back the link signed with it. */
    public static void getLink(Context context, final String link, final VolleyCallback callback) {
        // getLink returns at once, and the callback runs later on the main thread when Volley
        // delivers. A network or HTTP error ends in onErrorOccurred.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, "https://streaming-api.example/livetvapp/public/api/get_ip", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "ip_address" string throws here and is reported the same
                            // way as a network failure.
                            callback.onLinkGenerated(VideoPlayerActivity.encryption(link, response.getString("ip_address")));
                        } catch (JSONException e) {
                            callback.onErrorOccurred();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorOccurred();
            }
        });
        volleyInstance.getVInstance(context).addToRequestQueue(req);
    }

    /**
     * The OK button only closes the dialog; nothing is reported back.
     */
    public static void showPlayerNotInstalledDialog(Context context, String playerName) {
        new AlertDialog.Builder(context)
                .setTitle(playerName)
                .setMessage(playerName + " is not installed on this device.")
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showSelectPlayerDialog(Context context, final DialogueActionListener listener) {
        // Names are looked up from resources on each call, so they follow the current locale.
        String[] names = new String[PLAYER_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(PLAYER_NAMES[i]);
        }
        // A one-slot array, because the anonymous listeners need a final reference whose content
        // they can change. It starts at 0 to match the preselected first item, so pressing a
        // button without touching the list gives PLAYER_KEYS[0], "android".
        final int[] chosen = {0};
        new AlertDialog.Builder(context)
                .setTitle("Play with")
                .setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item only records it; the dialog stays open until a button
                        // is pressed.
                        chosen[0] = which;
                    }
                })
                .setNegativeButton("Just once", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons hand over the same key, and the listener alone decides
                        // whether the choice is stored.
                        listener.onJustOnceClicked(PLAYER_KEYS[chosen[0]]);
                    }
                })
                .setPositiveButton("Always", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAlwaysClicked(PLAYER_KEYS[chosen[0]]);
                    }
                })
                .show();
    }

    /** Lists the links that are set (not the text "null") as "Link 1".."Link 3". */
    public static void showLinkDialog(Context context, String link1, String link2, String link3,
                                      final LinksDialogSelectionListener listener) {
        // Example: link2 is "null" and the other two are set. links becomes [link1, link3] and
        // labels becomes ["Link 1", "Link 3"], so a tap on the second row (which = 1) passes
        // link3. Labels keep the slot number while links stays packed, and the two lists grow in
        // step so their indexes match.
        String[] all = {link1, link2, link3};
        final List<String> links = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            // matches takes a regex that must cover the whole string, so only the exact text
            // "null" is skipped and a text such as "null2" is kept.
            if (!all[i].matches("null")) {
                links.add(all[i]);
                labels.add("Link " + (i + 1));
            }
        }
        // If all three links are "null", the dialog opens with a title and no rows.
        new AlertDialog.Builder(context)
                .setTitle("Select a link")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLinkSelected(links.get(which));
                    }
                })
                .show();
    }

    /**
     * Asks whether to add the channel to the favourites. "Yes" adds its id to the string set
     * "favourites" and reports 1 (stored) or 0 with the position to the page the tag names.
     */
    public static void showConfirmationDialog(final Context context, final FavouriteChannelModel model, final int position,
                                              boolean add, final String tag) {
        // Only "Yes" does anything; "No" closes the dialog without reporting to any page.
        new AlertDialog.Builder(context)
                .setMessage("Add this channel to Favourites?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences preferences = context.getSharedPreferences("APP_PREF_WORLDLIVE", Context.MODE_PRIVATE);
                        // The stored set is copied into a new HashSet before adding, so the write
                        // goes through putStringSet with a separate object instead of changing the
                        // set the preferences handed back.
                        Set<String> favourites = new HashSet<>(preferences.getStringSet("favourites", new HashSet<String>()));
                        // Adding an id that is already present leaves the set unchanged, and the
                        // result is still 1 when the write succeeds.
                        favourites.add(model.getId());
                        // commit writes synchronously and returns whether it succeeded, and that
                        // boolean becomes the 1 or 0 the page receives.
                        int result = preferences.edit().putStringSet("favourites", favourites).commit() ? 1 : 0;
                        onAdded(tag, result, position);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Dispatches to the static onAdded of the page class that the tag names, with one case for
     * each of the 26 fragment classes in MainActivity's pager. A tag with no case, such as a
     * misspelt one, is ignored and nothing is reported.
     */
    private static void onAdded(String tag, int result, int position) {
        switch (tag) {
            case "african": AfricanFragment.onAdded(result, position); break;
            case "arabic": ArabicFragment.onAdded(result, position); break;
            case "french": FrenchFragment.onAdded(result, position); break;
            case "german": GermanFragment.onAdded(result, position); break;
            case "indian": IndianFragment.onAdded(result, position); break;
            case "indonesian": IndonesianFragment.onAdded(result, position); break;
            case "iranian": IranianFragment.onAdded(result, position); break;
            case "kids": KidsFragment.onAdded(result, position); break;
            case "movies": MoviesFragment.onAdded(result, position); break;
            case "music": MusicFragment.onAdded(result, position); break;
            case "nepal": NepalFragment.onAdded(result, position); break;
            case "news": NewsFragment.onAdded(result, position); break;
            case "other": OtherFragment.onAdded(result, position); break;
            case "pakistani": PakistaniFragment.onAdded(result, position); break;
            case "philippines": PhilippinesFragment.onAdded(result, position); break;
            case "portugal": PortugalFragment.onAdded(result, position); break;
            case "punjabi": PunjabiFragment.onAdded(result, position); break;
            case "religious": ReligiousFragment.onAdded(result, position); break;
            case "southindian": SouthIndianFragment.onAdded(result, position); break;
            case "sports": SportsFragment.onAdded(result, position); break;
            case "srilankan": SrilankanFragment.onAdded(result, position); break;
            case "tvshows": TVShows.onAdded(result, position); break;
            case "turkish": TurkishFragment.onAdded(result, position); break;
            case "uk": UKFragment.onAdded(result, position); break;
            case "usa": USAFragment.onAdded(result, position); break;
            case "vod": VODFragment.onAdded(result, position); break;
        }
    }
}
