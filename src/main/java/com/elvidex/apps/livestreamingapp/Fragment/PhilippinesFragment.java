/*
 * Shows the channels whose category contains "philippines" as a grid of logos and starts playback
 * when one is tapped. showData filters the shared channel list held by MainActivity into
 * philippinesModel, which backs the adapter. A tap either plays with the player saved in
 * preferences or opens a player dialog; that dialog's callbacks return here and use the stored
 * mPosition. playChannel checks the connection and alternates between a StartApp and an AppLovin
 * interstitial using MainActivity.AD_INTERSTITIAL. It then plays link1 directly or opens a link
 * dialog whose choice comes back through onLinkSelected. selectPlayer starts the in-app player, or
 * resolves the link through helperClass.getLink and hands it to an installed external app.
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

public class PhilippinesFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Static so that the static onAdded can show toasts; it is set in onAttach and shared by every
     * instance of this fragment.
     */
    static Context ctx;
    /**
     * List given to the adapter. showData appends to it and onDetach clears it, and each change is
     * followed by notifyDataSetChanged.
     */
    List<AllChannelModel> philippinesModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    MainActivityChannelAdapter philippinesChannelAdapter;
    /**
     * Both listener fields hold this fragment and are set in onViewCreated. Inside the anonymous
     * adapter and ad listeners, "this" means the inner object, so the fragment is passed through
     * these fields.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    RecyclerView recyclerView_philippines;
    FavouriteChannelModel fmodel;
    ProgressBar progressBar_philippines;
    GridLayoutManager layoutManager;

    /**
     * Player key that onLinkSelected uses later. It is set from preferences in logoclick or from
     * the player dialog callbacks before playChannel runs.
     */
    String playerSelected;
    /**
     * Position of the last tapped logo. The player dialog callbacks only receive the player, so
     * they read the channel from here.
     */
    private int mPosition;
    View v;
    TextView philippines_msg_tv;
    /**
     * Stays true until the first onViewCreated. The fields outlive the view, so a recreated view
     * reloads only when the list is empty, which avoids appending duplicates.
     */
    boolean firstTime = true;


    /**
     * Binds the views and uses 3 columns in portrait or 5 otherwise. It then builds the adapter
     * with tap and long-press handlers over philippinesModel and fills the list.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        progressBar_philippines = view.findViewById(R.id.progressBar_philippines);
        philippines_msg_tv = view.findViewById(R.id.philippines_msg_tv);
        // The message and the progress bar both start hidden; only showData makes the message
        // visible.
        philippines_msg_tv.setVisibility(View.GONE);


        progressBar_philippines.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_philippines = view.findViewById(R.id.philippines_recyclerView);

        // Any orientation other than portrait, including landscape and undefined, gets 5 columns.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);

        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);


        }


        recyclerView_philippines.setLayoutManager(layoutManager);

        philippinesChannelAdapter = new MainActivityChannelAdapter(getActivity(), philippinesModel) {
            @Override
            public void logoclick(int position) {
                // Stored before any dialog opens, because the dialog answers through
                // onJustOnceClicked or onAlwaysClicked, which carry no position.
                mPosition = position;
                // onAlwaysClicked writes "isPlayerSet" together with "player". When the flag is
                // set, the dialog is skipped and the saved key is used directly.
                if (MainActivity.preferences.getBoolean("isPlayerSet",false)) {


                    // Keeps playerSelected in step with the saved player, so a later link dialog
                    // choice plays in the same app.
                    playerSelected = MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));

                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);

                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is copied into the favourite model before the confirmation
                // dialog opens.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(philippinesModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "philippines");

            }
        };
        recyclerView_philippines.setAdapter(philippinesChannelAdapter);

        // For example, the first view creation loads the list. If the view is rebuilt while the
        // list still holds items, nothing is appended. If onDetach emptied the list, it is filled
        // again.
        if (firstTime) {

            firstTime = false;
            showData();

        } else {

            if (philippinesModel.size()<=0){
                showData();
            }

        }
    }

    /**
     * Android calls this only when the activity handles configuration changes itself. The grid
     * then gets a new layout manager with 3 columns in portrait or 5 in landscape, and any other
     * orientation keeps the current layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_philippines.setLayoutManager(layoutManager);


        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_philippines.setLayoutManager(layoutManager);


        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is also kept in v and handed to onViewCreated, which looks up the
        // children.
        v = inflater.inflate(R.layout.fragment_philippines, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every attach overwrites the static context, so toasts and intents use the most recently
        // attached host.
        ctx = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only after onViewCreated. Clearing the list lets the next showData
        // start from empty rather than add duplicates.
        if (philippinesChannelAdapter != null) {
            philippinesModel.clear();
            philippinesChannelAdapter.notifyDataSetChanged();

        }

    }


    /**
     * Scans MainActivity.allChannelArrayListfull and appends each channel whose lower-cased
     * category contains "philippines". For example, "Philippines News" matches and "Asia" does
     * not. It never clears first, so callers invoke it only while the list is empty. It shows
     * "Coming Soon." when nothing matched or the shared list is null.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null&&MainActivity.allChannelArrayListfull.size()>=0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("philippines")) {
                    philippinesModel.add(model);
                    // The adapter is notified once per matching channel rather than once after the
                    // loop.
                    philippinesChannelAdapter.notifyDataSetChanged();

                }
            }

            if (philippinesModel.size() <= 0) {
                philippines_msg_tv.setText("Coming Soon.");
                philippines_msg_tv.setVisibility(View.VISIBLE);

            }
        }else {
            philippines_msg_tv.setText("Coming Soon.");
            philippines_msg_tv.setVisibility(View.VISIBLE);


        }

    }


    /**
     * Static result hook for the favourites confirmation. A result of 1 shows the success toast
     * and any other value shows the error toast, using the static ctx.
     */
    public static void onAdded(int result, int position) {
        if (result == 1) {

            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Both branches run the same ad alternation. When the flag is true, a StartApp ad is shown and
     * the flag is cleared. When it is false and an AppLovin ad is loaded, the flag is set and that
     * ad is tried. Tap one shows StartApp and tap two shows AppLovin. If loadedAd is null, the
     * flag stays false, so the next tap tries AppLovin again.
     */
    public void playChannel(int position, String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {

            // String.matches tests the whole string as a regex, so only the exact text null counts
            // as a missing link. With link2 and link3 both missing, link1 plays directly;
            // otherwise the link dialog lists all three.
            if (philippinesModel.get(position).getLink2().matches("null")&&philippinesModel.get(position).getLink3().matches("null")) {

                if (!philippinesModel.get(position).getLink1().matches("null")) {
                    if (MainActivity.AD_INTERSTITIAL){
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // StartApp continues playback in both adHidden and adNotDisplayed,
                                // so a failed ad still plays the channel.
                                selectPlayer(player, philippinesModel.get(position).getLink1());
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
                                selectPlayer(player, philippinesModel.get(position).getLink1());
                            }
                        });
                        // Cleared as soon as showAd returns, so the next tap takes the AppLovin
                        // branch.
                        MainActivity.AD_INTERSTITIAL =false;
                    }else {
                        if (MainActivity.loadedAd!=null) {
                            // Set before readiness is checked, so the next tap goes back to
                            // StartApp even if this AppLovin ad is not shown.
                            MainActivity.AD_INTERSTITIAL =true;
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                            if (interstitialAd.isAdReadyToDisplay()){
                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                // The listener is attached after showAndRender. On adHidden,
                                // MainActivity.loadAdd requests the next ad and then the channel
                                // plays.
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd ad) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd ad) {
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player, philippinesModel.get(position).getLink1());
                                    }
                                });
                            }else {
                                // If the interstitial dialog is not ready, playback starts at once
                                // without an ad.
                                selectPlayer(player, philippinesModel.get(position).getLink1());
                            }

                        }else {
                            selectPlayer(player, philippinesModel.get(position).getLink1());
                        }

                    }

                } else {
                    // All three links are the text null, so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();

                }

            } else {
                // Same alternation as above, but each path ends in showLinkDialog with all three
                // links. The user's choice arrives at onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL){
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, philippinesModel.get(position).getLink1(), philippinesModel.get(position).getLink2(), philippinesModel.get(position).getLink3(), selectionListener);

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
                            helperClass.showLinkDialog(ctx, philippinesModel.get(position).getLink1(), philippinesModel.get(position).getLink2(), philippinesModel.get(position).getLink3(), selectionListener);

                        }
                    });
                    MainActivity.AD_INTERSTITIAL =false;

                }else {

                    if (MainActivity.loadedAd!=null) {
                        MainActivity.AD_INTERSTITIAL =true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()){
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {

                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, philippinesModel.get(position).getLink1(), philippinesModel.get(position).getLink2(), philippinesModel.get(position).getLink3(), selectionListener);

                                }
                            });
                        }else {
                            helperClass.showLinkDialog(ctx, philippinesModel.get(position).getLink1(), philippinesModel.get(position).getLink2(), philippinesModel.get(position).getLink3(), selectionListener);
                        }

                    }else {
                        helperClass.showLinkDialog(ctx, philippinesModel.get(position).getLink1(), philippinesModel.get(position).getLink2(), philippinesModel.get(position).getLink3(), selectionListener);
                    }


                }




            }
        } else {
            // Without a connection, no ad is shown and AD_INTERSTITIAL keeps its value.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Maps the player key to a launch. "android" opens VideoPlayerActivity with the raw link.
     * Every other key checks that its package is installed, resolves the link asynchronously
     * through helperClass.getLink, and starts an ACTION_VIEW intent for that package. A missing
     * app shows the not-installed dialog, and an unmatched key does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android":

                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                // The in-app player receives the link unchanged under the "Channel Link" extra;
                // getLink is not called on this path.
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;

            case "mx":

                // Either MX package is accepted, and the ".ad" package is checked first, so it
                // wins when both are installed.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {

                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // The HLS playlist MIME type is used together with an explicit
                                // activity class to target the player screen directly.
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
                                    // The pro package's activity class path differs from the one
                                    // used for the ".ad" package.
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

                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {

                            Uri uri = Uri.parse(channelLink);

                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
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
                            // Unlike the other players, a getLink failure here reports that the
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


    /**
     * Plays once with the chosen player without saving it, so the next tap opens the player dialog
     * again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);

    }

    /**
     * Saves the choice through MainActivity.editor before playing, so later taps skip the dialog.
     * commit writes synchronously, so the preference is stored before playback starts.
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
     * The link comes from the link dialog. playerSelected was set by logoclick or a player dialog
     * callback before playChannel opened that dialog.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);


    }

}
