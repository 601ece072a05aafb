/*
 * Runs the screen for paying one traffic fine, whose act label, amount and id arrive as intent
 * extras. On first resume it asks the server for the status of the last payment operation, which
 * it shows in a card. If that operation is pending, the screen offers pay and cancel buttons;
 * otherwise it loads the user's personal data into a billing form, then validates the form and
 * starts a new payment. Every request goes through the SEMFragmentTask found by tag, and each
 * result comes back through onPostExecute into recibirRespuesta, which switches on the error code
 * and chains the next request or screen. The layout code, last response, status, personal data and
 * iniciarPago flag are saved across recreation and replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoOperacionTodoPago;
import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
import ar.edu.ixterio.semmobile.model.MetodoPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.PersonalData;
import ar.edu.ixterio.semmobile.model.Province;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

/**
 * Implements TaskCallbacks so the task fragment can report start, result, cancellation and retry
 * back to this activity. The fragment starts one Task at a time, and every request method returns
 * early while it is running.
 */
@Keep
public class PagoInfraccionTodoPagoActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * The fragment manager looks the task fragment up under this tag, so after recreation the
     * existing fragment and its last task are reused instead of a new one being added.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";

    /**
     * getmTask() returns the last Task started. onResume uses it to decide whether the first
     * status query is still needed, and reintentar uses it to choose what to rerun.
     */
    private SEMFragmentTask mFormFragment;

    private View mProgressView;
    private View mFormView;

    private CardView mCardView;
    /**
     * Holds the billing form that starts a new payment. It is visible only while iniciarPago is
     * true; otherwise the pay and cancel buttons for the pending operation replace it.
     */
    private View mFormTransaccion;

    /**
     * Shown when layout is LAYOUT_ERROR_CONEXION, which recibirRespuesta sets for server,
     * connection and no-internet errors.
     */
    private View mErrorConexionView;

    private Button mPagarButton;
    private Button mCancelarButton;
    private TextInputLayout mEmailInputLayout;
    private TextInputEditText mEmailEditText;
    private TextInputLayout mNroCelularInputLayout;
    private TextInputEditText mNroCelularEditText;
    private TextInputLayout mCodigoInputLayout;
    private TextInputEditText mCodigoPostalEditText;
    private TextInputLayout mCiudadInputLayout;
    private TextInputEditText mCiudadEditText;
    private TextInputLayout mCalleInputLayout;
    private TextInputEditText mCalleEditText;
    private TextInputLayout mNombreInputLayout;
    private TextInputEditText mNombreEditText;
    private TextInputLayout mApellidoInputLayout;
    private TextInputEditText mApellidoEditText;
    private Spinner mComboProvincia;

    private String acta;
    private EstadoOperacionTodoPago estado;
    /**
     * Holds the last task result so onResume can replay it through recibirRespuesta. Connection
     * errors and several outcomes set it back to null so they are not replayed.
     */
    private ResponseHttp response;

    private MetodoPago metodoPago;
    private Long fineId;

    private String preferenceId;
    /**
     * Keeps the operation id read from the last stored response, so a cancel retried after a
     * connection error can still send it.
     */
    private Long todoPagoOperationId;
    /**
     * Amount as a string taken from the intent or the saved state. Both onCreate and
     * iniciarTransaccion parse it with Double.valueOf, so it must be numeric.
     */
    private String monto;
    private String tipo;
    private Municipio municipio;

    /**
     * One of SEMUtil.LAYOUT_FORM, LAYOUT_PROGRESS_BAR or LAYOUT_ERROR_CONEXION. Setting it alone
     * changes nothing on screen until showLayout reads it.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private SharedPreference preference;

    /**
     * true shows the billing form and false shows the pending operation's pay and cancel buttons.
     * It starts true, and among the statuses only PENDING and a pending-start response set it
     * false.
     */
    private Boolean iniciarPago = true;
    private Usuario usuario;
    private PersonalData personalData;

    /**
     * Cancels the pending operation. A CANCELAR_TRANSACCION_TODOPAGO_OK result clears the response
     * and queries the status again, so the card then shows the updated state.
     */
    private void cancelarTransaccion() {
        if (mFormFragment.isRunning()) return;
        // The progress layout is set before start, so the showLayout call made from onPreExecute
        // displays the progress bar.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        // A connection error clears the stored response, so a retry sends the id kept from the
        // first try.
        if (getResponse() != null) {
            // The stored response is expected to be a ResponseWS from the status query or the
            // pending-start reply, because its extra supplies the operation id.
            todoPagoOperationId = ((ResponseWS) getResponse()).getExtra().getTodoPagoOperationId();
        }
        params.put("todoPagoOperationId", todoPagoOperationId);
        mFormFragment.start(Task.CANCELAR_TRANSACCION_TODOPAGO, params);
        Log.d(PagoInfraccionTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_TODOPAGO);
    }

    /**
     * Rebuilds the province spinner first, because the province can only be selected after the
     * adapter is set. Fields whose value is null keep whatever text they already hold.
     */
    private void cargarDatosPersonales() {
        cargarProvicias();

        if (getPersonalData() != null) {
            if (getPersonalData().getSurname() != null) {
                mApellidoEditText.setText(getPersonalData().getSurname());
            }
            if (getPersonalData().getName() != null) {
                mNombreEditText.setText(getPersonalData().getName());
            }
            if (getPersonalData().getStreet() != null) {
                mCalleEditText.setText(getPersonalData().getStreet());
            }
            if (getPersonalData().getCity() != null) {
                mCiudadEditText.setText(getPersonalData().getCity());
            }
            if (getPersonalData().getPostalCode() != null) {
                mCodigoPostalEditText.setText(getPersonalData().getPostalCode());
            }
            if (getPersonalData().getCellphoneNumber() != null) {
                mNroCelularEditText.setText(getPersonalData().getCellphoneNumber());
            }
            if (getPersonalData().getEmail() != null) {
                mEmailEditText.setText(getPersonalData().getEmail());
            }
            if (getPersonalData().getStateCode() != null) {
                // getPosition matches by equals, so the selection depends on how Province compares
                // codes. If no entry is equal it returns -1.
                Province province = new Province(getPersonalData().getStateCode());
                SpinnerAdapter adapter = mComboProvincia.getAdapter();
                int position = ((ArrayAdapter) adapter).getPosition(province);
                mComboProvincia.setSelection(position);
            }

        }
    }

    /**
     * Fills the last-operation card from estado and shows it. Each of the five known statuses
     * picks its own message, and only PENDING turns iniciarPago off. A status matching none of
     * them leaves the status text and the flag unchanged.
     */
    private void cargarEstado() {
        mCardView.setVisibility(View.VISIBLE);

        TextView estadoOp = (TextView) findViewById(R.id.estadoUltOp);
        String msj;
        if (estado.getStatus().equals(EstadoTodoPago.CANCELLED.getNombre())) {
            msj = getString(R.string.estado_user_cancelled);
            // The status word is inserted into the estado_ult_pago template, and the resulting
            // HTML goes through SEMUtil.fromHtml.
            msj = getString(R.string.estado_ult_pago, msj);
            estadoOp.setText(SEMUtil.fromHtml(msj));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (estado.getStatus().equals(EstadoTodoPago.PAID.getNombre())) {
            msj = getString(R.string.estado_payed);
            msj = getString(R.string.estado_ult_pago, msj);
            estadoOp.setText(SEMUtil.fromHtml(msj));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (estado.getStatus().equals(EstadoTodoPago.REFUNDED.getNombre())) {
            msj = getString(R.string.estado_reintegrada);
            msj = getString(R.string.estado_ult_pago, msj);
            estadoOp.setText(SEMUtil.fromHtml(msj));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (estado.getStatus().equals(EstadoTodoPago.REJECTED.getNombre())) {
            msj = getString(R.string.estado_cancelled);
            msj = getString(R.string.estado_ult_pago, msj);
            estadoOp.setText(SEMUtil.fromHtml(msj));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (estado.getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
            msj = getString(R.string.estado_pending);
            msj = getString(R.string.estado_ult_pago, msj);
            estadoOp.setText(SEMUtil.fromHtml(msj));
            setIniciarPago(false);
            habilitarIniciarPago();
        }
        TextView actaOp = (TextView) findViewById(R.id.actaUltop);
        actaOp.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago, estado.getFineType() + " - " + estado.getFineId())));

        TextView montoOp = (TextView) findViewById(R.id.montoUltOp);
        // This stored amount passes through SEMUtil.convertirMonto before formatting with "$",
        // whereas onCreate formats the intent amount directly.
        montoOp.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(estado.getMonto()), "$"))));

        TextView fechaOp = (TextView) findViewById(R.id.fechaUltOp);
        fechaOp.setVisibility(View.VISIBLE);
        fechaOp.setText(SEMUtil.fromHtml(getString(R.string.fecha_pago, estado.getTimestamp())));

        TextView msjOp = (TextView) findViewById(R.id.msjUltOp);
        if (estado.getTodoPagoStatusMessage() != null) {
            msjOp.setVisibility(View.VISIBLE);
            msjOp.setText(SEMUtil.fromHtml(getString(R.string.mensaje_todo_pago, estado.getTodoPagoStatusMessage())));
        } else {
            msjOp.setVisibility(View.GONE);
        }

        // For any status except PENDING the billing form is visible, so the personal data is
        // fetched to prefill it. A pending operation hides the form and needs no prefill.
        if (!estado.getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
            obtenerDatosPersonales();
        }
    }

    /**
     * Creates a new adapter from the provinces stored in SharedPreference on every call, which
     * resets the selection. That is why cargarDatosPersonales selects the province again
     * afterwards.
     */
    private void cargarProvicias() {
        ArrayAdapter<Province> provinceAdapter = new ArrayAdapter<Province>(this, android.R.layout.simple_spinner_item, preference.getProvicias());
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mComboProvincia.setAdapter(provinceAdapter);
    }

    /**
     * Opens EcopagoWebActivity with the URL from the stored response's extra, then finishes this
     * screen so going back does not return here. It runs after PAGO_VOLUNTARIO_TODOPAGO_OK and
     * from the pay button, and both paths need a non-null ResponseWS.
     */
    private void completarPago() {
        Intent intent = new Intent().setClass(this, EcopagoWebActivity.class);
        intent.putExtra("url", ((ResponseWS) getResponse()).getExtra().getUrl());
        startActivity(intent);
        finish();
    }

    /**
     * Asks for the status of the last fine-payment operation. The ESTADO_TRANSACCION_TODOPAGO
     * reply either fills the card or, when it has no extra, leads to loading personal data.
     */
    private void consultarEstado() {
        if (mFormFragment.isRunning()) return;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("type", "TODOPAGO_FINE_VOLUNTARY_PAYMENT");
        mFormFragment.start(Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO, params);
        Log.d(PagoInfraccionTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO);
    }

    /**
     * Public with a View parameter so it can be bound as a click handler from the layout.
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Exactly one of the two states is visible: the billing form, or the pay and cancel pair.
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
     * Clears earlier errors first, so fields the user has fixed lose their stale messages. It then
     * checks the fields bottom-up from email to surname, and the last failing check decides focus.
     * For example, if email and name are both empty, both show an error and focus goes to name.
     */
    private void iniciarTransaccion() {
        if (mFormFragment.isRunning()) return;
        mApellidoEditText.setError(null);
        mApellidoInputLayout.setErrorEnabled(false);
        String apellido = mApellidoEditText.getText().toString();

        mNombreEditText.setError(null);
        mNombreInputLayout.setErrorEnabled(false);
        String nombre = mNombreEditText.getText().toString();

        mCalleEditText.setError(null);
        mCalleInputLayout.setErrorEnabled(false);
        String calle = mCalleEditText.getText().toString();

        mCiudadEditText.setError(null);
        mCiudadInputLayout.setErrorEnabled(false);
        String ciudad = mCiudadEditText.getText().toString();

        mCodigoPostalEditText.setError(null);
        mCodigoInputLayout.setErrorEnabled(false);
        String codigo_postal = mCodigoPostalEditText.getText().toString();

        mNroCelularEditText.setError(null);
        mNroCelularInputLayout.setErrorEnabled(false);
        String celular = mNroCelularEditText.getText().toString();

        mEmailEditText.setError(null);
        mEmailInputLayout.setErrorEnabled(false);
        String email = mEmailEditText.getText().toString();

        boolean error = false;

        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getString(R.string.error_field_required));
            focusView = mEmailEditText;
            error = true;
        }

        if (TextUtils.isEmpty(celular)) {
            mNroCelularInputLayout.setError(getString(R.string.error_field_required));
            focusView = mNroCelularEditText;
            error = true;
        }

        if (TextUtils.isEmpty(codigo_postal)) {
            mCodigoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCodigoPostalEditText;
            error = true;
        }

        if (TextUtils.isEmpty(ciudad)) {
            mCiudadInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCiudadEditText;
            error = true;
        }

        if (TextUtils.isEmpty(calle)) {
            mCalleInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCalleEditText;
            error = true;
        }

        if (TextUtils.isEmpty(nombre)) {
            mNombreInputLayout.setError(getString(R.string.error_field_required));
            focusView = mNombreEditText;
            error = true;
        }

        if (TextUtils.isEmpty(apellido)) {
            mApellidoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mApellidoEditText;
            error = true;
        }

        // focusView is non-null here, because every branch that sets error also sets focusView.
        if (error) {
            focusView.requestFocus();
        } else {
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // The amount sent is monto parsed as a double, passed through
            // SEMUtil.montoSinDecimales, then turned back into a string.
            String amountInPesos = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            params.put("fineId", getFineId());
            params.put("monto", amountInPesos);
            params.put("email", email);
            params.put("city", ciudad);
            params.put("name", nombre);
            params.put("surname", apellido);
            params.put("cellphoneNumber", celular);
            params.put("postalCode", codigo_postal);
            // The province spinner must have a selected item. onResume always loads the adapter
            // before the form can be used, so the provinces list must be non-empty.
            params.put("stateCode", ((Province) mComboProvincia.getSelectedItem()).getCode());
            params.put("street", calle);

            mFormFragment.start(Task.PAGO_VOLUNTARIO_TODOPAGO, params);
            Log.d(PagoInfraccionTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.PAGO_VOLUNTARIO_TODOPAGO);
        }

    }

    /**
     * Requests the user's stored personal data. A DATOS_PERSONALES_OK result shows the form and
     * fills it through cargarDatosPersonales.
     */
    private void obtenerDatosPersonales() {
        if (mFormFragment.isRunning()) return;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.OBTENER_DATOS_PERSONALES, params);
        Log.d(PagoInfraccionTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.OBTENER_DATOS_PERSONALES);
    }

    /**
     * Redisplays whatever layout is currently recorded.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    /**
     * Reads act, amount and fine id from the intent; fineId becomes 0 when that extra is absent.
     * It binds the views and gets or creates the task fragment, but the first request waits until
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_infraccion_todo_pago);
        acta = getIntent().getStringExtra("acta");
        monto = getIntent().getStringExtra("monto");
        fineId = getIntent().getLongExtra("fineId", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView t = (TextView) findViewById(R.id.monto);
        // The intent's "monto" extra is parsed directly, so it must be a numeric string.
        t.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(Double.valueOf(monto), "$"))));

        t = (TextView) findViewById(R.id.acta);
        t.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago, acta)));

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormTransaccion = findViewById(R.id.form_transaccion);
        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        mApellidoEditText = (TextInputEditText) findViewById(R.id.apellido_edit_text);
        mApellidoInputLayout = (TextInputLayout) findViewById(R.id.apellido_input_layout);

        mNombreEditText = (TextInputEditText) findViewById(R.id.nombre_edit_text);
        mNombreInputLayout = (TextInputLayout) findViewById(R.id.nombre_input_layout);

        mCalleEditText = (TextInputEditText) findViewById(R.id.calle_edit_text);
        mCalleInputLayout = (TextInputLayout) findViewById(R.id.calle_input_layout);

        mCiudadEditText = (TextInputEditText) findViewById(R.id.ciudad_edit_text);
        mCiudadInputLayout = (TextInputLayout) findViewById(R.id.ciudad_input_layout);

        mCodigoPostalEditText = (TextInputEditText) findViewById(R.id.cp_edit_text);
        mCodigoInputLayout = (TextInputLayout) findViewById(R.id.cp_input_layout);
        mCodigoInputLayout = (TextInputLayout) findViewById(R.id.cp_input_layout);

        mNroCelularEditText = (TextInputEditText) findViewById(R.id.celular_edit_text);
        mNroCelularInputLayout = (TextInputLayout) findViewById(R.id.celular_input_layout);

        mEmailEditText = (TextInputEditText) findViewById(R.id.email_edit_text);
        mEmailInputLayout = (TextInputLayout) findViewById(R.id.email_input_layout);

        mComboProvincia = (Spinner) findViewById(R.id.cmb_provincia);

        mCardView = (CardView) findViewById(R.id.cardView);
        // Stays hidden until a status result fills it through cargarEstado.
        mCardView.setVisibility(View.GONE);

        Button mIniciarButton = (Button) findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarTransaccion();
            }
        });

        mPagarButton = (Button) findViewById(R.id.pago_button);
        // Both buttons start hidden, and habilitarIniciarPago in onResume sets their visibility
        // from iniciarPago.
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completarPago();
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
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // The fragment is only created and added the first time. After recreation the one found by
        // tag keeps its task and reports to the new activity.
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mFormFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    /**
     * The request methods set the progress layout before start, so this shows the progress bar.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    /**
     * Progress is not shown on this screen.
     */
    @Override
    public void onProgressUpdate(int progress) {
    }

    /**
     * Android calls this after onCreate and before onResume, so the restored response, status and
     * personal data are already set when onResume replays them. The response is always rebuilt as
     * a ResponseWS.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String data = savedInstanceState.getString("response");
            if (data != null) {
                ResponseWS response = JsonUtils.gson().fromJson(data, ResponseWS.class);
                setResponse(response);
            }

            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            // getLong returns 0 when the key is missing.
            setFineId(savedInstanceState.getLong("fineId"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setLayout(savedInstanceState.getInt("layout"));
            setTipo(savedInstanceState.getString("tipo"));

            data = savedInstanceState.getString("estado");
            if (data != null) {
                EstadoOperacionTodoPago estado = JsonUtils.gson().fromJson(data, EstadoOperacionTodoPago.class);
                setEstado(estado);
            }

            data = savedInstanceState.getString("personalData");
            if (data != null) {
                PersonalData personalData = JsonUtils.gson().fromJson(data, PersonalData.class);
                setPersonalData(personalData);
            }
        }
    }

    /**
     * The order matters. It shows the recorded layout and button state, replays any stored
     * response, then refills the card and the form. Replaying a response runs its case again; for
     * example, a stored DATOS_PERSONALES_OK fills the form once more.
     */
    @Override
    protected void onResume() {
        super.onResume();

        showLayout();

        habilitarIniciarPago();

        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }

        if (getEstado() != null) {
            cargarEstado();
        }

        // Without personal data the spinner still needs its provinces, because iniciarTransaccion
        // reads the selected one.
        if (getPersonalData() != null) {
            cargarDatosPersonales();
        } else {
            cargarProvicias();
        }

        // Only runs when no task has ever been started, which means the first arrival. After
        // recreation the fragment still holds its task, so the status is not queried again.
        if (mFormFragment.getmTask() == null) {
            consultarEstado();
        }
    }

    /**
     * Complex objects are stored as JSON strings from JsonUtils.gson(), and onRestoreInstanceState
     * reads them back with the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (getResponse() != null) {
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        savedInstanceState.putString("monto", getMonto());
        savedInstanceState.putBoolean("iniciarPago", getIniciarPago());
        savedInstanceState.putInt("layout", layout);
        savedInstanceState.putString("tipo", getTipo());

        savedInstanceState.putString("acta", getActa());
        savedInstanceState.putLong("fineId", getFineId());

        if (getEstado() != null) {
            savedInstanceState.putString("estado", JsonUtils.gson().toJson(getEstado()));
        }

        if (getPersonalData() != null) {
            savedInstanceState.putString("personalData", JsonUtils.gson().toJson(getPersonalData()));
        }
    }

    /**
     * Closes the screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Reruns the request method for the given task, and each one rebuilds its parameters from
     * current fields. A retried payment therefore validates the form again, and a retried cancel
     * uses the kept operation id. A null task or any other value does nothing.
     */
    @Override
    public void realizarOperacion(Task operacion) {
        if (operacion != null) {
            switch (operacion) {
                case CONSULTAR_ESTADO_TRANSACCION_TODOPAGO:
                    consultarEstado();
                    break;
                case PAGO_VOLUNTARIO_TODOPAGO:
                    iniciarTransaccion();
                    break;
                case CANCELAR_TRANSACCION_TODOPAGO:
                    cancelarTransaccion();
                    break;
                case OBTENER_DATOS_PERSONALES:
                    obtenerDatosPersonales();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the response first so the cases can read it through getResponse. Cases that should
     * not be replayed by onResume clear it again. Codes not listed leave the layout unchanged.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);

        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_SERVIDOR:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_CONEXION:
                // Cleared so onResume does not replay the error. The error view's retry reruns the
                // fragment's last task.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // The token was rejected, so the session is closed with the server's message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;

            case ErrorCode.CANCELAR_TRANSACCION_TODOPAGO_OK:
                setResponse(null);
                consultarEstado();
                break;
            case ErrorCode.DATOS_PERSONALES_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // The personal data is read before cargarDatosPersonales, which uses it to fill
                // the fields.
                personalData = ((ResponseWS) getResponse()).getExtra().getPersonalData();
                cargarDatosPersonales();

                break;
            case ErrorCode.ESTADO_TRANSACCION_TODOPAGO:
                // Copies the extra's fields into a new status object for the card. Without an
                // extra no card is built, and the flow goes straight to loading personal data.
                if (((ResponseWS) getResponse()).getExtra() != null) {
                    estado = new EstadoOperacionTodoPago();
                    estado.setFineId(((ResponseWS) getResponse()).getExtra().getFineId());
                    estado.setFineType(((ResponseWS) getResponse()).getExtra().getFineType());
                    estado.setLicensePlate(((ResponseWS) getResponse()).getExtra().getLicensePlate());
                    estado.setMonto(((ResponseWS) getResponse()).getExtra().getMonto());
                    estado.setStatus(((ResponseWS) getResponse()).getExtra().getStatus());
                    estado.setTimestamp(((ResponseWS) getResponse()).getExtra().getTimestamp());
                    estado.setTodoPagoOperationId(((ResponseWS) getResponse()).getExtra().getTodoPagoOperationId());
                    estado.setTodoPagoStatusCode(((ResponseWS) getResponse()).getExtra().getTodoPagoStatusCode());
                    estado.setTodoPagoStatusMessage(((ResponseWS) getResponse()).getExtra().getTodoPagoStatusMessage());
                    estado.setUrl(((ResponseWS) getResponse()).getExtra().getUrl());
                    estado.setType(((ResponseWS) getResponse()).getExtra().getType());

                    setLayout(SEMUtil.LAYOUT_FORM);
                    showLayout();
                    cargarEstado();
                } else {
                    obtenerDatosPersonales();
                }
                break;
            case ErrorCode.PAGO_VOLUNTARIO_TODOPAGO_OK:
                completarPago();
                break;
            // The server reports a pending operation, so the form is swapped for the pay and
            // cancel buttons. The response is kept so both buttons can read its URL and operation
            // id.
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_PENDIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                setIniciarPago(false);
                habilitarIniciarPago();
                break;
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_INHABILITADO:
            case ErrorCode.CANCELAR_TRANSACCION_TODOPAGO_ERROR:
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_ERROR:
                // Cleared so the error toast is not shown again on the next onResume. The form
                // returns so the user can retry.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }

    /**
     * Part of TaskCallbacks, so the task fragment can also set the stored response.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * Bound from the layout as a click handler. It does nothing until some task has been started.
     */
    public void reintentar(View view) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public void setEstado(EstadoOperacionTodoPago estado) {
        this.estado = estado;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    /**
     * Only records the flag; habilitarIniciarPago applies it to the views.
     */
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

    public void setPersonalData(PersonalData personalData) {
        this.personalData = personalData;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getActa() {
        return acta;
    }

    public EstadoOperacionTodoPago getEstado() {
        return estado;
    }

    public Long getFineId() {
        return fineId;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public int getLayout() {
        return layout;
    }

    public MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public String getMonto() {
        return monto;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public PersonalData getPersonalData() {
        return personalData;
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

    /**
     * Hides all three views and then shows the one matching layout. Any value other than the three
     * constants leaves all of them hidden.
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
}
