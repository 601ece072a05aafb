package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Municipio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

        ListPreference tipoPago = (ListPreference) findPreference("tipo_pago");
        if (tipoPago != null) {
            limitarMediosDePago(tipoPago);
        }
    }

    /**
     * Offers only "todos" and the methods the municipio enables (its comma-separated metodoPago).
     */
    @SuppressWarnings("deprecation")
    private void limitarMediosDePago(ListPreference tipoPago) {
        Municipio municipio = new SharedPreference(this).getMunicipio();
        if (municipio.getMetodoPago() == null || municipio.getMetodoPago().isEmpty()) {
            return;
        }
        List<String> habilitados = Arrays.asList(municipio.getMetodoPago().split(","));
        CharSequence[] titulos = tipoPago.getEntries();
        CharSequence[] valores = tipoPago.getEntryValues();
        List<CharSequence> nuevosTitulos = new ArrayList<>();
        List<CharSequence> nuevosValores = new ArrayList<>();
        for (int i = 0; i < valores.length; i++) {
            String valor = valores[i].toString();
            if (valor.equals("todos") || habilitados.contains(valor)) {
                nuevosTitulos.add(titulos[i]);
                nuevosValores.add(valores[i]);
            }
        }
        tipoPago.setEntries(nuevosTitulos.toArray(new CharSequence[0]));
        tipoPago.setEntryValues(nuevosValores.toArray(new CharSequence[0]));
    }
}
