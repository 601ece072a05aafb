/*
 * Searches the payable fines for a plate typed by the user, or passed as the "matricula" extra, in
 * which case the search starts at once. getInfracciones checks the field and hands a request to
 * BuscarInfraccionesFragment, which both runs the task and lists the results. The fragment's
 * callbacks come back here, and recibirRespuesta fills the list or switches among four state
 * views. The last response is saved as JSON across recreation and replayed in onResume unless a
 * task is still running.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.BuscarInfraccionesFragment;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Infraccion;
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

@Keep
public class BuscarInfraccionesActivity extends AppCompatActivity implements TaskCallbacks {

    private BuscarInfraccionesFragment mFormFragment;

    //estados del layout
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mDatosVaciosView;

    /**
     * Starts at LAYOUT_FORM. Only the response is saved across recreation, so a recreated activity
     * starts from the form again.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private ResponseHttp response = null;

    private TextInputLayout editLayoutSearch;
    private TextInputEditText editTextSearch;

    private Usuario usuario;
    private Municipio municipio;


    /**
     * Función que realizará la llamada al Web Service en busca de
     * una matricula ingresada y las infracciones
     */
    private void getInfracciones() {
        // Skips a second search while one is in flight, for example when the search key is pressed
        // twice.
        if (mFormFragment.isRunning()) return;

        // With a single field this always ends up as the search box.
        View focusView = editTextSearch;

        // Reset errors.
        editLayoutSearch.setError(null);
        editLayoutSearch.setErrorEnabled(false);

        boolean cancel = false;

        // Store values at the time of the search.
        String matricula = editTextSearch.getText().toString();

        // Check for a non-empty matricula.
        if (TextUtils.isEmpty(matricula)) {
            editLayoutSearch.setError(getString(R.string.error_field_required));
            focusView = editTextSearch;
            cancel = true;
        }


        // An empty plate shows the required-field error and sends no request.
        if (cancel) {
            // There was an error; don't search and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

            // Only records the progress state; the spinner appears when onPreExecute calls
            // showLayout.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // The task receives the cached user, the municipality server URL and the plate text as
            // typed. A value made only of spaces is not empty, so it is sent as is.
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            params.put("matricula", matricula);
            mFormFragment.start(Task.PAYABLE_FINES_TASK, params);
            Log.d("INFRACCIONES","start -> " + Task.PAYABLE_FINES_TASK );
        }
    }


    /**
     * Recibe la respuesta y la procesa
     *
     * @param response: ResponseHTTP que recibe con el resultado de la consulta
     */
    private void recibirRespuesta(ResponseHttp response) {
        // para que no pise lo que le pongo el adaptador advirtiendome que las infracciones estan vacias
        mFormFragment.clearList();

        setResponse(response);
        // Code 62 carries the fines, 11 ends the session, and 21 or any other code is an error
        // shown once as a Toast over the form. Codes -2, -1 and 7 are connection errors.
        switch (response.getErrorCode()) {
            case ErrorCode.PAYABLE_FINE_OK:
                ResponseWS res = (ResponseWS) response;
                List<Infraccion> infracciones = res.getExtra().getPayableFines();
                // A successful reply with no fines shows the empty-data view instead of an empty
                // form.
                if (!infracciones.isEmpty()) {
                    setLayout(SEMUtil.LAYOUT_FORM);
                    // The form is made visible before the rows are added.
                    showLayout();
                    mFormFragment.addAllLast(infracciones);
                } else {
                    setLayout(SEMUtil.LAYOUT_DATOS_VACIOS);
                    showLayout();
                }
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.MATRICULA_INCORRECTA:
            default:
                // The error response is dropped so the Toast is not shown again on the next
                // onResume.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
        }
    }

    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        mDatosVaciosView.setVisibility(View.GONE);

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_DATOS_VACIOS:
                mDatosVaciosView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public int getLayout() {
        return layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public void masInformacion(View v) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Goes back to the form whatever state was recorded before.
     */
    @Override
    public void onCancelled() {
        setLayout(SEMUtil.LAYOUT_FORM);
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_infracciones);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        editLayoutSearch = (TextInputLayout) findViewById(R.id.edit_input_layout);
        editTextSearch = (TextInputEditText) findViewById(R.id.editTextSearch);
        // Only the keyboard's search action starts a search; returning false leaves other actions
        // to the default handling.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    getInfracciones();
                    return true;
                }
                return false;
            }
        });

        SharedPreference preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormFragment = (BuscarInfraccionesFragment) getSupportFragmentManager().findFragmentById(R.id.FrgListado);
        mFormView = findViewById(R.id.FrgListado);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mDatosVaciosView = findViewById(R.id.empty_layout);

        // A plate passed by the caller fills the field and is searched right away, through the
        // same check as a typed search.
        String matricula = getIntent().getStringExtra("matricula");
        if (matricula != null) {
            editTextSearch.setText(matricula);
            getInfracciones();
        }
    }

    @Override
    public void onPostExecute(ResponseHttp responseHttp) {
        recibirRespuesta(responseHttp);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int a) {

    }

    /**
     * Only the response is restored; the view state comes from replaying it in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String aux = savedInstanceState.getString("response");
            if (aux != null)
                setResponse(JsonUtils.gson().fromJson(aux, ResponseWS.class));
        }
    }

    /**
     * showLayout runs first, so the recorded state is drawn even when there is nothing to replay.
     * The replay is skipped while the fragment is running, because that task's onPostExecute will
     * deliver the newer response.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        if (getResponse() != null && !mFormFragment.isRunning()) {
            recibirRespuesta(getResponse());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getResponse() != null)
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
    }

    /**
     * Finishes directly and returns false, so up closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Ignores which task is passed; every retry repeats the search with the current text in the
     * field.
     */
    @Override
    public void realizarOperacion(final Task task) {
        getInfracciones();
    }

    /**
     * Retries only if the fragment has recorded a task, so before the first search the button does
     * nothing.
     */
    public void reintentar(View v) {
        if (mFormFragment.getmTask() != null) {
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }
}
