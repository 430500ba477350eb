/*
 * Checks the player setting. Its row opens a dialog of radio buttons, and a tap on one stores the
 * choice in the APP_PREF_WORLDLIVE preferences, closes the dialog and updates the shown name. A
 * later screen reads the choice back. Robolectric starts each test with empty preferences, so the
 * first screen shows Always ask.
 */
package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static AlertDialog openPlayerDialog(SettingsActivity activity) {
        activity.findViewById(R.id.settings_activity_player_ll).performClick();
        // Robolectric's latest dialog is the one this click has just opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String shownPlayer(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.settings_activity_player_name)).getText().toString();
    }

    @Test
    public void choosingAPlayerShowsItsNameAndStoresItThenAlwaysAskClearsIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Always ask", shownPlayer(activity));

        AlertDialog dialog = openPlayerDialog(activity);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_always_ask)).isChecked());
        // The radio click alone is enough to store the choice and close the dialog.
        dialog.findViewById(R.id.radio_bup).performClick();

        // This is read through the first screen, yet it still sees what the second screen writes
        // below, since both use the same preference file.
        SharedPreferences preferences = activity.getSharedPreferences("APP_PREF_WORLDLIVE", Context.MODE_PRIVATE);
        assertEquals("BubbleUPnP Player", shownPlayer(activity));
        assertTrue(preferences.getBoolean("isPlayerSet", false));
        assertEquals("bup", preferences.getString("player", null));
        assertFalse(dialog.isShowing());

        // A new screen shows the stored player, and its dialog has it checked.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("BubbleUPnP Player", shownPlayer(again));
        dialog = openPlayerDialog(again);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_bup)).isChecked());

        dialog.findViewById(R.id.radio_always_ask).performClick();
        assertEquals("Always ask", shownPlayer(again));
        // The default here is true, so a false result means the key is stored as false, not
        // removed.
        assertFalse(preferences.getBoolean("isPlayerSet", true));
        // A third, fresh screen shows that the cleared choice persists.
        assertEquals("Always ask", shownPlayer(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }
}
