/*
 * Shows the video-on-demand entries of the channel list in a grid and starts playback of a tapped
 * entry. When the view is created, showData filters MainActivity's full channel list by category
 * into vodModel, which is the same list the adapter draws. A tap goes through logoclick to
 * playChannel, either at once with a saved player or after a player dialog whose answer arrives in
 * onJustOnceClicked or onAlwaysClicked. playChannel may show an interstitial first, then opens a
 * link dialog (answered by onLinkSelected) or calls selectPlayer, which resolves the link through
 * helperClass.getLink and hands it to the chosen player. mPosition and playerSelected carry the
 * tap's state to these later callbacks.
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
 * Acts as its own listener for the player-choice dialog and the link-choice dialog, so both
 * dialogs call back into this fragment.
 */
public class VODFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener
{
    RecyclerView recyclerView_vod;
    GridLayoutManager layoutManager;
    MainActivityChannelAdapter vodChannelAdapter;
    /**
     * Passed by reference to the adapter, so adding to or clearing this list and then calling
     * notifyDataSetChanged is how the grid is refreshed.
     */
    List<AllChannelModel> vodModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Rebuilt on each long press and holds only the id of the pressed entry.
     */
    FavouriteChannelModel fmodel;

    /**
     * Player key used by onLinkSelected; it must be set by logoclick or a dialog callback before a
     * link dialog is answered, because the link dialog reports only the link.
     */
    String playerSelected;
    /**
     * Field state survives view recreation while the fragment instance lives, so this flag tells
     * the first view creation from later ones.
     */
    boolean firstTime = true;

    /**
     * Position of the last tapped entry, kept because the player dialog answers later without a
     * position.
     */
    private int mPosition;

    /**
     * Static so the static onAdded can show toasts; it is set in onAttach and keeps the last
     * attached context.
     */
    static Context ctx;

    /**
     * Hold this fragment so the anonymous adapter and ad listeners can pass it on, since inside
     * those classes 'this' is the anonymous object.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;

    ProgressBar progressBar_vod;
    TextView vod_msg_tv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progressBar_vod = view.findViewById(R.id.progressBar_vod);
        vod_msg_tv = view.findViewById(R.id.vod_msg_tv);

        // Both start hidden; showData shows the message only when no entry matches.
        vod_msg_tv.setVisibility(View.GONE);
        progressBar_vod.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_vod = view.findViewById(R.id.vod_recyclerView);
        // 3 columns in portrait, 5 otherwise, matching onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        else
            {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_vod.setLayoutManager(layoutManager);

        // The adapter is subclassed here so its tap hooks can reach this fragment's fields and
        // methods.
        vodChannelAdapter = new MainActivityChannelAdapter(getActivity(), vodModel)
        {
            @Override
            public void logoclick(int position)
            {
                // Stored before either branch so onJustOnceClicked and onAlwaysClicked can replay
                // playChannel for the same entry.
                mPosition = position;
                // When a player was saved through onAlwaysClicked, the dialog is skipped and the
                // saved key is used for both playerSelected and playChannel.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false))
                {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                }
                else
                {
                    // Shows the player dialog; playback continues only when it calls
                    // onJustOnceClicked or onAlwaysClicked.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position)
            {
                fmodel = new FavouriteChannelModel();
                fmodel.setId(vodModel.get(position).getId());
                // Passes the entry position, true and the section tag "vod" to the shared
                // confirmation dialog; the result is reported through the static onAdded.
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "vod");
            }
        };

        recyclerView_vod.setAdapter(vodChannelAdapter);

        // showData appends without clearing, so it runs only on the first view creation or when
        // the list is empty, for example after onDetach cleared it; otherwise entries would appear
        // twice.
        if (firstTime)
        {
            firstTime = false;
            showData();
        }
        else if(vodModel.size() <= 0)
            {
            showData();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait or landscape leaves the current layout manager in
        // place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // A new layout manager is needed because one cannot be shared by two views, and
            // replacing it relayouts the grid with the new column count.
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_vod.setLayoutManager(layoutManager);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_vod.setLayoutManager(layoutManager);
        }
    }

    /**
     * Holds the inflated root view returned by onCreateView.
     */
    View v;

    public VODFragment()
    {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_vod, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        ctx = context;

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (vodChannelAdapter != null)
        {
            // Emptying the list here makes the next onViewCreated see an empty list and reload it
            // through showData.
            vodModel.clear();
            vodChannelAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Collects every entry of MainActivity.allChannelArrayListfull whose category contains "vod"
     * in any letter case, for example "Movies VOD", and shows "Coming Soon." when nothing matches
     * or the source list is null.
     */
    public void showData()
    {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0)
        {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull)
            {
                if (model.getCategory().toLowerCase().contains("vod"))
                {
                    vodModel.add(model);
                    // Notifies once per added entry; a single call after the loop would give the
                    // same final grid.
                    vodChannelAdapter.notifyDataSetChanged();
                }
            }
            if (vodModel.size() <= 0)
            {
                vod_msg_tv.setText("Coming Soon.");
                vod_msg_tv.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            vod_msg_tv.setText("Coming Soon.");
            vod_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the result of adding a favourite from the confirmation dialog: 1 shows the success
     * toast and any other value the failure toast.
     */
    public static void onAdded(int result, int pos)
    {
        if (result == 1)
        {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the connection first, then picks a path by which links the entry has. A link counts
     * as missing when its text is exactly "null". If link2 or link3 is present, the user picks
     * among all three links in a dialog; if only link1 is present, it goes straight to
     * selectPlayer; if none is, a toast says so. Either path may first show an interstitial.
     */
    public void playChannel(int position, String player)
    {
        if (DetectConnection.checkInternetConnection(ctx))
        {
            // The OR means one extra link is enough: with link2 "null" and link3 set, the dialog
            // is still shown with all three values.
            if (!vodModel.get(position).getLink2().matches("null") || !vodModel.get(position).getLink3().matches("null"))
            {
                // Several links available: let the user pick one after the ad
                if (MainActivity.AD_INTERSTITIAL)
                {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener()
                    {
                        // The link dialog opens in both adHidden and adNotDisplayed, so the user
                        // reaches it whether the ad was closed or never appeared.
                        @Override
                        public void adHidden(Ad ad)
                        {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, vodModel.get(position).getLink1(), vodModel.get(position).getLink2(), vodModel.get(position).getLink3(), selectionListener);
                        }

                        @Override
                        public void adDisplayed(Ad ad)
                        {
                            System.out.println("adDisplayed");
                        }

                        @Override
                        public void adClicked(Ad ad)
                        {
                            System.out.println("adClicked");
                        }

                        @Override
                        public void adNotDisplayed(Ad ad)
                        {
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx, vodModel.get(position).getLink1(), vodModel.get(position).getLink2(), vodModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                }
                else if (MainActivity.loadedAd != null)
                {
                    // The flag is set true before the ready check, so the next tap tries
                    // StartAppAd even if this ad was not ready.
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    if (interstitialAd.isAdReadyToDisplay())
                    {
                        interstitialAd.showAndRender(MainActivity.loadedAd);
                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener()
                        {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd)
                            {
                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd)
                            {
                                // Once the AppLovin ad closes, loadAdd is called on MainActivity
                                // with the context before continuing, and the link dialog opens
                                // only then.
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx, vodModel.get(position).getLink1(), vodModel.get(position).getLink2(), vodModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    }
                    else
                    {
                        // When the ad is not ready the dialog opens at once, so a missing ad never
                        // blocks playback.
                        helperClass.showLinkDialog(ctx, vodModel.get(position).getLink1(), vodModel.get(position).getLink2(), vodModel.get(position).getLink3(), selectionListener);
                    }
                }
                else
                {
                    helperClass.showLinkDialog(ctx, vodModel.get(position).getLink1(), vodModel.get(position).getLink2(), vodModel.get(position).getLink3(), selectionListener);
                }
            }
            else
            {
                // Only link1 remains to try here; its ad paths mirror the multi-link ones, but end
                // in selectPlayer with link1 in place of the link dialog.
                if (!vodModel.get(position).getLink1().matches("null"))
                {
                    if (MainActivity.AD_INTERSTITIAL)
                    {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener()
                        {
                            @Override
                            public void adHidden(Ad ad)
                            {
                                System.out.println("adHidden");
                                selectPlayer(player, vodModel.get(position).getLink1());
                            }

                            @Override
                            public void adDisplayed(Ad ad)
                            {
                                System.out.println("adDisplayed");
                            }

                            @Override
                            public void adClicked(Ad ad)
                            {
                                System.out.println("adClicked");
                            }

                            @Override
                            public void adNotDisplayed(Ad ad)
                            {
                                System.out.println("adNotDisplayed");
                                selectPlayer(player, vodModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    }
                    else if (MainActivity.loadedAd != null)
                    {
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay())
                        {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener()
                            {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd)
                                {
                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd)
                                {
                                    // Same continuation as the multi-link case: loadAdd is called
                                    // first, then link1 goes to selectPlayer with the player key
                                    // passed into playChannel.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, vodModel.get(position).getLink1());
                                }
                            });
                        }
                        else
                        {
                            selectPlayer(player, vodModel.get(position).getLink1());
                        }
                    }
                    else
                    {
                        selectPlayer(player, vodModel.get(position).getLink1());
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the player key to a launch. "android" opens VideoPlayerActivity directly with the raw
     * link under the extra "Channel Link"; each other key first checks that its package is
     * installed, then waits for helperClass.getLink to deliver a link through VolleyCallback
     * before starting the external app. A missing app brings up the not-installed dialog, and a
     * key matching no case does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink)
    {
        switch (selectedPlayer)
        {
            case "android":

                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link" , chanelLink);
                ctx.startActivity(videoPlayerActivity);

                break;

            case "mx":

                // Two package names are accepted; the first is preferred when both are installed,
                // and each one needs its own activity class name in the intent.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro"))
                {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad"))
                    {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                        {
                            @Override
                            public void onLinkGenerated(String channelLink)
                            {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);

                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred()
                            {
                                // Error callbacks only show a toast; nothing is retried.
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro"))
                    {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                        {
                            @Override
                            public void onLinkGenerated(String channelLink)
                            {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);

                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred()
                            {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                else
                {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }

                break;

            case "vlc":

                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc"))
                {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                    {
                        @Override
                        public void onLinkGenerated(String channelLink)
                        {
                            Uri uri = Uri.parse(channelLink);

                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
                        }

                        @Override
                        public void onErrorOccurred()
                        {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }

                break;

            case "bup":

                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp"))
                {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                    {
                        @Override
                        public void onLinkGenerated(String channelLink)
                        {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);

                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred()
                        {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
                }

                break;

            case "localcast":

                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast"))
                {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                    {
                        @Override
                        public void onLinkGenerated(String channelLink)
                        {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);

                            localcastIntent.setDataAndType(videoUri, "video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(localcastIntent);
                        }

                        @Override
                        public void onErrorOccurred()
                        {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
                }

                break;

            case "xyz":

                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer"))
                {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback()
                    {
                        @Override
                        public void onLinkGenerated(String channelLink)
                        {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);

                            xyzIntent.setDataAndType(videoUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred()
                        {
                            // Unlike the other players, a getLink error here is reported as an
                            // unsupported link format.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }

                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player)
    {
        playerSelected = player;
        // Plays without saving the choice, so the next tap shows the player dialog again.
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player)
    {
        playerSelected = player;

        // The preference keys here are the ones logoclick reads; commit writes them synchronously,
        // so the choice is already stored when playChannel runs.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link)
    {
        // Uses the player key stored before the link dialog opened, since the dialog returns only
        // the chosen link.
        selectPlayer(playerSelected, link);
    }
}
