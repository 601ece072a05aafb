/*
 * Shows the parking session that is running: account number, balance, plate, zone, start time,
 * control number, infraction count and a live elapsed-time clock. onCreate loads every value from
 * the SharedPreference store into plain fields through updateEstado, before any view exists.
 * onCreateView then binds the widgets and calls updateUI, which copies the fields into them and
 * starts the clock. Because the instance is retained, the fields outlive a configuration change
 * and only the views are rebuilt.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.util.SEMUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FinalizarEstacionamientoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@Keep
public class FinalizarEstacionamientoFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the inicioNuevo flag.
     */
    private static final String ARG_PARAM = "inicioNuevo";
    private TextView mNroCuentaTextView;
    private TextView mSaldoTextView;
    private TextView mPatenteTextView;
    private TextView mZonaTextView;
    private TextView mHoraInicioTextView;
    private TextView mNroCtrlTextView;
    private TextView mInfraccionesTextView;
    private CardView cardView;
    private Button mInicioMultipleButton;
    private String mNroCuenta;
    private String mSaldo;
    private String mPatente;
    private String mZona;
    private String mHoraInicio;
    private String mNroCtrl;
    private String mInfracciones;
    /**
     * Together with the municipality's parking maximum, this decides whether updateUI shows the
     * multiple-start button.
     */
    private Boolean mInicioNuevo;
    /**
     * Seconds already elapsed in the session when it was loaded; updateUI turns this into the
     * chronometer base, and null leaves the base as it was.
     */
    private Long progresoEnSegundos;
    private Chronometer chronometer;
    private SharedPreference preference;

    public FinalizarEstacionamientoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FinalizarEstacionamientoFragment.
     */
    public static FinalizarEstacionamientoFragment newInstance(Boolean inicioNuevo) {
        FinalizarEstacionamientoFragment fragment = new FinalizarEstacionamientoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM, inicioNuevo);
        fragment.setArguments(args);
        return fragment;
    }

    public Long getProgresoEnSegundos() {
        return progresoEnSegundos;
    }

    public String getmHoraInicio() {
        return mHoraInicio;
    }

    public String getmInfracciones() {
        return mInfracciones;
    }

    public String getmNroCtrl() {
        return mNroCtrl;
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

    public String getmZona() {
        return mZona;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate and updateEstado are not
        // rerun there and the loaded fields survive while onCreateView rebuilds the views.
        setRetainInstance(true);

        // Must exist before updateEstado, which reads every value through it.
        preference = new SharedPreference(getActivity());

        updateEstado();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finalizar_estacionamiento, container, false);

        cardView = (CardView) view.findViewById(R.id.cardSaldo);
        mNroCuentaTextView = (TextView) view.findViewById(R.id.nroCuentaTextView);
        mSaldoTextView = (TextView) view.findViewById(R.id.saldoTextView);
        mPatenteTextView = (TextView) view.findViewById(R.id.patenteTextView);
        mZonaTextView = (TextView) view.findViewById(R.id.zonaTextView);
        mHoraInicioTextView = (TextView) view.findViewById(R.id.horaInicioTextView);
        mNroCtrlTextView = (TextView) view.findViewById(R.id.nroCtrlTextView);
        mInfraccionesTextView = (TextView) view.findViewById(R.id.infraccionesTextView);
        mInicioMultipleButton = (Button) view.findViewById(R.id.inicio_multiple_button);
        chronometer = (Chronometer) view.findViewById(R.id.tiempo);
        // Chronometer's %s gives MM:SS under an hour, so this prefix pads it to HH:MM:SS from the
        // first frame, before any tick has run.
        chronometer.setFormat("00:%s");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                long time;
                String format;
                // Elapsed milliseconds since the base, the same span the clock displays.
                time = SystemClock.elapsedRealtime() - cArg.getBase();
                // Past one hour the clock's own text becomes H:MM:SS, so only a single 0 is
                // prefixed; e.g. 1 h 5 min 3 s shows 1:05:03 and becomes 01:05:03, while 25 min
                // shows 25:00 and becomes 00:25:00.
                if (time > 3600 * 1000) {
                    format = "0%s";
                } else {
                    format = "00:%s";
                }
                cArg.setFormat(format);
            }
        });

        updateUI();

        return view;
    }

    /**
     * Setters only replace the cached value; the screen changes on the next updateUI call.
     */
    public void setProgresoEnSegundos(Long progresoEnSegundos) {
        this.progresoEnSegundos = progresoEnSegundos;
    }

    public void setmHoraInicio(String mHoraInicio) {
        this.mHoraInicio = mHoraInicio;
    }

    public void setmInfracciones(String mInfracciones) {
        this.mInfracciones = mInfracciones;
    }

    public void setmNroCtrl(String mNroCtrl) {
        this.mNroCtrl = mNroCtrl;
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

    public void setmZona(String mZona) {
        this.mZona = mZona;
    }

    public void updateEstado() {
        EstacionamientoActivo estacionamientoActivo = preference.getEstacionamientoActivo();
        this.mNroCuenta = preference.getUsuario().getNroCuenta();
        // The balance is taken from the general parking status, while plate, zone, time and
        // counters come from the active session object.
        this.mSaldo = preference.getEstadoEstacionamiento().getSaldo();
        this.mPatente = estacionamientoActivo.getMatricula();
        // A null zone, control number or infraction count falls back to fixed text ("", "0000",
        // "0"), so updateUI never formats null for them; plate, time and account are copied as
        // they are and may be null.
        this.mZona = estacionamientoActivo.getZona() != null ? estacionamientoActivo.getZona().getName() : "";
        this.mHoraInicio = estacionamientoActivo.getHora();
        this.mNroCtrl = estacionamientoActivo.getNroCtrl() != null ? estacionamientoActivo.getNroCtrl().toString() : "0000";
        this.mInfracciones = estacionamientoActivo.getCantidadInfracciones() != null ? estacionamientoActivo.getCantidadInfracciones().toString() : "0";

        // Left null if the stored value is null, which updateUI reads as not a new start.
        this.mInicioNuevo = estacionamientoActivo.getInicioNuevo();

        this.progresoEnSegundos = estacionamientoActivo.getProgresoEnSegundos();
    }

    public void updateUI() {
        // Everything that touches the labels and clock sits in this try, so a failure such as a
        // call before onCreateView has bound the views is logged instead of thrown.
        try {
            mNroCuentaTextView.setText(getString(R.string.em_nro_cuenta, getmNroCuenta()));
            mSaldoTextView.setText(getString(R.string.em_saldo, (getmSaldo() == null) ? "" : getmSaldo()));
            // A minus sign anywhere in the balance text counts as a negative balance and paints
            // the card red, e.g. "-150.00"; any other text, or null, gets the normal account
            // color. While detached from an activity the color is left unchanged.
            if (getmSaldo() != null && getmSaldo().contains("-")) {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorButtonRed));
                }
            } else {
                if (getActivity() != null && getActivity().getResources() != null) {
                    cardView.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorCardCuenta));
                }
            }

            // Each label comes from a string resource filled with one value and is rendered
            // through SEMUtil.fromHtml, so the resource text may carry HTML markup.
            mPatenteTextView.setText(SEMUtil.fromHtml(getString(R.string.em_patente_inicio, getmPatente())));
            mZonaTextView.setText(SEMUtil.fromHtml(getString(R.string.em_zona_inicio, getmZona())));
            mHoraInicioTextView.setText(SEMUtil.fromHtml(getString(R.string.em_hora_inicio, getmHoraInicio())));
            mNroCtrlTextView.setText(SEMUtil.fromHtml(getString(R.string.em_nro_control_inicio, getmNroCtrl())));
            mInfraccionesTextView.setText(SEMUtil.fromHtml(getString(R.string.em_estacionamiento_infracciones_inicio, getmInfracciones())));

            // Moving the base back by the stored seconds makes the clock resume from the session's
            // real duration; 90 stored seconds put the base 90000 ms in the past, so the first
            // frame shows 00:01:30.
            if (getProgresoEnSegundos() != null) {
                chronometer.setBase(SystemClock.elapsedRealtime() - (getProgresoEnSegundos() * 1000L));
            }
            chronometer.start();
        } catch (Exception e) {
            Log.e("FE Frag - Error", e.getMessage());
        }

        // The multiple-start button appears only when the municipality allows more than one
        // simultaneous parking and the loaded session is flagged as a new start; this check sits
        // outside the try above.
        if (preference.getMunicipio().getEstacionamientoMax() > 1 && Boolean.TRUE.equals(mInicioNuevo)) {
            mInicioMultipleButton.setVisibility(View.VISIBLE);
        } else {
            mInicioMultipleButton.setVisibility(View.GONE);
        }
    }
}
