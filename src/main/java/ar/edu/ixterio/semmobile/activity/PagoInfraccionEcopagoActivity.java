/*
 * Runs the voluntary payment of a fine through Ecopago. It shows the fine amount and record taken
 * from the launching intent, asks the server for the state of the user's last payment, and shows
 * either the start form or pay and cancel buttons. Each server call goes through one
 * SEMFragmentTask under a fixed tag, and results return through onPostExecute into
 * recibirRespuesta, which branches on the error code. A started or pending card payment opens
 * EcopagoWebActivity at the preference URL and finishes this screen. A cancellation triggers a new
 * status query. The last response and the payment fields are kept in the saved-instance bundle,
 * and onResume shows the kept response again.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoEcopago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

@Keep
public class PagoInfraccionEcopagoActivity extends AppCompatActivity implements TaskCallbacks {

    private String acta;
    private String monto;
    /**
     * Selects which of the three root views showLayout makes visible. Each task starter sets it to
     * the progress bar, and recibirRespuesta sets it back to the form or the error view.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private SEMFragmentTask mTaskFragment;
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";
    private Usuario usuario;
    /**
     * Last result received. It is kept so onResume can show it again and onSaveInstanceState can
     * store it as JSON. It is set to null on connection and server errors, so a recreated screen
     * does not show the error again.
     */
    private ResponseHttp response;
    private SharedPreference preference;
    private Municipio municipio;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private CardView mCardView;
    private Button mPagarButton;
    private Button mCancelarButton;
    private Long fineId;
    /**
     * True lets the user start a new payment. False means a payment is pending, and
     * habilitarIniciarPago then picks its buttons from tipo. cargarEstado sets it from the server
     * state.
     */
    private Boolean iniciarPago = true;
    /**
     * Identifier of the last payment, read from the status response and sent back when cancelling.
     */
    private String preferenceId;
    private View mFormTransaccionView;
    private String idPago;
    /**
     * Payment type string from the status response; habilitarIniciarPago compares it against the
     * two card types.
     */
    private String tipo;
    /**
     * This flag and idPago are only read and written by their accessors and the save and restore
     * methods here.
     */
    private Boolean confirmarPago = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_voluntario_ecopago);
        acta = getIntent().getStringExtra("acta");
        monto = getIntent().getStringExtra("monto");
        // With no "fineId" extra this defaults to 0, and that value is still sent as idMulta when
        // a payment starts.
        fineId = getIntent().getLongExtra("fineId", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();
        TextView montoText = ((TextView) findViewById(R.id.monto));
        // The "monto" extra must parse with Double.valueOf. A null or non-numeric value throws
        // NumberFormatException here.
        montoText.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(Double.valueOf(monto), "$"))));
        TextView actaText = ((TextView) findViewById(R.id.acta));
        actaText.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago, acta)));
        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormTransaccionView = findViewById(R.id.form_transaccion);
        mCardView = (CardView) findViewById(R.id.cardView);
        // The last-operation card stays hidden until a status response reaches cargarEstado.
        mCardView.setVisibility(View.GONE);
        Button iniciarButton = (Button) findViewById(R.id.iniciar_button);
        iniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransaccion();
            }
        });
        mPagarButton = (Button) findViewById(R.id.pago_button);
        // The pay and cancel buttons start hidden; only habilitarIniciarPago shows them, for a
        // pending card payment.
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transaccionIniciada();
            }
        });
        mCancelarButton = (Button) findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarTransaccion();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the fragment by tag first, so after recreation the one the FragmentManager
        // already holds is reused instead of adding a second one. A new fragment is committed only
        // when none is found.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }
    }

    private void cancelarTransaccion() {
        // Ignored while any task runs, so only one request is in flight at a time.
        if (mTaskFragment.isRunning()) return;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        // Sends the preferenceId stored by the last status response. On success, recibirRespuesta
        // starts a new status query so the card shows the new state.
        args.put("preferenceId", getPreferenceId());
        mTaskFragment.start(Task.CANCELAR_PAGO_VOLUNTARIO_ECOPAGO, args);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_PAGO_VOLUNTARIO_ECOPAGO);
    }

    private void cargarEstado(ResponseWS response) {
        mCardView.setVisibility(View.VISIBLE);
        // preferenceId and tipo are stored before habilitarIniciarPago runs, because its pending
        // branch reads tipo.
        setPreferenceId(response.getExtra().getPreferenceId());
        setTipo(response.getExtra().getTipo());
        TextView estadoText = (TextView) findViewById(R.id.estadoUltOp);
        // The server state is matched against the EstadoEcopago names. Cancelled and paid both
        // allow a new payment, and pending blocks it. A state that matches none of them still
        // fills the card but leaves the buttons as they were.
        if (response.getExtra().getEstado().equals(EstadoEcopago.CANCELADA.getNombre())) {
            estadoText.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled))));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoEcopago.PAGA.getNombre())) {
            estadoText.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_payed))));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())) {
            setPreferenceId(response.getExtra().getPreferenceId());
            estadoText.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, getString(R.string.estado_pending))));
            setIniciarPago(false);
            habilitarIniciarPago();
        }
        TextView tipoMulta = (TextView) findViewById(R.id.actaUltop);
        // Shows the fine type and code joined as "tipoMulta - codigoMulta".
        tipoMulta.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago, response.getExtra().getTipoMulta() + " - " + response.getExtra().getCodigoMulta())));
        TextView montoText = (TextView) findViewById(R.id.montoUltOp);
        // The server amount goes through convertirMonto before formatting, while the intent amount
        // in onCreate is parsed directly.
        montoText.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"))));
    }

    private void consultarEstado() {
        if (mTaskFragment.isRunning()) return;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> args = new HashMap<String, Object>();
        // A status query sends only the user and the municipality URL. A successful reply arrives
        // as CONSULTADA_CON_EXITO and is passed to cargarEstado.
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO, args);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO);
    }

    private void habilitarIniciarPago() {
        // Three outcomes: no pending payment shows the start form. A pending card payment of
        // either listed type shows pay and cancel. Any other pending type hides everything and
        // tells the user to finish the payment in their Ecash account.
        if (getIniciarPago()) {
            mFormTransaccionView.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else if (getTipo().equals("EcashPagoVoluntarioTarjeta") || getTipo().equals("EcopagoPagoVoluntarioTarjeta")) {
            mFormTransaccionView.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        } else {
            mFormTransaccionView.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getApplicationContext(), "Complete el pago en su cuenta de Ecash", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void iniciarTransaccion() {
        if (mTaskFragment.isRunning()) return;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // The amount is sent in the form produced by montoSinDecimales, and the fine id as a
        // decimal string. On success the server answers INICIADA_CON_EXITO and the web page opens.
        String montoSD = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("usuario", usuario);
        args.put("urlSem", municipio.getUrlSem());
        args.put("monto", montoSD);
        args.put("idMulta", getFineId().toString());
        mTaskFragment.start(Task.INICIAR_PAGO_VOLUNTARIO_ECOPAGO, args);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_PAGO_VOLUNTARIO_ECOPAGO);
    }

    public String getActa() {
        return acta;
    }

    public Boolean getConfirmarPago() {
        return confirmarPago;
    }

    public Long getFineId() {
        return fineId;
    }

    public String getIdPago() {
        return idPago;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public int getLayout() {
        return layout;
    }

    public String getMonto() {
        return monto;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public String getTipo() {
        return tipo;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(final ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Every starter sets the layout to the progress bar before starting the task, so this
        // shows the spinner; onCancelled shows whatever layout is current.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this between onStart and onResume, so the response restored here is shown
        // again by the onResume that follows.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("response");
            if (json != null) {
                // The stored JSON is always read back as ResponseWS, the type that the casts in
                // cargarEstado and transaccionIniciada expect.
                setResponse(JsonUtils.gson().fromJson(json, ResponseWS.class));
            }
            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            setFineId(savedInstanceState.getLong("fineId"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setPreferenceId(savedInstanceState.getString("preferenceId"));
            setIdPago(savedInstanceState.getString("idPago"));
            setConfirmarPago(savedInstanceState.getBoolean("confirmarPago"));
            setTipo(savedInstanceState.getString("tipo"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored response is shown again only when no task is running; a running task delivers
        // its own result through onPostExecute.
        if (getResponse() != null && !mTaskFragment.isRunning()) {
            recibirRespuesta(getResponse());
        }
        // When the fragment has no task recorded, a status query is started, which also loads the
        // screen on first launch.
        if (mTaskFragment.getmTask() == null) {
            consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            // The response is stored as Gson JSON because the bundle only holds it as a string
            // here.
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putString("monto", getMonto());
        outState.putString("acta", getActa());
        // Unboxes fineId, which onCreate always sets through getLongExtra.
        outState.putLong("fineId", getFineId());
        outState.putBoolean("iniciarPago", getIniciarPago());
        outState.putString("preferenceId", getPreferenceId());
        outState.putString("idPago", getIdPago());
        outState.putBoolean("confirmarPago", getConfirmarPago());
        outState.putString("tipo", getTipo());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task operacion) {
        // Maps a task back to its starter method. reintentar uses it to repeat the fragment's last
        // task; null and other tasks do nothing.
        if (operacion != null) {
            switch (operacion) {
                case INICIAR_PAGO_VOLUNTARIO_ECOPAGO:
                    iniciarTransaccion();
                    break;
                case CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO:
                    consultarEstado();
                    break;
                case CANCELAR_PAGO_VOLUNTARIO_ECOPAGO:
                    cancelarTransaccion();
                    break;
                default:
                    break;
            }
        }
    }

    private void recibirRespuesta(final ResponseHttp response) {
        // Stored before branching, so successful responses stay available to onResume and to
        // transaccionIniciada.
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
                // Connection and server errors show the error layout, from which reintentar
                // repeats the last task.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                return;
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                return;
            // Codes 1 and 167, like the pending code, return to the form and show the server's
            // message as a toast.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                return;
            case ErrorCode.TOKEN_INCORRECTO:
                // An incorrect token closes the session through cerrarSesion, passing the server
                // message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            case 167:
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_PENDIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                return;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_INICIADA_CON_EXITO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Opens the web payment using the preference URL of this response.
                transaccionIniciada();
                consultarEstado();
                break;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_CONSULTADA_CON_EXITO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_ANULADO_CON_EXITO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // After a cancellation the status is queried again, so the card shows the
                // cancelled state.
                consultarEstado();
                break;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_NO_EXISTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // No earlier payment exists, so the start form is enabled while the last-operation
                // card stays hidden.
                setIniciarPago(true);
                habilitarIniciarPago();
                break;
            default:
                // Unknown codes leave the screen unchanged, but the response stays stored.
                break;
        }
    }

    public void reintentar(View view) {
        // Repeats the task the fragment last ran; nothing happens when none is recorded.
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }


    public void setActa(String acta) {
        this.acta = acta;
    }

    public void setConfirmarPago(Boolean confirmarPago) {
        this.confirmarPago = confirmarPago;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public void setIdPago(String idPago) {
        this.idPago = idPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    @Override
    public void setResponse(final ResponseHttp response) {
        this.response = response;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    // Layouts: 0 = progreso, 1 = formulario, 3 = error de conexión
    private void showLayout() {
        // Hides all three views, then shows the one chosen by layout; a value matching none of the
        // cases leaves all three hidden.
        View show = null;
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                show = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                show = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                show = mErrorConexionView;
                break;
        }
        if (show != null) {
            show.setVisibility(View.VISIBLE);
        }
    }

    private void transaccionIniciada() {
        Intent intent = new Intent().setClass(PagoInfraccionEcopagoActivity.this, EcopagoWebActivity.class);
        // Casts the stored response, so this relies on the last result being a ResponseWS whose
        // extra holds the preference URL. From the pay button, that is the status response of the
        // pending payment.
        ResponseWS response = (ResponseWS) getResponse();
        intent.putExtra("url", response.getExtra().getPreferenceUrl());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so it is not shown behind the web
        // page.
        finish();
    }
}
