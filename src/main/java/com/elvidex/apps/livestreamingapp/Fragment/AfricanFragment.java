/*
 * Shows the streaming channels whose category contains "african" in a grid, and starts playback
 * when a channel is tapped. onViewCreated builds the grid and an adapter over africanModel, which
 * showData fills by filtering MainActivity's full channel list. A tap either uses the player saved
 * in MainActivity's shared preferences or opens a player dialog that calls back into this
 * fragment. playChannel then shows an interstitial ad, alternating between StartApp and AppLovin
 * through the shared MainActivity.AD_INTERSTITIAL flag. After the ad it either plays the single
 * link or lets the user pick one of several links, and selectPlayer routes the chosen link to the
 * in-app player or to an installed external player app.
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
 * Acts as its own player-choice listener and link-choice listener, so the dialogs from helperClass
 * report back here and playback resumes with the remembered position and player.
 */
public class AfricanFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Static so that the static onAdded can show toasts; it is set in onAttach and shared by every
     * instance of this fragment.
     */
    static Context ctx;
    View v;
    ProgressBar progressBar_african;
    TextView african_msg_tv;
    RecyclerView recyclerView_african;
    MainActivityChannelAdapter africanChannelAdapter;
    /**
     * Backing list of the adapter; it is filled by showData and emptied in onDetach, so it holds
     * only the channels of the current attachment.
     */
    List<AllChannelModel> africanModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    GridLayoutManager layoutManager;
    /**
     * Makes the first onViewCreated always load data; later view recreations reload only if the
     * list is empty.
     */
    boolean firstTime = true;
    FavouriteChannelModel fmodel;
    /**
     * The player dialog reports only the player, so the tapped position is kept here until
     * onJustOnceClicked or onAlwaysClicked runs.
     */
    private int mPosition; //Position from adapter to be passed to playChannel() method.
    DialogueActionListener dialogueActionListener;
    /**
     * Read later by onLinkSelected, which receives only the link; it must be set before a
     * multi-link dialog is shown, and every path into playChannel sets it.
     */
    String playerSelected; // help to remember the selected player
    LinksDialogSelectionListener selectionListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_african=view.findViewById(R.id.progressBar_arabic);
        african_msg_tv=view.findViewById(R.id.arabic_msg_tv);
        african_msg_tv.setVisibility(View.GONE);
        progressBar_african.setVisibility(View.GONE);

        // Inside the anonymous adapter below, "this" would be the adapter, so the fragment is
        // captured here to be handed to the player dialog as listener.
        dialogueActionListener=AfricanFragment.this;
        selectionListener=AfricanFragment.this;

        recyclerView_african=view.findViewById(R.id.arabic_recyclerView);

        //screen orientation initialization.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 3 columns and landscape 5; onConfigurationChanged applies the same
            // rule when the orientation changes later.
            layoutManager = new GridLayoutManager(getActivity(),3);
        } else {
            // In landscape
            layoutManager = new GridLayoutManager((getActivity()),5);
        }

        recyclerView_african.setLayoutManager(layoutManager);

        // A new adapter is built on every view creation, but it wraps the same africanModel list,
        // so entries kept across view recreation show again without reloading.
        africanChannelAdapter = new MainActivityChannelAdapter(getActivity(),africanModel) {
            @Override
            public void logoclick(int position) {
                mPosition=position;

                // With a saved player choice, the tap plays at once using the stored "player"
                // value; without one, the select-player dialog decides, and its callbacks reuse
                // mPosition.
                if(MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected=MainActivity.preferences.getString("player",null);
                    playChannel(position, MainActivity.preferences.getString("player",null));

                }else {
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }



            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is set on the favourite model before it goes to the
                // confirmation dialog, with the category tag "african".
                fmodel = new FavouriteChannelModel();
                fmodel.setId(africanModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel, position, true,"african");

            }
        };

        recyclerView_african.setAdapter(africanChannelAdapter);

        // Example: first creation sets firstTime to false and loads. After a detach, onDetach has
        // cleared the list, so size is 0 and showData runs again. A view recreated while still
        // attached keeps its entries and skips the reload, which avoids adding duplicates.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (africanModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the system delivers the configuration change to the fragment instead of
        // recreating it. The grid is then rebuilt with a new layout manager, because the column
        // count is fixed when a GridLayoutManager is constructed.
        super.onConfigurationChanged(newConfig);
             /* If orientation changes to portrait, set layout manger to
             * GridLayoutManager with 3 number of columns.
             */
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_african.setLayoutManager(layoutManager);
        }
        /* If orientation changes to landscape, set layout manger to
         * GridLayoutManager with 5 number of columns.
         */
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_african.setLayoutManager(layoutManager);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates R.layout.fragment_arabic; onViewCreated looks up the progress bar, message text
        // and recycler view by that layout's ids.
        v= inflater.inflate(R.layout.fragment_arabic,container,false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host context statically; dialogs, toasts, ads and player intents in this
        // class all use it.
        ctx=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the shared list here is what lets the next onViewCreated see an empty list and
        // call showData again.
        if(africanChannelAdapter != null) {
            africanModel.clear();
            africanChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends, without clearing first, every channel from MainActivity.allChannelArrayListfull
     * whose category, lower-cased, contains "african". Example: categories "West African" and
     * "AFRICAN news" both match, while "Arabic" does not. The "Coming Soon." message shows when
     * the source list is null or empty, or when nothing matches.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull == null || MainActivity.allChannelArrayListfull.size() <= 0) {
            african_msg_tv.setText("Coming Soon.");
            african_msg_tv.setVisibility(View.VISIBLE);
        } else {


            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("african")) {
                    africanModel.add(model);
                    // The adapter is notified after each match, so the grid updates as entries are
                    // appended.
                    africanChannelAdapter.notifyDataSetChanged();
                }

            }
            if (africanModel.size() <= 0) {
                african_msg_tv.setText("Coming Soon.");
                african_msg_tv.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Result 1 shows the success toast; any other value shows the failure toast. Since it relies
     * on the static ctx, it needs a prior onAttach.
     */
    public static void onAdded(int result,int pos) {
        if (result == 1) {

            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(int position, String player){


        // With no connection, only a toast is shown and no ad or dialog appears.
        if (DetectConnection.checkInternetConnection(ctx)) {

            // A link counts as absent when its text matches exactly "null". If links 2 and 3 are
            // both absent, link 1 is played directly, or a "No Link available!" toast appears when
            // it is absent too. Otherwise the three-link dialog lets the user choose.
            if ((africanModel.get(position).getLink2().matches("null") && africanModel.get(position).getLink3().matches("null"))) {

                if (!africanModel.get(position).getLink1().matches("null")) {

                    // The flag alternates ad networks. When it is true, a StartApp ad is shown and
                    // the flag drops to false. When it is false and an AppLovin ad is loaded, the
                    // flag is set to true and the AppLovin ad is shown. Example: true gives
                    // StartApp, the next tap gives AppLovin, the one after gives StartApp. If no
                    // AppLovin ad is loaded, the flag stays false and the tap plays with no ad.
                    if(MainActivity.AD_INTERSTITIAL){
                        StartAppAd startAppAd = new StartAppAd( getContext() );
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden( Ad ad) {
                                System.out.println("adHidden");
                                // Playback continues from both adHidden and adNotDisplayed, so the
                                // channel opens whether or not the ad could be shown.
                                selectPlayer(player,africanModel.get(position).getLink1());

                            }

                            @Override
                            public void adDisplayed( Ad ad) {
                                System.out.println("adDisplayed");
                            }

                            @Override
                            public void adClicked( Ad ad) {
                                System.out.println("adClicked");
                            }

                            @Override
                            public void adNotDisplayed( Ad ad) {
                                System.out.println("adNotDisplayed");
                                selectPlayer(player,africanModel.get(position).getLink1());

                            }
                        } );
                        MainActivity.AD_INTERSTITIAL=false;
                    }else {
                        if(MainActivity.loadedAd!=null){
                            MainActivity.AD_INTERSTITIAL=true;
                            // Even with a loaded ad, the dialog may not be ready. In that case
                            // playback starts directly, although the flag has already been set to
                            // true.
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx),ctx);
                            if(interstitialAd.isAdReadyToDisplay()){
                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        // A new AppLovin ad is requested before playback, so one
                                        // can be ready for a later tap.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player,africanModel.get(position).getLink1());
                                    }
                                });
                            }else {
                                selectPlayer(player,africanModel.get(position).getLink1());
                            }

                        }else {
                            selectPlayer(player,africanModel.get(position).getLink1());
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();

                }

            } else {

                // Same ad alternation as the single-link branch, but every path ends by opening
                // the three-link dialog. The choice comes back through onLinkSelected.
                if(MainActivity.AD_INTERSTITIAL){
                    StartAppAd startAppAd = new StartAppAd( getContext() );
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden( Ad ad) {
                            System.out.println("adHidden");

                            helperClass.showLinkDialog(ctx,africanModel.get(position).getLink1(),
                                    africanModel.get(position).getLink2(),
                                    africanModel.get(position).getLink3(),
                                    selectionListener);

                        }

                        @Override
                        public void adDisplayed( Ad ad) {
                            System.out.println("adDisplayed");
                        }

                        @Override
                        public void adClicked( Ad ad) {
                            System.out.println("adClicked");
                        }

                        @Override
                        public void adNotDisplayed( Ad ad) {
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx,africanModel.get(position).getLink1(),
                                    africanModel.get(position).getLink2(),
                                    africanModel.get(position).getLink3(),
                                    selectionListener);


                        }
                    } );
                    MainActivity.AD_INTERSTITIAL=false;
                }else {
                    if(MainActivity.loadedAd!=null){
                        MainActivity.AD_INTERSTITIAL=true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx),ctx);
                        if(interstitialAd.isAdReadyToDisplay()){
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx,africanModel.get(position).getLink1(),
                                            africanModel.get(position).getLink2(),
                                            africanModel.get(position).getLink3(),
                                            selectionListener);
                                }
                            });
                        }else {
                            helperClass.showLinkDialog(ctx,africanModel.get(position).getLink1(),
                                    africanModel.get(position).getLink2(),
                                    africanModel.get(position).getLink3(),
                                    selectionListener);
                        }

                    }else {
                        helperClass.showLinkDialog(ctx,africanModel.get(position).getLink1(),
                                africanModel.get(position).getLink2(),
                                africanModel.get(position).getLink3(),
                                selectionListener);
                    }
                }

            }

        } else {
            // Uses getActivity rather than the static ctx, so this toast depends on the fragment
            // still being attached.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * selectedPlayer must be non-null, because a switch on a null String throws
     * NullPointerException; a key with no matching case does nothing. The "android" case passes
     * the raw link to VideoPlayerActivity. Each external case first checks that the app is
     * installed, then resolves the link asynchronously with helperClass.getLink, and launches only
     * from onLinkGenerated; failures show a toast.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink){

        switch (selectedPlayer) {


            case "android": {
                Intent i = new Intent(ctx, VideoPlayerActivity.class);
                // The in-app player receives the link under the extra key "Channel Link" without
                // going through helperClass.getLink.
                i.putExtra("Channel Link",chanelLink);
                ctx.startActivity(i);
                break;
            }

            case "mx": {

                // Either of the two packages is accepted, and the first one checked wins when both
                // are installed. Each variant needs its own activity class name in the explicit
                // intent.
                if (helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")) {
                    if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad")){

                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {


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
                    }else if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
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
                } else {
                    // Shown only when neither package is installed; the name passed is displayed
                    // in the not-installed dialog.
                    helperClass.showPlayerNotInstalledDialog(ctx,"MX Player");
                }



                break;
            }

            case "vlc": {


                if (helperClass.isAppInstalled(ctx,"org.videolan.vlc")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {

                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // An explicit component targets the player's video activity directly.
                            // The launch below uses startActivityForResult with request code 121,
                            // which requires ctx to be an Activity.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"VLC Player");
                }
                break;
            }

            case "bup": {


                if (helperClass.isAppInstalled(ctx,"com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            // Only the package is set, so Android picks the matching activity
                            // inside that app for ACTION_VIEW with a video type.
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                   
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"BubbleUPnP Player");
                }
                break;
            }

            case "localcast": {


                if (helperClass.isAppInstalled(ctx,"de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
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
                    
                    // Returns from selectPlayer directly after starting the asynchronous link
                    // lookup; when the app is missing, the not-installed dialog is shown and the
                    // switch is left by break.
                    return;
                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"LocalCast Player");
                }
                break;
            }

            case "xyz": {


                if (helperClass.isAppInstalled(ctx,"com.raddixcore.xyzplayer")) {

                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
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
                                    // Unlike the other players, a failed link lookup here is
                                    // reported as an unsupported link format.
                                    Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();

                                }
                            });

                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"XYZ Player");

                    break;
                }
                break;
            }
        }
    }


    /**
     * The player choice applies only to this tap: it is remembered for a possible link dialog but
     * not saved, so the next tap asks again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        //Handle once clicked listener
        playerSelected=player;
        playChannel(mPosition,player);

    }

    @Override
    public void onAlwaysClicked(String player) {

        //Store Selected player in Shared Preferences.
        playerSelected=player;
        // Saving "isPlayerSet" and "player" makes later taps in logoclick skip the dialog. commit
        // writes synchronously before playback starts.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();

        playChannel(mPosition, player);

    }

    @Override
    public void onLinkSelected(String link) {
        // Completes the multi-link path: the link comes from the dialog and the player from the
        // earlier tap or dialog choice.
        selectPlayer(playerSelected,link);
    }
}
