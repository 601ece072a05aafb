/*
 * Runs the screen for buying credit through an e-payment: it fetches payment parameters, checks
 * the last transaction, and lets the user start a new charge or cancel a pending one. Each server
 * call goes through the SEMFragmentTask found or created in onCreate. Its answer comes back
 * through onPostExecute into recibirRespuesta, which acts on the error code. The int layout picks
 * which of the progress, form or connection-error views showLayout displays, while iniciarPago
 * decides between the amount form and the cancel button. The last response, amount, payment
 * method, layout and iniciarPago are saved with the instance state and replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoEPago;
import ar.edu.ixterio.semmobile.model.MetodoPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroEPago;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Implements TaskCallbacks so the task fragment can report start, completion and cancellation.
 * Only one request runs at a time, because every method that starts a task first checks
 * mFormFragment.isRunning().
 */
@Keep
public class ComprarCreditoEpagoActivity extends AppCompatActivity implements TaskCallbacks {

    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private Spinner mMetodoPagoSpinner;
    /**
     * Holds the amount field and method spinner; it is visible only while iniciarPago is true.
     */
    private View mFormTransaccion;
    private Button mPagarButton;
    private Button mCancelarButton;

    /**
     * Amount of the last started charge, as the string built from montoSinDecimales; code 916
     * reads it again when it stores the e-payment data.
     */
    private String monto;

    private Usuario usuario;
    private Municipio municipio;
    private SharedPreference preference;
    /**
     * Method chosen when the charge started; its code becomes the agreement number saved under
     * code 916, so it must be set before that response arrives.
     */
    private MetodoPago metodoPago;
    /**
     * Set only in cargarEstado for a pending last transaction, and sent as preferenceId when
     * cancelling.
     */
    private String transactionId;

    private CardView mCardView;

    // Save/Restore
    private ResponseHttp response;

    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private SEMFragmentTask mFormFragment;

    // Vistas: 0 = progreso, 1 = formulario, 3 = error de conexión
    private View mProgressView;
    private View mErrorConexionView;
    private View mFormView;
    /**
     * Starts at 1 so the form shows until a task begins; 0, 1 and 3 are the only values showLayout
     * maps to a view.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private Boolean iniciarPago = true;

    /**
     * Switches to the progress view and asks the server to cancel the transaction identified by
     * transactionId. While another task runs it does nothing, so a second tap is ignored.
     */
    private void cancelarTransaccion() {
        if (!mFormFragment.isRunning()) {
            this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            params.put("preferenceId", getTransactionId());
            mFormFragment.start(Task.CANCELAR_TRANSACCION_EPAGO, params);
            Log.d(ComprarCreditoEpagoActivity.class.getCanonicalName(), "start -> "
                    + Task.CANCELAR_TRANSACCION_EPAGO.toString());
        }
    }

    /**
     * Makes the card visible and fills it with the last transaction's state, date and amount.
     * Cancelled, paid and error states re-enable the form and prefill the amount with the previous
     * value. A pending state stores its id and leaves only the cancel button. A state matching
     * none of the four changes neither the form nor iniciarPago, though the amount line is still
     * filled.
     */
    private void cargarEstado(ResponseWS response) {
        mCardView.setVisibility(View.VISIBLE);
        String motivoEstado;
        TextView estadoUltOpText = findViewById(R.id.estadoUltOp);

        if (response.getExtra().getEstado().equals(EstadoEPago.CANCELLED.getNombre())) {
            motivoEstado = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            estadoUltOpText.setText(SEMUtil.fromHtml(motivoEstado));

            // Iniciar nueva transaccion
            this.setIniciarPago(true);
            // The server amount goes through convertirMonto before being shown without decimals,
            // the same conversion used for the amount line at the end.
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoEPago.PAID.getNombre())) {
            motivoEstado = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
            estadoUltOpText.setText(SEMUtil.fromHtml(motivoEstado));

            this.setIniciarPago(true);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoEPago.PENDING.getNombre())) {
            // Kept for cancelarTransaccion, which sends it as preferenceId.
            this.setTransactionId(response.getExtra().getTransactionId());
            motivoEstado = getString(R.string.estado_pending);
            estadoUltOpText.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, motivoEstado)));

            // Pago pendiente: sólo se permite cancelarlo
            this.setIniciarPago(false);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoEPago.ERROR.getNombre())) {
            motivoEstado = getString(R.string.estado_ult_pago, getString(R.string.estado_error));
            estadoUltOpText.setText(SEMUtil.fromHtml(motivoEstado));

            this.setIniciarPago(true);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            habilitarIniciarPago();
        }

        // The date line is made visible only when the server sends a date.
        if (response.getExtra().getFecha() != null) {
            TextView fechaUltOpText = findViewById(R.id.fechaUltOp);
            fechaUltOpText.setVisibility(View.VISIBLE);
            fechaUltOpText.setText(SEMUtil.fromHtml(getString(R.string.fecha_pago, response.getExtra().getFecha())));
        }

        TextView montoUltOpText = findViewById(R.id.montoUltOp);
        montoUltOpText.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"))));

    }

    /**
     * Fills the spinner from the methods cached in SharedPreference and reselects the method
     * restored from saved state. ArrayAdapter.getPosition looks the item up with equals, and the
     * restored method is a new object rebuilt from JSON, so the match depends on how MetodoPago
     * defines equality.
     */
    private void cargarMetodosPagos() {
        List<MetodoPago> metodoPagoList = preference.getMetodoPagos();
        ArrayAdapter<MetodoPago> dataAdapter;
        dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, metodoPagoList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mMetodoPagoSpinner != null) {
            mMetodoPagoSpinner.setAdapter(dataAdapter);
            if (getMetodoPago() != null) {
                int spinnerPosition = dataAdapter.getPosition(getMetodoPago());
                mMetodoPagoSpinner.setSelection(spinnerPosition);
            }
        }
    }

    /**
     * Opens EpagoWebActivity and finishes this activity, so going back does not return here. Under
     * code 916 it runs right after the ParametroEPago is saved.
     */
    private void completarPago() {
        Intent intent = new Intent();
        intent.setClass(this, EpagoWebActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests the user's last e-payment transaction. The answer is handled in recibirRespuesta
     * like any other, where code 922 passes it to cargarEstado.
     */
    private void consultarEstado() {
        if (!mFormFragment.isRunning()) {
            this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            mFormFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION_EPAGO, params);
            Log.d(ComprarCreditoEpagoActivity.class.getCanonicalName(), "start -> "
                    + Task.CONSULTAR_ULTIMA_TRANSACCION_EPAGO.toString());
        }
    }

    /**
     * Only toggles visibility. mPagarButton is hidden in both branches, so this method never shows
     * it.
     */
    private void habilitarIniciarPago() {
        if (this.getIniciarPago()) {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the amount, records amount and method, and starts INICIAR_CARGA_EPAGO. The error
     * state is reset first so an earlier message does not stay after a valid entry.
     */
    private void iniciarTransaccion() {
        if (!mFormFragment.isRunning()) {
            // Reset errors.
            mMontoInputLayout.setError(null);
            mMontoInputLayout.setErrorEnabled(false);

            // This local shadows the monto field; the field is assigned only after validation,
            // through setMonto.
            String monto = mMontoText.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid monto.
            if (TextUtils.isEmpty(monto)) {
                mMontoInputLayout.setError(getString(R.string.error_field_required));
                focusView = mMontoText;
                cancel = true;
            } else if (!monto.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
                mMontoInputLayout.setError(getString(R.string.error_monto_invalido));
                focusView = mMontoText;
                cancel = true;
            }

            if (cancel) {
                if (focusView != null) {
                    focusView.requestFocus();
                }
            } else {
                this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
                // Only a number gets here. Text such as "150.75" becomes 150.75 through
                // Double.valueOf before montoSinDecimales.
                this.setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());
                // The method is captured now because the 916 response reads
                // getMetodoPago().getCode().
                this.setMetodoPago((MetodoPago) mMetodoPagoSpinner.getItemAtPosition(mMetodoPagoSpinner.getSelectedItemPosition()));

                HashMap<String, Object> params = new HashMap<>();
                params.put("usuario", usuario);
                params.put("urlSem", municipio.getUrlSem());
                params.put("monto", getMonto());
                mFormFragment.start(Task.INICIAR_CARGA_EPAGO, params);
                Log.d(ComprarCreditoEpagoActivity.class.getCanonicalName(), "start -> "
                        + Task.INICIAR_CARGA_EPAGO.toString());
            }
        }
    }

    /**
     * First request of the flow, made from onResume when the fragment has no task yet. A 915 reply
     * loads the methods and chains consultarEstado.
     */
    private void obtenerParametrosEpago() {
        if (!mFormFragment.isRunning()) {
            this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            mFormFragment.start(Task.OBTENER_PARAMETROS_EPAGO, params);
            Log.d(ComprarCreditoEpagoActivity.class.getCanonicalName(), "start -> "
                    + Task.OBTENER_PARAMETROS_EPAGO.toString());
        }
    }

    /**
     * Stores the response first so it survives a restart, then acts on the error code. Branches
     * that must not run twice clear it again: connection errors, 915, and the message codes 1, 919
     * and 920. Codes 916, 924, 927, 922, 917 and 926 keep it, so onResume replays them. For
     * example, a kept 922 redraws the state card after rotation.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Error de conexión
                this.setResponse(null);
                // Layout 3 shows the connection-error view; reintentar reruns the fragment's last
                // task from there.
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // Code 11 hands the message to SEMUtil.cerrarSesion and leaves the layout
                // unchanged.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.EPAGO_CARGA_OK:
                {
                    // Operación iniciada: se guardan los datos y se continúa con el pago
                    setLayout(SEMUtil.LAYOUT_FORM);
                    showLayout();
                    // Reads the stored ParametroEPago, overwrites operation number, token,
                    // agreement code and amount, and saves it back before leaving for the web
                    // payment. A null operation id keeps the previous number.
                    ParametroEPago ePago = preference.getEPagos();
                    ResponseWS responseWS = (ResponseWS) response;
                    if (responseWS.getExtra().getIdOperacion() != null) {
                        ePago.setNumeroOperacion(responseWS.getExtra().getIdOperacion().toString());
                    }
                    ePago.setToken(responseWS.getExtra().getToken());
                    // getMetodoPago() holds a value here only if iniciarTransaccion set it or it
                    // was restored from saved state.
                    ePago.setNroConvenio(getMetodoPago().getCode());
                    ePago.setMonto(SEMUtil.convertirMontoEpago(getMonto()));
                    preference.guardarEPagos(ePago);
                    completarPago();
                    break;
                }
            case ErrorCode.EPAGO_CARGA_CANCELADA:
                // Code 924 starts a new state query; the isRunning check inside prevents a
                // duplicate.
                consultarEstado();
                break;
            case 1:
            case ErrorCode.EPAGO_MONTO_MINIMO:
            case ErrorCode.EPAGO_MONTO_MAXIMO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                // Se le vuelve a asignar null para que no se vuelva a consultar
                this.setResponse(null);
                break;
            case ErrorCode.EPAGO_NO_EXISTE_CARGA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                break;
            case ErrorCode.EPAGO_ULTIMA_CARGA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;
            case ErrorCode.EPAGO_OBTENER_PARAMETROS:
                // Parámetros obtenidos: se cargan y se consulta la última transacción
                this.setResponse(null);
                // The spinner is filled before the state query, so the form is complete when
                // cargarEstado reveals it.
                cargarMetodosPagos();
                consultarEstado();
                break;
            case ErrorCode.EPAGO_CARGA_PENDIENTE:
            case ErrorCode.EPAGO_CARGA_CANCELADA_ERROR:
                // Muestro mensajes
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Hides all three views, then shows the one that matches layout. For example, layout 3 leaves
     * only mErrorConexionView visible, and a value other than 0, 1 or 3 leaves all three hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        View shown = null;
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                shown = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                shown = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                shown = mErrorConexionView;
                break;
        }

        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the e-payment data the way code 916 does, but takes the amount from the response.
     * Instead of leaving the screen, it hides the form and shows the cancel button.
     */
    private void transaccionIniciada(ResponseWS response) {
        ParametroEPago ePago = preference.getEPagos();
        if (response.getExtra().getIdOperacion() != null) {
            ePago.setNumeroOperacion(response.getExtra().getIdOperacion().toString());
        }
        ePago.setToken(response.getExtra().getToken());
        ePago.setNroConvenio(getMetodoPago().getCode());
        ePago.setMonto(SEMUtil.montoSinDecimales((double) response.getExtra().getMonto()).toString());
        preference.guardarEPagos(ePago);

        // Mostrar información en pantalla y ocultar botón pagar
        this.setIniciarPago(false);
        habilitarIniciarPago();
    }

    //region Getters & Setters

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(MetodoPago metodoPago) {
        this.metodoPago = metodoPago;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    //endregion

    //region Handlers

    public void masInformacion(View view) {
        // Opens AyudaActivity on top of this screen without finishing it.
        startActivity(new Intent(this, AyudaActivity.class));
    }

    @Override
    public void onCancelled() {
        // A cancelled task leaves layout at the 0 its start method set, so this redraw shows the
        // progress view again.
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito_epago);

        // Find the toolbar, and set it as the Action Bar for this Activity
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Usuario and Municipio are read once here; every request sends usuario and
        // municipio.getUrlSem().
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        // Set up the form.
        mFormTransaccion = findViewById(R.id.form_transaccion);

        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        mMetodoPagoSpinner = findViewById(R.id.cmb_metodo_pago);

        Button transaccionButton = findViewById(R.id.iniciar_button);
        transaccionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        mPagarButton = findViewById(R.id.pago_button);
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completarPago();
            }
        });

        mCancelarButton = findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });

        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mCardView = findViewById(R.id.cardView);
        // The state card stays hidden until cargarEstado receives a last transaction.
        mCardView.setVisibility(View.GONE);

        // find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        // onResume uses the reused fragment's task to decide whether the flow must start again.
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment the first time
        if (mFormFragment == null) {
            // add the fragment
            mFormFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mFormFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every finished task ends up in recibirRespuesta.
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Redraws with the current layout, which the start method set to 0 just before.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The response is always rebuilt as ResponseWS, so the casts for codes 916 and 922
            // still hold after a restart.
            String resp = savedInstanceState.getString("response");
            if (resp != null) {
                setResponse(JsonUtils.gson().fromJson(resp, ResponseWS.class));
            }
            this.setMonto(savedInstanceState.getString("monto"));
            // getBoolean returns false when the key is absent, but onSaveInstanceState always
            // writes it.
            this.setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            this.setLayout(savedInstanceState.getInt("layout"));
            String metodoPagoJson = savedInstanceState.getString("metodoPago");
            if (metodoPagoJson != null) {
                setMetodoPago(JsonUtils.gson().fromJson(metodoPagoJson, MetodoPago.class));
            }
            // The recreated spinner is empty: code 915, which filled it, is not replayed.
            cargarMetodosPagos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: restored visibility is applied first, then a saved response is
        // replayed, and only then is a new flow started.
        this.showLayout();

        this.habilitarIniciarPago();

        // Replays a response kept from before the restart. Those cleared in recibirRespuesta are
        // not replayed.
        if (this.getResponse() != null) {
            this.recibirRespuesta(this.getResponse());
        }

        // A fragment without a task means no request has run yet, so the flow starts with the
        // parameters. After a restart that kept a task, the flow is not started again.
        if (mFormFragment.getmTask() == null) {
            this.obtenerParametrosEpago();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(this.getResponse()));
        }
        outState.putString("monto", this.getMonto());
        outState.putBoolean("iniciarPago", this.getIniciarPago());
        outState.putInt("layout", this.layout);
        if (this.getMetodoPago() != null) {
            outState.putString("metodoPago", JsonUtils.gson().toJson(this.getMetodoPago()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        // Reruns one of four tasks. Any other task falls to default and does nothing.
        if (task != null) {
            switch (task) {
                case OBTENER_PARAMETROS_EPAGO:
                    obtenerParametrosEpago();
                    break;
                case INICIAR_CARGA_EPAGO:
                    iniciarTransaccion();
                    break;
                case CONSULTAR_ULTIMA_TRANSACCION_EPAGO:
                    consultarEstado();
                    break;
                case CANCELAR_TRANSACCION_EPAGO:
                    cancelarTransaccion();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Retries the fragment's last task through realizarOperacion; when no task exists yet it does
     * nothing.
     */
    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    //endregion
}
