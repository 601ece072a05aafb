/*
 * Lets the user buy credit through an external payment operation: it fills a billing form, starts
 * the operation, and then either sends the user to a payment web page or cancels a pending
 * operation. All network work goes through one headless SEMFragmentTask, found or added by tag,
 * which runs one task at a time and reports back through the TaskCallbacks methods; every reply
 * lands in recibirRespuesta. On resume the screen queries the last operation's status. A reply
 * with an extra fills the status card, and for any status but PENDING it then requests the user's
 * personal data to prefill the form. The panel, the pay/cancel switch, the last reply, the status
 * and the personal data are written to the instance bundle and restored before onResume redraws
 * from them.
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
 * Form, status and reply state live in fields, so onResume can rebuild the whole screen from them
 * after recreation or after returning from another activity.
 */
@Keep
public class ComprarCreditoTodoPagoActivity extends AppCompatActivity implements TaskCallbacks {
    /**
     * Tag the task fragment is registered under. onCreate looks it up first, so when the fragment
     * manager still holds it, a recreated activity reuses it rather than adding another.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    /**
     * Chooses which of the three panels showLayout makes visible: SEMUtil.LAYOUT_FORM,
     * LAYOUT_PROGRESS_BAR or LAYOUT_ERROR_CONEXION. It starts on the form and is saved in the
     * bundle.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private TextInputEditText mApellidoEditText;
    private TextInputLayout mApellidoInputLayout;
    private TextInputEditText mNombreEditText;
    private TextInputLayout mNombreInputLayout;
    private TextInputEditText mCalleEditText;
    private TextInputLayout mCalleInputLayout;
    private TextInputEditText mCiudadEditText;
    private TextInputLayout mCiudadInputLayout;
    private TextInputEditText mCodigoPostalEditText;
    private TextInputLayout mCodigoInputLayout;
    private TextInputEditText mNroCelularEditText;
    private TextInputLayout mNroCelularInputLayout;
    private TextInputEditText mEmailEditText;
    private TextInputLayout mEmailInputLayout;
    private Spinner mComboProvincia;
    private Usuario usuario;
    private Municipio municipio;
    private View mFormTransaccion;
    private String monto;
    private SEMFragmentTask mFormFragment;
    private String tipo;
    private String preferenceId;
    /**
     * Set only by cancelarTransaccion, from the stored reply's extra; it is not saved in the
     * bundle.
     */
    private Long todoPagoOperationId;
    /**
     * Last reply handled by recibirRespuesta. It supplies the payment url and the operation id, is
     * saved as JSON, and is replayed through recibirRespuesta on resume.
     */
    private ResponseHttp response;
    /**
     * TRUE shows the billing form and hides the pay and cancel buttons; FALSE shows only those two
     * buttons. habilitarIniciarPago applies it.
     */
    private Boolean iniciarPago = Boolean.TRUE;
    private Button mPagarButton;
    private Button mCancelarButton;
    private CardView mCardView;
    private MetodoPago metodoPago;
    /**
     * Status of the last operation, built field by field from a status reply. cargarEstado reads
     * its status without a null check, so it must be set before that method runs.
     */
    private EstadoOperacionTodoPago estado;
    private PersonalData personalData;
    private SharedPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito_todo_pago);

        Toolbar actionToolbar = findViewById(R.id.appbar);
        setSupportActionBar(actionToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Usuario and Municipio are read once here. Every request puts the usuario and the
        // municipio's getUrlSem() into its params.
        preference = new SharedPreference(this);

        usuario = preference.getUsuario();

        municipio = preference.getMunicipio();

        mFormTransaccion = findViewById(R.id.form_transaccion);
        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);
        mApellidoEditText = findViewById(R.id.apellido_edit_text);
        mApellidoInputLayout = findViewById(R.id.apellido_input_layout);
        mNombreEditText = findViewById(R.id.nombre_edit_text);
        mNombreInputLayout = findViewById(R.id.nombre_input_layout);
        mCalleEditText = findViewById(R.id.calle_edit_text);
        mCalleInputLayout = findViewById(R.id.calle_input_layout);
        mCiudadEditText = findViewById(R.id.ciudad_edit_text);
        mCiudadInputLayout = findViewById(R.id.ciudad_input_layout);
        mCodigoPostalEditText = findViewById(R.id.cp_edit_text);
        mCodigoInputLayout = findViewById(R.id.cp_input_layout);
        mNroCelularEditText = findViewById(R.id.celular_edit_text);
        mNroCelularInputLayout = findViewById(R.id.celular_input_layout);
        mEmailEditText = findViewById(R.id.email_edit_text);
        mEmailInputLayout = findViewById(R.id.email_input_layout);
        mComboProvincia = findViewById(R.id.cmb_provincia);

        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // The status card stays hidden until cargarEstado runs.
        mCardView = findViewById(R.id.cardView);
        mCardView.setVisibility(View.GONE);

        Button mIniciarButton = findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        mPagarButton = findViewById(R.id.pago_button);
        // Pay and cancel start hidden; habilitarIniciarPago, called in onResume, sets their real
        // visibility from iniciarPago.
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

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the lookup fails. commit is asynchronous, but
        // mFormFragment already holds the instance, so later calls use it directly.
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mFormFragment, TAG_TASK_FRAGMENT);
            transaction.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Redraws from the saved fields in a fixed order: panel, form or buttons, replayed reply,
     * status card, and then either the personal data or the plain province list. The replayed
     * reply runs the whole switch again. A stored status reply therefore rebuilds estado and draws
     * the card, and the getEstado branch then draws it a second time.
     */
    @Override
    protected void onResume () {
        super.onResume();
        showLayout();
        habilitarIniciarPago();
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        if (getEstado() != null) {
            cargarEstado();
        }
        if (getPersonalData() != null) {
            cargarDatosPersonales();
        } else {
            // Without personal data the province spinner still needs its adapter, because
            // iniciarTransaccion reads the selected item.
            cargarProvicias();
        }
        // The status query runs here only while mFormFragment.getmTask() returns null, the same
        // value reintentar checks before replaying a task.
        if (mFormFragment.getmTask() == null) {
            consultarEstado();
        }
    }

    /**
     * Objects are written as Gson JSON and the rest as plain values. A null response, estado or
     * personalData is skipped, so on restore its key reads as null and the field is left as it is.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (getResponse() != null) {
            bundle.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        bundle.putString("monto", getMonto());
        bundle.putBoolean("iniciarPago", getIniciarPago());
        bundle.putInt("layout", layout);
        bundle.putString("tipo", getTipo());
        if (getEstado() != null) {
            bundle.putString("estado", JsonUtils.gson().toJson(getEstado()));
        }
        if (getPersonalData() != null) {
            bundle.putString("personalData", JsonUtils.gson().toJson(getPersonalData()));
        }
    }

    /**
     * Android calls this after onCreate and before onResume, so the fields set here are what
     * onResume draws. The reply is read back as ResponseWS, the type the later casts expect.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String sJson = savedInstanceState.getString("response");
            if (sJson != null) {
                setResponse(JsonUtils.gson().fromJson(sJson, ResponseWS.class));
            }

            setMonto(savedInstanceState.getString("monto"));

            // onSaveInstanceState always writes this key, so getBoolean's false default does not
            // apply on a normal restore.
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));

            setLayout(savedInstanceState.getInt("layout"));

            setTipo(savedInstanceState.getString("tipo"));

            String estadoJson = savedInstanceState.getString("estado");
            if (estadoJson != null) {
                setEstado(JsonUtils.gson().fromJson(estadoJson, EstadoOperacionTodoPago.class));
            }

            String personalDataJson = savedInstanceState.getString("personalData");
            if (personalDataJson != null) {
                setPersonalData(JsonUtils.gson().fromJson(personalDataJson, PersonalData.class));
            }
        }
    }

    /**
     * Validates the form and, when every field is filled and the amount is numeric, starts the
     * start-operation task with the billing data. It returns at once while a task runs, so
     * repeated taps send a single request. It is also the replay target for reintentar, which
     * rereads the current field values.
     */
    private void iniciarTransaccion() {
        if (mFormFragment.isRunning()) {
            return;
        }

        boolean cancel = false;
        // Each failing check below overwrites focusView, so focus goes to the last failing field
        // in the order email, celular, postal code, ciudad, calle, nombre, apellido, monto. With
        // email and nombre empty, for example, nombre gets the focus.
        View focusView = null;

        // Reset errors.
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(false);
        String monto = mMontoText.getText().toString();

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
        String codigoPostal = mCodigoPostalEditText.getText().toString();

        mNroCelularEditText.setError(null);
        mNroCelularInputLayout.setErrorEnabled(false);
        String celular = mNroCelularEditText.getText().toString();

        mEmailEditText.setError(null);
        mEmailInputLayout.setErrorEnabled(false);
        String email = mEmailEditText.getText().toString();

        // Check for a non-empty email address.
        if (TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getString(R.string.error_field_required));
            focusView = mEmailEditText;
            cancel = true;
        }

        // Check for a non-empty celular.
        if (TextUtils.isEmpty(celular)) {
            mNroCelularInputLayout.setError(getString(R.string.error_field_required));
            focusView = mNroCelularEditText;
            cancel = true;
        }

        // Check for a non-empty codigo postal.
        if (TextUtils.isEmpty(codigoPostal)) {
            mCodigoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCodigoPostalEditText;
            cancel = true;
        }

        // Check for a non-empty ciudad.
        if (TextUtils.isEmpty(ciudad)) {
            mCiudadInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCiudadEditText;
            cancel = true;
        }

        // Check for a non-empty calle.
        if (TextUtils.isEmpty(calle)) {
            mCalleInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCalleEditText;
            cancel = true;
        }

        // Check for a non-empty nombre.
        if (TextUtils.isEmpty(nombre)) {
            mNombreInputLayout.setError(getString(R.string.error_field_required));
            focusView = mNombreEditText;
            cancel = true;
        }

        // Check for a non-empty apellido.
        if (TextUtils.isEmpty(apellido)) {
            mApellidoInputLayout.setError(getString(R.string.error_field_required));
            focusView =  mApellidoEditText;
            cancel = true;
        }

        // Check for a non-empty monto.
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            focusView =  mMontoText;
            cancel = true;
        } else if (!monto.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
            mMontoInputLayout.setError(getString(R.string.error_monto_invalido));
            focusView =  mMontoText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't start the transaction and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // onPreExecute calls showLayout, which reads this value, so it must be set before the
            // task starts for the progress bar to appear.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

            // The amount is parsed with Double.valueOf; the checks above let only a number through.
            // The normalized value is stored before it is sent, so a restored instance resends the
            // same amount.
            setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());

            HashMap<String,Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            params.put("monto", getMonto());
            params.put("email", email);
            params.put("city", ciudad);
            params.put("name", nombre);
            params.put("surname", apellido);
            params.put("cellphoneNumber", celular);
            params.put("postalCode", codigoPostal);
            // The state code comes from the Province selected in the spinner, whose adapter is
            // filled by cargarProvicias.
            params.put("stateCode", ((Province) mComboProvincia.getSelectedItem()).getCode());
            params.put("street", calle);

            // The reply arrives through onPostExecute in recibirRespuesta. A pending code shows
            // pay and cancel, and an error code shows a toast on the form.
            mFormFragment.start(Task.INICIAR_TRANSACCION_TODOPAGO, params);

            Log.d(ComprarCreditoEcopagoActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_TRANSACCION_TODOPAGO);
        }
    }

    /**
     * Applies iniciarPago to the screen. Callers set the flag first and then call this, as
     * cargarEstado and the pending-reply case do.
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
     * Asks for the status of the last operation of the type given in params. A reply with an extra
     * leads to cargarEstado; one without leads to obtenerDatosPersonales. A successful cancel also
     * calls this to refresh the card.
     */
    private void consultarEstado() {
        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String,Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("type", "TODOPAGO_CREDIT_CHARGE");
        mFormFragment.start(Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO, params);
        Log.d(ComprarCreditoTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO);
    }

    /**
     * Requests the user's saved billing data. A DATOS_PERSONALES_OK reply stores it in
     * personalData and fills the form.
     */
    private void obtenerDatosPersonales() {
        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String,Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.OBTENER_DATOS_PERSONALES, params);
        Log.d(ComprarCreditoTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.OBTENER_DATOS_PERSONALES);
    }

    /**
     * Cancels the pending operation. A success reply runs consultarEstado again, so the card and
     * buttons redraw from the new status; a failure shows a toast and keeps the form panel.
     */
    private void cancelarTransaccion() {
        if (mFormFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String,Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        // The operation id comes from the stored response. The cancel button is visible only when
        // iniciarPago is false, which code 158 or a PENDING state sets, so a response exists by
        // then; a connection error clears it, so a retry sends the id kept from the first try.
        if (getResponse() != null) {
            todoPagoOperationId = ((ResponseWS)getResponse()).getExtra().getTodoPagoOperationId();
        }
        params.put("todoPagoOperationId", todoPagoOperationId);
        mFormFragment.start(Task.CANCELAR_TRANSACCION_TODOPAGO, params);
        Log.d(ComprarCreditoTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_TODOPAGO);
    }

    /**
     * Opens the web activity at the url from the stored reply's extra and then finishes, so going
     * back from the web page does not return here. The pay button and a CARGA_CREDITO_TODOPAGO_OK
     * reply both lead here.
     */
    private void completarPago() {
        Intent intent = new Intent().setClass(this, EcopagoWebActivity.class);
        intent.putExtra("url", ((ResponseWS)getResponse()).getExtra().getUrl());
        startActivity(intent);
        finish();
    }

    /**
     * Shows the status card for estado and sets the pay/cancel switch from its status. The four
     * closed statuses put the last amount back into the amount field and show the form. PENDING
     * shows pay and cancel instead, and any other status leaves the switch as it was.
     */
    private void cargarEstado() {
        mCardView.setVisibility(View.VISIBLE);
        TextView estadoTextView = this.findViewById(R.id.estadoUltOp);
        if (estado.getStatus().equals(EstadoTodoPago.CANCELLED.getNombre())) {
            estadoTextView.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,getString(R.string.estado_user_cancelled))));
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(estado.getMonto())));
            setIniciarPago(Boolean.TRUE);
            habilitarIniciarPago();
        } else if (estado.getStatus().equals(EstadoTodoPago.PAID.getNombre())) {
            estadoTextView.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,getString(R.string.estado_payed))));
            setIniciarPago(Boolean.TRUE);
            habilitarIniciarPago();
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(estado.getMonto())));
        } else if (estado.getStatus().equals(EstadoTodoPago.REFUNDED.getNombre())) {
            estadoTextView.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,getString(R.string.estado_reintegrada))));
            setIniciarPago(Boolean.TRUE);
            habilitarIniciarPago();
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(estado.getMonto())));
        } else if (estado.getStatus().equals(EstadoTodoPago.REJECTED.getNombre())) {
            estadoTextView.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,getString(R.string.estado_cancelled))));
            setIniciarPago(Boolean.TRUE);
            habilitarIniciarPago();
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(estado.getMonto())));
        } else if (estado.getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
            estadoTextView.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,getString(R.string.estado_pending))));
            setIniciarPago(Boolean.FALSE);
            habilitarIniciarPago();
        }
        // The amount, date and message lines are filled for every status, including one that
        // matches no branch above.
        TextView montoTextView = this.findViewById(R.id.montoUltOp);
        montoTextView.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(estado.getMonto()), "$"))));

        TextView fechaTextView = this.findViewById(R.id.fechaUltOp);
        fechaTextView.setVisibility(View.VISIBLE);
        fechaTextView.setText(SEMUtil.fromHtml(getString(R.string.fecha_pago, estado.getTimestamp())));

        TextView msjTextView = this.findViewById(R.id.msjUltOp);
        // The message line is shown only when the reply carried a status message. Otherwise it is
        // hidden, so an earlier message does not linger.
        if (estado.getTodoPagoStatusMessage() != null) {
            msjTextView.setVisibility(View.VISIBLE);
            msjTextView.setText(SEMUtil.fromHtml(getString(R.string.mensaje_todo_pago, estado.getTodoPagoStatusMessage())));
        } else {
            msjTextView.setVisibility(View.GONE);
        }
        // Personal data is requested for every status but PENDING, where the form is hidden
        // anyway.
        if (!estado.getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
            obtenerDatosPersonales();
        }
    }

    /**
     * Rebuilds the province spinner and copies each non-null personalData field into the form. A
     * null field keeps whatever text its input already holds.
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
                // A Province built from the saved code alone is looked up in the fresh adapter.
                // ArrayAdapter.getPosition compares with equals, and setSelection moves the
                // spinner to the index it returns.
                Province province = new Province(getPersonalData().getStateCode());
                mComboProvincia.setSelection(((ArrayAdapter)mComboProvincia.getAdapter()).getPosition(province));
            }
        }
    }

    /**
     * Sets a new adapter over the province list in preferences on each call, which resets the
     * spinner's selection.
     */
    private void cargarProvicias(){
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, preference.getProvicias());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mComboProvincia.setAdapter(adapter);
    }

    /**
     * Hides all three panels, then shows only the one named by layout. A value that matches no
     * case leaves all three hidden.
     */
    private void showLayout(){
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
     * Stores the reply first, because the branches below and later calls such as completarPago and
     * cancelarTransaccion read it through getResponse(). This is the single entry point for every
     * task result and for the reply replayed in onResume.
     */
    private void recibirRespuesta(ResponseHttp response){
        setResponse(response);
        // Error codes returned by the web service task
        switch (response.getErrorCode()){
            case ErrorCode.ESTADO_TRANSACCION_TODOPAGO:
                if (((ResponseWS)getResponse()).getExtra() != null) {
                    // Copying the extra into a fresh estado replaces any earlier status. Setting
                    // the form layout before cargarEstado lets the card and the form show
                    // together.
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
                    // With no extra there is no status to show, so the personal data request
                    // follows directly.
                    obtenerDatosPersonales();
                }
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Show the connection error layout
                setResponse(null);
                // Clearing the reply keeps onResume from replaying the error, while the saved
                // layout still brings the error panel back, and from there reintentar repeats the
                // task.
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // Close the session
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_ERROR:
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_INHABILITADO:
            case ErrorCode.CANCELAR_TRANSACCION_TODOPAGO_ERROR:
                // These failures keep the user on the form, with the server's message shown in a
                // toast.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(),response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.CARGA_CREDITO_TODOPAGO_OK:
                completarPago();
                break;
            case ErrorCode.INICIAR_TRANSACCION_TODOPAGO_PENDIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                setIniciarPago(Boolean.FALSE);
                habilitarIniciarPago();
                break;
            case ErrorCode.CANCELAR_TRANSACCION_TODOPAGO_OK:
                // After a successful cancel the status is fetched again rather than updated
                // locally.
                consultarEstado();
                break;
            case ErrorCode.DATOS_PERSONALES_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // The data is kept in its field so that onSaveInstanceState can save it and
                // onResume can refill the form from it.
                personalData = ((ResponseWS)getResponse()).getExtra().getPersonalData();
                cargarDatosPersonales();
                break;
            default:
                break;
        }
    }

    /**
     * Repeats the fragment's last task through realizarOperacion and does nothing when getmTask()
     * is null. The View parameter fits the click-handler signature.
     */
    public void reintentar(View view){
        if (mFormFragment.getmTask() != null){
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    /**
     * Realizar segun el tipo de operación
     *
     * @param task
     */
    @Override
    public void realizarOperacion(Task task){
        if(task != null) {
            switch (task) {
                case CONSULTAR_ESTADO_TRANSACCION_TODOPAGO:
                    consultarEstado();
                    break;
                case INICIAR_TRANSACCION_TODOPAGO:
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
     * Shows whatever panel layout names; each starter sets LAYOUT_PROGRESS_BAR just before
     * starting its task.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    /**
     * Redraws the panel from layout, which still holds the value the starter set.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp output) {
        recibirRespuesta(output);
    }

    /**
     * Up finishes the activity instead of navigating to a parent, and returns false.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Opens the help screen; the View parameter fits the click-handler signature.
     */
    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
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

    public MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(MetodoPago metodoPago) {
        this.metodoPago = metodoPago;
    }

    public EstadoOperacionTodoPago getEstado() {
        return estado;
    }

    public void setEstado(EstadoOperacionTodoPago estado) {
        this.estado = estado;
    }

    public PersonalData getPersonalData() {
        return personalData;
    }

    public void setPersonalData(PersonalData personalData) {
        this.personalData = personalData;
    }
}
