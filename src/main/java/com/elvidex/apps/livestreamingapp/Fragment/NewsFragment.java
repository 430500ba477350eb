/*
 * Shows a grid of channels whose category contains "news", taken from the channel list shared
 * through MainActivity, and turns a tap into playback. A tap stores the tile's position in
 * mPosition and either plays with the player saved in preferences or opens a player dialog; that
 * dialog answers through onJustOnceClicked or onAlwaysClicked, which reuse mPosition. playChannel
 * shows an interstitial ad, alternating between StartApp and AppLovin through the shared
 * AD_INTERSTITIAL flag, then plays the only link or opens a link dialog. The link dialog answers
 * through onLinkSelected, which relies on playerSelected having been set earlier. The static ctx
 * is set in onAttach and is what every dialog, toast and intent here uses.
 */
package com.elvidex.apps.livestreamingapp.Fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.elvidex.apps.livestreamingapp.MainActivity;
import com.elvidex.apps.livestreamingapp.MetaData.DetectConnection;
import com.elvidex.apps.livestreamingapp.MetaData.helperClass;
import com.elvidex.apps.livestreamingapp.Model.AllChannelModel;
import com.elvidex.apps.livestreamingapp.Model.FavouriteChannelModel;
import com.elvidex.apps.livestreamingapp.R;
import com.elvidex.apps.livestreamingapp.VideoPlayerActivity;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

import static com.elvidex.apps.livestreamingapp.MainActivity.AD_INTERSTITIAL;
import static com.elvidex.apps.livestreamingapp.MainActivity.allChannelArrayListfull;
import static com.elvidex.apps.livestreamingapp.MainActivity.editor;
import static com.elvidex.apps.livestreamingapp.MainActivity.loadAdd;
import static com.elvidex.apps.livestreamingapp.MainActivity.loadedAd;

public class NewsFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    /**
     * Static so that the static onAdded can show toasts; it holds the Context from the most recent
     * onAttach of any instance.
     */
    static Context ctx;
    View v;
    /**
     * Channels currently shown; the adapter is built on this same list object, so changes need
     * only notifyDataSetChanged.
     */
    List<AllChannelModel> newsModel = new ArrayList<>();
    RecyclerView recyclerView_news;
    TextView news_msg_tv;
    GridLayoutManager layoutManager;
    MainActivityChannelAdapter newsChannelAdapter;
    FavouriteChannelModel fmodel;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    ProgressBar progressBar_news;
    /**
     * Position of the last tapped tile, kept so the player dialog callbacks can play the right
     * channel after the dialog closes.
     */
    private int mPosition;
    /**
     * Player key read later by onLinkSelected; it is set only in logoclick's saved-player branch
     * and in the two dialog callbacks.
     */
    String playerSelected;
    /**
     * Lets the first onViewCreated always load, while later view recreations reload only when
     * onDetach has emptied the list.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_news = view.findViewById(R.id.progressBar_news);
        news_msg_tv = view.findViewById(R.id.news_msg_tv);
        news_msg_tv.setVisibility(View.GONE);
        progressBar_news.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_news = view.findViewById(R.id.news_recyclerView);
        // Three columns in portrait and five in any other orientation, matching
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_news.setLayoutManager(layoutManager);
        newsChannelAdapter = new MainActivityChannelAdapter(getActivity(), newsModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // A saved player skips the dialog; both keys are written together in
                // onAlwaysClicked.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // The dialog reports the choice back to this fragment, which then calls
                    // playChannel with the stored mPosition.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // The favourite model gets only the channel id; the position and the "news" tag
                // are handed to the confirmation dialog, and the outcome is reported through
                // onAdded.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(newsModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "news");
            }
        };
        recyclerView_news.setAdapter(newsChannelAdapter);
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            // showData appends without clearing, so skipping it when the list already has items
            // avoids showing each channel twice.
            if (newsModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swapping the layout manager changes the column count without rebuilding the adapter; an
        // undefined orientation leaves the current grid in place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_news.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_news.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is also kept in the field v.
        v = inflater.inflate(R.layout.fragment_news, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only if onViewCreated ran, because the adapter is created there, so
        // the check is on it.
        if (newsChannelAdapter != null) {
            // Emptying the list makes the next onViewCreated reload it through the
            // newsModel.size() check.
            newsModel.clear();
            newsChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends every channel whose lower-cased category contains "news" to newsModel; for example
     * "Local News" and "NEWS 24" are added while "Sports" is skipped. It does not clear the list
     * first, so callers must run it only on an empty list.
     */
    public void showData() {

        if (allChannelArrayListfull != null && allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : allChannelArrayListfull) {
                // The category is assumed non-null; this is a substring match, not an equality
                // check.
                if (model.getCategory().toLowerCase().contains("news")) {
                    newsModel.add(model);
                    newsChannelAdapter.notifyDataSetChanged();
                }
            }
            // With no matching channel, or no shared list at all, the "Coming Soon." message takes
            // the place of the grid.
            if (newsModel.size() <= 0) {

                news_msg_tv.setText("Coming Soon.");
                news_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            news_msg_tv.setText("Coming Soon.");
            news_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * result == 1 means the favourite was added; any other value reports failure. pos is not used.
     */
    public static void onAdded(int result, int pos) {
        // Being static, it can be called without a fragment instance, and it uses whatever ctx was
        // last attached.
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(int position, String player) {

        // Without a connection no ad is shown and nothing is played; only the toast appears.
        if (DetectConnection.checkInternetConnection(ctx)) {

            // Missing links are stored as the literal text "null"; matches("null") is true only
            // for exactly that text. When links 2 and 3 are both missing, link 1 is played
            // directly; otherwise all three go to the link dialog.
            if (newsModel.get(position).getLink2().matches("null") && newsModel.get(position).getLink3().matches("null")) {
                if (!newsModel.get(position).getLink1().matches("null")) {

                    // When the flag is true a StartApp ad is shown and the flag is cleared, so the
                    // next tap tries AppLovin. The AppLovin branch sets it back to true only when
                    // an ad is loaded, so with no loaded AppLovin ad every tap stays on that
                    // branch.
                    if (AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback starts after the ad closes, and also in adNotDisplayed,
                                // so the user reaches the player whether or not the ad appears.
                                selectPlayer(player, newsModel.get(position).getLink1());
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
                                selectPlayer(player, newsModel.get(position).getLink1());
                            }
                        });
                        AD_INTERSTITIAL = false;
                    } else {
                        if (loadedAd != null) {
                            AD_INTERSTITIAL = true;
                            // The flag is set before readiness is checked, so the next tap goes to
                            // StartApp even if this AppLovin ad could not be shown.
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(loadedAd);
                                // When the ad is hidden, a fresh AppLovin ad is requested through
                                // loadAdd before playback, so loadedAd is ready for a later tap.
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        loadAdd(ctx);
                                        selectPlayer(player, newsModel.get(position).getLink1());
                                    }
                                });

                            } else {
                                // With no ready ad, playback goes ahead at once.
                                selectPlayer(player, newsModel.get(position).getLink1());
                            }
                        } else {
                            selectPlayer(player, newsModel.get(position).getLink1());
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same alternation between the two ad networks as above; after the ad, the dialog
                // lets the user pick one of the three links, and the choice returns through
                // onLinkSelected.
                if (AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, newsModel.get(position).getLink1(), newsModel.get(position).getLink2(), newsModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, newsModel.get(position).getLink1(), newsModel.get(position).getLink2(), newsModel.get(position).getLink3(), selectionListener);

                        }
                    });
                    AD_INTERSTITIAL = false;
                } else {
                    if (loadedAd != null) {
                        AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, newsModel.get(position).getLink1(), newsModel.get(position).getLink2(), newsModel.get(position).getLink3(), selectionListener);
                                }
                            });

                        } else {
                            // The link dialog is also shown at once when no ad can be displayed.
                            helperClass.showLinkDialog(ctx, newsModel.get(position).getLink1(), newsModel.get(position).getLink2(), newsModel.get(position).getLink3(), selectionListener);
                        }
                    } else {
                        helperClass.showLinkDialog(ctx, newsModel.get(position).getLink1(), newsModel.get(position).getLink2(), newsModel.get(position).getLink3(), selectionListener);
                    }
                }

            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the saved player key to a launch. "android" plays inside the app; every other key first
     * checks that the external app is installed, then resolves the link asynchronously with
     * helperClass.getLink and starts an ACTION_VIEW intent limited to that package. A key that
     * matches no case does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android": {

                // The in-app player gets the link as given, without going through getLink.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            }
            case "mx": {
                // When both package variants are installed, the ".ad" one is used, because it is
                // checked first.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro"))) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // The HLS playlist MIME type, so the stream is treated as an m3u8
                                // playlist.
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");

                                ctx.startActivity(mxIntent);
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
                                // The activity class name here differs from the one used for the
                                // ".ad" package.
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");

                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                } else {
                    // Neither variant is installed, so the user is told instead of being sent to a
                    // missing app.
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;
            }

            case "vlc": {
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // An explicit component targets the video activity directly. Starting
                            // it with startActivityForResult requires ctx to be an Activity, so
                            // the cast fails for any other Context.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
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
            }
            case "bup": {
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
                            // Only the package is set, so Android picks the matching activity
                            // inside it.
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");

                            ctx.startActivity(bupIntent);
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
            }
            case "localcast": {
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(videoUri, "video/*");
                            // Like the case above, only the package is set, so Android picks the
                            // activity that handles the video MIME type.
                            localcastIntent.setPackage("de.stefanpledl.localcast");

                            ctx.startActivity(localcastIntent);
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
            }
            case "xyz": {
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(videoUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // For this player, a failed link resolution is reported as an
                            // unsupported link format rather than as a generic error.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });


                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;
            }
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        // The choice is used for this one playback and is not saved, so the next tap shows the
        // dialog again.
        playerSelected = player;
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saving both keys makes later taps take the saved-player branch in logoclick; commit
        // writes synchronously before playback starts.
        editor.putBoolean("isPlayerSet", true);
        editor.putString("player", player);
        editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        // The dialog returns only the link, so the player comes from playerSelected, which was set
        // when this playback began.
        selectPlayer(playerSelected, link);
    }
}
