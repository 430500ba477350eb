/*
 * Shows, in a grid, the channels from MainActivity's shared full channel list whose category
 * contains "indonesian", and plays one when it is tapped. A tap reaches logoclick, which uses
 * either the stored player preference or a player choice dialog whose answer comes back through
 * onJustOnceClicked or onAlwaysClicked. playChannel may then show an interstitial ad, alternating
 * between two ad libraries through the shared MainActivity.AD_INTERSTITIAL flag. After that it
 * either sends the single link to selectPlayer or opens a link choice dialog that answers through
 * onLinkSelected. mPosition and playerSelected carry the tapped row and the chosen player across
 * these asynchronous steps, and the static ctx is shared with the static onAdded.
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
 * Implements both dialog listener interfaces so the fragment can pass itself to helperClass
 * dialogs and receive the player choice and the link choice.
 */
public class IndonesianFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    View v = null;
    ProgressBar progressBar_indonesian;
    TextView indonesian_msg_tv;
    MainActivityChannelAdapter indonesianChannelAdapter;
    RecyclerView recyclerView_indonesian;
    /**
     * Filtered rows backing the adapter. Adapter positions index straight into this list. showData
     * fills it and onDetach empties it.
     */
    List<AllChannelModel> indonesianModel = new ArrayList<>();
    GridLayoutManager layoutManager;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Set in onAttach. It is static so the static onAdded can show toasts; the context of the most
     * recently attached instance replaces any earlier one.
     */
    static Context ctx;
    /**
     * Row of the last tap, kept because the player dialog answers later through onJustOnceClicked
     * or onAlwaysClicked, which replay playChannel with it.
     */
    private int mPosition;
    /**
     * Player key remembered so onLinkSelected, which only receives a link, knows which player to
     * launch.
     */
    String playerSelected;
    DialogueActionListener dialogueActionListener;
    FavouriteChannelModel fmodel;
    LinksDialogSelectionListener selectionListener;
    /**
     * True only until this instance's first onViewCreated, so the first view creation always loads
     * data.
     */
    boolean firstTime=true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_indonesian=view.findViewById(R.id.progressBar_indonesian);
        indonesian_msg_tv=view.findViewById(R.id.indonesian_msg_tv);
        indonesian_msg_tv.setVisibility(View.GONE);
        progressBar_indonesian.setVisibility(View.GONE);
        dialogueActionListener=this;
        selectionListener=this;
        recyclerView_indonesian = view.findViewById(R.id.indonesian_recyclerView);
        // Portrait gives 3 columns and any other orientation gives 5; onConfigurationChanged swaps
        // between the same two counts later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager= new GridLayoutManager(getActivity(), 3);
        }
        else {
            layoutManager= new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_indonesian.setLayoutManager(layoutManager);
        indonesianChannelAdapter = new MainActivityChannelAdapter(getActivity(), indonesianModel) {
            @Override
            public void logoclick(int position) {
                mPosition=position;
                // Once "isPlayerSet" is stored by onAlwaysClicked, taps skip the dialog and use
                // the stored "player" key. It is also copied into playerSelected so a later link
                // dialog can use it.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // Nothing plays here; playback resumes only when the dialog calls back into
                    // this fragment with a player key.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }
            @Override
            public void logoLongClick(int position) {
                // Only the id of the pressed row is copied into the favourite model. The dialog
                // receives the row position, the true flag and the "indonesian" tag.
                fmodel=new FavouriteChannelModel();
                fmodel.setId(indonesianModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"indonesian");
            }
        };
        recyclerView_indonesian.setAdapter(indonesianChannelAdapter);
        // showData appends without clearing, so a recreated view reloads only when the list is
        // empty, for example after onDetach has cleared it. Otherwise the rows would be added a
        // second time.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (indonesianModel.size() > 0) {
                //do nothing
            } else {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait or landscape leave the current layout manager in place.
        if (newConfig.orientation== Configuration.ORIENTATION_PORTRAIT) {
            layoutManager= new GridLayoutManager(getActivity(), 3);
            recyclerView_indonesian.setLayoutManager(layoutManager);
        }
        else if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager= new GridLayoutManager(getActivity(), 5);
            recyclerView_indonesian.setLayoutManager(layoutManager);
        }
    }

    public IndonesianFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_indonesian, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach means the next onViewCreated sees an empty list and reloads it
        // through showData.
        if (indonesianChannelAdapter!=null) {
            indonesianModel.clear();
            indonesianChannelAdapter.notifyDataSetChanged();
        }
    }

    public void showData() {
        // The size test passes for any non-null list. A null list goes straight to the "Coming
        // Soon." message.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring match, so a category "Indonesian Sports" is included
                // while "Indo" is not.
                if (model.getCategory().toLowerCase().contains("indonesian")) {
                    indonesianModel.add(model);
                    // The adapter is notified after each matching row, not once after the loop.
                    indonesianChannelAdapter.notifyDataSetChanged();
                }
            }
            // A non-null list with no matching category also ends in the "Coming Soon." message.
            if (indonesianModel.size()<=0)
            {
                indonesian_msg_tv.setText("Coming Soon.");
                indonesian_msg_tv.setVisibility(View.VISIBLE);
            }
        }else {
            indonesian_msg_tv.setText("Coming Soon.");
            indonesian_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A result of 1 is reported as success; every other value, including 0 or negative numbers,
     * shows the error toast. It depends on ctx having been set by an earlier onAttach.
     */
    public static void onAdded( int result, int position)
    {
        if (result==1)
        {
            Toast.makeText(ctx, " Channel added to Favourites.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(ctx, "Something went wrong! Try again.",Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(int position, String player)  {
        // Without a connection nothing is played or shown apart from the toast.
        if (DetectConnection.checkInternetConnection(ctx)) {

            //if there are multiple links show link dialog
            if (indonesianModel.get(position).getLink2().matches("null") && indonesianModel.get(position).getLink3().matches("null")) {
                // This branch is reached only when link2 and link3 both have the text "null".
                // Link1 with that same text counts as absent as well.
                if (!indonesianModel.get(position).getLink1().matches("null")) {

                    //single link: pass it straight to the selected player
                    if (MainActivity.AD_INTERSTITIAL) {
                        // Both adHidden and adNotDisplayed continue to selectPlayer, so the
                        // channel plays whether or not the ad appears.
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, indonesianModel.get(position).getLink1());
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
                                selectPlayer(player, indonesianModel.get(position).getLink1());
                            }
                        });
                        // Cleared right after the ad is requested, not when it closes, so the next
                        // tap takes the other ad branch.
                        MainActivity.AD_INTERSTITIAL=false;

                    } else {
                        // With no loaded ad the flag stays false and the channel plays at once.
                        // When an ad is loaded, the flag is set true before the readiness check,
                        // so the next tap uses the first branch whether or not this ad shows.
                        // Example: flag true leads to the first ad and flag false; the next tap
                        // with loadedAd set leads to this ad and flag true.
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL=true;
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(MainActivity.loadedAd);

                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd ad) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd ad) {
                                        // Another ad is requested through MainActivity.loadAdd
                                        // before playback, so a later tap in this branch has one
                                        // to show.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player, indonesianModel.get(position).getLink1());
                                    }
                                });
                            } else {
                                // An ad that is not ready is skipped and playback starts
                                // immediately, although the flag has already been flipped.
                                selectPlayer(player, indonesianModel.get(position).getLink1());
                            }
                        } else {
                            selectPlayer(player, indonesianModel.get(position).getLink1());
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "No Link available!",Toast.LENGTH_SHORT).show();
                }
            } else {
                // The multi-link path repeats the same alternation of ads, but each exit opens the
                // link dialog with all three links. The user's pick comes back through
                // onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            //open show link dialog here
                            helperClass.showLinkDialog(ctx,indonesianModel.get(position).getLink1(),indonesianModel.get(position).getLink2(),indonesianModel.get(position).getLink3(),selectionListener);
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
                            //open link dialog here
                            helperClass.showLinkDialog(ctx,indonesianModel.get(position).getLink1(),indonesianModel.get(position).getLink2(),indonesianModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL=false;
                } else {
                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL=true;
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
                                    helperClass.showLinkDialog(ctx, indonesianModel.get(position).getLink1(), indonesianModel.get(position).getLink2(), indonesianModel.get(position).getLink3(), selectionListener);
                                }
                            });
                        } else {
                            helperClass.showLinkDialog(ctx, indonesianModel.get(position).getLink1(), indonesianModel.get(position).getLink2(), indonesianModel.get(position).getLink3(), selectionListener);
                        }
                    } else {
                        helperClass.showLinkDialog(ctx, indonesianModel.get(position).getLink1(), indonesianModel.get(position).getLink2(), indonesianModel.get(position).getLink3(), selectionListener);
                    }
                }
            }
        }else
        {
            // The "No Internet Connection!" toast is the only result when the connection check
            // fails.
            Toast.makeText(getActivity(), "No Internet Connection!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keys match the strings saved by the player dialog. A key that matches none of the six
     * cases does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android": {
                // The built-in player gets the raw link under the extra "Channel Link". Every
                // other case first passes the link through helperClass.getLink.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
            }
            break;

            case "mx":
                // Either of the two packages counts as installed. When both are present, the first
                // package checked wins and the second branch is never used.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                // The external player is launched only inside onLinkGenerated,
                                // using the link from the callback, with a playlist MIME type and
                                // an explicit activity class.
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri= Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad",
                                        "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again",Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri= Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro",
                                        "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }
                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {

                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;

            case "vlc":
                // startActivityForResult with request code 121 casts ctx to Activity, so ctx must
                // be an Activity here or the cast throws.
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
                            Toast.makeText(ctx, "Something went wrong. Try Again",Toast.LENGTH_LONG).show();
                        }
                    });
                } else {

                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }
                break;

            // Only the package is set, not a class, so the system picks which activity in that
            // package handles the ACTION_VIEW intent.
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri= Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }
                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again",Toast.LENGTH_LONG).show();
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
                            Uri videoUri= Uri.parse(channelLink);
                            localcastIntent.setDataAndType(videoUri, "video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(localcastIntent);
                        }
                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again",Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
                }
                break;
            // Unlike the other players, a failure here shows a message blaming the link format
            // instead of the generic retry text.
            case "xyz":
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri= Uri.parse(channelLink);
                            xyzIntent.setDataAndType(videoUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }
                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.",Toast.LENGTH_LONG).show();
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
        // The choice is not saved, so the next tap opens the player dialog again.
        playerSelected = player;
        playChannel(mPosition, player);
    }
    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saving "isPlayerSet" makes logoclick skip the dialog from now on. commit writes
        // synchronously before playback starts.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String selectedLink) {
    // playerSelected was set earlier by logoclick or by one of the dialog callbacks before the
    // link dialog opened.
    selectPlayer(playerSelected, selectedLink);
    }
}
