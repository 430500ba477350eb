/*
 * Lists the channels whose category contains "uk" in a grid and starts playback of a tapped
 * channel, usually after an interstitial ad. onViewCreated builds the grid and adapter, and
 * showData copies matching entries from the shared MainActivity.allChannelArrayListfull into
 * ukModel. A tap records the position and either uses the player saved in MainActivity.preferences
 * or opens the player dialog, whose answer returns through onJustOnceClicked or onAlwaysClicked.
 * playChannel checks connectivity and how many links the channel has: a single link goes straight
 * to selectPlayer, while several open a link dialog whose choice comes back through
 * onLinkSelected. The ad rotation state (AD_INTERSTITIAL, loadedAd) is shared with MainActivity
 * through static fields.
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

public class UKFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    /**
     * Backing list of the adapter: filled by showData, emptied in onDetach, and indexed by every
     * position that the click callbacks pass in.
     */
    List<AllChannelModel> ukModel = new ArrayList<>();
    RecyclerView recyclerView_uk;
    ProgressBar progressBar_uk;
    TextView uk_msg_tv;
    /**
     * Lives on the fragment instance rather than the view, so a later onViewCreated on the same
     * instance skips reloading unless ukModel has been emptied; this keeps entries from being
     * added twice.
     */
    boolean firstTime = true;
    View rootView;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    MainActivityChannelAdapter ukChannelAdapter;
    /**
     * Static so the static onAdded can show a toast; it holds whatever context was attached last
     * and is shared by every instance of this class.
     */
    static Context ctx;
    /**
     * Player key remembered between the tap and the link dialog, because onLinkSelected only
     * receives the link.
     */
    String playerSelected;
    /**
     * Set to this in onViewCreated so the anonymous adapter and the ad callbacks can hand the
     * fragment to helperClass dialogs.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Position of the last tapped logo; the player dialog callbacks carry no position, so they
     * read it from here.
     */
    private int mPosition;
    GridLayoutManager layoutManager;
    /**
     * Reused on each long press; it holds only the channel id when it is passed to the
     * confirmation dialog.
     */
    FavouriteChannelModel fmodel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_uk = view.findViewById(R.id.progressBar_uk);
        uk_msg_tv = view.findViewById(R.id.uk_msg_tv);
        uk_msg_tv.setVisibility(View.GONE);
        progressBar_uk.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_uk = view.findViewById(R.id.uk_recyclerView);
        // Grid width is 3 columns in portrait and 5 in any other orientation;
        // onConfigurationChanged applies the same values later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_uk.setLayoutManager(layoutManager);
        // Anonymous subclass that supplies the adapter's click hooks, so taps reach this
        // fragment's fields and methods.
        ukChannelAdapter = new MainActivityChannelAdapter(getActivity(), ukModel) {
            @Override
            public void logoclick(int position) {
                // Stored before branching so that, if the dialog path is taken, onJustOnceClicked
                // and onAlwaysClicked play this same item.
                UKFragment.this.mPosition = position;
                // "isPlayerSet" is only written true by onAlwaysClicked; with the default false,
                // each tap shows the player dialog until "Always" is chosen.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // The favourite carries only the id of the pressed channel; the position and the
                // "uk" tag go to the dialog separately.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(ukModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "uk");


            }
        };
        recyclerView_uk.setAdapter(ukChannelAdapter);
        // The first creation always loads. Later recreations reload only when onDetach has cleared
        // the list, because showData appends rather than replaces.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (!(ukModel.size() > 0)) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only explicit portrait and landscape values rebuild the grid; any other orientation
        // value keeps the current layout manager.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_uk.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_uk.setLayoutManager(layoutManager);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment manager adds the view to container itself.
        rootView = inflater.inflate(R.layout.fragment_uk, container, false);
        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshed on every attach so ctx points to the current host activity before any click or
        // ad callback uses it.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here makes ukModel empty when the view is next created, which triggers a fresh
        // showData; the notify keeps the adapter in step with the emptied list.
        if (ukChannelAdapter != null) {
            ukModel.clear();
            ukChannelAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Appends to ukModel without clearing it first, so callers only invoke it while the list is
     * empty. When nothing matches, or the shared list is null, it shows "Coming Soon." instead of
     * the grid.
     */
    public void showData() {

        if ((MainActivity.allChannelArrayListfull != null) && (!(MainActivity.allChannelArrayListfull.size() < 0))) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring test: a category of "UK News" lowercases to "uk news"
                // and matches, and a category with "uk" anywhere in the text matches as well.
                if (model.getCategory().toLowerCase().contains("uk")) {
                    ukModel.add(model);
                    ukChannelAdapter.notifyDataSetChanged();
                }
            }
            // Reached when the shared list exists but no category contained "uk".
            if (!(ukModel.size() > 0)) {
                uk_msg_tv.setText("Coming Soon.");
                uk_msg_tv.setVisibility(View.VISIBLE);
            }

        } else {

            uk_msg_tv.setText("Coming Soon.");

            uk_msg_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Static callback that reports the favourite insert: a result of 1 shows the success toast,
     * and any other value shows the retry message. Both toasts use the static ctx.
     */
    public static void onAdded(int result, int channelPosition) {
        if (result == 1) {

            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for playback after a player key is known. Without a connection it only shows a
     * toast. Otherwise it shows an interstitial when one is available, and then either plays the
     * single link or asks which link to use.
     */
    public void playChannel(int position, String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {
            // matches needs the whole string to equal "null", so the text "null" marks a missing
            // link. For example, link2 = "null", link3 = "null" and a real link1 take the
            // single-link path, while any real link2 or link3 leads to the link dialog.
            if (ukModel.get(position).getLink2().matches("null") && ukModel.get(position).getLink3().matches("null")) {
                if (!ukModel.get(position).getLink1().matches("null")) {

                    // Interstitials alternate between StartApp and AppLovin on each play
                    if (MainActivity.AD_INTERSTITIAL) {
                        // Both adHidden and adNotDisplayed continue to playback, so playback still
                        // starts when the ad is closed or fails to show.
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, ukModel.get(position).getLink1());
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
                                selectPlayer(player, ukModel.get(position).getLink1());
                            }
                        });
                        // Flipped as soon as the show is requested rather than in a callback, so
                        // the next tap takes the other branch whatever the ad outcome.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {
                        // With no preloaded ad, playback starts at once and the flag stays false,
                        // so the next tap tries this branch again.
                        if (MainActivity.loadedAd != null) {
                            // Set before checking readiness, so even when the ad is not ready the
                            // next tap goes back to the first branch.
                            MainActivity.AD_INTERSTITIAL = true;
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx),
                                    ctx);
                            if (interstitialAd.isAdReadyToDisplay()) {

                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                // adHidden both requests the next ad through MainActivity.loadAdd,
                                // which keeps loadedAd filled for later taps, and continues to
                                // playback with link1.
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {
                                    }

                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player, ukModel.get(position).getLink1());

                                    }
                                });
                            } else
                                selectPlayer(player, ukModel.get(position).getLink1());
                        } else {
                            selectPlayer(player, ukModel.get(position).getLink1());
                        }
                    }

                } else {
                    // Every link of the channel is "null", so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Multi-link case with the same ad rotation as above; after the ad, or without
                // one, the link dialog opens and its choice arrives in onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            // The dialog receives all three links, including ones that hold
                            // "null".
                            helperClass.showLinkDialog(ctx, ukModel.get(position).getLink1(), ukModel.get(position).getLink2(), ukModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, ukModel.get(position).getLink1(), ukModel.get(position).getLink2(), ukModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else {
                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx),
                                ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {

                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {
                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, ukModel.get(position).getLink1(), ukModel.get(position).getLink2(), ukModel.get(position).getLink3(), selectionListener);

                                }
                            });
                        } else
                            helperClass.showLinkDialog(ctx, ukModel.get(position).getLink1(), ukModel.get(position).getLink2(), ukModel.get(position).getLink3(), selectionListener);
                    } else {
                        helperClass.showLinkDialog(ctx, ukModel.get(position).getLink1(), ukModel.get(position).getLink2(), ukModel.get(position).getLink3(), selectionListener);
                    }
                }

            }
        } else {
            // Reached before any ad logic, so no ad is shown and the rotation flag is unchanged
            // while offline.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps a player key to an intent for the link. "android" passes the raw link to
     * VideoPlayerActivity; the other keys first check that the target package is installed and
     * resolve the link through helperClass.getLink before launching. A key that no case matches
     * does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android": {
                // The built-in player gets the link under the "Channel Link" extra without going
                // through getLink.
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;
            }
            case "mx": {
                // Either of two packages satisfies this key; when both are installed, the first
                // package checked is used.
                if (!helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") && !helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                    // Launch happens in the callback, after getLink delivers the resolved link;
                    // onErrorOccurred only shows a toast.
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            // Typed as an HLS playlist and pinned to an explicit activity class,
                            // so this package's handler is started directly rather than through a
                            // chooser.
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
                            // The second package names its activity class differently from the
                            // first, so each branch sets its own class name.
                            mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                            ctx.startActivity(mxIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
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
                            // Targets a specific activity of the package while using the generic
                            // video MIME type.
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
                            // Unlike the branches above, no activity class is set, so Android
                            // picks a matching activity inside the package for the video MIME
                            // type.
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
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
                            // This key shows its own message on link errors, stating that this
                            // player does not support the link format.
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
        // Uses the chosen player for this play only; nothing is saved, so the next tap opens the
        // dialog again.
        playerSelected = player;
        playChannel(mPosition, player);

    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saving both keys with commit, which writes synchronously, means the next logoclick reads
        // "isPlayerSet" as true and skips the dialog.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);

    }

    @Override
    public void onLinkSelected(String link) {
        // Pairs the chosen link with the player key stored earlier by logoclick or one of the
        // dialog callbacks.
        selectPlayer(playerSelected, link);
    }
}
