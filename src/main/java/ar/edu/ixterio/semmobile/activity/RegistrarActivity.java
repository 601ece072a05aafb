/*
 * Runs the sign-up screen. It picks one of three form fragments from the municipality's user-name
 * type and gets a reCAPTCHA token through SafetyNet. The form then validates its fields and starts
 * a registration task in a headless SEMFragmentTask. Results come back through the TaskCallbacks
 * methods into recibirRespuesta, which either finishes with RESULT_OK or switches the visible view
 * and marks the field the server rejected. The nested fragments reach into the host activity for
 * mTaskFragment, the municipality, the preferences and the token, and they assign its mFormView.
 * The last response, the visible layout and the token are saved across recreation, and the
 * response is replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;


import java.util.HashMap;

/**
 * Keep tells code shrinking to leave this class and its name in place. A single selector, layout,
 * decides which of three root views is visible. Each transition sets layout and then calls
 * showLayout.
 */
@Keep
public class RegistrarActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag under which the task fragment is added. After recreation, onCreate finds the instance
     * the FragmentManager restored instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Headless fragment that runs Task values and reports back through TaskCallbacks. The forms
     * check its isRunning before starting another registration.
     */
    private SEMFragmentTask mTaskFragment;
        /**
         * Root views toggled by showLayout. mProgressView and mErrorConexionView come from the
         * activity layout. mFormView is assigned by whichever form fragment last inflated its
         * view, so showLayout needs a form fragment view before it runs.
         */
        private View mProgressView;
        private View mFormView;
        private View mErrorConexionView;

    //Recaptcha
    private String tokenReCaptcha;
    /**
     * Created in onCreate; supplies the chosen municipality and the cached carrier list.
     */
    private SharedPreference preference;
    /**
     * Municipality read from preferences. Its user-name type (TEL, TELG, TEXTO or MAIL) selects
     * the form fragment, and in recibirRespuesta it selects which field receives a server error.
     */
    private Municipio municipio;
    /**
     * Last server response. It is kept so onSaveInstanceState can store it as JSON and onResume
     * can apply it again; null means there is nothing to replay.
     */
    private ResponseHttp response;
    /**
     * One of the SEMUtil LAYOUT_ constants. It starts on the form and is restored from the saved
     * state after recreation.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Form fragment in content_frame. Its concrete class follows the user-name type, and every
     * cast in this activity relies on that match.
     */
    private Fragment mFormFragment;


    /**
     * Asks the task fragment to download the carrier list for the municipality's SEM URL. The
     * outcome arrives in recibirRespuesta as GET_CARRIERS_OK or as a connection error. The visible
     * layout is not changed here.
     */
    private void getCarriers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("urlSem", getMunicipio().getUrlSem());
        mTaskFragment.start(Task.GET_CARRIERS_TASK, params);
        Log.d(RegistrarActivity.class.getCanonicalName(), "start -> " + Task.GET_CARRIERS_TASK);
    }

    /**
     * Routes a task result by error code. The response is stored first so onResume can replay it
     * after recreation. Codes whose handling should not repeat (connection errors, carrier error)
     * clear it again. A code with no case leaves the view unchanged.
     */
    private void recibirRespuesta(ResponseHttp responseHttp) {
        setResponse(responseHttp);

        switch (responseHttp.getErrorCode()) {
            case ErrorCode.USUARIO_CREADO_OK:
            case ErrorCode.CELULAR_REGISTRADO_OK:
                // Success reuses the launching intent to carry the server message back under
                // MENSAJE_REQUEST. It then closes the screen with RESULT_OK.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("MENSAJE_REQUEST", responseHttp.getMessageError());
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case ErrorCode.GET_CARRIERS_OK:
                // loadCarriers rebuilds the spinner from the carrier list held in preferences. The
                // cast needs the carrier form in content_frame.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                ((CarrierRegistrarFragment) mFormFragment).loadCarriers();
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // The response is dropped so onResume does not replay it. The error view still
                // survives recreation because layout is saved, and reintentar can rerun the last
                // task from there.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.USUARIO_INGRESADO_EXISTE:
            case ErrorCode.NUMERO_CEL_INCORRECTO:
                // The form is shown again and the message goes under the user field: the phone
                // field for TELG and TEXTO, the user-name field for MAIL. Other types get no field
                // error. The response is kept, so after recreation onResume sets the same error
                // again.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    case "MAIL":
                        ((MailRegistrarFragment) mFormFragment).usuarioLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).usuarioEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.USUARIO_INCORRECTO:
                // Handled like the existing-user case: the message goes on the phone or user-name
                // field by user-name type, and focus moves there.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    case "MAIL":
                        ((MailRegistrarFragment) mFormFragment).usuarioLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).usuarioEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.CELULAR_EXISTENTE:
                // An already registered phone is reported on the same user or phone field as the
                // cases above.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    case "MAIL":
                        ((MailRegistrarFragment) mFormFragment).usuarioLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).usuarioEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.ERROR_CONTRASENIA:
                // For password errors, every type other than TELG and TEXTO falls to the default
                // branch. That branch marks the mail form's password field, so the cast needs the
                // mail form.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    default:
                        ((MailRegistrarFragment) mFormFragment).passLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).passEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.NRO_DOCUMENTO_ERROR:
            case ErrorCode.NRO_DOCUMENTO_ERROR_2:
                // Document-number errors exist only on the mail form, so both casts require
                // mFormFragment to be a MailRegistrarFragment.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                ((MailRegistrarFragment) mFormFragment).dniLayout.setError(responseHttp.getMessageError());
                ((MailRegistrarFragment) mFormFragment).dniEdit.requestFocus();
                break;
            case ErrorCode.EMAIL_CUENTA_VALIDA:
            case ErrorCode.EMAIL_UTILIZADO:
                // Email problems go on the email field of the mail form, whatever the user-name
                // type.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                ((MailRegistrarFragment) mFormFragment).emailLayout.setError(responseHttp.getMessageError());
                ((MailRegistrarFragment) mFormFragment).emailEdit.requestFocus();
                break;
            case ErrorCode.RECAPTCHA_ERROR:
                // A rejected reCAPTCHA is reported on the user or phone field, like the user
                // errors above.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    case "MAIL":
                        ((MailRegistrarFragment) mFormFragment).usuarioLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).usuarioEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.ERROR_CONTRASENIA_1:
                // The numbered password errors follow the same split as ERROR_CONTRASENIA: the
                // phone field for TELG and TEXTO, the password field otherwise.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    default:
                        ((MailRegistrarFragment) mFormFragment).passLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).passEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.ERROR_CONTRASENIA_2:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).celularLayout.setError(responseHttp.getMessageError());
                        ((CarrierRegistrarFragment) mFormFragment).celularEdit.requestFocus();
                        break;
                    default:
                        ((MailRegistrarFragment) mFormFragment).passLayout.setError(responseHttp.getMessageError());
                        ((MailRegistrarFragment) mFormFragment).passEdit.requestFocus();
                        break;
                }
                break;
            case ErrorCode.CARRIER_ERROR:
                // The message is shown once as a toast, and the response is cleared afterwards so
                // a later onResume does not show it again.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), responseHttp.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
                break;
        }
    }

    /**
     * Form for the TELG and TEXTO types: a phone number plus a carrier spinner. Its button goes
     * through verificarRecaptcha, which calls registrarUsuario once a token exists.
     */
    public static class CarrierRegistrarFragment extends Fragment {

        private TextInputLayout celularLayout;
        private TextInputEditText celularEdit;
        private Spinner carrierSpinner;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the fragment manager attaches the view to
            // content_frame itself.
            View v = inflater.inflate(R.layout.fragment_registrar_telg, container, false);

            ((RegistrarActivity) getActivity()).mFormView = v.findViewById(R.id.form);

            // Kept as fields so recibirRespuesta can set errors and move focus on them through the
            // activity.
            celularLayout = v.findViewById(R.id.celular_input_layout);
            celularEdit = v.findViewById(R.id.celular_edit_text);
            carrierSpinner = v.findViewById(R.id.listCarriers);

            // An empty cached list starts a download, whose result calls loadCarriers from
            // recibirRespuesta. Otherwise the spinner is filled right away from the cache.
            if (((RegistrarActivity) getActivity()).getPreference().getCarriers().isEmpty())
                ((RegistrarActivity) getActivity()).getCarriers();
            else
                loadCarriers();

            // From this button, registration starts only after a token request succeeds.
            Button registrarButton = v.findViewById(R.id.registrar_button);
            registrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RegistrarActivity) getActivity()).verificarRecaptcha();
                }
            });

            return v;
        }

        /**
         * Builds a spinner adapter over the Carrier objects from preferences; ArrayAdapter shows
         * each item through its toString. Setting a non-empty adapter moves the selection to the
         * first entry.
         */
        public void loadCarriers() {
            ArrayAdapter<Carrier> adapter =
                    new ArrayAdapter<>(
                            getActivity(),
                            android.R.layout.simple_spinner_item,
                            ((RegistrarActivity) getActivity()).getPreference().getCarriers());

            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            carrierSpinner.setAdapter(adapter);
        }

        /**
         * Validates the phone, switches the layout value to the progress bar and starts
         * REGISTRAR_USUARIO_TASK with the stored token. It returns at once while a task runs, so a
         * second tap starts nothing.
         */
        public void registrarUsuario() {
            // Verifica si ya hay una ejecucion en curso.
            if (((RegistrarActivity) getActivity()).mTaskFragment.isRunning()) {
                return;
            }

            // Resetea los errores.
            celularLayout.setError(null);
            // Once cleared, the error display stays off until a later setError with a message
            // turns it on again.
            celularLayout.setErrorEnabled(Boolean.FALSE);

            // Toma los valores de los Edit Text.
            String celular = celularEdit.getText().toString();

            // Flag para indicar si hay errores en el formulario.
            boolean cancel = false;
            // Only the phone is validated here; the carrier choice is not checked.
            View focusView = null;

            // Valida el celular
            if (TextUtils.isEmpty(celular)) {
                celularLayout.setError(getString(R.string.error_field_required));
                focusView = celularEdit;
                cancel = true;
            }

            if (cancel) {
                // Hay errores.
                focusView.requestFocus();
            } else {
                // Id del carrier.
                Carrier carrier = (Carrier) carrierSpinner.getItemAtPosition(carrierSpinner.getSelectedItemPosition());

                // Muestra el progress View
                ((RegistrarActivity) getActivity()).setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
                // Construye la request en un map.
                HashMap<String, Object> params = new HashMap<>();
                // setLayout above only records the progress layout. The screen changes when the
                // task reports onPreExecute and the activity calls showLayout.
                params.put("urlSem", ((RegistrarActivity) getActivity()).getMunicipio().getUrlSem());
                params.put("celular", celular);
                // With no selection, getSelectedItemPosition gives -1 and getItemAtPosition
                // returns null for it, so idCarrier is sent as null.
                params.put("idCarrier", carrier != null ? carrier.getId() : null);
                // usaCel TRUE marks this request as the phone sign-up, against FALSE from the mail
                // form.
                params.put("usaCel", Boolean.TRUE);
                // The token is whatever verificarRecaptcha last stored, or the value restored
                // after recreation.
                params.put("tokenReCaptcha", ((RegistrarActivity) getActivity()).getTokenReCaptcha());
                // Inicia el Task.
                ((RegistrarActivity) getActivity()).mTaskFragment.start(Task.REGISTRAR_USUARIO_TASK, params);
            }
        }
    }

    /**
     * Form for the TEL type. It sends no server request and only shows help text and a button that
     * opens the SMS app.
     */
    public static class TelRegistrarFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_registrar_tel, container, false);

            ((RegistrarActivity) getActivity()).mFormView = v.findViewById(R.id.form);

            // The help string is formatted with the municipality keyword and short number, then
            // rendered as HTML by SEMUtil.fromHtml.
            TextView ayudaTelTextView = v.findViewById(R.id.ayudaTelTextView);
            ayudaTelTextView.setText(SEMUtil.fromHtml(String.format(getString(R.string.registrar_ayuda_tel),
                    ((RegistrarActivity) getActivity()).getMunicipio().getKeyword(), ((RegistrarActivity) getActivity()).getMunicipio().getNumeroCorto())));

            // Opening the SMS app also closes this activity; see sendSMSIntent.
            Button registrarClave = v.findViewById(R.id.registrar_clave_button);
            registrarClave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RegistrarActivity) getActivity()).sendSMSIntent();
                }
            });
            return v;
        }
    }

    /**
     * Form for the MAIL type: user, name, surname, document type and number, two phones, email and
     * a repeated password. recibirRespuesta writes server errors into its layouts.
     */
    public static class MailRegistrarFragment extends Fragment {

        private TextInputLayout usuarioLayout;
        private TextInputEditText usuarioEdit;
        private TextInputLayout nombreLayout;
        private TextInputEditText nombreEdit;
        private TextInputLayout apellidoLayout;
        private TextInputEditText apellidoEdit;
        private Spinner tipoSpinner;
        private TextInputLayout dniLayout;
        private TextInputEditText dniEdit;
        private TextInputEditText telefonoEdit;
        private TextInputEditText celularEdit;
        private TextInputLayout emailLayout;
        private TextInputEditText emailEdit;
        private TextInputLayout passLayout;
        private TextInputEditText passEdit;
        private TextInputLayout passRepetirLayout;
        private TextInputEditText passRepetirEdit;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_registrar_mail, container, false);

            ((RegistrarActivity) getActivity()).mFormView = v.findViewById(R.id.form);

            usuarioLayout = v.findViewById(R.id.usuario_input_layout);
            usuarioEdit = v.findViewById(R.id.usuario_edit_text);
            nombreLayout = v.findViewById(R.id.nombre_input_layout);
            nombreEdit = v.findViewById(R.id.nombre_edit_text);
            apellidoLayout = v.findViewById(R.id.apellido_input_layout);
            apellidoEdit = v.findViewById(R.id.apellido_edit_text);
            tipoSpinner = v.findViewById(R.id.listTipos);
            dniLayout = v.findViewById(R.id.dni_input_layout);
            dniEdit = v.findViewById(R.id.dni_edit_text);
            // The phone layouts are kept only as locals because no validation sets an error on
            // them; both phones are optional.
            TextInputLayout telefonoLayout = v.findViewById(R.id.telefono_input_layout);
            telefonoEdit = v.findViewById(R.id.telefono_edit_text);
            TextInputLayout celularLayout = v.findViewById(R.id.celular_input_layout);
            celularEdit = v.findViewById(R.id.celular_edit_text);
            emailLayout = v.findViewById(R.id.email_input_layout);
            emailEdit = v.findViewById(R.id.email_edit_text);
            passLayout = v.findViewById(R.id.pass_input_layout);
            passEdit = v.findViewById(R.id.pass_edit_text);
            passRepetirLayout = v.findViewById(R.id.pass_repetir_input_layout);
            passRepetirEdit = v.findViewById(R.id.pass_repetir_edit_text);

            // Pressing done, or enter reported as IME_NULL, on the last field starts the same
            // reCAPTCHA flow as the button. Returning true consumes the action.
            passRepetirEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        ((RegistrarActivity) getActivity()).verificarRecaptcha();
                        return true;
                    }
                    return false;
                }
            });

            Button registrarButton = v.findViewById(R.id.registrar_button);
            registrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RegistrarActivity) getActivity()).verificarRecaptcha();
                }
            });

            return v;
        }

        /**
         * Validates every field. If all pass, it starts REGISTRAR_USUARIO_TASK with the full
         * profile, the stored token and usaCel FALSE.
         */
        public void registrarUsuario() {
            // Verifica si ya hay una ejecucion en curso.
            if (((RegistrarActivity) getActivity()).mTaskFragment.isRunning()) {
                return;
            }

            // Resetea los errores.
            usuarioLayout.setError(null);
            usuarioLayout.setErrorEnabled(Boolean.FALSE);
            nombreLayout.setError(null);
            nombreLayout.setErrorEnabled(Boolean.FALSE);
            apellidoLayout.setError(null);
            apellidoLayout.setErrorEnabled(Boolean.FALSE);
            dniLayout.setError(null);
            dniLayout.setErrorEnabled(Boolean.FALSE);
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(Boolean.FALSE);
            passLayout.setError(null);
            passLayout.setErrorEnabled(Boolean.FALSE);
            passRepetirLayout.setError(null);
            passRepetirLayout.setErrorEnabled(Boolean.FALSE);

            // Toma los valores de los Edit Text.
            String usuario = usuarioEdit.getText().toString();
            String apellido = apellidoEdit.getText().toString();
            String nombre = nombreEdit.getText().toString();
            // The cast requires the document-type spinner to hold Strings; any other item type
            // throws ClassCastException.
            String tipoDni = (String) tipoSpinner.getItemAtPosition(tipoSpinner.getSelectedItemPosition());
            String numeroDocumento = dniEdit.getText().toString();
            String telefono = telefonoEdit.getText().toString();
            String telefonoCelular = celularEdit.getText().toString();
            String email = emailEdit.getText().toString();
            String password = passEdit.getText().toString();
            String passwordRepetir = passRepetirEdit.getText().toString();

            // Flag para indicar si hay errores en el formulario.
            boolean cancel = false;
            // Checks run from the repeated password up to the user field, and each failure
            // overwrites focusView, so the last failing check wins. With an empty email and an
            // empty surname, focus lands on the surname. An empty user field beats all others.
            View focusView = null;

            // Valida si las contraseñas son iguales.
            if (TextUtils.isEmpty(passwordRepetir)) {
                passRepetirLayout.setError(getString(R.string.error_field_required));
                focusView = passRepetirEdit;
                cancel = true;
            } else if (!passwordRepetir.equals(password)) {
                passRepetirLayout.setError(getString(R.string.error_pass_registro_no_coincide));
                focusView = passRepetirEdit;
                cancel = true;
            }

            // Valida el password.
            if (TextUtils.isEmpty(password)) {
                passLayout.setError(getString(R.string.error_field_required));
                focusView = passEdit;
                cancel = true;
            }

            // Valida el email.
            if (TextUtils.isEmpty(email)) {
                emailLayout.setError(getString(R.string.error_field_required));
                focusView = emailEdit;
                cancel = true;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailLayout.setError(getString(R.string.error_field_email));
                focusView = emailEdit;
                cancel = true;
            }

            // Valida el dni.
            if (((RegistrarActivity) getActivity()).getMunicipio().getRequiereDocumento()) {
                if (TextUtils.isEmpty(numeroDocumento)) {
                    dniLayout.setError(getString(R.string.error_field_required));
                    focusView = dniEdit;
                    cancel = true;
                }
            }

            // Valida el nombre.
            if (TextUtils.isEmpty(nombre)) {
                nombreLayout.setError(getString(R.string.error_field_required));
                focusView = nombreEdit;
                cancel = true;
            }

            // Valida el apellido.
            if (TextUtils.isEmpty(apellido)) {
                apellidoLayout.setError(getString(R.string.error_field_required));
                focusView = apellidoEdit;
                cancel = true;
            }

            // Valida el usuario.
            if (TextUtils.isEmpty(usuario)) {
                usuarioLayout.setError(getString(R.string.error_field_required));
                focusView = usuarioEdit;
                cancel = true;
            }

            if (cancel) {
                // Hay errores.
                focusView.requestFocus();
            } else {
                // Muestra el progress View
                ((RegistrarActivity) getActivity()).setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
                // Construye la request en un map.
                HashMap<String, Object> params = new HashMap<>();
                // The user-name value is sent under the celular key, the same key the phone form
                // uses. telefono and telefonoCelular may be empty strings.
                params.put("urlSem", ((RegistrarActivity) getActivity()).getMunicipio().getUrlSem());
                params.put("celular", usuario);
                params.put("apellido", apellido);
                params.put("nombre", nombre);
                params.put("tipoDni", tipoDni);
                params.put("telefono", telefono);
                params.put("telefonoCelular", telefonoCelular);
                params.put("pass", password);
                params.put("email", email);
                params.put("numeroDocumento", numeroDocumento);
                params.put("usaCel", Boolean.FALSE);
                params.put("tokenReCaptcha", ((RegistrarActivity) getActivity()).getTokenReCaptcha());
                // Inicia el Task.
                ((RegistrarActivity) getActivity()).mTaskFragment.start(Task.REGISTRAR_USUARIO_TASK, params);
            }
        }
    }

    /**
     * Opens the SMS app addressed to the short number, with the keyword as the message text. It
     * then closes the screen without setResult, so the caller gets the default RESULT_CANCELED.
     */
    private void sendSMSIntent() {
        Uri uri = Uri.parse("smsto:" + getMunicipio().getNumeroCorto());
        Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsSIntent.putExtra("sms_body", getMunicipio().getKeyword());
        startActivity(smsSIntent);
        finish();
    }

    
    /**
     * Reruns a task by its value. Carriers are fetched again, while registration reruns the
     * current form's validation with the stored token, the form being picked by user-name type as
     * in verificarRecaptcha.
     */
    @Override
    public void realizarOperacion(Task task) {
        switch (task) {
            case GET_CARRIERS_TASK:
                getCarriers();
                break;
            case REGISTRAR_USUARIO_TASK:
                switch (getMunicipio().getTipoNombreUsuario()) {
                    case "TELG":
                    case "TEXTO":
                        ((CarrierRegistrarFragment) mFormFragment).registrarUsuario();
                        break;
                    case "MAIL":
                        ((MailRegistrarFragment) mFormFragment).registrarUsuario();
                        break;
                }
                break;
        }
    }

    /**
     * Shows the layout set before the task started. For registration that is the progress bar from
     * registrarUsuario; a carrier download leaves it as it was.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
        // No utilizado
    }

    /**
     * Redraws the view for the current layout value, which is not changed here.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    /**
     * Every result, success or error, goes through recibirRespuesta.
     */
    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    
    /**
     * Takes a View so it can act as a click handler. It reruns the task the task fragment last
     * held and does nothing when there is none.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    /**
     * Requests a reCAPTCHA token through SafetyNet. Both listeners are bound to this activity, so
     * Play services removes them when it stops. Only a non-empty token starts registration on the
     * current form.
     */
    public void verificarRecaptcha() {
        com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse> task =
                com.google.android.gms.safetynet.SafetyNet.getClient(this).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY");
        task.addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public void onSuccess(com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse response) {
                // Stored before use so registrarUsuario and onSaveInstanceState can read it.
                setTokenReCaptcha(response.getTokenResult());
                if (!getTokenReCaptcha().isEmpty()) {
                    switch (getMunicipio().getTipoNombreUsuario()) {
                        case "TELG":
                        case "TEXTO": {
                            Log.i("tipo usuario", getMunicipio().getTipoNombreUsuario());
                            ((CarrierRegistrarFragment) mFormFragment).registrarUsuario();
                        }
                        break;
                        case "MAIL":
                            ((MailRegistrarFragment) mFormFragment).registrarUsuario();
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad. Intente más tarde.", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An ApiException carries a status code that CommonStatusCodes turns into a
                // readable name for the log; other exceptions log their message. The user sees the
                // same toast either way.
                if (e instanceof com.google.android.gms.common.api.ApiException) {
                    int statusCode = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
                    Log.d("Seguridad", "Error: " + com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(statusCode));
                } else {
                    Log.d("Seguridad", "Error: " + e.getMessage());
                }
                Toast.makeText(getApplicationContext(), "Ocurrió un error en la validación de seguridad.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides all three views, then shows the one matching layout. A value outside the three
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
    
    /**
     * Opens the help screen; the View parameter lets it serve as a click handler and is unused.
     */
    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Preferences must exist before the municipality is read, and the municipality must be set
        // before the form type is chosen below.
        setPreference(new SharedPreference(this));
        setMunicipio(getPreference().getMunicipio());

        // Buscamos el fragmento que guardará el hilo de la ejecución.
        // Este fragmento no tiene interfaz de usuario
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        mTaskFragment =
                (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Si el fragmento aún no existe, creamos uno nuevo.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            transaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        // After recreation the FragmentManager has already restored the form fragment into
        // content_frame, so a new one is made only on a fresh start. The restored fragment assigns
        // mFormView again when its view is inflated.
        mFormFragment = fm.findFragmentById(R.id.content_frame);
        if (mFormFragment == null) {
            // TEXTO and TELG share the carrier form; TEL gets the SMS form and MAIL the full form.
            switch (getMunicipio().getTipoNombreUsuario()) {
                case "TEL":
                    mFormFragment = new TelRegistrarFragment();
                    break;
                case "TEXTO":
                case "TELG":
                    mFormFragment = new CarrierRegistrarFragment();
                    break;
                case "MAIL":
                    mFormFragment = new MailRegistrarFragment();
                    break;
            }
            transaction.add(R.id.content_frame, mFormFragment);
            transaction.commit();
        }
    }

    /**
     * Saves the response as JSON through Gson, plus the current layout and the token. A rotation
     * therefore keeps the visible step and any pending field error.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            String json = JsonUtils.gson().toJson(getResponse());
            outState.putString("response", json);
        }
        outState.putInt("layout", getLayout());
        outState.putString("tokenrecaptcha", getTokenReCaptcha());
    }

    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after onCreate and before onResume, so the restored
            // response and layout are in place when onResume uses them. The JSON is read back as
            // ResponseWS.
            String json = savedInstanceState.getString("response");
            if (json != null)
                setResponse(JsonUtils.gson().fromJson(json, ResponseWS.class));
            setLayout(savedInstanceState.getInt("layout"));
            setTokenReCaptcha(savedInstanceState.getString("tokenrecaptcha"));
        }
    }

    /**
     * Shows the current layout, then replays a kept response. That sets field errors again or, for
     * a success code, finishes with RESULT_OK.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();

        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
    }

    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * Implements the TaskCallbacks setter, so any holder of the callbacks can store a response
     * here too.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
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

    public int getLayout() {
        return layout;
    }

    /**
     * Only records the value; showLayout must run for the screen to change.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getTokenReCaptcha() {
        return tokenReCaptcha;
    }

    public void setTokenReCaptcha(String tokenReCaptcha) {
        this.tokenReCaptcha = tokenReCaptcha;
    }
}
