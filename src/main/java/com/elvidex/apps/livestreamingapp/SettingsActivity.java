/*
 * Lets the user pick which player handles streams and keeps that choice in the app-private
 * preferences file under the keys "isPlayerSet" and "player". init loads the preferences and a
 * shared editor, then sets the row label from the stored values. Tapping the row opens a dialog of
 * radio buttons, pre-checked the same way. onRadioButtonClicked writes the picked key, updates the
 * label and closes that dialog, so it depends on showSetPlayerDialog having filled the dialog
 * field first.
 */
package com.elvidex.apps.livestreamingapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    LinearLayout video_playerLL;
    TextView playerName;
    /**
     * Set by showSetPlayerDialog and dismissed by onRadioButtonClicked; each new dialog replaces
     * the previous reference.
     */
    AlertDialog dialog;
    SharedPreferences preferences;
    /**
     * One editor is created in init and reused for every commit in onRadioButtonClicked.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The incoming screen slides in from the right while the outgoing one slides to the left.
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        getSupportActionBar().setTitle("Settings");
        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init must run after setContentView, because its findViewById calls read the inflated
        // layout.
        init();
    }

    public void init(){
        // MODE_PRIVATE limits the file to this app; the same name and keys must be used by any
        // code that reads the choice.
        preferences = getSharedPreferences("APP_PREF_WORLDLIVE",MODE_PRIVATE);
        editor = preferences.edit();
        video_playerLL= findViewById(R.id.settings_activity_player_ll);
        playerName = findViewById(R.id.settings_activity_player_name);
        video_playerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetPlayerDialog();
            }
        });
        // The "always ask" text is shown unless the flag is true and a player key exists; for
        // example flag true with "vlc" shows the vlc_player string, while an unknown key matches
        // no branch and leaves the label's layout text.
        if(preferences.getBoolean("isPlayerSet",false)){
            // The null default tells a missing key apart, so the "" defaults below never take
            // effect.
            if(preferences.getString("player",null) !=null) {
                if (preferences.getString("player", "").equals("android")) {
                    playerName.setText(getResources().getString(R.string.android_player));
                } else if (preferences.getString("player", "").equals("mx")) {
                    playerName.setText(getResources().getString(R.string.mx_player));
                } else if (preferences.getString("player", "").equals("vlc")) {
                    playerName.setText(getResources().getString(R.string.vlc_player));
                }else if (preferences.getString("player", "").equals("bup")) {
                    playerName.setText(getResources().getString(R.string.bubbleupnp_player_full));
                }else if (preferences.getString("player", "").equals("localcast")) {
                    playerName.setText(getResources().getString(R.string.localcast_player_full));
                }else if (preferences.getString("player", "").equals("xyz")) {
                    playerName.setText(getResources().getString(R.string.xyz_player));
                }

            }else{
                playerName.setText(getResources().getString(R.string.always_ask));
            }
        }else{
            playerName.setText(getResources().getString(R.string.always_ask));
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; returning false for any other item leaves it to default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    private void showSetPlayerDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog provides the container once setView is
        // called.
        final View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_player, null);
        //defining views
        RadioButton alwaysRB = mView.findViewById(R.id.radio_always_ask);
        RadioButton androidRB = mView.findViewById(R.id.radio_android);
        RadioButton mxRB = mView.findViewById(R.id.radio_mx);
        RadioButton vlcRB = mView.findViewById(R.id.radio_vlc);
        RadioButton bupRB = mView.findViewById(R.id.radio_bup);
        RadioButton localcastRB = mView.findViewById(R.id.radio_localcast);
        RadioButton xyzRB = mView.findViewById(R.id.radio_xyz);

        // Uses the same mapping as init; a stored key that matches none of the six leaves every
        // button unchecked.
        if(preferences.getBoolean("isPlayerSet",false)){
            if(preferences.getString("player",null) !=null){
                if(preferences.getString("player","").equals("android")){
                    androidRB.setChecked(true);
                }else if(preferences.getString("player","").equals("mx")){
                    mxRB.setChecked(true);
                }

                else if(preferences.getString("player","").equals("vlc")){
                    vlcRB.setChecked(true);
                }
                else if(preferences.getString("player","").equals("bup")){
                    bupRB.setChecked(true);
                }
                else if(preferences.getString("player","").equals("localcast")){
                    localcastRB.setChecked(true);
                }
                else if(preferences.getString("player","").equals("xyz")){
                    xyzRB.setChecked(true);
                }
            }else{
                alwaysRB.setChecked(true);
            }
        }else{
            alwaysRB.setChecked(true);
        }
        mBuilder.setView(mView);
        // The only button is labelled "Cancel" although it sits in the positive slot; it just
        // closes the dialog, because saving happens when a radio button is tapped.
        mBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Kept in the field so onRadioButtonClicked can close this same dialog after saving.
        dialog = mBuilder.create();
        dialog.show();
    }
    /**
     * Takes the tapped radio button and acts only if it is now checked; each case updates the
     * label, writes the flag and key, commits and closes the dialog. For example, tapping radio_mx
     * stores isPlayerSet=true and player="mx".
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_android:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.android_player));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","android");
                    // commit writes synchronously and returns whether the write succeeded; that
                    // result is ignored.
                    editor.commit();
                    dialog.dismiss();
                }
                break;
            case R.id.radio_mx:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.mx_player));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","mx");
                    editor.commit();
                    dialog.dismiss();
                }
                break;
            case R.id.radio_vlc:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.vlc_player));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","vlc");
                    editor.commit();
                    dialog.dismiss();
                }
                break;
            case R.id.radio_always_ask:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.always_ask));
                    // Only the flag is cleared; the old "player" value stays stored, but readers
                    // in this file ignore it while the flag is false.
                    editor.putBoolean("isPlayerSet",false);
                    editor.commit();
                    dialog.dismiss();
                }
                break;

            case R.id.radio_bup:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.bubbleupnp_player_full));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","bup");
                    editor.commit();
                    dialog.dismiss();
                }
                break;
            case R.id.radio_localcast:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.localcast_player_full));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","localcast");
                    editor.commit();
                    dialog.dismiss();
                }
                break;
            case R.id.radio_xyz:
                if (checked) {
                    playerName.setText(getResources().getString(R.string.xyz_player));
                    editor.putBoolean("isPlayerSet",true);
                    editor.putString("player","xyz");
                    editor.commit();
                    dialog.dismiss();
                }
                break;
        }
    }




}
