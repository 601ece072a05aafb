/*
 * Runs the voluntary payment of a fine through Decidir, starting from the amount and record number
 * passed in the intent. Background requests go through a retained SEMFragmentTask: on the first
 * resume it loads payment parameters, whose reply fills the card spinner and starts a query for
 * the last transaction. That query decides whether a new payment can be started or a pending one
 * paid or cancelled. Every reply is handled in recibirRespuesta, which stores it, sets the layout
 * applied by showLayout and may start the next request. Starting or resuming a payment writes the
 * operation into the stored Decidir record and opens DecidirWebActivity.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoDecidir;
import ar.edu.ixterio.semmobile.model.MetodoPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements TaskCallbacks so the retained task fragment reports the start, result and
 * cancellation of each request back here; realizarOperacion maps a task back to the method that
 * starts it.
 */
@Keep
public class PagoInfraccionDecidirActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Which of the three screen states showLayout makes visible; starts on the form and is
     * switched to the progress bar before each request.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private String monto;
    private String acta;
    /**
     * True when the last transaction allows a new payment to be started; habilitarIniciarPago
     * shows the start form when true, or the pay and cancel buttons when false.
     */
    private Boolean iniciarPago = true;
    private Boolean confirmarPago = false;
    /**
     * Last reply received; kept so onResume can replay it and onSaveInstanceState can save it as
     * JSON, and read as a ResponseWS by transaccionIniciada.
     */
    private ResponseHttp response;

    private SharedPreference preference;
    private Usuario usuario;
    private Municipio municipio;
    private MetodoPago metodoPago;
    /**
     * Transaction code taken from the last reply; sent when cancelling and saved as the operation
     * number before paying.
     */
    private Long codTran;
    private String preferenceId;
    private String idPago;
    private Long fineId;
    private String tipo;

    private View mFormTransaccionView;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private Spinner mMetodoPagoSpinner;
    private Button mCancelarButton;
    private Button mPagarButton;
    private CardView mCardView;
    /**
     * Retained fragment that runs one background task at a time and survives recreation; it is
     * looked up again by TAG_TASK_FRAGMENT.
     */
    private SEMFragmentTask mTaskFragment;
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pago_infraccion_decidir);

        // Obtener datos por parametros
        acta = getIntent().getStringExtra("acta");
        monto = getIntent().getStringExtra("monto");
        // Record id sent as nroActa when a payment starts; 0 when the extra is absent.
        fineId = getIntent().getLongExtra("fineId", 0L);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mMetodoPagoSpinner = (Spinner) findViewById(R.id.cmb_metodo_pago);
        // After a recreation the 92 reply is gone, so the spinner is refilled from the stored
        // methods before its own saved selection is restored.
        if (savedInstanceState != null) {
            cargarMetodosPagos();
        }

        TextView montoView = ((TextView) findViewById(R.id.monto));
        // Precondition: the monto extra must be a numeric string, since Double.valueOf throws on
        // null or non-numeric text; the same parse is repeated when starting and saving a payment.
        String result = getString(R.string.monto_ult_pago, SEMUtil.doubleToString(Double.valueOf(monto), "$"));
        montoView.setText(SEMUtil.fromHtml(result));

        TextView actaView = ((TextView) findViewById(R.id.acta));
        result = getString(R.string.acta_ult_pago, acta);
        actaView.setText(SEMUtil.fromHtml(result));

        // ProgressBar y Error
        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mFormTransaccionView = findViewById(R.id.form_transaccion);
        mCardView = (CardView) findViewById(R.id.cardView);

        // The last-transaction card stays hidden until cargarEstado fills it from a status reply.
        mCardView.setVisibility(View.GONE);

        Button mIniciarButton = (Button) findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        mPagarButton = (Button) findViewById(R.id.pago_button);
        // Pay and cancel are shown only for a pending transaction, by habilitarIniciarPago.
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A payment reopened from its status screen has no card chosen here yet.
                if (getMetodoPago() == null) setMetodoPago((MetodoPago) mMetodoPagoSpinner.getSelectedItem());
                // Reuses the stored status reply, whose extra carries the pending transaction
                // code, so no request is made before the web payment opens.
                transaccionIniciada();
            }
        });

        mCancelarButton = (Button) findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });


        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the existing fragment, together with any task it is running, is
        // picked up instead of a second one being added.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onRestoreInstanceState runs before onResume, so a reply saved before recreation is
        // handled again here once its task has ended.
        if (getResponse() != null && !mTaskFragment.isRunning()) {
            recibirRespuesta(getResponse());
        }

        // The chain begins with the parameters request only while the fragment has never started a
        // task; later resumes rely on the stored reply or the running task.
        if (mTaskFragment.getmTask() == null) {
            this.obtenerParametrosDecidir();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen rather than navigating to a parent activity.
        finish();
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("response");
            if (json != null) {
                // The reply is always rebuilt as ResponseWS, the type that transaccionIniciada and
                // cargarEstado cast it to.
                setResponse(JsonUtils.gson().fromJson(json, ResponseWS.class));
            }
            // codTran is saved only when set, so here it comes back as 0 rather than null when
            // nothing was stored.
            setCodTran(savedInstanceState.getLong("codTran", 0L));
            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setPreferenceId(savedInstanceState.getString("preferenceId"));
            setIdPago(savedInstanceState.getString("idPago"));
            setFineId(savedInstanceState.getLong("fineId"));
            setConfirmarPago(savedInstanceState.getBoolean("confirmarPago"));
            setTipo(savedInstanceState.getString("tipo"));
            // Restores the method that the pay button and transaccionIniciada use.
            setMetodoPago(JsonUtils.gson().fromJson(savedInstanceState.getString("metodoPago"), MetodoPago.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getResponse() != null) {
            // Stored as JSON text so onRestoreInstanceState can rebuild the reply.
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putString("monto", getMonto());
        outState.putString("acta", getActa());
        outState.putBoolean("iniciarPago", getIniciarPago());

        if (getCodTran() != null) {
            outState.putLong("codTran", getCodTran());
        }

        outState.putString("idPago", getIdPago());
        outState.putLong("fineId", getFineId());
        outState.putBoolean("confirmarPago", getConfirmarPago());
        outState.putString("tipo", getTipo());
        outState.putString("metodoPago", JsonUtils.gson().toJson(getMetodoPago()));
    }

    private void iniciarTransaccion() {
        // A tap while another request runs is ignored, as in the other request methods.
        if (mTaskFragment.isRunning()) {
            return;
        }

        // Set before start so that showLayout, called from onPreExecute, shows the progress bar.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        Spinner spinner = mMetodoPagoSpinner;
        // Precondition: the spinner must hold the methods loaded by cargarMetodosPagos; the choice
        // is kept for the Decidir record written in transaccionIniciada.
        setMetodoPago((MetodoPago) spinner.getItemAtPosition(spinner.getSelectedItemPosition()));

        String montoSinDecimales = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        // The server gets the method's name, while transaccionIniciada stores its code.
        args.put("metodoDePago", getMetodoPago().getName());
        args.put("monto", montoSinDecimales);
        // The record number sent is fineId, not the acta text shown on screen.
        args.put("nroActa", getFineId().toString());
        args.put("op", "DECIDIR_FINE_VOLUNTARY_PAYMENT");
        mTaskFragment.start(Task.INICIAR_TRANSACCION_DECIDIR, args);
        Log.d(PagoInfraccionDecidirActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_TRANSACCION_DECIDIR);
    }

    private void obtenerParametrosDecidir() {
        if (mTaskFragment.isRunning()) {
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        // Its reply, OBTENER_PARAMETROS_DECIDIR, fills the spinner and starts consultarEstado.
        mTaskFragment.start(Task.OBTENER_PARAMETROS_DECIDIR_TASK, args);
        Log.d(PagoInfraccionDecidirActivity.class.getCanonicalName(), "start -> " + Task.OBTENER_PARAMETROS_DECIDIR_TASK);
    }

    private void consultarEstado() {
        if (mTaskFragment.isRunning()) {
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        // Asks for the last transaction of this operation type; a TRANSACCION_CONSULTA_OK reply is
        // shown by cargarEstado.
        args.put("op", "DECIDIR_FINE_VOLUNTARY_PAYMENT");

        mTaskFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION, args);
        Log.d(PagoInfraccionDecidirActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_TRANSACCION);
    }

    private void cancelarTransaccion() {
        if (mTaskFragment.isRunning()) {
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        // Precondition: codTran must be set, which cargarEstado does from the status reply; a
        // TRANSACCION_ANULADA_OK reply then refreshes the status.
        args.put("codigo", getCodTran().toString());

        mTaskFragment.start(Task.CANCELAR_TRANSACCION_DECIDIR, args);
        Log.d(PagoInfraccionDecidirActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_DECIDIR);

    }

    /**
     * Mostrar el layout correspondiente al valor del parametro layout. IMPORTANTE: deben existir como atributos del activity.
     */
    private void showLayout() {
        // All three views are hidden first so at most one is visible afterwards; for example
        // LAYOUT_ERROR_CONEXION leaves only mErrorConexionView shown, and an unmatched value
        // leaves all hidden.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        View v = null;

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                v = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                v = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                v = mErrorConexionView;
                break;
        }

        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    public void onPreExecute() {
        // Shows the layout that the request method set just before starting the task.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onCancelled() {
        // Redisplays the layout last set, without changing it.
        showLayout();
    }

    private void recibirRespuesta(ResponseHttp response) {
        // Stored first so a replay in onResume or a save can use it; branches that must not run
        // twice clear it again.
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.TRANSACCION_INICIADA_OK:
                // transaccionIniciada opens the web payment and finishes this screen, and the
                // status query is started after it on the same call.
                transaccionIniciada();
                consultarEstado();
                break;
            case ErrorCode.TRANSACCION_VOLUNTARIO_INICIADA_OK:
                // The form is restored before handing over to the web payment.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                transaccionIniciada();
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Cleared so onResume won't replay the failure; the retry button reruns the
                // fragment's task instead.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // An invalid token ends the session, passing the server's message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.TRANSACCION_ANULADA_OK:
                // After a cancellation the status is queried again so the card shows the new
                // state.
                consultarEstado();
                break;
            case ErrorCode.OBTENER_PARAMETROS_DECIDIR:
                cargarMetodosPagos();
                // Cleared so this reply isn't replayed once the status query has started.
                setResponse(null);
                consultarEstado();
                break;
            case ErrorCode.TRANSACCION_CONSULTA_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // The reply stays stored, because the pay button later reads its transaction code.
                cargarEstado((ResponseWS)response);
                break;
            case ErrorCode.TRANSACCION_OP_NO_HABILITADA_1:
            case ErrorCode.TRANSACCION_MONTO_MINIMO:
            case ErrorCode.TRANSACCION_OP_PENDIENTE:
            case ErrorCode.TRANSACCION_ERROR_VALIDACION:
            case ErrorCode.TRANSACCION_OP_NO_HABILITADA_2:
            case ErrorCode.TRANSACCION_MULTA_ERROR:
            case ErrorCode.TRANSACCION_NO_EXISTE:
            case ErrorCode.TRANSACCION_CANCELAR_ERROR:
            case ErrorCode.TRANSACCION_ESTADO_PENDIENTE_ERROR:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Business errors return to the form and show the server's message; codes not
                // listed here leave the screen as it is.
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void transaccionIniciada() {
        // Precondition: the stored reply is a ResponseWS whose extra holds the transaction code,
        // as the start and status replies do.
        setCodTran(((ResponseWS) getResponse()).getExtra().getCodigoTransaccion());
        Decidir decidir = preference.getDecidir();
        // The operation number, method code and amount without decimals are saved in the Decidir
        // preference before the web screen opens; finish then closes this screen.
        decidir.setNroOp(getCodTran().toString());
        decidir.setMedioPago(getMetodoPago().getCode());
        decidir.setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());
        preference.guardarDecidir(decidir);

        startActivity(new Intent().setClass(this, DecidirWebActivity.class));
        finish();
    }

    /**
     * Cargar Estado de la última Transacción
     *
     * @param response respuesta del servicio
     */
    private void cargarEstado(ResponseWS response) {
        mCardView.setVisibility(View.VISIBLE);

        setCodTran(response.getExtra().getCodigoTransaccion());
        String result;

        TextView estadoView = (TextView) findViewById(R.id.estadoUltOp);
        // Each branch sets the status label; only PENDING sets iniciarPago false, so a pending
        // transaction offers pay and cancel and every other listed state offers a new payment. A
        // state matching no branch leaves iniciarPago and the buttons as they were.
        if (response.getExtra().getEstado().equals(EstadoDecidir.CANCELLED.getNombre())) {
            result = getString(R.string.estado_ult_pago, getString(R.string.estado_cancelled));
            estadoView.setText(SEMUtil.fromHtml(result));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoDecidir.PAYED.getNombre())) {
            result = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
            estadoView.setText(SEMUtil.fromHtml(result));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoDecidir.SUPERVISOR_USER_CANCELLED.getNombre())) {
            result = getString(R.string.estado_ult_pago, getString(R.string.estado_supervisor_user_cancelled));
            estadoView.setText(SEMUtil.fromHtml(result));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre())) {
            result = getString(R.string.estado_ult_pago, getString(R.string.estado_pending));
            estadoView.setText(SEMUtil.fromHtml(result));
            setIniciarPago(false);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoDecidir.USER_CANCELLED.getNombre())) {
            result = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            estadoView.setText(SEMUtil.fromHtml(result));
            setIniciarPago(true);
            habilitarIniciarPago();
        }

        TextView actaView = ((TextView) findViewById(R.id.actaUltop));
        // The record number of the last operation is hidden; only its state and amount are shown.
        actaView.setVisibility(View.GONE);

        TextView montoView = ((TextView) findViewById(R.id.montoUltOp));
        // The reply's amount goes through SEMUtil.convertirMonto before being formatted with a $
        // sign.
        result = getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"));
        montoView.setText(SEMUtil.fromHtml(result));
    }

    private void habilitarIniciarPago() {
        // For a PENDING state iniciarPago is false, so the start form is hidden and pay and cancel
        // appear; any true value does the reverse.
        if (getIniciarPago()) {
            mFormTransaccionView.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccionView.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    private void cargarMetodosPagos() {
        // Options come from the methods kept in SharedPreference, so the spinner can be refilled
        // without a request.
        ArrayAdapter<MetodoPago> adapter = new ArrayAdapter<MetodoPago>(this, android.R.layout.simple_spinner_item,
                preference.getMetodoPagos());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMetodoPagoSpinner.setAdapter(adapter);

        if (getMetodoPago() != null) {
            // ArrayAdapter.getPosition finds the stored method by equals, so the earlier choice is
            // selected again.
            mMetodoPagoSpinner.setSelection(adapter.getPosition(getMetodoPago()));
        }
    }

    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            // Reruns the last task started through the fragment, for example after a connection
            // error.
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    @Override
    public void realizarOperacion(Task task) {
        // A null task, and any task this screen doesn't handle, are ignored.
        if (task == null) {
            return;
        }
        switch (task) {
            case OBTENER_PARAMETROS_DECIDIR_TASK:
                obtenerParametrosDecidir();
                break;
            case CANCELAR_TRANSACCION_DECIDIR:
                cancelarTransaccion();
                break;
            case INICIAR_TRANSACCION_DECIDIR:
                iniciarTransaccion();
                break;
            case CONSULTAR_ULTIMA_TRANSACCION:
                consultarEstado();
                break;
            default:
                break;
        }
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void masInformacion(View view) {
        // Opens the help screen.
        startActivity(new Intent(this, AyudaActivity.class));
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Only records the value; showLayout must be called for it to take effect.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getActa() {
        return acta;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(MetodoPago metodoPago) {
        this.metodoPago = metodoPago;
    }

    public Long getCodTran() {
        return codTran;
    }

    public void setCodTran(Long codTran) {
        this.codTran = codTran;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public String getIdPago() {
        return idPago;
    }

    public void setIdPago(String idPago) {
        this.idPago = idPago;
    }

    public Boolean getConfirmarPago() {
        return confirmarPago;
    }

    public void setConfirmarPago(Boolean confirmarPago) {
        this.confirmarPago = confirmarPago;
    }

    public Long getFineId() {
        return fineId;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
