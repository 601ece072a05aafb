/*
 * Lists the license plates tied to the stored user and lets the user add or delete one through
 * dialogs. Every server call runs through an SEMFragmentTask kept under a fixed tag, and its
 * results reach recibirRespuesta, which picks the visible panel from the response error code and
 * refreshes the list. The chosen panel is kept in the layout int and applied by showLayout. That
 * value, the pending plate and the last response are saved with the instance state, so onResume
 * can replay the response after the activity is recreated.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.Patente;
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
 * Actividad para la gestión de las patentes propias
 * Muestra un listado con las patentes asociadas a un usuario, y permite agregar y eliminar patentes.
 *
 */

@Keep
public class PatentesActivity extends AppCompatActivity implements TaskCallbacks {

    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    private SEMFragmentTask mTaskFragment;
    /**
     * Last response handled; saved as JSON and replayed in onResume. Connection errors clear it,
     * so after such an error only layout 3 is saved and no response is replayed.
     */
    private ResponseHttp response;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Panel selector read by showLayout: 0 progress, 1 list, 3 connection error; starts at 1.
     */
    private int layout = SEMUtil.LAYOUT_FORM;

    private SharedPreference preference;

    /**
     * Plate being added or deleted: set from the add field or by deleteDialog, read when task data
     * is built and when the add dialog is reopened with an error.
     */
    private String mPatente;

    private Municipio municipio;
    private Usuario usuario;
    /**
     * The single tracked dialog, either add or delete; replaced each time one is shown and
     * dismissed in onPause.
     */
    private Dialog dialog;

    /**
     * Bound to the views of the latest add dialog and rebound every time getDialogAddPatente runs.
     */
    private TextInputEditText mPatenteEditText;
    private TextInputLayout mPatenteLayout;
    private ListView patentesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patentes);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.appbar));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // inicializo el taskFragment
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag first, so a recreated activity reuses the fragment already registered
        // instead of adding a second one.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }

        preference = new SharedPreference(this);

        // User and municipality are read once here; every task map takes them from these fields.
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();

        patentesList = (ListView) findViewById(R.id.patentes_list);
        patentesList.setEmptyView(findViewById(R.id.empty_patente_layout));
        // The adapter keeps this same list, and updatePatentes later clears and refills it in
        // place.
        PatenteAdapter adapter = new PatenteAdapter(this, preference.getPatentes());
        patentesList.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes whichever dialog is open; only a replayed error response (21 or 145) reopens the
        // add dialog.
        ocultarDialogo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws the layout restored by onRestoreInstanceState, which runs before onResume.
        showLayout();

        if (getResponse() != null)
            recibirRespuesta(getResponse());

        // si no hay tarea en ejecución
        if (mTaskFragment.getmTask() == null) {
            // Each resume with no task in the fragment starts a fresh list fetch, which sets
            // layout 0.
            getPatentes();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // The saved response always comes back as a ResponseWS, the subtype the success cases
            // cast to.
            String responseJSON = savedInstanceState.getString("response");
            if (responseJSON != null)
                setResponse(JsonUtils.gson().fromJson(responseJSON, ResponseWS.class));

            // Restored values are only stored here; onResume applies the layout and replays the
            // response.
            setLayout(savedInstanceState.getInt("layout"));
            setmPatente(savedInstanceState.getString("patente"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only a non-null response is saved, so after a connection error no "response" key exists.
        if (getResponse() != null)
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));

        outState.putInt("layout", layout);
        outState.putString("patente", mPatente);
    }

    @Override
    public void onPreExecute() {

        // Callers set layout 0 before starting a task, so this shows the progress view.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    public void onCancelled() {

        // Redraws with the current layout value, which cancellation does not change.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void realizarOperacion(Task task) {
        getPatentes();
    }

    /**
     * Acts only while the fragment still holds a task; through realizarOperacion the retry is
     * always a list fetch.
     */
    public void reintentar(View view) {

        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    /**
     * Hides all three panels, then shows one; any value other than 0, 1 or 3 leaves all hidden.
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

    private void addPatenteTask() {

        mPatente = mPatenteEditText.getText().toString().trim();
        // Writes the trimmed text back, so a reopened dialog shows the value that was sent.
        mPatenteEditText.setText(mPatente);

        if (TextUtils.isEmpty(mPatente)) {

            // Must come before setError: reopening builds a new dialog and rebinds mPatenteLayout,
            // so an error set first would land on the discarded view.
            mostrarDialogPatente();
            mPatenteLayout.setError(getString(R.string.error_field_required));

        } else {

            // Set before start so the onPreExecute callback shows the progress view.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

            HashMap<String, Object> data = new HashMap<>();
            data.put("usuario", usuario);
            data.put("patente", mPatente);
            data.put("urlSem", municipio.getUrlSem());

            mTaskFragment.start(Task.ADD_PATENTE, data);

            Log.d(PatentesActivity.class.getCanonicalName(), "start -> " + Task.ADD_PATENTE);
        }
    }

    /**
     * Deletes the plate stored in mPatente by deleteDialog when the confirmation was built.
     */
    private void deletePatente() {

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> data = new HashMap<>();
        data.put("usuario", usuario);
        data.put("patente", mPatente);
        data.put("urlSem", municipio.getUrlSem());

        mTaskFragment.start(Task.DELETE_PATENTE, data);

        Log.d("Patentes", "start -> " + Task.DELETE_PATENTE);
    }

    /**
     * Fetch sends only user and base URL; success codes 144, 146 and 148 carry the refreshed list.
     */
    private void getPatentes() {

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> data = new HashMap<>();
        data.put("usuario", usuario);
        data.put("urlSem", municipio.getUrlSem());

        mTaskFragment.start(Task.GET_PATENTES, data);

        Log.d("Patentes", "start -> " + Task.GET_PATENTES);
    }

    private Dialog deleteDialog(final String patente) {

        // Stored now because the accept button calls deletePatente, which reads mPatente rather
        // than the argument.
        mPatente = patente;

        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(resources.getString(R.string.action_delete_patente));
        builder.setMessage(resources.getString(R.string.dialog_delete_patente, mPatente));

        builder.setCancelable(false);

        builder.setPositiveButton(resources.getString(R.string.aceptar), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                deletePatente();
            }
        });

        builder.setNegativeButton(resources.getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        // With cancelable false on both builder and dialog, back and outside taps do nothing; only
        // the two buttons close it.
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    private Dialog getDialogAddPatente() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the AlertDialog supplies the container via setView.
        View promptView = layoutInflater.inflate(R.layout.add_patente_dialog, null);

        mPatenteLayout = (TextInputLayout) promptView.findViewById(R.id.patente_input_layout);

        mPatenteEditText = (TextInputEditText) promptView.findViewById(R.id.patente_edit_text);

        // Clears any error left from an earlier attempt; callers that need one set it after the
        // dialog is built.
        mPatenteLayout.setError(null);
        mPatenteLayout.setErrorEnabled(Boolean.FALSE);

        mPatenteEditText.requestFocus();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setTitle(R.string.em_add_patente);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        addPatenteTask();
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // A refused add is not shown again on the next resume.
                        setResponse(null);
                    }
                });

        return alertDialogBuilder.create();
    }

    public void addPatente(View v) {
        mostrarDialogPatente();
    }

    /**
     * Stores the response, then branches on its error code; codes not listed below leave panel and
     * dialogs unchanged. Example: code 145 shows the list, reopens the add dialog with the last
     * plate and puts the server message under the field.
     */
    private void recibirRespuesta(ResponseHttp response) {

        setResponse(response);

        switch (response.getErrorCode()) {

            // error de conexión: muestro la vista para reintentar
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:

                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();

                break;

            // cierra la sesión del usuario
            case ErrorCode.TOKEN_INCORRECTO:

                // Session is closed with the server's message; the layout is not changed here.
                SEMUtil.cerrarSesion(this, response.getMessageError());

                break;

            // operación exitosa: actualizo el listado
            case ErrorCode.ADD_PATENTES:
            case ErrorCode.DELETE_PATENTES:
            case ErrorCode.GET_PATENTES:

                // Success codes carry the full updated list in the extra, so the whole list is
                // replaced instead of adding or removing one row.
                List<Patente> patentes = ((ResponseWS) response).getExtra().getPatentes();

                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                ((PatenteAdapter) patentesList.getAdapter()).updatePatentes(patentes);

                break;

            // vuelvo a mostrar el diálogo de alta con el error
            case ErrorCode.MATRICULA_INCORRECTA:
            case ErrorCode.ADD_PATENTES_ERROR:

                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // Reopen first so mPatenteEditText and mPatenteLayout point at the new dialog
                // before text and error are set.
                mostrarDialogPatente();

                mPatenteEditText.setText(mPatente);
                // getResponse() is the response stored at the top of this method.
                mPatenteLayout.setError(getResponse().getMessageError());

                break;

            case ErrorCode.DELETE_PATENTES_ERROR:
            case ErrorCode.GET_PATENTES_ERROR:
            case ErrorCode.ADD_PATENTES_ERROR_MAX:

                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // These codes keep the list and report the server message as a long toast, once.
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);

                break;
        }
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public int getLayout() {
        return layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Row views cached in the convertView tag so recycled rows skip findViewById.
     */
    private static class PatenteViewHolder {
        TextView patenteText;
        ImageView deleteButton;
    }

    private class PatenteAdapter extends ArrayAdapter<Patente> {

        private List<Patente> patentes;

        /**
         * ArrayAdapter stores this same list reference, so in-place changes made by updatePatentes
         * are what it displays.
         */
        PatenteAdapter(Context context, List<Patente> patentes) {
            super(context, R.layout.patentes_list_view, patentes);

            this.patentes = patentes;
        }

        private void updatePatentes(List<Patente> patentes) {

            this.patentes.clear();
            this.patentes.addAll(patentes);
            // Needed because the list was changed directly rather than through ArrayAdapter's add
            // or remove methods.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PatenteViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.patentes_list_view, null);
                holder = new PatenteViewHolder();
                holder.patenteText = (TextView) convertView.findViewById(R.id.patente_text);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_patente);

                convertView.setTag(holder);

            } else {
                holder = (PatenteViewHolder) convertView.getTag();
            }

            holder.patenteText.setText(patentes.get(position).getPatente());

            // Set again on every bind because rows are recycled; reading the row's text at click
            // time gives the plate currently shown.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarPatenteDialog(holder.patenteText.getText().toString());
                }
            });

            return convertView;
        }
    }

    public String getmPatente() {
        return mPatente;
    }

    public void setmPatente(String mPatente) {
        this.mPatente = mPatente;
    }

    /**
     * Builds a new add dialog only when none is showing, so repeated taps don't stack dialogs;
     * each build rebinds the field views and clears their error.
     */
    public void mostrarDialogPatente() {

        if (dialog == null || !dialog.isShowing()) {
            dialog = getDialogAddPatente();
            dialog.show();
        }
    }

    private void ocultarDialogo() {

        if (dialog != null) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds and shows the delete confirmation for that plate, tracked in dialog so onPause can
     * dismiss it.
     */
    private void mostrarPatenteDialog(String patente) {

        dialog = deleteDialog(patente);
        dialog.show();
    }
}
