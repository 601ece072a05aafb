/*
 * Asks for an activation code and sends it as an ACTIVAR_USUARIO task run by a retained
 * SEMFragmentTask. The request also carries the saved user, the municipality's SEM URL, and the
 * phone and carrier from the intent. The layout field picks which of three views (progress, form,
 * connection error) showLayout makes visible. That field is saved with the last response, phone
 * and carrier when the activity is recreated. The fragment reports back through the TaskCallbacks
 * methods, and recibirRespuesta turns the response error code into a field error, the
 * connection-error view, a jump to MainActivity, or a logout.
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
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
public class ActivarCuentaActivity extends AppCompatActivity implements TaskCallbacks {

    private TextInputLayout mNumeroLayout;
    private TextInputEditText mNumeroEditText;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;

    private ResponseHttp response;

    private Usuario usuario;
    private Municipio municipio;
    /**
     * Read only by showLayout; it is written to the saved state under "layout", so a recreated
     * activity shows the same view.
     */
    private int layout = SEMUtil.LAYOUT_FORM;         //0 = progreso, 1 = formulario, 3 = error de conexion
    private String celular;
    private Integer idCarrier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activar_cuenta);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Without extras, celular and idCarrier stay null; with extras but no "idcarrier" key,
        // idCarrier becomes 0.
        if(getIntent().getExtras()!=null){
            celular = getIntent().getStringExtra("celular");
            idCarrier = getIntent().getIntExtra("idcarrier", 0);
        }

        mNumeroLayout = (TextInputLayout) findViewById(R.id.cod_input_layout);
        mNumeroEditText = (TextInputEditText) findViewById(R.id.cod_edit_text);

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);


        Button activarCuentaButton = (Button) findViewById(R.id.activar_cuenta_button);
        activarCuentaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptActivarCuenta();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            fragmentTransaction.commit();
        }

        // The user and municipality are reloaded from shared preferences on every create, so they
        // are not part of the saved instance state.
        SharedPreference sharedPreference = new SharedPreference(this);
        setUsuario(sharedPreference.getUsuario());
        setMunicipio(sharedPreference.getMunicipio());

        // Shows the form on a fresh start. After a restore, onRestoreInstanceState runs later and
        // shows the saved view.
        showLayout();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String responseJson = savedInstanceState.getString("response");
            if (responseJson != null) {
                // The stored JSON is read back as a ResponseWS, the type given to Gson here.
                setResponse(JsonUtils.gson().fromJson(responseJson, ResponseWS.class));
            }
            celular = savedInstanceState.getString("celular");
            // Bundle.getInt returns 0 when the key is missing, which happens when idCarrier was
            // null at save time.
            idCarrier = savedInstanceState.getInt("idcarrier");

            setLayout(savedInstanceState.getInt("layout"));
            showLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getResponse() != null)
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        savedInstanceState.putString("celular", celular);
        savedInstanceState.putInt("layout", layout);
        if (idCarrier != null)
            savedInstanceState.putInt("idcarrier", idCarrier);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this activity instead of going to a parent activity.
        finish();
        return false;
    }

    private void showLayout() {

        // All three views are hidden first, so at most one is visible afterwards; a layout value
        // not matched below leaves all three hidden.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        View layoutView = null;
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                layoutView = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                layoutView = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                layoutView = mErrorConexionView;
                break;
        }
        if(layoutView!=null) layoutView.setVisibility(View.VISIBLE);
    }

    public void reintentar(View view) {
        // Re-runs the task last held by the fragment, if any; for ACTIVAR_USUARIO this reads the
        // code field again and restarts the request.
        if(mTaskFragment.getmTask()!=null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    @Override
    public void onPreExecute() {
        // attemptActivarCuenta sets the progress layout before starting the task, so this shows
        // the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {
        // The layout value is not changed here, so whatever view was current is shown again.
        showLayout();
    }


    @Override
    public void onPostExecute(ResponseHttp responseHttp) {
        recibirRespuesta(responseHttp);
    }

    /**
     * Worked case: ERROR_CODIGO puts the server message on the code field, focuses it, and falls
     * through to show the form. CODIGO_ACTIVADO, TOKEN_INCORRECTO and any unlisted code return
     * early and leave layout as it was.
     */
    private void recibirRespuesta(ResponseHttp responseHttp) {

        int nextLayout = SEMUtil.LAYOUT_FORM; //1: formView
        // The response is stored before the switch, so onSaveInstanceState can persist it; the
        // connection-error branch clears it again.
        setResponse(responseHttp);
        switch (responseHttp.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                nextLayout = SEMUtil.LAYOUT_ERROR_CONEXION; //error_conexion
                setResponse(null);
                break;
            case ErrorCode.ERROR_CODIGO:
                mNumeroLayout.setError(responseHttp.getMessageError());
                mNumeroEditText.requestFocus();
                break;
            case ErrorCode.CODIGO_ACTIVADO:
                Toast.makeText(getApplicationContext(), responseHttp.getMessageError(),
                        Toast.LENGTH_LONG).show();
                // The user is taken to MainActivity and this screen is removed from the back
                // stack, so going back does not return to the code form.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                // The transition must be overridden after startActivity/finish for the fade to
                // apply to this switch.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case ErrorCode.TOKEN_INCORRECTO:
                // SEMUtil.cerrarSesion handles the logout and message, so no layout change
                // follows.
                SEMUtil.cerrarSesion(this, responseHttp.getMessageError());
                return;
            default:
                return;
        }
        setLayout(nextLayout);
        showLayout();
    }

    @Override
    public void realizarOperacion(Task operacion) {
        switch (operacion) {
            case ACTIVAR_USUARIO:
                attemptActivarCuenta();
                break;
            default:
                break;
        }
    }

    public void attemptActivarCuenta() {
        // Blocks a second request while one is running, for example after repeated taps on the
        // button or retry.
        if (mTaskFragment.isRunning()) {
            return;
        }
        // Reset errors.
        mNumeroLayout.setError(null);
        // Disabling the error also removes the space TextInputLayout keeps for the error text.
        mNumeroLayout.setErrorEnabled(Boolean.FALSE);

        // Store values at the time of the activation attempt.
        String codigo = mNumeroEditText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        //region Validacion
        // Check for a valid codigo.
        if (TextUtils.isEmpty(codigo)) {
            mNumeroLayout.setError(getString(R.string.error_field_required));
            focusView = mNumeroEditText;
            cancel = true;
        }
        //endregion

        if (cancel) {
            // There was an error; don't attempt ActivarCuenta and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Set before start so that onPreExecute, which calls showLayout, displays the progress
            // bar.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // These keys are the parameters handed to the ACTIVAR_USUARIO task; idCarrier may be
            // null or 0 depending on how the activity was started.
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", getUsuario());
            params.put("urlSem", municipio.getUrlSem());
            params.put("codigo", codigo);
            params.put("celular", celular);
            params.put("idCarrier", idCarrier);
            mTaskFragment.start(Task.ACTIVAR_USUARIO, params);
            Log.d(CambiarCuentaActivity.class.getCanonicalName(), "start -> " + Task.ACTIVAR_USUARIO);
        }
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

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }
}
