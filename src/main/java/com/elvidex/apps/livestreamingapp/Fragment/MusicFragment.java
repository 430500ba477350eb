/*
 * Shows the channels from the main channel list whose category contains "music" in a grid, and
 * starts playback when one is tapped. A tap resolves the player key, either from preferences or
 * from a select-player dialog whose callbacks land in onJustOnceClicked or onAlwaysClicked.
 * playChannel may first show an interstitial ad. It then either opens a link-choice dialog, whose
 * pick arrives in onLinkSelected, or goes straight to selectPlayer. selectPlayer launches the
 * in-app player or an installed external app. The tapped position and the chosen player are kept
 * in fields, because these steps are joined only through asynchronous dialog and ad callbacks.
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

public class MusicFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    View v;
    TextView music_msg_tv;
    RecyclerView recyclerView_music;
    ProgressBar progressBar_music;
    MainActivityChannelAdapter musicChannelAdapter;
    GridLayoutManager layoutManager;
    /**
     * Static, so the static onAdded can show toasts without an instance; it is set in onAttach and
     * shared by every instance of this fragment.
     */
    static Context ctx;
    /**
     * Backs the adapter directly, so any change must be followed by a notify call on the adapter;
     * it is filled by showData and emptied in onDetach.
     */
    List<AllChannelModel> musicModel = new ArrayList<AllChannelModel>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Holds only the id of the long-pressed channel, which is handed to the favourites
     * confirmation dialog.
     */
    FavouriteChannelModel fmodel;
    DialogueActionListener dialogueActionListener;
    /**
     * Lives on the fragment instance rather than the view, so it survives when the view is
     * destroyed and recreated from the back stack.
     */
    boolean firstTime = true;

    /**
     * Read by onLinkSelected, so it must be set before playChannel can open the link dialog;
     * logoclick and both dialog callbacks set it first.
     */
    String playerSelected;

    LinksDialogSelectionListener selectionListener;

    /**
     * Remembers the tapped row across the asynchronous select-player dialog, whose callbacks carry
     * only the player key.
     */
    private int mPosition;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_music = view.findViewById(R.id.progressBar_music);
        music_msg_tv = view.findViewById(R.id.music_msg_tv);

        music_msg_tv.setVisibility(View.GONE);

        progressBar_music.setVisibility(View.GONE);

        dialogueActionListener = this;

        selectionListener = this;

        recyclerView_music = view.findViewById(R.id.music_recyclerView);

        // Three columns in portrait and five otherwise; onConfigurationChanged repeats this choice
        // when the device rotates without recreating the view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutManager = new GridLayoutManager(getActivity(), 3);
        else layoutManager = new GridLayoutManager(getActivity(), 5);

        recyclerView_music.setLayoutManager(layoutManager);
        // The adapter is subclassed inline so that taps and long presses reach this fragment's
        // fields and methods.
        musicChannelAdapter = new MainActivityChannelAdapter(getActivity(), musicModel) {

            @Override
            public void logoclick(int position) {

                mPosition = position;

                // A saved "Always" choice from onAlwaysClicked skips the dialog, so the stored
                // player key is used as is.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {

                    playerSelected = MainActivity.preferences.getString("player", null);

                    playChannel(position, MainActivity.preferences.getString("player", null));

                } else {

                    // The dialog reports back through onJustOnceClicked or onAlwaysClicked, which
                    // replay the click using mPosition.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);

                }
            }

            @Override
            public void logoLongClick(int position) {
                fmodel = new FavouriteChannelModel();
                fmodel.setId(musicModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "music");

            }
        };

        recyclerView_music.setAdapter(musicChannelAdapter);

        // The list is filled only on the first view creation, or later if it has been emptied.
        // Because musicModel outlives the view, filling it again on every recreation would append
        // every music channel a second time.
        if (firstTime) {

            firstTime = false;

            showData();

        } else {

            if (musicModel.size() <= 0)
                showData();

        }

    }

    /**
     * Swaps in a new grid manager with the column count for the new orientation. Other orientation
     * values leave the current layout in place.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_music.setLayoutManager(layoutManager);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_music.setLayoutManager(layoutManager);

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_music, container, false);
        return v;
    }

    /**
     * Keeps the attaching context in the static ctx that every dialog, toast and intent in this
     * class uses.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    /**
     * Emptying the list here means the next view creation after reattachment sees size 0 and
     * reloads it through showData.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        if (musicChannelAdapter != null) {
            musicModel.clear();
            musicChannelAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends every channel from MainActivity.allChannelArrayListfull whose category, lower-cased,
     * contains "music"; for example "Music & Radio" matches and "News" does not. It does not clear
     * musicModel first, so the callers guard against repeat calls.
     */
    public void showData() {

        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel allChannelModel : MainActivity.allChannelArrayListfull) {
                // getCategory() must not return null here, since toLowerCase is called on it
                // directly.
                if (allChannelModel.getCategory().toLowerCase().contains("music")) {
                    musicModel.add(allChannelModel);
                    musicChannelAdapter.notifyDataSetChanged();
                }
            }
            // Shows the placeholder text when nothing in the source list matched.
            if (musicModel.size() <= 0) {

                music_msg_tv.setText("Coming Soon.");
                music_msg_tv.setVisibility(View.VISIBLE);

            }
        } else {
            // Same placeholder when the main channel list has not been set.
            music_msg_tv.setText("Coming Soon.");
            music_msg_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Static callback for the favourites flow started in logoLongClick; a result of 1 means
     * success and any other value shows the failure toast.
     */
    public static void onAdded(int result, int position) {

        if (result == 1)
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        else Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();

    }

    // Interstitials alternate between StartApp and AppLovin on each play.
    public void playChannel(int position, String player) {
        // The ad flag only flips back to true after an ad from MainActivity.loadedAd has been
        // attempted. While loadedAd is null, no interstitial is shown and the flag stays false.
        if (DetectConnection.checkInternetConnection(ctx)) {
            // A channel counts as having several links when link2 or link3 is anything other than
            // the literal text "null". matches takes a regex, but "null" has no special
            // characters, so the test is a whole-string comparison.
            if (!musicModel.get(position).getLink2().matches("null") || !musicModel.get(position).getLink3().matches("null")) {
                // In the ad branches, the link dialog opens from the listener once the ad is
                // hidden or fails to show. This keeps the dialog from appearing under the ad.
                if (MainActivity.AD_INTERSTITIAL) {

                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, musicModel.get(position).getLink1(), musicModel.get(position).getLink2(), musicModel.get(position).getLink3(), selectionListener);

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
                            helperClass.showLinkDialog(ctx, musicModel.get(position).getLink1(), musicModel.get(position).getLink2(), musicModel.get(position).getLink3(), selectionListener);

                        }
                    });

                    // Cleared right after requesting the ad, so the next play takes the loadedAd
                    // branch.
                    MainActivity.AD_INTERSTITIAL = false;

                } else if (MainActivity.loadedAd != null) {

                    // Set before showing, so the next play returns to the first ad branch even if
                    // this ad is not ready.
                    MainActivity.AD_INTERSTITIAL = true;


                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                    // If this interstitial is not ready, the dialog opens at once with no ad.
                    if (interstitialAd.isAdReadyToDisplay()) {

                        interstitialAd.showAndRender(MainActivity.loadedAd);

                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                // Requests a fresh ad for MainActivity.loadedAd before continuing,
                                // so a later play can show one.
                                MainActivity.loadAdd(ctx);

                                helperClass.showLinkDialog(ctx, musicModel.get(position).getLink1(), musicModel.get(position).getLink2(), musicModel.get(position).getLink3(), selectionListener);

                            }
                        });

                    } else {

                        helperClass.showLinkDialog(ctx, musicModel.get(position).getLink1(), musicModel.get(position).getLink2(), musicModel.get(position).getLink3(), selectionListener);

                    }

                } else {

                    // No ad is available, so the link dialog opens immediately.
                    helperClass.showLinkDialog(ctx, musicModel.get(position).getLink1(), musicModel.get(position).getLink2(), musicModel.get(position).getLink3(), selectionListener);

                }
            } else if (!musicModel.get(position).getLink1().matches("null")) {

                // Single-link path: it uses the same ad alternation as above, but after the ad it
                // hands link1 straight to selectPlayer instead of offering a choice of links.
                if (MainActivity.AD_INTERSTITIAL) {

                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            selectPlayer(player, musicModel.get(position).getLink1());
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
                            selectPlayer(player, musicModel.get(position).getLink1());
                        }
                    });

                    MainActivity.AD_INTERSTITIAL = false;

                } else if (MainActivity.loadedAd != null) {

                    MainActivity.AD_INTERSTITIAL = true;


                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                    if (interstitialAd.isAdReadyToDisplay()) {

                        interstitialAd.showAndRender(MainActivity.loadedAd);

                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                MainActivity.loadAdd(ctx);

                                selectPlayer(player, musicModel.get(position).getLink1());

                            }
                        });

                    } else {

                        selectPlayer(player, musicModel.get(position).getLink1());

                    }

                } else {

                    selectPlayer(player, musicModel.get(position).getLink1());

                }
            } else Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
        } else Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Dispatches on the player key. "android" opens the in-app VideoPlayerActivity with the raw
     * link. The external players first check that their app is installed, then resolve the link
     * through helperClass.getLink and launch an ACTION_VIEW intent from its asynchronous callback.
     * An unknown key does nothing.
     */
    public void selectPlayer(String player, String chanelLink) {

        switch (player) {
            // The in-app player gets the link unresolved under the extra "Channel Link"; resolving
            // it is left to VideoPlayerActivity.
            case "android":
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;
            case "mx":
                // Two packages of this player are accepted. When both are installed, the first one
                // tested wins, and each gets its own activity class name.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad"))
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // Typed as an HLS playlist rather than generic video, for this
                                // player only.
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
                    else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro"))
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }


                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");

                // Both this case and each case after it show the not-installed dialog with the
                // player's display name when the package is missing.
                break;
            case "vlc":

                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            // Create the Intent and set the data and the main activity in VLC
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // The explicit component pins the launch to that app's player screen.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);

                        }


                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }

                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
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
                            ctx.startActivity(bupIntent);
                        }


                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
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
                            ctx.startActivity(localcastIntent);
                        }


                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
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
                            ctx.startActivity(xyzIntent);
                        }


                        @Override
                        public void onErrorOccurred() {
                            // This player's resolver failure is reported as an unsupported link
                            // format, unlike the generic message in the other cases.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }

                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
        }
    }

    /**
     * One-off choice from the select-player dialog. It is not saved, so the next tap shows the
     * dialog again.
     */
    @Override
    public void onJustOnceClicked(String player) {

        playerSelected = player;

        playChannel(mPosition, player);

    }

    /**
     * Saves the choice so that logoclick skips the dialog from now on, then plays the pending
     * position.
     */
    @Override
    public void onAlwaysClicked(String player) {

        playerSelected = player;

        // commit writes synchronously, so the flag is stored before playChannel runs.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();

        playChannel(mPosition, player);
    }

    /**
     * Called by the link-choice dialog that playChannel opened. It plays the chosen link with the
     * player recorded in playerSelected.
     */
    @Override
    public void onLinkSelected(String link) {

        selectPlayer(playerSelected, link);

    }

}
