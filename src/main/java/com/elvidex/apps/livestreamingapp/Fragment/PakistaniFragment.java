/*
 * Lists the channels whose category contains "pakistani" in a grid and starts playback of a tapped
 * channel. onViewCreated builds the grid and adapter and fills the shared list through showData
 * from MainActivity's full channel list. A tap goes either straight to playChannel, when a player
 * is saved in preferences, or to a player dialog that calls back onJustOnceClicked or
 * onAlwaysClicked. playChannel may show an interstitial ad first, then hands a single link to
 * selectPlayer or opens a link dialog whose choice comes back in onLinkSelected. The steps share
 * state through mPosition, playerSelected and the static ctx.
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

public class PakistaniFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Set in onAttach and static so that the static onAdded can show toasts; every instance shares
     * it, so it holds the context of whichever instance attached last.
     */
    static Context ctx;
    /**
     * Kept because onLinkSelected only receives the link and must still know which player key to
     * launch.
     */
    String playerSelected;
    View v;

    RecyclerView recyclerView_pakistani;
    MainActivityChannelAdapter pakistaniChannelAdapter;

    /**
     * The adapter is built on this same list reference, so the list is changed in place (add,
     * clear) and never replaced.
     */
    List<AllChannelModel> pakistaniModel = new ArrayList<>();
    FavouriteChannelModel fmodel;
    /**
     * Both listeners point at this fragment and are passed into helper dialogs, whose answers
     * return through the interface methods at the end of the class.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Position of the last tapped tile; the dialog callbacks carry only the player or link, so
     * playChannel reads the channel position from here.
     */
    private int mPosition;
    GridLayoutManager layoutManager;
    ProgressBar progressBar_pakistani;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * An instance field, so it survives the view being rebuilt while the fragment object is kept;
     * later onViewCreated calls reload only an empty list, which keeps channels from being added
     * twice.
     */
    boolean firstTime = true;
    TextView pakistani_msg_tv;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_pakistani = view.findViewById(R.id.progressBar_pakistani);
        pakistani_msg_tv = view.findViewById(R.id.pakistani_msg_tv);
        pakistani_msg_tv.setVisibility(View.GONE);
        progressBar_pakistani.setVisibility(View.GONE);
        dialogueActionListener=this;
        selectionListener=this;

        recyclerView_pakistani = view.findViewById(R.id.pakistani_recyclerView);
        // Three columns in portrait and five in any other orientation; onConfigurationChanged
        // switches between these same counts.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_pakistani.setLayoutManager(layoutManager);
        // Anonymous adapter subclass that routes tile taps to playback and long presses to the
        // favourites dialog.
        pakistaniChannelAdapter = new MainActivityChannelAdapter(getActivity(), pakistaniModel) {
            @Override
            public void logoclick(int position) {

                mPosition=position;

                // With a saved player, the dialog is skipped and the key stored by onAlwaysClicked
                // is used; playerSelected is also set so that a later link-dialog choice can reach
                // selectPlayer.
                if(MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected = MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));
                }
                else{

                    // No saved player: the dialog answers through onJustOnceClicked or
                    // onAlwaysClicked, which replay the tap using mPosition.
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);

                }

            }

            @Override
            public void logoLongClick(int position) {

                // Only the channel id is set on the favourite model before the confirmation dialog
                // receives it along with the position and the "pakistani" tag.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(pakistaniModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"pakistani");

            }

        };

        recyclerView_pakistani.setAdapter(pakistaniChannelAdapter);

        // The first call always loads. After onDetach has cleared the list, the list is empty, so
        // the next view creation loads it again.
        if(firstTime) {
            firstTime=false;
            showData();
        } else{
            if(pakistaniModel.size()<=0) {
                showData();
            }
        }

    }

    /**
     * Puts in a new layout manager so the column count follows the orientation; an orientation
     * that is neither portrait nor landscape keeps the current grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(),3);
            recyclerView_pakistani.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutManager = new GridLayoutManager(getActivity(),5);
            recyclerView_pakistani.setLayoutManager(layoutManager);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is also kept in the field v.
        v = inflater.inflate(R.layout.fragment_pakistani, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before any static toast or helper call that uses ctx.
        ctx = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the shared list on detach so the next onViewCreated sees size 0 and refills it
        // through showData.
        if(pakistaniChannelAdapter!=null) {
            pakistaniModel.clear();
            pakistaniChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies matching channels from MainActivity.allChannelArrayListfull into pakistaniModel and
     * shows "Coming Soon." when nothing matches or the source list is null.
     */
    public void showData(){
        if(MainActivity.allChannelArrayListfull!=null && MainActivity.allChannelArrayListfull.size()>=0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // The match is a lowercase substring test, so a category of "Pakistani News"
                // lowercases to "pakistani news" and matches, while "Pak" does not.
                if (model.getCategory().toLowerCase().contains("pakistani")){
                    pakistaniModel.add(model);
                    // The adapter is refreshed after every added channel, not once after the loop.
                    pakistaniChannelAdapter.notifyDataSetChanged();
                }

            }

            // An empty source list or one with no match leads here.
            if(pakistaniModel.size()<=0){
                pakistani_msg_tv.setText("Coming Soon.");
                pakistani_msg_tv.setVisibility(View.VISIBLE);
            }

        }else {
            pakistani_msg_tv.setText("Coming Soon.");
            pakistani_msg_tv.setVisibility(View.VISIBLE);
        }


    }//ShowChannelData


    /**
     * A result of 1 shows the success toast and any other value shows the failure toast; it
     * depends on ctx having been set by onAttach.
     */
    public static void onAdded(int result,int pos){

        if(result==1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        }
        else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs a network connection. A link field whose text is exactly "null" counts as absent. When
     * link2 and link3 are both absent, only link1 can play and goes straight to selectPlayer;
     * otherwise all three go to the link dialog. For example, link1 "a", link2 "null", link3 "b"
     * opens the dialog.
     */
    public void playChannel(int position,String player){

        if(DetectConnection.checkInternetConnection(ctx)){
            if(pakistaniModel.get(position).getLink2().matches("null") && pakistaniModel.get(position).getLink3().matches("null")){
                if(!pakistaniModel.get(position).getLink1().matches("null")){

                    // Interstitials alternate through AD_INTERSTITIAL: when it is true a StartApp
                    // ad is shown and the flag is cleared; when it is false and an AppLovin ad is
                    // loaded, the flag is set and that ad is used. Taps in a row therefore switch
                    // between the two networks.
                    if(MainActivity.AD_INTERSTITIAL){

                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback resumes only from the listener, either once the ad
                                // closes or once it fails to show, so the user always reaches the
                                // player after the ad.
                                selectPlayer(player,pakistaniModel.get(position).getLink1());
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
                                selectPlayer(player,pakistaniModel.get(position).getLink1());
                            }
                        });

                        // Cleared right after showAd is requested, before any listener fires, so
                        // the next tap takes the AppLovin branch.
                        MainActivity.AD_INTERSTITIAL = false;

                    }

                    else if(MainActivity.loadedAd!=null){
                        // Set before the readiness check, so the next tap goes back to StartApp
                        // even when this AppLovin ad was not ready.
                        MainActivity.AD_INTERSTITIAL=true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if(interstitialAd.isAdReadyToDisplay()){
                            interstitialAd.showAndRender(MainActivity.loadedAd);

                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    // After the ad closes, a new AppLovin ad is requested for the
                                    // next time, then playback continues.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player,pakistaniModel.get(position).getLink1());
                                }
                            });
                        }else{
                            // When the dialog is not ready, no ad is shown and playback starts at
                            // once.
                            selectPlayer(player,pakistaniModel.get(position).getLink1());
                        }
                    }

                    else{
                        selectPlayer(player,pakistaniModel.get(position).getLink1());
                    }


                }else{
                    // All three links are absent, so nothing can play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }else{

                // The same ad alternation as the single-link path, but each ending opens the link
                // dialog with all three links; the chosen link returns in onLinkSelected.
                if(MainActivity.AD_INTERSTITIAL){
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx,pakistaniModel.get(position).getLink1(),pakistaniModel.get(position).getLink2(),pakistaniModel.get(position).getLink3(),selectionListener);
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
                            helperClass.showLinkDialog(ctx,pakistaniModel.get(position).getLink1(),pakistaniModel.get(position).getLink2(),pakistaniModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    // Cleared at once, as in the single-link path, so the next tap moves to the
                    // AppLovin branch.
                    MainActivity.AD_INTERSTITIAL = false;
                }
                else if(MainActivity.loadedAd!=null){
                    MainActivity.AD_INTERSTITIAL=true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    if(interstitialAd.isAdReadyToDisplay()){
                        interstitialAd.showAndRender(MainActivity.loadedAd);

                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                // A replacement ad is loaded before the link dialog opens.
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx,pakistaniModel.get(position).getLink1(),pakistaniModel.get(position).getLink2(),pakistaniModel.get(position).getLink3(),selectionListener);
                            }
                        });
                    }else{
                        helperClass.showLinkDialog(ctx,pakistaniModel.get(position).getLink1(),pakistaniModel.get(position).getLink2(),pakistaniModel.get(position).getLink3(),selectionListener);
                    }
                }
                else{
                    helperClass.showLinkDialog(ctx,pakistaniModel.get(position).getLink1(),pakistaniModel.get(position).getLink2(),pakistaniModel.get(position).getLink3(),selectionListener);
                }

            }

        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the player named by the key; a key matching no case does nothing, and a null key
     * throws NullPointerException because a switch on a null String does. Apart from "android",
     * each case checks that the target app is installed, resolves the link through
     * helperClass.getLink, and starts the app from the callback.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink){
        switch (selectedPlayer) {
            case "android" : {

                // The built-in player gets the raw link under the "Channel Link" extra, with no
                // getLink resolution first.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);

                break;
            }
            case "mx" : {

                // Either of the two packages is accepted; when both are installed, the first one
                // checked is used.
                if(!helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") && !helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")){
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                } else {

                    if(helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")){

                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // The MIME type "application/x-mpegURL" marks the stream as an HLS
                                // playlist.
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                // An explicit class name sends the intent straight to that
                                // activity; the second package uses a different activity class
                                // path below.
                                mxIntent.setClassName("com.mxtech.videoplayer.ad","com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {

                                // If link resolution fails, a toast is shown and no player starts.
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if(helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")){
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro","com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {

                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                }
                break;
            }
            case "vlc" : {

                if(helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {

                            Uri uri = Uri.parse(channelLink);

                            // ctx is cast to Activity for startActivityForResult, so this case
                            // requires the attached context to be an Activity.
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

                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }
                break;
            }
            case "bup" : {

                if(helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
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
            }
            case "localcast" : {

                if(helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            // Targeted the same way as the previous case: package only, generic
                            // video type.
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
            case "xyz" : {

                if(helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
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

                            // Unlike the other cases, a resolution failure here is reported as an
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
    }

    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition,player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();

        playChannel(mPosition,player);
    }

    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);
    }
}
