/*
 * Lets the user pick a vehicle plate and a zone before starting a parking session, beside a card
 * with the account number and balance. onCreate loads account, balance, plate and zone from
 * SharedPreference through updateEstado. onCreateView fills both spinners from the stored lists
 * and calls updateUI, which refreshes the card, refills the spinners and reselects the stored
 * plate and zone. Selection listeners and the getSeleccionada methods keep mPatente (as text) and
 * mZona (as a Zona) in step with the spinners. The instance is retained, so these fields survive
 * configuration changes while the views are rebuilt.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.Zona;

/**
 * A simple {@link Fragment} subclass.
 */
@Keep
public class InicioEstacionamientoFragment extends Fragment {
    private static final String ARG_PARAM1 = "nroCuenta";
    private static final String ARG_PARAM2 = "saldo";
    private static final String ARG_PARAM3 = "patente";
    private static final String ARG_PARAM4 = "zona";
    private String mNroCuenta;
    private String mSaldo;
    private String mPatente;
    private Zona mZona;
    private TextView mNroCuentaTextView;
    private TextView mSaldoTextView;
    private Spinner patenteSpinner;
    private Spinner zonaSpinner;
    private CardView cardView;
    private SharedPreference preference;

    public InicioEstacionamientoFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the plate straight from the spinner and overwrites mPatente with its text. A position
     * below zero means nothing is selected, e.g. when there are no plates, and clears mPatente to
     * null.
     */
    public Patente getPatenteSeleccionada() {
        if (patenteSpinner.getSelectedItemPosition() < 0) {
            this.mPatente = null;
            return null;
        } else {
            Patente aux = (Patente) patenteSpinner.getItemAtPosition(patenteSpinner.getSelectedItemPosition());
            this.mPatente = aux.toString();
            return aux;
        }
    }

    /**
     * With no selection the position is negative and AdapterView.getItemAtPosition returns null,
     * so both the result and mZona become null.
     */
    public Zona getZonaSeleccionada() {
        this.mZona = (Zona) zonaSpinner.getItemAtPosition(zonaSpinner.getSelectedItemPosition());
        return this.mZona;
    }

    public String getmNroCuenta() {
        return mNroCuenta;
    }

    public String getmPatente() {
        return mPatente;
    }

    public String getmSaldo() {
        return mSaldo;
    }

    public Zona getmZona() {
        return mZona;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so updateEstado is not rerun there and the cached
        // selection survives while the spinners are rebuilt.
        setRetainInstance(true);
        preference = new SharedPreference(getActivity());

        updateEstado();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inicio_estacionamiento, container, false);

        cardView = (CardView) view.findViewById(R.id.cardSaldo);
        mNroCuentaTextView = (TextView) view.findViewById(R.id.nroCuentaTextView);
        mSaldoTextView = (TextView) view.findViewById(R.id.saldoTextView);

        patenteSpinner = (Spinner) view.findViewById(R.id.patenteSpinner);
        // Both spinners get adapters built over the stored lists; updatePatentes and updateZonas
        // later clear and refill these same adapters instead of creating new ones.
        ArrayAdapter<Patente> patenteArrayAdapter = new ArrayAdapter<Patente>(getContext(), android.R.layout.simple_spinner_item, preference.getPatentes());
        patenteArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        patenteSpinner.setAdapter(patenteArrayAdapter);
        // A tap is acted on only when the finger lifts; if there are no plates yet, the host is
        // cast to MainActivity and asked to show its plate dialog. Returning false lets the
        // spinner still handle the touch and open its list.
        patenteSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (patenteSpinner.getAdapter().isEmpty()) {
                        ((MainActivity) getActivity()).mostrarDialogPatente();
                    }
                }

                return false;
            }
        });
        patenteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps only the plate's text; getPatenteSeleccionada looks the Patente object up
                // again from the spinner.
                mPatente = ((ArrayAdapter<Patente>) patenteSpinner.getAdapter()).getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        zonaSpinner = (Spinner) view.findViewById(R.id.zonaSpinner);
        ArrayAdapter<Zona> zonaArrayAdapter = new ArrayAdapter<Zona>(getContext(), android.R.layout.simple_spinner_item, preference.getZonas());
        zonaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zonaSpinner.setAdapter(zonaArrayAdapter);
        zonaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The zone is kept as the Zona object itself, which selectZona later matches by
                // equality.
                mZona = ((ArrayAdapter<Zona>) zonaSpinner.getAdapter()).getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        updateUI();

        return view;
    }

    /**
     * Restores a plate given as text by wrapping it in a new Patente and asking the adapter for
     * its index, so a match depends on how Patente defines equality. Null or empty text, or a
     * plate not in the list (index -1), leaves the current selection untouched.
     */
    public void selectPatente(String val) {
        if (val != null && !val.isEmpty()) {
            Patente aux = new Patente(val);
            int position = ((ArrayAdapter<Patente>) patenteSpinner.getAdapter()).getPosition(aux);
            if (position >= 0) {
                patenteSpinner.setSelection(position);
            }
        }
    }

    /**
     * Same lookup for zones using Zona equality; null or an unknown zone changes nothing.
     */
    public void selectZona(Zona val) {
        if (val != null) {
            int position = ((ArrayAdapter<Zona>) zonaSpinner.getAdapter()).getPosition(val);
            if (position >= 0) {
                zonaSpinner.setSelection(position);
            }

        }
    }

    public void setmNroCuenta(String mNroCuenta) {
        this.mNroCuenta = mNroCuenta;
    }

    public void setmPatente(String mPatente) {
        this.mPatente = mPatente;
    }

    public void setmSaldo(String mSaldo) {
        this.mSaldo = mSaldo;
    }

    public void setmZona(Zona mZona) {
        this.mZona = mZona;
    }

    /**
     * Reads everything from the stored parking status except the account number, which comes from
     * the stored user; the spinners are not touched until updateUI runs.
     */
    public void updateEstado() {
        EstadoEstacionamiento estadoEstacionamiento = preference.getEstadoEstacionamiento();
        this.mNroCuenta = preference.getUsuario().getNroCuenta();
        this.mSaldo = estadoEstacionamiento.getSaldo();
        this.mPatente = estadoEstacionamiento.getPatente();
        this.mZona = estadoEstacionamiento.getZona();
    }

    public void updatePatentes() {
        // The null checks make this do nothing before onCreateView has created the spinner;
        // otherwise the adapter is cleared, refilled from the stored plates and told to redraw.
        if (patenteSpinner != null && patenteSpinner.getAdapter() != null) {
            ((ArrayAdapter<Patente>) patenteSpinner.getAdapter()).clear();
            ((ArrayAdapter<Patente>) patenteSpinner.getAdapter()).addAll(preference.getPatentes());
            ((ArrayAdapter<Patente>) patenteSpinner.getAdapter()).notifyDataSetChanged();
        }
    }

    public void updateUI() {
        try {
            // Null account or balance is shown as empty text, since formatting null into the
            // resource would print the word null.
            mNroCuentaTextView.setText(getString(R.string.em_nro_cuenta, (getmNroCuenta() == null) ? "" : getmNroCuenta()));
            mSaldoTextView.setText(getString(R.string.em_saldo, (getmSaldo() != null) ? getmSaldo() : ""));

            // Same rule as the running-session screen: a minus sign in the balance text paints the
            // card red; otherwise, including null, the account color is used, and nothing changes
            // while detached.
            if (getmSaldo() != null && getmSaldo().contains("-")) {
                if (getActivity() != null && getActivity().getResources() != null) {

                    cardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorButtonRed));
                }
            } else {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorCardCuenta));
                }
            }
        } catch (Exception e) {
            Log.d("updateUI", e.getMessage());
        }

        // The refills run before the reselection because clearing an adapter drops its entries, so
        // the stored plate and zone can only be selected again once the lists are filled.
        updatePatentes();
        updateZonas();
        selectPatente(getmPatente());
        selectZona(getmZona());
    }

    public void updateZonas() {
        // Like updatePatentes, this does nothing before the zone spinner exists, then clears,
        // refills from the stored zones and notifies the adapter.
        if (zonaSpinner != null && zonaSpinner.getAdapter() != null) {
            ((ArrayAdapter<Zona>) zonaSpinner.getAdapter()).clear();
            ((ArrayAdapter<Zona>) zonaSpinner.getAdapter()).addAll(preference.getZonas());
            ((ArrayAdapter<Zona>) zonaSpinner.getAdapter()).notifyDataSetChanged();
        }
    }
}
