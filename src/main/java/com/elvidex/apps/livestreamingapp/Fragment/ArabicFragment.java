/*
 * Shows, in a grid, the channels from the app-wide channel list whose category contains "arabic",
 * and starts playback of a tapped channel. A tap goes through logoclick, which either uses the
 * player saved in MainActivity.preferences or opens a player-choice dialog; that dialog answers
 * through onJustOnceClicked or onAlwaysClicked. Both paths lead to playChannel, which may show an
 * interstitial ad first. It then plays the only link through selectPlayer, or opens a link-choice
 * dialog whose answer comes back through onLinkSelected. The fields mPosition and playerSelected
 * carry the tapped row and the chosen player across these dialog round trips, and the static ctx
 * set in onAttach serves every step, including the static onAdded.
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

public class ArabicFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    /**
     * Backing list handed to the adapter and changed in place, so the adapter sees every change;
     * showData appends to it and onDetach empties it.
     */
    List<AllChannelModel> arabicModel = new ArrayList<AllChannelModel>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<AllChannelModel>();
    MainActivityChannelAdapter arabicChannelAdapter;
    GridLayoutManager layoutManager;
    View rootView;
    ProgressBar progressBar_arabic;
    /**
     * Static so the static onAdded can show toasts; onAttach overwrites it, so it holds the
     * context of the most recently attached instance.
     */
    static Context ctx;
    TextView arabic_msg_tv;
    FavouriteChannelModel fmodel;
    /**
     * Row of the last tap, kept so the player-dialog callbacks can replay playChannel for the same
     * channel.
     */
    private int mPosition;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Player key used by onLinkSelected, which receives only a link; it is set in logoclick or the
     * dialog callbacks before any link dialog can open.
     */
    String playerSelected;
    /**
     * Instance field, so it stays false when the same fragment instance gets a new view, for
     * example after coming back from the back stack.
     */
    boolean firstTime = true;

    RecyclerView recyclerView_arabic;

    public ArabicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_arabic = view.findViewById(R.id.progressBar_arabic);
        arabic_msg_tv = view.findViewById(R.id.arabic_msg_tv);
        arabic_msg_tv.setVisibility(View.GONE);
        progressBar_arabic.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_arabic = view.findViewById(R.id.arabic_recyclerView);
        // Portrait gives 3 columns; every other orientation value, including undefined, gives 5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_arabic.setLayoutManager(layoutManager);
        // Anonymous adapter subclass whose click hooks route grid taps into this fragment.
        arabicChannelAdapter = new MainActivityChannelAdapter(getActivity(), arabicModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // "isPlayerSet" is written only by onAlwaysClicked; while it is true, the dialog
                // is skipped and the saved player key is used.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // The dialog reports the choice back through dialogueActionListener, which
                    // points at this fragment, so playback resumes in onJustOnceClicked or
                    // onAlwaysClicked with mPosition.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // A long press builds a favourite entry that carries only the channel id and asks
                // for confirmation, tagging the request with the category "arabic" and the row
                // position.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(arabicModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "arabic");
            }
        };
        recyclerView_arabic.setAdapter(arabicChannelAdapter);

        // showData appends without clearing, so it runs only on the first view or when the list is
        // empty. For example, a recreated view over a list that still holds 12 channels keeps them
        // and does not add 12 duplicates.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (arabicModel.size() <= 0) {
                showData();
            }
        }

    }

    /**
     * Android calls this only when the host activity handles configuration changes itself instead
     * of being recreated. Swapping in a new layout manager keeps the same adapter and data, and an
     * undefined orientation keeps the current grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_arabic.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_arabic.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_arabic, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    /**
     * Emptying the list here means the size check in onViewCreated refills it after the fragment
     * is attached again, even though firstTime is already false.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (arabicChannelAdapter != null) {
            arabicModel.clear();
            arabicChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters MainActivity.allChannelArrayListfull on a lower-cased substring match. "Arabic News"
     * and "arabic-sports" both match, and the matching models are appended in source order. When
     * the source list is null or nothing matches, a "Coming Soon." message is shown instead.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("arabic")) {
                    arabicModel.add(model);
                    // The adapter is notified once for each match, so each added item shows up in
                    // the grid.
                    arabicChannelAdapter.notifyDataSetChanged();
                }
            }
            if (arabicModel.size() <= 0) {
                arabic_msg_tv.setText("Coming Soon.");
                arabic_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            arabic_msg_tv.setText("Coming Soon.");
            arabic_msg_tv.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Static callback for the add-to-favourites result: 1 means success, and any other value shows
     * the error toast.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx,"Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the channel at position with the given player key, once a connection check passes. A
     * channel whose second and third links are both absent goes straight to selectPlayer with
     * link1. Otherwise the user picks one of the three links in a dialog. Either path may first
     * show an interstitial, and playback continues from the ad callbacks.
     */
    public void playChannel(final int position, final String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {
            // Absent links are stored as the text "null"; matches needs the whole string to equal
            // it, so only exactly "null" counts as missing.
            if (arabicModel.get(position).getLink2().matches("null") && arabicModel.get(position).getLink3().matches("null")) {
                if (!arabicModel.get(position).getLink1().matches("null")) {
                    // Interstitials alternate between StartApp and AppLovin
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        // Playback is resumed from both adHidden and adNotDisplayed, so the stream
                        // opens whether the ad was closed or failed to show; the other two
                        // callbacks only log.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, arabicModel.get(position).getLink1());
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
                                selectPlayer(player, arabicModel.get(position).getLink1());
                            }
                        });
                        // The flag is flipped right after the request, before any ad callback
                        // runs.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else if (MainActivity.loadedAd != null) {
                        // The flag is set to true before readiness is checked, so the next tap
                        // tries StartApp even if this AppLovin ad could not be shown.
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
                                    // After the ad closes, the next AppLovin ad is requested
                                    // through MainActivity before playback continues.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, arabicModel.get(position).getLink1());
                                }
                            });
                        } else {
                            // If the dialog reports it is not ready, the channel plays at once
                            // without an ad.
                            selectPlayer(player, arabicModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, arabicModel.get(position).getLink1());
                    }
                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same ad alternation as above, but each continuation opens the link-choice dialog
                // with all three links, including any equal to "null"; the pick arrives in
                // onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, arabicModel.get(position).getLink1(), arabicModel.get(position).getLink2(), arabicModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, arabicModel.get(position).getLink1(), arabicModel.get(position).getLink2(), arabicModel.get(position).getLink3(), selectionListener);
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
                                helperClass.showLinkDialog(ctx, arabicModel.get(position).getLink1(), arabicModel.get(position).getLink2(), arabicModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(ctx, arabicModel.get(position).getLink1(), arabicModel.get(position).getLink2(), arabicModel.get(position).getLink3(), selectionListener);
                    }

                } else {
                    helperClass.showLinkDialog(ctx, arabicModel.get(position).getLink1(), arabicModel.get(position).getLink2(), arabicModel.get(position).getLink3(), selectionListener);
                }
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a player key to a launch target. "android" opens the in-app VideoPlayerActivity with
     * the raw link under the extra "Channel Link". Every other key needs its app to be installed,
     * lets helperClass.getLink produce the final URL asynchronously, and opens that URL with an
     * ACTION_VIEW intent tied to the app's package. A missing app brings up the not-installed
     * dialog, and an unrecognised key does nothing.
     */
    public void selectPlayer(String selectedPlayer, String link) {
        switch (selectedPlayer) {
            case "android":
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", link);
                ctx.startActivity(intent);
                break;
            case "mx":
                // Either variant package is accepted; the first one is checked first, so it wins
                // when both are installed.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, link, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String generatedlink) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri location = Uri.parse(generatedlink);
                                // Uses the HLS playlist MIME type and an explicit activity class,
                                // so the intent resolves only to that app's player screen.
                                intent.setDataAndType(location, "application/x-mpegURL");
                                intent.setPackage("com.mxtech.videoplayer.ad");
                                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(intent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                            }
                        });

                    } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx, link, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String generatedlink) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri location = Uri.parse(generatedlink);
                                intent.setDataAndType(location, "application/x-mpegURL");
                                intent.setPackage("com.mxtech.videoplayer.pro");
                                // This variant's activity class name differs from the first
                                // variant's, so the two branches are not interchangeable.
                                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(intent);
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
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String generatedlink) {
                            Uri location = Uri.parse(generatedlink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            // Started with startActivityForResult and request code 121, which
                            // needs ctx to be an Activity for the cast. The result is delivered to
                            // that activity, not to this fragment.
                            vlcIntent.setDataAndType(location, "video/*");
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
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String generatedlink) {
                            // A generic video MIME type plus setPackage lets the target app choose
                            // its own activity for the URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(generatedlink);
                            intent.setDataAndType(video, "video/*");
                            intent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(intent);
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
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String generatedlink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(generatedlink);
                            intent.setDataAndType(video, "video/*");
                            intent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(intent);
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
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String generatedlink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(generatedlink);
                            intent.setDataAndType(video, "video/*");
                            intent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // Unlike the other players, a failed link for this one is reported as
                            // an unsupported format, not as a generic error.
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

    /**
     * Replays the pending tap with the chosen player and does not save it, so the next tap asks
     * again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);
    }

    /**
     * Saves the choice with a synchronous commit before playing, so every later logoclick skips
     * the dialog and uses this player key.
     */
    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    /**
     * The link dialog passes back only the chosen link; the player comes from playerSelected, set
     * earlier in the same tap flow.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);
    }
}
