/*
 * Shows a grid of live channels whose category contains "german" and starts playback of the tapped
 * channel in the player the user picked. On view creation the fragment copies matching entries
 * from MainActivity's shared channel list into germanModel, which backs the adapter. A tap either
 * plays at once with the saved player or opens a player chooser whose callbacks return here; from
 * there, playChannel may show an interstitial and a link chooser before selectPlayer launches the
 * player. The ad networks take turns through MainActivity's shared AD_INTERSTITIAL flag, and the
 * saved player choice lives in MainActivity's shared preferences.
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
 * Acts as its own listener for both the player-choice dialog (once or always) and the link-choice
 * dialog, so the helper dialogs call back into this instance.
 */
public class GermanFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {


    /**
     * Static, so it is shared by every instance and can be used by the static onAdded; it is set
     * in onAttach, and each Toast, dialog and startActivity here goes through it.
     */
    static Context ctx;
    RecyclerView recyclerView_german;
    MainActivityChannelAdapter germanChannelAdapter;
    TextView german_msg_tv;
    GridLayoutManager layoutManager;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    ProgressBar progressBar_german;
    /**
     * Grid position of the last tap, kept so that the player-choice callbacks, which receive only
     * a player key, know which channel to play.
     */
    private int mPosition;
    /**
     * Player key of the current playback; onLinkSelected needs it because the link dialog returns
     * only the chosen link.
     */
    String playerSelected;
    FavouriteChannelModel fmodel;
    View v;
    /**
     * The adapter holds this list directly, so any change here must be followed by
     * notifyDataSetChanged to appear on screen.
     */
    List<AllChannelModel> germanModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Instance field, so it stays false when this fragment's view is rebuilt, for example after it
     * returns from the back stack.
     */
    boolean firstTime = true;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both the message and the spinner start hidden; showData reveals the message only when no
        // channel matches.
        progressBar_german = view.findViewById(R.id.progressBar_german);
        german_msg_tv = view.findViewById(R.id.german_msg_tv);
        german_msg_tv.setVisibility(View.GONE);
        progressBar_german.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_german = view.findViewById(R.id.german_recyclerView);

        // Three columns in portrait and five in landscape; onConfigurationChanged applies the same
        // rule later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_german.setLayoutManager(layoutManager);
        germanChannelAdapter = new MainActivityChannelAdapter(getActivity(), germanModel) {
            @Override
            public void logoclick(int position) {
                // Stored before anything else because the dialog path finishes later, in
                // onJustOnceClicked or onAlwaysClicked.
                mPosition = position;

                // When a player was saved with "always", the chooser is skipped and the stored key
                // is used for both this call and later link selection.
                if (MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected = MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));

                }else {
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }


            }

            @Override
            public void logoLongClick(int position) {
                // Only the id is set on the favourite model; the confirmation dialog gets the
                // "german" tag, and the outcome is reported through the static onAdded.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(germanModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"german");

            }
        };

        recyclerView_german.setAdapter(germanChannelAdapter);

        // showData appends without clearing, so it runs only on first creation or when onDetach
        // has emptied the list. For example, a view rebuilt while germanModel still holds its 12
        // entries keeps them and does not add a second copy.
        if (firstTime) {
            firstTime = false;
            showData();

        } else if (germanModel.size() <= 0) {
            showData();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_german.setLayoutManager(layoutManager);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_german.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is also kept in v; onViewCreated looks up its children through the view it
        // receives.
        v = inflater.inflate(R.layout.fragment_german, container, false);
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Storing the context here means every later call through ctx depends on the fragment
        // having been attached at least once.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the list here is what lets the next onViewCreated reload it through its size
        // check.
        if (germanChannelAdapter != null) {
            germanModel.clear();
            germanChannelAdapter.notifyDataSetChanged();
        }
    }


    public void showData() {

        // If the shared list is null, it is treated the same as having no German channels.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring match, so a category such as "German Sports" or
                // "GERMAN" is included and the original order is kept.
                if (model.getCategory().toLowerCase().contains("german")) {
                    germanModel.add(model);
                    germanChannelAdapter.notifyDataSetChanged();

                }
            }

            // The message shows only after the whole scan finds nothing; partial results never
            // show it.
            if (germanModel.size() <= 0) {
                german_msg_tv.setText("Coming Soon.");
                german_msg_tv.setVisibility(View.VISIBLE);

            }
        } else {
            german_msg_tv.setText("Coming Soon.");
            german_msg_tv.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Static, so it can be called without a fragment reference; a result of 1 means success and
     * any other value shows the error toast.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }

    }

    // Channels with a single link play directly; otherwise a link chooser is shown.
    // Interstitials alternate between StartApp and AppLovin.
    public void playChannel(int position, String player) {

        // The connection check comes first, so with no network neither an ad nor a dialog appears.
        if (DetectConnection.checkInternetConnection(ctx)) {

            // A link whose text is exactly "null" counts as absent. The channel goes down the
            // single-link path only when links 2 and 3 are both absent; for example link1 "a",
            // link2 "null", link3 "c" goes to the link chooser instead.
            if (germanModel.get(position).getLink2().matches("null") && germanModel.get(position).getLink3().matches("null")) {
                if (!germanModel.get(position).getLink1().matches("null")) {

                    // When the flag is true, a StartApp interstitial is shown and the flag is
                    // cleared so that the next tap tries AppLovin.
                    if (MainActivity.AD_INTERSTITIAL) {

                        StartAppAd startAppAd = new StartAppAd(getContext());

                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");

                                // The channel is played when the ad closes or fails to show, so a
                                // failed ad never blocks playback; the displayed and clicked
                                // events only log.
                                selectPlayer(player,germanModel.get(position).getLink1());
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

                                selectPlayer(player,germanModel.get(position).getLink1());

                            }

                        });

                        MainActivity.AD_INTERSTITIAL = false;

                    } else {
                        // Without a preloaded AppLovin ad the flag stays false, so the next tap
                        // tries AppLovin again instead of going back to StartApp.
                        if (MainActivity.loadedAd != null) {

                            // The flag is set back to true before the ready check, so the next tap
                            // uses StartApp even if this ad turns out not to be ready.
                            MainActivity.AD_INTERSTITIAL = true;
                            final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                            if (interstitialAd.isAdReadyToDisplay()) {

                                interstitialAd.showAndRender(MainActivity.loadedAd);

                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd ad) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd ad) {

                                        // Loads the next AppLovin ad once this one is dismissed,
                                        // so MainActivity.loadedAd is refilled for a later tap.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player,germanModel.get(position).getLink1());

                                    }
                                });


                            } else {

                                // If the ad is not ready, playback goes ahead at once with no ad.
                                selectPlayer(player,germanModel.get(position).getLink1());

                            }
                        } else {

                            selectPlayer(player,germanModel.get(position).getLink1());

                        }

                    }

                } else {
                    // Reached only when all three links are absent.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }

            } else {

                // This branch uses the same alternation as the single-link branch, but each exit
                // opens the link chooser, whose pick comes back through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {

                    StartAppAd startAppAd = new StartAppAd(getContext());

                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");

                            // All three links are passed as stored, including any equal to "null";
                            // what the dialog does with those is up to helperClass.
                            helperClass.showLinkDialog(ctx, germanModel.get(position).getLink1(), germanModel.get(position).getLink2(), germanModel.get(position).getLink3(), selectionListener);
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

                            helperClass.showLinkDialog(ctx, germanModel.get(position).getLink1(), germanModel.get(position).getLink2(), germanModel.get(position).getLink3(), selectionListener);

                        }

                    });

                    MainActivity.AD_INTERSTITIAL = false;

                } else {
                    if (MainActivity.loadedAd != null) {

                        MainActivity.AD_INTERSTITIAL = true;
                        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                        if (interstitialAd.isAdReadyToDisplay()) {

                            interstitialAd.showAndRender(MainActivity.loadedAd);

                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {

                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {

                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, germanModel.get(position).getLink1(), germanModel.get(position).getLink2(), germanModel.get(position).getLink3(), selectionListener);
                                }
                            });


                        } else {
                            helperClass.showLinkDialog(ctx, germanModel.get(position).getLink1(), germanModel.get(position).getLink2(), germanModel.get(position).getLink3(), selectionListener);

                        }
                    } else {

                        helperClass.showLinkDialog(ctx, germanModel.get(position).getLink1(), germanModel.get(position).getLink2(), germanModel.get(position).getLink3(), selectionListener);

                    }

                }
            }


        } else {
            // Shown for both single-link and multi-link channels whenever the connectivity check
            // fails.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }

    }

    public void selectPlayer(String selectedPlayer,String chanelLink) {

        // selectedPlayer must not be null, because a switch on a null String throws
        // NullPointerException; a key matching no case does nothing.
        switch (selectedPlayer) {
            case "android":

                // The built-in player gets the raw link in the "Channel Link" extra; every
                // external player below first resolves the link through helperClass.getLink.
                Intent videoIntent = new Intent(ctx, VideoPlayerActivity.class);
                videoIntent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoIntent);
                break;

            case "mx":

                // With key "mx", either of the two packages is accepted, and the ".ad" package is
                // preferred when both are installed.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        // The link is resolved asynchronously, and the intent is built only in the
                        // success callback, using the resolved link rather than chanelLink.
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // The HLS playlist MIME type, together with an explicit package
                                // and class name, sends the stream straight to that player's
                                // screen and skips the app chooser.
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
                                // The activity class for the ".pro" package is named differently
                                // from the one used for the ".ad" package.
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
                            // setComponent fixes the exact activity, so the package set just
                            // before only limits matching to the same app.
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
                            // Generic video MIME type and package only, with no class name, so the
                            // target app chooses which of its activities handles the view intent.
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
                            // For key "xyz", a failed resolution is reported as an unsupported
                            // link format instead of the generic error.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");

                }

                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        // Used only for this playback; nothing is saved, so the chooser appears again on the next
        // tap.
        playerSelected = player;
        playChannel(mPosition,player);

    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // commit writes the preference synchronously, so the next logoclick already sees
        // isPlayerSet and skips the chooser.
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();

        playChannel(mPosition,player);

    }

    @Override
    public void onLinkSelected(String link) {
        // Uses the player chosen before the link dialog opened, either from saved preferences or
        // from the player-choice dialog.
        selectPlayer(playerSelected,link);

    }
}
