/*
 * Runs a screen that starts, shows, cancels or hands off to payment a Decidir credit charge for
 * the stored user and municipality. Each request is started through a shared SEMFragmentTask with
 * a Task value and a map of arguments, and its answer returns through onPostExecute to
 * recibirRespuesta, which picks the next step from the error code. On open the chain asks for
 * payment parameters, then for the last transaction's state, then shows the form. The transaction
 * code, payment method, amount, start-or-pay mode, visible layout and last response are kept in
 * fields, saved to the Bundle and replayed in onResume. A new request is not started while the
 * fragment reports a running task.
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

import com.google.gson.Gson;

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
import java.util.List;

/**
 * Switches between two modes: a form for starting a charge, and pay and cancel buttons for an open
 * one. Which one shows depends on iniciarPago and the state the server reports.
 */
@Keep
public class ComprarCreditoDecidirActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag used to find the task fragment again after the activity is recreated, so a new one is
     * added only when none exists.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";

    /**
     * Code of the current transaction. It is set from the server's answer or restored from the
     * Bundle, and cancelarTransaccion needs it to be non-null.
     */
    private Long codTran;
    private CardView mCardView;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private Spinner mMetodoPagoSpinner;

    private View mFormTransaccion;
    private Button mIniciarButton;
    private Button mPagarButton;
    private Button mCancelarButton;
    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;

    private SEMFragmentTask mFormFragment;
    private MetodoPago metodoPago;
    private String monto;
    private SharedPreference preference;
    private Usuario usuario;
    private Municipio municipio;
    /**
     * TRUE at start, so the start form shows until a pending transaction switches the screen to
     * the pay and cancel buttons.
     */
    private Boolean iniciarPago = Boolean.TRUE;

    /* Verificar posible perdida de conexion */
    private ResponseHttp response;
    /* 0: progreso, 1: formulario, 3: error de conexion */
    private int layout = SEMUtil.LAYOUT_FORM;

    /**
     * Sends the current codTran as the code to cancel. A TRANSACCION_ANULADA_OK answer leads
     * recibirRespuesta to query the state again.
     */
    private void cancelarTransaccion() {
        if(mFormFragment.isRunning()) {
            return;
        }
        // Only the layout value is set here; the progress view appears when showLayout runs, from
        // onPreExecute or onResume.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        args.put("codigo", getCodTran().toString());
        mFormFragment.start(Task.CANCELAR_TRANSACCION_DECIDIR, args);
        Log.d(ComprarCreditoDecidirActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_DECIDIR);
    }

    /**
     * Turns a state answer into the summary card and the mode of the form. Four closed states
     * (cancelled, payed, supervisor cancelled, user cancelled) reopen the start form and prefill
     * the amount. PENDING switches to pay and cancel. An unmatched state changes neither the mode
     * nor the status text, but the amount line below is still refreshed.
     */
    private void cargarEstado(ResponseWS result) {
        setCodTran(result.getExtra().getCodigoTransaccion());
        Log.i("Cargar estado", getCodTran().toString());
        mCardView.setVisibility(View.VISIBLE);

        TextView text = findViewById(R.id.estadoUltOp);
        String stringHTML;

        if (result.getExtra().getEstado().equals(EstadoDecidir.CANCELLED.getNombre())) {
            stringHTML = getString(R.string.estado_ult_pago, getString(R.string.estado_cancelled));
            text.setText(SEMUtil.fromHtml(stringHTML));
            setIniciarPago(true);
            // The last amount goes through convertirMonto and is shown without decimals, so the
            // user can start a new charge with the same value.
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(result.getExtra().getMonto())));
            habilitarIniciarPago();
        } else if (result.getExtra().getEstado().equals(EstadoDecidir.PAYED.getNombre())){
            stringHTML = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
            text.setText(SEMUtil.fromHtml(stringHTML));
            setIniciarPago(true);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(result.getExtra().getMonto())));
            habilitarIniciarPago();
        } else if (result.getExtra().getEstado().equals(EstadoDecidir.SUPERVISOR_USER_CANCELLED.getNombre())) {
            stringHTML = getString(R.string.estado_ult_pago, getString(R.string.estado_supervisor_user_cancelled));
            text.setText(SEMUtil.fromHtml(stringHTML));
            setIniciarPago(true);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(result.getExtra().getMonto())));
            habilitarIniciarPago();
        } else if (result.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre())) {
            stringHTML = getString(R.string.estado_ult_pago, getString(R.string.estado_pending));
            text.setText(SEMUtil.fromHtml(stringHTML));
            // The amount field is left as it is here, because the form that holds it is hidden in
            // pay mode.
            setIniciarPago(false);
            habilitarIniciarPago();
            // Pay hands this load to DecidirWebActivity also when the screen was reopened and the
            // stored Decidir data came back from ObtenerParametrosDecidirTask without it.
            Decidir decidir = preference.getDecidir();
            decidir.setNroOp(getCodTran().toString());
            decidir.setMonto(result.getExtra().getMonto().toString());
            // Any payment method already stored is kept. Only a missing one is filled from the
            // spinner's current selection.
            if (decidir.getMedioPago() == null) decidir.setMedioPago(((MetodoPago) mMetodoPagoSpinner.getSelectedItem()).getCode());
            preference.guardarDecidir(decidir);
        } else if (result.getExtra().getEstado().equals(EstadoDecidir.USER_CANCELLED.getNombre())) {
            stringHTML = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            text.setText(SEMUtil.fromHtml(stringHTML));
            setIniciarPago(true);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(result.getExtra().getMonto())));
            habilitarIniciarPago();
        }
        // Runs for every state, so the card always shows the last amount with a "$" sign.
        text = findViewById(R.id.montoUltOp);
        stringHTML = getString(R.string.monto_ult_pago,
                SEMUtil.doubleToString(SEMUtil.convertirMonto(result.getExtra().getMonto()), "$"));
        text.setText(SEMUtil.fromHtml(stringHTML));
    }

    /**
     * Fills the spinner from the payment methods held in preferences. A method already chosen (for
     * example, one restored from the Bundle) is selected again by its position in the adapter.
     */
    private void cargarMetodosPagos() {
        List<MetodoPago> metodosPagos = preference.getMetodoPagos();
        ArrayAdapter<MetodoPago> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, metodosPagos);
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMetodoPagoSpinner.setAdapter(listAdapter);
        if (getMetodoPago() != null) {
            mMetodoPagoSpinner.setSelection(listAdapter.getPosition(getMetodoPago()));
        }
    }

    /**
     * The intent carries no extras. Before this, transaccionIniciada or cargarEstado saved the
     * Decidir data with guardarDecidir. This screen finishes, so coming back opens it fresh.
     */
    private void completarPago() {
        Intent intent = new Intent().setClass(this, DecidirWebActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for the last transaction of the DECIDIR_CREDIT_CHARGE operation, the same operation
     * iniciarTransaccionDecidir starts. A TRANSACCION_CONSULTA_OK answer is handed to
     * cargarEstado.
     */
    private void consultarEstado() {
        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        args.put("op", "DECIDIR_CREDIT_CHARGE");
        mFormFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION, args);
        Log.d(ComprarCreditoDecidirActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_TRANSACCION);
    }

    private Long getCodTran() {return codTran;}

    /**
     * In start mode the form is visible and the pay and cancel buttons are hidden; in pay mode it
     * is the other way round. It reads iniciarPago, so setIniciarPago must run first.
     */
    private void habilitarIniciarPago() {
        if (getIniciarPago()) {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty amount or one that is not a number is rejected here. The text is then parsed as a
     * double and sent without decimals via montoSinDecimales. The spinner selection is captured
     * now because transaccionIniciada reads it when the answer arrives.
     */
    private void iniciarTransaccionDecidir() {
        if (mFormFragment.isRunning()) {
            return;
        }
        View focusView = null;
        boolean cancel = false;
        // Errors from an earlier attempt are cleared before checking again.
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(false);
        String monto = mMontoText.getText().toString();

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
            focusView.requestFocus();
        } else {
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // The method is read by position at the moment of sending. transaccionIniciada later
            // uses this value for the stored code.
            setMetodoPago((MetodoPago) mMetodoPagoSpinner.getItemAtPosition(mMetodoPagoSpinner.getSelectedItemPosition()));
            // The local monto is the raw text; the field is set to the converted value, and the
            // request and transaccionIniciada both read that field.
            setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());
            HashMap<String, Object> args = new HashMap<>();
            args.put("usuario", usuario);
            args.put("urlSem", municipio.getUrlSem());
            args.put("metodoDePago", getMetodoPago().getName());
            args.put("monto", getMonto());
            args.put("nroActa", "");
            args.put("op", "DECIDIR_CREDIT_CHARGE");
            mFormFragment.start(Task.INICIAR_TRANSACCION_DECIDIR, args);
            Log.d(ComprarCreditoDecidirActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_TRANSACCION_DECIDIR);
        }
    }

    /**
     * First request of the chain. Its OBTENER_PARAMETROS_DECIDIR answer loads the spinner and then
     * queries the state.
     */
    private void obtenerParametrosDecidir() {
        if(mFormFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> args = new HashMap<>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.OBTENER_PARAMETROS_DECIDIR_TASK, args);
        Log.d(ComprarCreditoDecidirActivity.class.getCanonicalName(), "start -> " + Task.OBTENER_PARAMETROS_DECIDIR_TASK);
    }

    /**
     * The answer is stored first, so it can be saved in onSaveInstanceState and replayed in
     * onResume. The branches that ask for more data, or that find no connection, clear or replace
     * it.
     */
    private void recibirRespuesta(ResponseHttp result) {
        setResponse(result);
        switch (result.getErrorCode()) {
            // Cases with no break fall through. These three connection-type codes all end on the
            // retry layout, with no response kept.
            case ErrorCode.ERROR_CONEXION:
                /* Verificar posible perdida de conexion */
            case ErrorCode.NO_HAY_INTERNET:
                /* Error Timed Out (problemas conexion al validar) */
            case ErrorCode.ERROR_SERVIDOR:
                /* Error en la conexion */
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // The response stays stored, while the session is closed with the server's message.
            case ErrorCode.TOKEN_INCORRECTO:
                /* Cerrar sesion */
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            case ErrorCode.OBTENER_PARAMETROS_DECIDIR:
                /* Se han recuperado los medios de pagos disponibles (DECIDIR) */
                cargarMetodosPagos();
                // Cleared before the next request, so a replay in onResume does not load the
                // spinner and query the state a second time.
                setResponse(null);
                consultarEstado();
                break;
            case ErrorCode.TRANSACCION_INICIADA_OK:
                /* Se ha iniciado la transaccion y se ha recuperado el ID para pagar en decidir (DECIDIR) */
                transaccionIniciada((ResponseWS) result);
                consultarEstado();
                break;
            case ErrorCode.TRANSACCION_ANULADA_OK:
                consultarEstado();
                break;
            // Only this branch and cargarEstado end the chain on the form, with the summary card
            // visible.
            case ErrorCode.TRANSACCION_CONSULTA_OK:
                /* Se ha recuperado el estado de la ultima transaccion (DECIDIR) */
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) result);
                break;
            // All codes from here to the shared block (including the literal 84 and 85) show the
            // form again and the server's message in a toast. codTran and the mode are left as
            // they were.
            case ErrorCode.TRANSACCION_OP_NO_HABILITADA_1:
                /* Se ha cancelado la transaccion (DECIDIR) */
            case ErrorCode.TRANSACCION_MONTO_MINIMO:
                /* No han recuperado las marca de tarjetas (DECIDIR) */
            case ErrorCode.TRANSACCION_OP_PENDIENTE:
                /* No se pudo cargar el monto (DECIDIR) */
            case ErrorCode.TRANSACCION_ERROR_VALIDACION:
                /* No se ha podido obtener el nroTran (DECIDIR) */
            case ErrorCode.TRANSACCION_OP_NO_HABILITADA_2:
                /* No se ha podido recuperar el concepto de pago (DECIDIR) */
            case 84:
                /* No se ha podido cargar el nombre del pago (DECIDIR) */
            case 85:
                /* No se ha podido cargar la fecha (DECIDIR) */
            case ErrorCode.TRANSACCION_NO_EXISTE:
                /* No ha recibido la identificacion */
            case ErrorCode.TRANSACCION_CANCELAR_ERROR:
                /* No ha podido recuperarse el estado actual (DECIDIR) */
            case ErrorCode.TRANSACCION_ESTADO_PENDIENTE_ERROR:
                /* No ha podido ser actualizado el estado (DECIDIR) */
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // Any other code changes nothing beyond storing the response.
            default:
                break;
        }
    }

    private void setCodTran(Long codTran) {this.codTran = codTran;}

    /**
     * All three views are hidden first, so at most one is visible. A layout value outside the
     * three cases leaves all of them hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Saves the new transaction code, the code of the chosen method and the converted amount into
     * the stored Decidir data, then switches to pay mode. It needs metodoPago and monto, which
     * iniciarTransaccionDecidir sets before sending.
     */
    private void transaccionIniciada(ResponseWS result) {
        setCodTran(result.getExtra().getCodigoTransaccion());
        Decidir decidir = preference.getDecidir();
        decidir.setNroOp(getCodTran().toString());
        decidir.setMedioPago(getMetodoPago().getCode().toString());
        decidir.setMonto(getMonto());
        preference.guardarDecidir(decidir);
        setIniciarPago(false);
        habilitarIniciarPago();
        Log.i("Transaccion iniciada", getCodTran().toString());
    }

    public Boolean getIniciarPago() {return iniciarPago;}

    public int getLayout() {return layout;}

    public MetodoPago getMetodoPago() {return metodoPago;}

    public String getMonto() {return monto;}

    public Municipio getMunicipio() {return municipio;}

    public ResponseHttp getResponse() {return response;}

    public Usuario getUsuario() {return usuario;}

    /**
     * Takes a View so it can serve as a click handler; it opens the help screen.
     */
    public void masInformacion(View v) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }

    /**
     * Shows whatever layout was last chosen, so a cancelled request that had set the progress
     * layout still displays it.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comprar_credito_decidir);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // User and municipality are read once here. Every request builder reads them from these
        // fields.
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormTransaccion = findViewById(R.id.form_transaccion);
        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        mMetodoPagoSpinner = findViewById(R.id.cmb_metodo_pago);
        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mCardView = findViewById(R.id.cardView);
        mCardView.setVisibility(View.GONE);

        mIniciarButton = findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransaccionDecidir();
            }
        });
        mPagarButton = findViewById(R.id.pago_button);
        // Pay and cancel start hidden. habilitarIniciarPago in onResume sets their real state.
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

        // After recreation the existing task fragment is found by its tag and reused; getmTask
        // then tells onResume whether a request was already made.
        FragmentManager fm = getSupportFragmentManager();
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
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
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    /**
     * Makes the layout chosen by the starter method visible when a task begins.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * Android calls this before onResume, so the fields below are set before onResume replays the
     * response and rebuilds the spinner.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Gson gson = JsonUtils.gson();
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("response");
            if (json != null) {
                // Whatever class was saved, the response is always read back as a ResponseWS.
                setResponse(gson.fromJson(json, ResponseWS.class));
            }
            // With no saved code this gives 0 rather than null. For example, a screen rotated
            // before any transaction comes back with codTran equal to 0.
            setCodTran(savedInstanceState.getLong("codTran", 0));
            json = savedInstanceState.getString("metodoPago");
            if (json != null) {
                setMetodoPago(gson.fromJson(json, MetodoPago.class));
            }
            setMonto(savedInstanceState.getString("monto"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            // A missing key gives 0, but onSaveInstanceState always writes "layout", "iniciarPago"
            // and "monto".
            setLayout(savedInstanceState.getInt("layout"));
        }
    }

    /**
     * The order matters here. The views and the spinner adapter must exist before a saved response
     * is replayed, because replaying code 87 writes into the amount field and code 92 rebuilds the
     * spinner. cargarMetodosPagos also reselects the payment method restored in
     * onRestoreInstanceState. Both run only on views that are new (the spinner has no adapter, the
     * card is hidden), so coming back to this screen keeps what the user typed and selected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        habilitarIniciarPago();
        if (mMetodoPagoSpinner.getAdapter() == null) {
            cargarMetodosPagos();
        }
        /* Reprocesa la respuesta pendiente (p. ej. la restaurada en onRestoreInstanceState) */
        if (getResponse() != null && mCardView.getVisibility() != View.VISIBLE) {
            recibirRespuesta(getResponse());
        }
        /* Sin tarea previa se piden los parametros de Decidir */
        if(mFormFragment.getmTask() == null) {
            obtenerParametrosDecidir();
        }
     }

    /**
     * The response and payment method are stored as Gson JSON, and codTran only when set. The
     * amount may be stored as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = JsonUtils.gson();
        if (getResponse() != null) {
            outState.putString("response", gson.toJson((getResponse())));
        }
        if (getCodTran() != null) {
            outState.putLong("codTran", getCodTran());
        }
        if (getMetodoPago() != null) {
            outState.putString("metodoPago", gson.toJson((getMetodoPago())));
        }
        outState.putString("monto", getMonto());
        outState.putBoolean("iniciarPago", getIniciarPago());
        outState.putInt("layout", layout);
    }

    /**
     * Closes the screen instead of going to a parent activity; returning false means no further up
     * navigation is done.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Restarts a request from its Task value. Each starter checks on its own whether a task is
     * running, so a repeated call while one is active does nothing.
     */
    @Override
    public void realizarOperacion(Task task) {
        /* Verificar posible perdida de conexion */
        if (task != null) {
            switch (task) {
                case CONSULTAR_ULTIMA_TRANSACCION:
                    consultarEstado();
                    break;
                case INICIAR_TRANSACCION_DECIDIR:
                    iniciarTransaccionDecidir();
                    break;
                case OBTENER_PARAMETROS_DECIDIR_TASK:
                    obtenerParametrosDecidir();
                    break;
                case CANCELAR_TRANSACCION_DECIDIR:
                    cancelarTransaccion();
                    break;
                default:
                    /* no hay que realizar acciones */
            }
        }
    }

    /**
     * Retries the last task held by the fragment, for example from the connection error layout.
     * With no task held, nothing happens.
     */
    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    public void setIniciarPago(Boolean iniciarPago) {this.iniciarPago = iniciarPago;}

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMetodoPago(MetodoPago metodoPago) {this.metodoPago = metodoPago;}

    public void setMonto(String monto) {this.monto = monto;}

    public void setMunicipio(Municipio municipio) {this.municipio = municipio;}

    /* Verificar posible perdida de conexion */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {this.usuario = usuario;}

}
