/*
 * Shows a grid of the channels from MainActivity.allChannelArrayListfull whose category contains
 * "srilankan", and turns a tap on one into playback. A tap uses the player key saved in
 * MainActivity.preferences, or opens a player-choice dialog whose callbacks (onJustOnceClicked,
 * onAlwaysClicked) resume with the stored mPosition. playChannel may first show an interstitial
 * ad, alternating between two ad SDKs through the shared MainActivity.AD_INTERSTITIAL flag.
 * Afterwards it either plays the single link directly or opens a link-choice dialog that comes
 * back through onLinkSelected. selectPlayer maps the player key to the in-app VideoPlayerActivity
 * or to an installed external player app, and a long press opens a favourites confirmation dialog.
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
 * Implements both dialog listener interfaces so the player-choice and link-choice dialogs can hand
 * their answers back to this same fragment; onViewCreated stores this in the two listener fields
 * that are passed to those dialogs.
 */
public class SrilankanFragment extends Fragment implements DialogueActionListener,LinksDialogSelectionListener {

    RecyclerView recyclerView_srilankan;
    /**
     * Backing list for the grid. The adapter is built over this same list object, so showData
     * appends to it and onDetach clears it, each followed by notifyDataSetChanged to redraw the
     * grid.
     */
    List<AllChannelModel> srilankanModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    GridLayoutManager layoutManager;
    ProgressBar progressBar_srilankan;
    /**
     * Static so the static onAdded can show toasts. It holds whichever Context was last passed to
     * onAttach, so several instances share the latest one. Every toast, player launch and dialog
     * in this class goes through it.
     */
    static Context ctx;
    MainActivityChannelAdapter srilankanChannelAdapter;
    FavouriteChannelModel fmodel;
    TextView srilankan_msg_tv;
    View v;
    /**
     * Position of the last tapped channel, kept so the player-choice dialog callbacks can play
     * that same channel after the user answers.
     */
    private int mPosition;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Player key that onLinkSelected uses to route a link chosen in the multi-link dialog; it is
     * set on a tap with a saved player and on either player-dialog answer.
     */
    String playerSelected;
    /**
     * True until the first onViewCreated. After that the list is refilled only when it is empty,
     * so rebuilding the view while the fragment stays attached does not add each channel twice.
     */
    boolean firstTime=true;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_srilankan=view.findViewById(R.id.progressBar_srilankan);
        srilankan_msg_tv=view.findViewById(R.id.srilankan_msg_tv);
        srilankan_msg_tv.setVisibility(View.GONE);
        progressBar_srilankan.setVisibility(View.GONE);
        // Both listener fields point to this fragment because inside the anonymous adapter below,
        // this refers to the adapter and cannot be passed to the dialogs.
        dialogueActionListener=this;
        selectionListener=this;
        recyclerView_srilankan=view.findViewById(R.id.srilankan_recyclerView);
        //CHECK THE ORIENTATION
        // Column count follows orientation: 3 in portrait, 5 otherwise. onConfigurationChanged
        // must use the same numbers.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager=new GridLayoutManager(getActivity(),3);
        } else {
            layoutManager=new GridLayoutManager(getActivity(),5);
        }
        recyclerView_srilankan.setLayoutManager(layoutManager);
        // Tap and long-press are handled by overriding adapter hooks in place, so the handlers can
        // read srilankanModel and write mPosition directly.
        srilankanChannelAdapter=new MainActivityChannelAdapter(getActivity(),srilankanModel){
            @Override
            public void logoclick(int position) {
                mPosition=position;
                // With isPlayerSet true, playback starts at once with the saved player key;
                // otherwise the dialog asks first, and playback resumes in onJustOnceClicked or
                // onAlwaysClicked using mPosition.
                if (MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected=MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));
                }else {
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is copied into the favourite model; the confirmation dialog
                // receives it with the position, a true flag and the category tag srilankan.
                fmodel=new FavouriteChannelModel();
                fmodel.setId(srilankanModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"srilankan");
            }
        };
        recyclerView_srilankan.setAdapter(srilankanChannelAdapter);
        // Example: the first creation fills the list, and onDetach later empties it, so the next
        // onViewCreated sees size 0 and fills it again; a view rebuilt without a detach keeps the
        // existing items.
        if (firstTime){
            firstTime =false;
            showData();
        }else {
            if (srilankanModel.size()<=0){
                showData();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android calls this, instead of rebuilding the view, only for changes the host activity
        // handles itself. A new manager with 3 or 5 spans replaces the old one, and an orientation
        // that is neither portrait nor landscape leaves the grid unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager=new GridLayoutManager(getActivity(),3);
            recyclerView_srilankan.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager=new GridLayoutManager(getActivity(),5);
            recyclerView_srilankan.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in v as well as returned; its widgets are looked up later in
        // onViewCreated.
        v= inflater.inflate(R.layout.fragment_srilankan, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the list here is what makes the next onViewCreated reload it from the shared
        // channel list; the null check covers a detach that happens before any view was created.
        if (srilankanChannelAdapter != null){
            srilankanModel.clear();
            srilankanChannelAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Filters the shared list with a case-insensitive substring match on category, so SriLankan
     * News matches while Sri Lanka does not. When the shared list is null, or no category matches,
     * the Coming Soon. message is shown instead of an empty grid.
     */
    public void showData(){
        if (MainActivity.allChannelArrayListfull!=null  &&  MainActivity.allChannelArrayListfull.size()>=0){
            for (AllChannelModel model: MainActivity.allChannelArrayListfull){
                if (model.getCategory().toLowerCase().contains("srilankan")){
                    srilankanModel.add(model);
                    // The adapter is notified after each match rather than once after the loop;
                    // the items on screen end up the same either way.
                    srilankanChannelAdapter.notifyDataSetChanged();
                }
            }
            if (srilankanModel.size()<=0){
                srilankan_msg_tv.setText("Coming Soon.");srilankan_msg_tv.setVisibility(View.VISIBLE);
            }
        }else{
            srilankan_msg_tv.setText("Coming Soon.");srilankan_msg_tv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Any result other than 1 shows the failure toast. Being static, it depends on ctx having been
     * set by an earlier onAttach.
     */
    public static void onAdded(int result,int pos){
        if (result==1){
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        }else Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
    }
    /**
     * A link field equal to the literal string null counts as absent. With link2 and link3 both
     * null, link1 is the only candidate and is played directly if present; any other combination
     * opens the link-choice dialog. In both cases an ad may be shown first, and the next step then
     * runs from that ad's hidden or not-displayed callback. Without a connection, only a toast
     * appears.
     */
    public void playChannel(final int position, final String player){
        if (DetectConnection.checkInternetConnection(ctx)) {
            // Example: link1 a URL with link2 and link3 null plays link1 directly; all three null
            // shows No Link available!; link2 set opens the dialog with all three fields.
            if (srilankanModel.get(position).getLink2().matches("null")&&srilankanModel.get(position).getLink3().matches("null")) {
                if (!srilankanModel.get(position).getLink1().matches("null")) {
                    // True shows a StartAppAd and sets the flag to false, so the next tap takes
                    // the AppLovin path, which sets it back to true only when
                    // MainActivity.loadedAd exists. Example with a loaded ad: taps one, two and
                    // three go StartApp, AppLovin, StartApp. With no loaded ad, the flag stays
                    // false and later taps play without an ad.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player,srilankanModel.get(position).getLink1());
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
                                // Playback continues even when the ad cannot be shown, so a failed
                                // ad does not stop this channel from playing.
                                System.out.println("adNotDisplayed");
                                selectPlayer(player,srilankanModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL = true;
                            // The flag is set before the readiness check, so an AppLovin ad that
                            // exists but is not ready still passes the next tap to the StartAppAd
                            // path.
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(
                                    AppLovinSdk.getInstance(ctx), ctx);
                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(MainActivity.loadedAd);
                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {
                                    }
                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        // MainActivity.loadAdd is called once the shown ad is
                                        // closed, before playback continues with link1.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player,srilankanModel.get(position).getLink1());
                                    }
                                });
                            } else {
                                selectPlayer(player,srilankanModel.get(position).getLink1());
                            }
                        } else {
                            selectPlayer(player,srilankanModel.get(position).getLink1());
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }else {
                // Uses the same ad alternation as the single-link path, but every outcome ends in
                // showLinkDialog with all three link fields and selectionListener, whose
                // onLinkSelected then plays the chosen link.
                if (MainActivity.AD_INTERSTITIAL){
                    StartAppAd startAppAd=new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx,srilankanModel.get(position).getLink1(),srilankanModel.get(position).getLink2(),srilankanModel.get(position).getLink3(),selectionListener);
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
                            helperClass.showLinkDialog(ctx,srilankanModel.get(position).getLink1(),srilankanModel.get(position).getLink2(),srilankanModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL=false;
                }else {
                    if (MainActivity.loadedAd!=null){
                        MainActivity.AD_INTERSTITIAL=true;
                        AppLovinInterstitialAdDialog interstitialAd= AppLovinInterstitialAd.create(
                                AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()){
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {
                                }
                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx,srilankanModel.get(position).getLink1(),srilankanModel.get(position).getLink2(),srilankanModel.get(position).getLink3(),selectionListener);
                                }
                            });
                        }else{
                            helperClass.showLinkDialog(ctx,srilankanModel.get(position).getLink1(),srilankanModel.get(position).getLink2(),srilankanModel.get(position).getLink3(),selectionListener);
                        }
                    }else {
                        helperClass.showLinkDialog(ctx,srilankanModel.get(position).getLink1(),srilankanModel.get(position).getLink2(),srilankanModel.get(position).getLink3(),selectionListener);
                    }
                }
            }
        } else Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }
    /**
     * The android key opens VideoPlayerActivity with the raw link in the Channel Link extra. Each
     * other listed key first checks that the matching package is installed, then passes the link
     * to helperClass.getLink and starts the external player only from onLinkGenerated, using the
     * link it returns. A player that is not installed shows the not-installed dialog, and an
     * unrecognised key does nothing.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink){
        switch (selectedPlayer) {
            case "android":
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // When both packages are installed, the .ad package wins because it is tested
                // first; each package needs its own activity class name in setClassName.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                // The callbacks start the player through ctx, so they still work
                                // when the fragment has detached before getLink responds.
                                ctx.startActivity(mxIntent);
                            }
                            @Override
                            public void onErrorOccurred() {
                                // A failed getLink shows only this toast, and no player is
                                // started.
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
            case "vlc": {
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            // Setup video player package and activity
                            vlcIntent.setPackage("org.videolan.vlc");
                            // The explicit component names the player activity inside that
                            // package. startActivityForResult needs an Activity, so this branch
                            // requires ctx to be an Activity context.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            // Setup video file url and set MIME type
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
            }
            break;
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp"))
                {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            // No class name is set, so Android chooses the activity inside that
                            // package that accepts ACTION_VIEW for this URI and type.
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
                            // This branch reports a failed getLink as an unsupported link format,
                            // instead of the generic message used by the other players.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }

                break;
            // Unknown keys, including any key added to the player dialog but not listed here, fall
            // through without starting anything.
            default:
                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        // The just-once choice is kept only in playerSelected for this fragment's link dialog and
        // is not saved, so a later tap asks again unless a player was saved earlier.
        playerSelected=player;
        playChannel(mPosition,player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected=player;
        // The key is saved together with isPlayerSet, so later taps in logoclick skip the dialog
        // and use this player directly.
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);
    }

    @Override
    public void onLinkSelected(String link) {
        // Called from the link-choice dialog; it relies on playerSelected having been set by the
        // tap handler or a player-dialog callback before that dialog opened.
        selectPlayer(playerSelected,link);
    }
}
