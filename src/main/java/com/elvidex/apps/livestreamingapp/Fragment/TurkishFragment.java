/*
 * Shows the channels whose category contains "turkish" in a grid and sends a tapped channel,
 * usually after an interstitial ad, to a chosen video player. onViewCreated builds the grid and
 * fills turkishModel from MainActivity's full channel list through showData. A tap reaches
 * logoclick, which either uses the saved player preference or asks through a dialog whose answer
 * returns via onJustOnceClicked or onAlwaysClicked. playChannel then checks connectivity, shows an
 * ad, and either hands the single link to selectPlayer or opens a link dialog whose choice returns
 * via onLinkSelected. State is shared through the static ctx and MainActivity's static
 * preferences, editor, ad flag and loaded ad.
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

/**
 * Implements both dialog listener interfaces so the player-choice and link-choice dialogs opened
 * through helperClass call straight back into this instance.
 */
public class TurkishFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    RecyclerView recyclerView_turkish;
    MainActivityChannelAdapter turkishChannelAdapter;
    /**
     * Static, so every instance shares one context; onAttach overwrites it, and the static onAdded
     * relies on it because it has no instance to read from.
     */
    static Context ctx;
    /**
     * Backing list handed to the adapter; it is filled by showData and cleared in onDetach, so it
     * holds channels only while the fragment is attached.
     */
    List<AllChannelModel> turkishModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    FavouriteChannelModel fmodel;
    GridLayoutManager layoutManager;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Remembers the player in use so onLinkSelected, which receives only a link, can still route
     * it to the right player.
     */
    String playerSelected;
    /**
     * Adapter position of the last tapped channel, kept because the player dialog answers later
     * through onJustOnceClicked or onAlwaysClicked without a position.
     */
    private int mPosition;

    View rootView;

    ProgressBar progressBar_turkish;
    TextView turkish_msg_tv;
    /**
     * Per-instance flag, so it resets only when a new fragment object is created, not when this
     * one's view is rebuilt.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_turkish = view.findViewById(R.id.progressBar_turkish);
        turkish_msg_tv = view.findViewById(R.id.turkish_msg_tv);
        turkish_msg_tv.setVisibility(View.GONE);
        progressBar_turkish.setVisibility(View.GONE);
        // Both listeners point at this fragment; they are stored in fields so the anonymous
        // adapter and ad callbacks can pass them to helperClass dialogs.
        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_turkish = view.findViewById(R.id.turkish_recyclerView);

        // Three columns in portrait and five in any other orientation; onConfigurationChanged
        // repeats this choice when the device rotates.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }

        recyclerView_turkish.setLayoutManager(layoutManager);
        // The adapter is subclassed inline so taps can reach this fragment's fields and methods;
        // it keeps a reference to turkishModel, so later changes to that list only need a notify
        // call.
        turkishChannelAdapter = new MainActivityChannelAdapter(getActivity(), turkishModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // When "isPlayerSet" is true the saved "player" string is used without asking;
                // onAlwaysClicked is what writes both keys.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is set on the favourite model; the "turkish" tag and the
                // true flag are passed through to the confirmation dialog unchanged.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(turkishModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "turkish");
            }
        };

        recyclerView_turkish.setAdapter(turkishChannelAdapter);

        // On a rebuilt view of the same instance, turkishModel may still hold channels, so
        // showData runs again only when the list is empty; refilling unconditionally would add
        // every channel twice.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (turkishModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swapping in a new GridLayoutManager keeps the column count in step with orientation
        // without rebuilding the view; orientations other than portrait and landscape leave the
        // current layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_turkish.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_turkish.setLayoutManager(layoutManager);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in rootView as well as returned; onViewCreated looks up its children
        // from the view it receives.
        rootView = inflater.inflate(R.layout.fragment_turkish, container, false);
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context stored here is the host activity, which selectPlayer relies on when it casts
        // ctx to Activity for the VLC branch.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the list on detach means a later reattach finds it empty and refills it through
        // showData instead of showing stale entries.
        if (turkishChannelAdapter != null) {
            turkishModel.clear();
            turkishChannelAdapter.notifyDataSetChanged();
        }
    }

    public void showData() {
        // Matching is case-insensitive and by substring, so a category such as "Turkish Sports"
        // counts; notifyDataSetChanged is called after each match, so the grid grows as channels
        // are added.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("turkish")) {
                    turkishModel.add(model);
                    turkishChannelAdapter.notifyDataSetChanged();
                }
            }

            // When no category matched, the grid stays empty and the "Coming Soon." message is
            // shown instead.
            if (turkishModel.size() <= 0) {
                turkish_msg_tv.setText("Coming Soon.");
                turkish_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            turkish_msg_tv.setText("Coming Soon.");
            turkish_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the outcome of adding a favourite: result 1 shows the success toast and any other
     * value shows the failure toast; pos is not used here.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(int position, String player) {
        // Nothing happens without a connection except the toast in the final else branch, so no ad
        // is shown and no dialog is opened.
        if (DetectConnection.checkInternetConnection(ctx)) {

            // Links whose text is exactly "null" count as absent. When the second and third links
            // are both absent, the first link is played directly; otherwise the user picks from
            // all three in a dialog.
            if (turkishModel.get(position).getLink2().matches("null") && turkishModel.get(position).getLink3().matches("null")) {

                if (!turkishModel.get(position).getLink1().matches("null")) {
                    // The ad flag alternates between the two networks. With the flag true, a
                    // StartApp ad is shown and the flag becomes false; the next tap shows the
                    // AppLovin ad and sets it true again. If no AppLovin ad is loaded the flag
                    // stays false, so the next tap tries AppLovin again.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // The player is started only after the ad closes or fails to show,
                                // so playback never opens underneath the ad.
                                selectPlayer(player, turkishModel.get(position).getLink1());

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
                                selectPlayer(player, turkishModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {
                        // loadedAd is a preloaded AppLovin ad held by MainActivity; without it, or
                        // when the dialog is not ready, playback starts at once with no ad.
                        if (MainActivity.loadedAd != null) {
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
                                        // Reloads a fresh ad for the next time before continuing
                                        // to playback, since the shown ad has been used.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player, turkishModel.get(position).getLink1());

                                    }
                                });

                            } else {
                                selectPlayer(player, turkishModel.get(position).getLink1());
                            }
                        } else {
                            selectPlayer(player, turkishModel.get(position).getLink1());
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Same ad alternation as the single-link branch, but every path ends in the link
                // dialog, whose choice returns through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, turkishModel.get(position).getLink1(), turkishModel.get(position).getLink2(), turkishModel.get(position).getLink3(), selectionListener);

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
                            helperClass.showLinkDialog(ctx, turkishModel.get(position).getLink1(), turkishModel.get(position).getLink2(), turkishModel.get(position).getLink3(), selectionListener);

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
                                public void adDisplayed(AppLovinAd appLovinAd) {
                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, turkishModel.get(position).getLink1(), turkishModel.get(position).getLink2(), turkishModel.get(position).getLink3(), selectionListener);

                                }
                            });

                        } else {
                            helperClass.showLinkDialog(ctx, turkishModel.get(position).getLink1(), turkishModel.get(position).getLink2(), turkishModel.get(position).getLink3(), selectionListener);
                        }
                    } else {
                        helperClass.showLinkDialog(ctx, turkishModel.get(position).getLink1(), turkishModel.get(position).getLink2(), turkishModel.get(position).getLink3(), selectionListener);
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    public void selectPlayer(String selectedPlayer, String chanelLink) {

        // Player keys come from the player dialog or saved preferences; an unknown key falls to
        // the default branch and nothing is opened.
        switch (selectedPlayer) {

            case "android":
                // The built-in player receives the raw link in the "Channel Link" extra, without
                // going through helperClass.getLink like the external players below.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;

            case "mx":
                // Either the free or the paid package is accepted; the free one is preferred when
                // both are installed, and each uses its own activity class.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        // getLink works asynchronously and returns the playable link through the
                        // VolleyCallback, so the player intent is built only in onLinkGenerated,
                        // and a failure shows a toast instead.
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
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

                    } else {
                        if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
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
                        }
                    }
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;

            case "vlc":
                // Every external player is first checked for installation; if it is missing, a
                // dialog naming it is shown instead of launching an intent.
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);

                            vlcIntent.setPackage("org.videolan.vlc");
                            // Started with request code 121 through the Activity, not the
                            // fragment, so any result goes to the host activity's
                            // onActivityResult.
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
                            // Unlike the other players, a getLink failure here shows a message
                            // about link format rather than the generic retry text.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // commit writes synchronously, so the preference is already stored when playChannel runs
        // and later taps skip the dialog.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);
    }
}
