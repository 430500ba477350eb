/*
 * Shows the channels whose category mentions south indian in a grid and starts playback when one
 * is tapped. showData filters the full channel list held by MainActivity into southindianModel,
 * which the adapter renders. A tap stores the position and either uses the saved player preference
 * or asks through a dialog whose callbacks re-enter playChannel. playChannel checks connectivity,
 * may show an interstitial ad first, then plays the only link or offers a choice of links, and
 * selectPlayer hands the chosen link to the built-in player or an installed external app. The
 * static ctx, captured in onAttach, is the context that dialogs, toasts and launches use.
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

public class SouthIndianFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener{
    RecyclerView recyclerView_southindian;
    MainActivityChannelAdapter southindianChannelAdapter;
    /**
     * Backing list handed to the adapter by reference, so adding to or clearing it and then
     * calling notifyDataSetChanged updates the grid; adapter positions index straight into it.
     */
    List<AllChannelModel> southindianModel = new ArrayList<>();
    GridLayoutManager layoutManager;
    /**
     * Static so that the static onAdded can show toasts; onAttach overwrites it, so every instance
     * of this fragment shares the most recently attached context.
     */
    static Context ctx;
    TextView southindian_msg_tv;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Position of the last tapped tile, kept so that the player-choice dialog callbacks, which
     * arrive later without a position, play the same channel.
     */
    private int mPosition;
    /**
     * Player key read by onLinkSelected; a tap with a saved player or a dialog choice sets it
     * before any link dialog can report back.
     */
    String playerSelected;
    FavouriteChannelModel fmodel;
    View v;
    ProgressBar progressBar_southindian;

    /**
     * Instance flag: the first view creation always loads data, while a later recreation of the
     * view reloads only when the list is empty, as it is after onDetach.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_southindian = view.findViewById(R.id.progressBar_southindian);
        southindian_msg_tv = view.findViewById(R.id.southindian_msg_tv);
        southindian_msg_tv.setVisibility(View.GONE);
        progressBar_southindian.setVisibility(View.GONE);

        // The fragment is its own listener for both dialogs; inside the anonymous adapter below,
        // this would mean the adapter, so the references are kept in fields.
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_southindian = view.findViewById(R.id.southindian_recyclerView);

        // Three columns in portrait and five otherwise, the same counts that
        // onConfigurationChanged applies when the orientation changes later.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);

        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }

        recyclerView_southindian.setLayoutManager(layoutManager);



        // Anonymous adapter subclass whose click hooks route taps back into this fragment's
        // playback and favourites logic.
        southindianChannelAdapter = new MainActivityChannelAdapter(getActivity(),
                southindianModel) {


            @Override
            public void logoclick(int position) {
                mPosition = position;
                // With a player saved through Always, playback starts at once; otherwise the
                // choice dialog answers through onJustOnceClicked or onAlwaysClicked, which read
                // mPosition.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);

                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the id is filled in; the dialog also gets the position and the tag
                // southindian, which identifies this screen.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(southindianModel.get(position).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "southindian");

            }
        };
        recyclerView_southindian.setAdapter(southindianChannelAdapter);
        // Guards against filling the list twice, because showData appends without clearing and
        // would otherwise duplicate every channel.
        if (firstTime == true) {
            firstTime = false;
            showData();
        } else {
            if (southindianModel.size() <= 0) {

                showData();
            }
        }

    }

    //when orientation changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps in a new grid manager with the matching column count; an orientation that is
        // neither portrait nor landscape keeps the current manager.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_southindian.setLayoutManager(layoutManager);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_southindian.setLayoutManager(layoutManager);

        }

    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_southindian, container , false);

        return v;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        ctx = context;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the list here makes the size check in onViewCreated reload the channels through
        // showData when the view is created again.
        if (southindianChannelAdapter != null) {

            southindianModel.clear();
            southindianChannelAdapter.notifyDataSetChanged();
        }
    }
    // shows the channels whose category contains "south indian"
    public  void showData() {
        // When no full list is loaded, the else branch shows the Coming Soon message instead of an
        // empty grid.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring match: a category of Tamil, South Indian lowercases
                // to tamil, south indian and matches, while Indian alone does not.
                if (model.getCategory().toLowerCase().contains("south indian")) {
                    southindianModel.add(model);
                    southindianChannelAdapter.notifyDataSetChanged();
                }
            }
            // After a filter that matches nothing, the message takes the place of the empty grid.
            if (southindianModel.size() <= 0) {
                southindian_msg_tv.setText("Coming Soon.");
                southindian_msg_tv.setVisibility(View.VISIBLE);
            }

        }else {
            southindian_msg_tv.setText("Coming Soon.");
            southindian_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static result hook: result 1 shows a success toast, and any other value shows a retry
     * message; pos does not affect either message.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(final int position, final String player) {
        // Without a connection nothing else runs and only a toast is shown.
        if (DetectConnection.checkInternetConnection(ctx)) {

            // A link stored as the text null counts as absent. With links 2 and 3 both absent
            // there is nothing to choose, so link 1 plays directly; otherwise the link dialog
            // offers all three.
            if (southindianModel.get(position).getLink2().matches("null") &&
                    southindianModel.get(position).getLink3().matches("null")) {

                if (!southindianModel.get(position).getLink1().matches("null")) {

                    // The ad flag alternates the two ad networks: when it is true a StartApp ad is
                    // shown and the flag cleared, and when it is false an already loaded AppLovin
                    // ad is shown and the flag set, so successive plays switch between them.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd;
                        startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback waits until the ad closes, and adNotDisplayed below
                                // takes the same step so a failed ad still leads to playback.
                                selectPlayer(player, southindianModel.get(position).getLink1());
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

                                selectPlayer(player, southindianModel.get(position).getLink1());
                            }


                        });
                        // Cleared as soon as the ad is requested, so the next play takes the
                        // AppLovin branch whatever the ad outcome.
                        MainActivity.AD_INTERSTITIAL = false;

                    } else {
                        // With no preloaded AppLovin ad the flag stays false and playback starts
                        // without any ad, so StartApp is not used again until an AppLovin ad has
                        // loaded.
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL = true;
                            //now show interstitial ad
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                            // A dialog that is not ready to display skips the ad and plays
                            // immediately, while the flag has already been set back to true.
                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        // Starts loading the next AppLovin ad before playback so
                                        // one can be ready for the next play.
                                        MainActivity.loadAdd(ctx);// load add for next viewer
                                        selectPlayer(player, southindianModel.get(position).getLink1());
                                    }

                                });


                            } else {
                                selectPlayer(player, southindianModel.get(position).getLink1());
                            }

                        } else {
                            selectPlayer(player, southindianModel.get(position).getLink1());
                        }

                    }
                }
                else {
                    // Every link is absent, so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Same ad alternation as above, but each path ends in the link dialog, whose
                // choice arrives through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd;
                    startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx,southindianModel.get(position).getLink1(),
                                    southindianModel.get(position).getLink2(),southindianModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx,southindianModel.get(position).getLink1(),
                                    southindianModel.get(position).getLink2(),southindianModel.get(position).getLink3(), selectionListener);
                        }


                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else {
                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        //now show interstitial ad
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);// load add for next viewer
                                    helperClass.showLinkDialog(ctx,southindianModel.get(position).getLink1(),
                                            southindianModel.get(position).getLink2(),southindianModel.get(position).getLink3(), selectionListener);
                                }

                            });


                        } else {
                            helperClass.showLinkDialog(ctx,southindianModel.get(position).getLink1(),
                                    southindianModel.get(position).getLink2(),southindianModel.get(position).getLink3(), selectionListener);
                        }

                    } else {
                        helperClass.showLinkDialog(ctx,southindianModel.get(position).getLink1(),
                                southindianModel.get(position).getLink2(),southindianModel.get(position).getLink3(), selectionListener);
                    }


                }
            }
        }
        else {
            // Uses getActivity rather than ctx, so this toast depends on the fragment still being
            // attached.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    public void selectPlayer(String selectedPlayer, final String link) {
        // The key comes from the saved preference or a dialog; a key that matches no case does
        // nothing.
        switch (selectedPlayer) {
            case "android" : // internal player
                // The built-in player receives the raw channel link as an extra; only the external
                // players below get a link produced by helperClass.getLink.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", link);
                ctx.startActivity(videoPlayerActivity);

                break;

            case "mx":
                // A dialog appears only when neither of the two packages is installed; when both
                // are, the first package is used.
                if (!helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") &&
                        !helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {

                    // The playable link comes back asynchronously through the callback, so the
                    // external app starts only after getLink succeeds, and a failure just shows a
                    // toast.
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            // The HLS playlist MIME type together with an explicit package and
                            // activity class sends the stream to that exact screen rather than to
                            // a chooser.
                            intent.setDataAndType(videoUri, "application/x-mpegURL");
                            intent.setPackage("com.mxtech.videoplayer.ad");
                            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });

                }
                else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            intent.setDataAndType(videoUri, "application/x-mpegURL");
                            intent.setPackage("com.mxtech.videoplayer.pro");
                            // This package names its activity class without the package suffix
                            // used in the branch above, so the two class names differ.
                            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                            ctx.startActivity(intent);

                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }

                break;

            case "vlc" :

                // The remaining cases follow one pattern: check that the package is installed,
                // resolve the link with getLink, then launch that package with a generic video
                // MIME type.
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // An explicit component plus startActivityForResult with request code
                            // 121 requires ctx to be an Activity, because of the cast on the next
                            // line.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }

                break;

            case "bup":

                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            intent.setDataAndType(videoUri, "video/*");
                            intent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(intent);

                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
                }

                break;

            case "localcast" :

                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            intent.setDataAndType(videoUri, "video/*");
                            intent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(intent);

                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
                }

                break;

            case "xyz" :

                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            intent.setDataAndType(videoUri, "video/*");
                            intent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // This player has its own error text, which reports an unsupported
                            // link format instead of the generic retry message.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();

                        }
                    });
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }

                break;
        }
    }



    @Override
    public void onJustOnceClicked(String player) {
        // Plays without saving anything, so the next tap opens the choice dialog again.
        playerSelected = player;
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saves the choice so that later taps in logoclick skip the dialog; commit writes it
        // synchronously before playback starts.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();

        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        // Resolves the chosen link with the player remembered from the tap or the dialog.
        selectPlayer(playerSelected, link);
    }
}
