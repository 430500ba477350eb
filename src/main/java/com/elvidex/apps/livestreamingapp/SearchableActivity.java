/*
 * Shows the channel list kept by MainActivity in a grid, narrows it by name as the user types, and
 * plays the tapped channel. A tap reads the saved player choice or opens a player dialog, whose
 * callbacks store the choice and call playChannel with the remembered position. playChannel may
 * show an interstitial ad first, then hands a single link to selectPlayer, or opens a link dialog
 * whose onLinkSelected callback does so with the stored player. MainActivity.AD_INTERSTITIAL is
 * shared static state that decides which ad library is used next. selectPlayer resolves the link
 * through helperClass.getLink and launches an external player, or starts VideoPlayerActivity
 * directly.
 */
package com.elvidex.apps.livestreamingapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.elvidex.apps.livestreamingapp.Adapter.MainActivityChannelAdapter;
import com.elvidex.apps.livestreamingapp.Interfaces.DialogueActionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.LinksDialogSelectionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.VolleyCallback;
import com.elvidex.apps.livestreamingapp.MetaData.DetectConnection;
import com.elvidex.apps.livestreamingapp.MetaData.helperClass;
import com.elvidex.apps.livestreamingapp.Model.AllChannelModel;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class SearchableActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener, DialogueActionListener ,LinksDialogSelectionListener{
    /**
     * The static lists stay alive after the activity finishes and are shared by any later
     * instance; the context and the adapter belong to this instance.
     */
    Context ctx;
    static List<AllChannelModel> searchableModel = new ArrayList<>();
    static List<AllChannelModel> searchableModel_updated = new ArrayList<>();
    RecyclerView recyclerView_searchable;
    MainActivityChannelAdapter searchableChannelAdapter;
    GridLayoutManager layoutManager;
    TextView searchableTV;
    /**
     * Player code shared between the tap handler, the player dialog callbacks and onLinkSelected,
     * which reads it when the link dialog returns.
     */
    String playerSelected;
    /**
     * Index into searchableModel of the last tapped channel, read later by onJustOnceClicked and
     * onAlwaysClicked.
     */
    private int mPosition;
    /**
     * Both listener fields point back at this activity, so helperClass dialogs call this
     * activity's callbacks.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        searchableTV = findViewById(R.id.searchable_msg_tv);
        searchableTV.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        ctx = this;
        recyclerView_searchable = findViewById(R.id.searchable_recyclerView);
        // The grid uses 3 columns in portrait and 5 otherwise, and onConfigurationChanged repeats
        // this choice.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutManager = new GridLayoutManager(this, 3);
        else
            layoutManager = new GridLayoutManager(this, 5);
        recyclerView_searchable.setLayoutManager(layoutManager);
        // When the main list is empty, the static list is not cleared and keeps whatever an
        // earlier instance left in it. The message view appears only if there is also no
        // connection.
        if (MainActivity.allChannelArrayList != null && MainActivity.allChannelArrayList.size() > 0) {
            searchableModel.clear();
            searchableModel.addAll(MainActivity.allChannelArrayList);
        } else {
            if (!DetectConnection.checkInternetConnection(this)) {
                searchableTV.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is given the same list object that the query methods later clear and refill,
        // and each refill is followed by notifyDataSetChanged.
        searchableChannelAdapter = new MainActivityChannelAdapter(this, searchableModel) {
            @Override
            public void logoclick(int position) {
                // Once "Always" has been chosen, the dialog is skipped and the saved player code
                // goes straight to playChannel. playerSelected must be set as well, because a
                // channel with several links comes back through onLinkSelected.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // Remember the channel so the player dialog callbacks can play it
                    mPosition = position;
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {

            }
        };
        recyclerView_searchable.setAdapter(searchableChannelAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation value keeps the current
        // layout manager and column count.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 3);
            recyclerView_searchable.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 5);
            recyclerView_searchable.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchViewMenuItem = menu.findItem(R.id.search_channel_from_app);
        // Expanding the search view at once lets the user type without first tapping the icon.
        final SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        // Closing the search view ends the whole activity. Returning false lets the SearchView go
        // on with its default close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                finish();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the same way as onQueryTextChange. Returning true marks the submit as handled, so
     * the SearchView does not launch its default search action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (MainActivity.allChannelArrayList != null && MainActivity.allChannelArrayList.size() > 0) {
            searchableModel_updated.clear();
            for (AllChannelModel allChannelModel : MainActivity.allChannelArrayList) {
                // Matching is a case-insensitive substring test. For example, the query "news"
                // keeps a channel named "World NEWS", because "world news" contains "news". An
                // empty query matches every name, so the full list comes back.
                if (allChannelModel.getName().toLowerCase().contains(query.toLowerCase())) {
                    searchableModel_updated.add(allChannelModel);
                }
            }
            // The matches are gathered in a second list first and then copied into the list the
            // adapter shows, so the loop never reads the list it is rebuilding.
            searchableModel.clear();
            searchableModel.addAll(searchableModel_updated);
            searchableChannelAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on each keystroke. If the main list is empty, the displayed list is left unchanged.
        if (MainActivity.allChannelArrayList != null && MainActivity.allChannelArrayList.size() > 0) {
            searchableModel_updated.clear();
            for (AllChannelModel allChannelModel : MainActivity.allChannelArrayList) {
                if (allChannelModel.getName().toLowerCase().contains(newText.toLowerCase())) {
                    searchableModel_updated.add(allChannelModel);
                }
            }
            searchableModel.clear();
            searchableModel.addAll(searchableModel_updated);
            searchableChannelAdapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // finish() is called without super, so back always closes this screen, even while the
        // search view is open.
        finish();
    }


    /**
     * Needs a working connection. Links marked "null" decide the path: a lone first link is played
     * directly, otherwise the user picks one from the link dialog. Both paths may show an
     * interstitial ad first.
     */
    public void playChannel(final int position, final String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {
            // Missing links are stored as the literal string "null"
            if (searchableModel.get(position).getLink2().matches("null") && searchableModel.get(position).getLink3().matches("null")) {
                if (!searchableModel.get(position).getLink1().matches("null")) {
                    // The flag makes the two ad libraries alternate. When it is true, the StartApp
                    // ad is shown and the flag is cleared. Otherwise, if MainActivity has a loaded
                    // AppLovin ad, the flag is set so the next tap uses StartApp.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(this);
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, searchableModel.get(position).getLink1());
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                                System.out.println("adDisplayed");
                            }

                            @Override
                            public void adClicked(Ad ad) {
                                System.out.println("adClicked");
                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {
                                System.out.println("adNotDisplayed");
                                selectPlayer(player, searchableModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {
                        // With no loaded AppLovin ad the flag stays false, so the next tap takes
                        // this branch again and plays without an ad.
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL = true;
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                            // If the dialog is not ready, the flag has still been set to true. The
                            // channel plays at once, and the next tap shows a StartApp ad.
                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd ad) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd ad) {
                                        // Loads the next AppLovin ad once this one closes, so a
                                        // later tap has an ad ready.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player, searchableModel.get(position).getLink1());

                                    }
                                });
                            } else {
                                selectPlayer(player, searchableModel.get(position).getLink1());

                            }
                        } else {
                            selectPlayer(player, searchableModel.get(position).getLink1());

                        }
                    }
                } else {
                    // Reached only when all three links are marked "null".
                    Toast.makeText(this, "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // At least one of the second or third links is present, so every ad outcome ends
                // in the link dialog instead of direct playback. The chosen link arrives later
                // through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(this);
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            // The dialog gets all three links, including any marked "null"; it
                            // reports the choice to selectionListener, which is this activity.
                            helperClass.showLinkDialog(ctx, searchableModel.get(position).getLink1(),
                                    searchableModel.get(position).getLink2(),
                                    searchableModel.get(position).getLink3(), selectionListener);

                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                            System.out.println("adDisplayed");
                        }

                        @Override
                        public void adClicked(Ad ad) {
                            System.out.println("adClicked");
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx, searchableModel.get(position).getLink1(),
                                    searchableModel.get(position).getLink2(),
                                    searchableModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else {
                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {

                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {
                                    // Same order as the single-link path: reload the ad, then show
                                    // the link dialog.
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, searchableModel.get(position).getLink1(),
                                            searchableModel.get(position).getLink2(),
                                            searchableModel.get(position).getLink3(), selectionListener);

                                }
                            });
                        } else {
                            helperClass.showLinkDialog(ctx, searchableModel.get(position).getLink1(),
                                    searchableModel.get(position).getLink2(),
                                    searchableModel.get(position).getLink3(), selectionListener);

                        }
                    } else {
                        helperClass.showLinkDialog(ctx, searchableModel.get(position).getLink1(),
                                searchableModel.get(position).getLink2(),
                                searchableModel.get(position).getLink3(), selectionListener);

                    }
                }
            }
        } else {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Every external player case first checks that its package is installed, then resolves the
     * stored link asynchronously through helperClass.getLink. The resolved link is launched in
     * onLinkGenerated and a toast is shown on error. The "android" case skips resolution and
     * passes the raw link. An unmatched code does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "mx":
                // Two package names are accepted, and the first one is preferred when both are
                // installed. Each one targets a different activity class name.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // application/x-mpegURL is the MIME type for HLS playlists. The
                                // intent is pinned to one package and activity, so Android does
                                // not show a chooser.
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });


                    } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;

            case "vlc":

                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            // Unlike the other players, this one is started for a result with
                            // request code 121.
                            startActivityForResult(vlcIntent, 121);

                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }
                break;

            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
                }
                break;

            case "localcast":
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(videoUri, "video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            startActivity(localcastIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
                }
                break;

            case "xyz":
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(videoUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // This case's error toast says the link format is unsupported, while
                            // the other players show a generic retry message.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;

            case "android":
                // Opens the built-in player with the unresolved link under the "Channel Link"
                // extra, with no install check and no getLink call.
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;

        }
    }

    /**
     * Called by the player dialog. The choice is used for this tap only and is not saved.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition,player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saves the choice with commit(), which writes synchronously. Later taps then read
        // isPlayerSet and skip the dialog.
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);
    }

    /**
     * Called by the link dialog with the chosen link. It relies on playerSelected having been set
     * earlier by the tap handler or by one of the player dialog callbacks.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected,link);
    }
}
