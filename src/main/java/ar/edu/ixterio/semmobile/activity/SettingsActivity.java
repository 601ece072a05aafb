package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.lamatanza.R;

/**
 * User settings, kept in the default SharedPreferences: the parking reminder (alarma_switch,
 * alarma_frequency), the SEM notifications (notifications_sem) and the preferred payment method
 * (tipo_pago). MainActivity reads them when a parking starts and when this screen closes.
 */
@Keep
public class SettingsActivity extends AppCompatPreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the defaults (reminder every 15 minutes, notifications on, "todos") once.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
