/*
 * Shows a grid of channels whose category contains "other", copied from
 * MainActivity.allChannelArrayListfull, and starts playback when one is tapped. A tap either uses
 * the player saved in MainActivity.preferences or opens a player-choice dialog that calls back
 * onJustOnceClicked or onAlwaysClicked. playChannel checks the connection and may show an
 * interstitial ad, alternating between the StartAppAd and AppLovin libraries through the
 * MainActivity.AD_INTERSTITIAL flag. It then plays link1 directly through selectPlayer, or opens a
 * link dialog whose choice returns through onLinkSelected. The fields mPosition and playerSelected
 * carry the tapped row and chosen player across these asynchronous callbacks, and the static ctx
 * lets the static onAdded show toasts.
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
 * Implements both dialog listener interfaces so it can pass itself to helperClass dialogs, which
 * call back into the fragment with the user's choice.
 */
public class OtherFragment extends Fragment implements DialogueActionListener,LinksDialogSelectionListener {

    View v;
    RecyclerView recyclerView_other;
    /**
     * Backing list shared with otherChannelAdapter by reference, so changes must be followed by
     * notifyDataSetChanged; showData appends to it and onDetach empties it.
     */
    List<AllChannelModel> otherModel = new ArrayList<>();
    MainActivityChannelAdapter otherChannelAdapter;
    ProgressBar progressBar_other;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    FavouriteChannelModel fmodel;
    TextView other_msg_tv;
    /**
     * Instance field rather than view state, so it outlives onViewCreated calls on the same
     * fragment instance; it only decides whether the first view creation loads unconditionally.
     */
    boolean firstTime = true;
    DialogueActionListener dialogueActionListener;
    /**
     * Row tapped last; kept because the player-choice dialog answers later through
     * onJustOnceClicked/onAlwaysClicked, which replay playChannel with it.
     */
    private int mPosition;
    /**
     * Player key read by onLinkSelected, so it must be set before a multi-link dialog is shown;
     * logoclick and both dialog callbacks set it before calling playChannel.
     */
    String playerSelected;
    LinksDialogSelectionListener selectionListener;
    GridLayoutManager layoutManager;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is also kept in v, although onViewCreated looks up its views through
        // its own view parameter.
        v = inflater.inflate(R.layout.fragment_other, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_other = view.findViewById(R.id.progressBar_other);
        other_msg_tv = view.findViewById(R.id.other_msg_tv);
        other_msg_tv.setVisibility(View.GONE);
        progressBar_other.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_other = view.findViewById(R.id.other_recyclerView);

        // Column count follows orientation: 3 columns in portrait, 5 for any other value,
        // including landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_other.setLayoutManager(layoutManager);

        // Anonymous adapter subclass whose click hooks route logo taps into this fragment's
        // playback and favourites flow.
        otherChannelAdapter = new MainActivityChannelAdapter(getActivity(), otherModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // "isPlayerSet" and "player" are the keys that onAlwaysClicked writes, so once
                // "Always" is chosen every later tap skips the dialog and plays with the saved
                // key.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // The dialog answers through dialogueActionListener (this fragment), and
                    // mPosition has already been stored so the callback knows which row to play.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {

                // Only the channel id is copied into the favourite model; the "other" tag and
                // position go to the confirmation dialog alongside it.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(otherModel.get(position).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "other");
            }
        };

        recyclerView_other.setAdapter(otherChannelAdapter);
        // The first view creation always loads; later ones reload only when the list is empty. For
        // example, after onDetach clears the list a recreated view sees size 0 and refills it,
        // while a retained non-empty list is not appended to twice.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (otherModel.size() <= 0) {
                showData();
            }
        }


    }

    /**
     * Swaps in a new grid with 3 or 5 columns on rotation; an orientation that is neither portrait
     * nor landscape leaves the current layout manager in place.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_other.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_other.setLayoutManager(layoutManager);
        }
    }

    /**
     * Static and overwritten on every onAttach, so it holds the most recently attached context;
     * the toasts, dialogs and activity launches below all use it.
     */
    static Context ctx;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;

    }

    /**
     * Emptying the list here matters because showData only appends: without the clear, a
     * reattached fragment would show every channel twice.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (otherChannelAdapter != null) {
            otherModel.clear();
            otherChannelAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Appends matching channels without clearing first, so callers rely on the list being empty
     * beforehand, which the firstTime/size check and onDetach ensure.
     */
    public void showData() {

        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring match: a category of "Sports & Other" becomes "sports
                // & other" and is included, as is any category containing those five letters
                // anywhere.
                if (model.getCategory().toLowerCase().contains("other")) {
                    otherModel.add(model);
                    otherChannelAdapter.notifyDataSetChanged();
                }
            }

            // "Coming Soon." is shown both when the source list exists but nothing matched and, in
            // the else branch, when the source list is null.
            if (otherModel.size() <= 0) {
                other_msg_tv.setText("Coming Soon.");
                other_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            other_msg_tv.setText("Coming Soon.");
            other_msg_tv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a Toast for a favourites add: result == 1 means success, anything else is failure. pos is
     * not used.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Plays the row at position with the given player key. Links holding the literal text "null"
     * count as absent; the regex "null" matches only that exact string. With link2 and link3 both
     * absent, link1 is played directly, or a toast appears if it is absent too. Otherwise all
     * three links go to a choice dialog.
     */
    public void playChannel(int position, String player) {

        if (DetectConnection.checkInternetConnection(ctx)) {
            if (otherModel.get(position).getLink2().matches("null") && otherModel.get(position).getLink3().matches("null")) {
                if (!otherModel.get(position).getLink1().matches("null")) {
                    // Ad rotation: when the flag is true a StartAppAd is shown and the flag
                    // becomes false; on the next tap, if MainActivity.loadedAd exists, the
                    // AppLovin path runs and sets it true again. Flag true gives StartApp and then
                    // false, next tap AppLovin and then true, then StartApp again.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback starts only after the ad closes, and adNotDisplayed
                                // does the same, so a failed ad never blocks the channel.
                                selectPlayer(player,otherModel.get(position).getLink1());
                            }
                            @Override public void adDisplayed(Ad ad) {
                                System.out.println("adDisplayed");
                            }
                            @Override public void adClicked(Ad ad) {
                                System.out.println("adClicked");
                            }
                            @Override public void adNotDisplayed(Ad ad) {
                                System.out.println("adNotDisplayed");
                                selectPlayer(player,otherModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    }
                    else if(MainActivity.loadedAd != null){
                        // The flag is set true before checking readiness, so even when the
                        // AppLovin ad is not ready the next tap goes to the StartAppAd path.
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            // Continuing in adHidden means selectPlayer runs after the user
                            // dismisses the ad; MainActivity.loadAdd is called first.
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {

                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player,otherModel.get(position).getLink1());
                                }
                            });
                        } else {
                            // AppLovin dialog exists but is not ready: skip the ad and play
                            // straight away.
                            selectPlayer(player,otherModel.get(position).getLink1());
                        }
                    }
                    else{
                        // No AppLovin ad loaded and the flag is false: no ad is shown and the flag
                        // stays false, so StartAppAd is not used again until something else sets
                        // it.
                        selectPlayer(player,otherModel.get(position).getLink1());
                    }
                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // Same ad rotation as the single-link branch, but every exit ends in
                // showLinkDialog with all three links; the user's pick returns through
                // onLinkSelected, which uses playerSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx,otherModel.get(position).getLink1(),otherModel.get(position).getLink2(),otherModel.get(position).getLink3(),selectionListener);
                        }
                        @Override public void adDisplayed(Ad ad) {
                            System.out.println("adDisplayed");
                        }
                        @Override public void adClicked(Ad ad) {
                            System.out.println("adClicked");
                        }
                        @Override public void adNotDisplayed(Ad ad) {
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx,otherModel.get(position).getLink1(),otherModel.get(position).getLink2(),otherModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                }
                else if(MainActivity.loadedAd != null){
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
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx,otherModel.get(position).getLink1(),otherModel.get(position).getLink2(),otherModel.get(position).getLink3(),selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(ctx,otherModel.get(position).getLink1(),otherModel.get(position).getLink2(),otherModel.get(position).getLink3(),selectionListener);
                    }
                }
                else{
                    helperClass.showLinkDialog(ctx,otherModel.get(position).getLink1(),otherModel.get(position).getLink2(),otherModel.get(position).getLink3(),selectionListener);
                }
            }
        } else {
            // Without a connection nothing is played and no ad or dialog is shown; the ad flag is
            // left unchanged.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Launches playback of chanelLink by player key: "android", "mx", "vlc", "bup", "localcast" or
     * "xyz"; any other key matches no case and does nothing. Only "android" passes the raw link
     * straight to VideoPlayerActivity. The external players first get a link from
     * helperClass.getLink and launch only inside its onLinkGenerated callback; onErrorOccurred
     * shows a toast instead.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink){
        switch (selectedPlayer) {
            case "android":
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                // VideoPlayerActivity reads the link from the extra named "Channel Link".
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;
            case "mx":
                // Two package variants are accepted; when both are installed the first check wins,
                // and each variant needs its own activity class name in the explicit intent.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")
                        || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String link) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri video = Uri.parse(link);
                                // Declares the stream as an HLS playlist type rather than generic
                                // video, with an explicit package and activity so no chooser
                                // appears.
                                mxIntent.setDataAndType(video, "application/x-mpegURL");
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
                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String link) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri video = Uri.parse(link);
                                mxIntent.setDataAndType(video, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                // This variant's activity class name differs from the other
                                // variant's by one package segment, so the two blocks cannot share
                                // the class string.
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
                // Each external player is checked with isAppInstalled first; if missing, a
                // not-installed dialog naming the player is shown instead of a launch.
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String link) {
                            Uri uri = Uri.parse(link);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // Targets one specific activity through ComponentName rather than
                            // letting the package resolve the intent.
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
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String link) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(link);
                            bupIntent.setDataAndType(video, "video/*");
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
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String link) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(link);
                            localcastIntent.setDataAndType(video, "video/*");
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
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String link) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(link);
                            xyzIntent.setDataAndType(video, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // Unlike the other players, a getLink failure here is reported as an
                            // unsupported link format.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;
        }
    }


    /**
     * One-off choice: plays the remembered row with this player without saving it, so the next tap
     * shows the dialog again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition,player);
    }

    /**
     * Saves the choice under "isPlayerSet"/"player" before playing; commit writes synchronously,
     * so the very next logoclick already finds the preference set.
     */
    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);
    }

    /**
     * Plays the link picked in the multi-link dialog with the player chosen earlier for this tap.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected,link);
    }
}
