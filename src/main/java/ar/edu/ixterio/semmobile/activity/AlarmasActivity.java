/*
 * Shows the user's scheduled parking alarms and asks the server for them again every time the
 * screen resumes. getEstacionamientosProgramados hands a request to a retained SEMFragmentTask,
 * and that fragment's callbacks (onPreExecute, onPostExecute, onCancelled) come back to this
 * activity. recibirRespuesta then picks which of three state views to show and fills
 * AlarmaAdapter. The current state value and the last response are kept in fields, written to the
 * Bundle on save and read back on restore, so onResume can replay the old response before the
 * fresh request. Tapping a row or the add action opens AlarmaConfigActivity.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class AlarmasActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag used to find the retained task fragment after a configuration change, so a second task
     * fragment is not added.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SharedPreference preference;
    private ListView list;
    private AlarmaAdapter adaptador;
    private Usuario usuario;
    private Municipio municipio;

    //estados del layout
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Holds one of SEMUtil's LAYOUT_* values. It only records which view should be visible;
     * nothing changes on screen until showLayout reads it.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Last response received, kept so it can be saved in onSaveInstanceState and replayed in
     * onResume. It is set back to null after a connection error, so that error is not replayed.
     */
    private ResponseHttp response = null;

    private SEMFragmentTask mTaskFragment;


    /**
     * Stores the response first, then branches on its error code. On a successful listing the form
     * becomes visible and the adapter's rows are replaced with the scheduled parkings from the
     * response extra; this assumes the response is a ResponseWS. An invalid token closes the
     * session through SEMUtil. The three connection-type codes clear the stored response and
     * switch to the connection error view. Any other code leaves the views as they were.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.PROGRAMADO_LISTADO_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                adaptador.updateAlarmas(((ResponseWS) response).getExtra().getEstacionamientoProgramado());
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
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

    /**
     * Hides all three state views, then shows only the one that matches the layout field, so
     * exactly one is visible for the three known values and none for any other value.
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
     * Opens AlarmaConfigActivity with no extra, unlike a row tap, which passes the alarm as JSON.
     */
    public void addAlarma(View v) {
        Intent intent = new Intent(this, AlarmaConfigActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sends the user and the municipality's server URL to the task fragment under the keys
     * "usuario" and "urlSem". The progress state is only recorded here; the progress bar appears
     * when onPreExecute calls showLayout.
     */
    public void getEstacionamientosProgramados() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", getUsuario());
        params.put("urlSem", municipio.getUrlSem());
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        mTaskFragment.start(Task.GET_PROGRAMMING_PARKING, params);
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Redraws whatever state is recorded. The layout field is not changed here, so the view shown
     * is the one recorded before the cancellation was reported.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmas);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();

        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            // The fragment is added with a tag but no container, so it has no view of its own and
            // only carries the task.
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }

        // User and municipality are read once here, and later requests use these cached copies.
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();


        list = (ListView) findViewById(R.id.alarmas_list);
        // While the adapter has no rows, the list shows the empty-alarm layout in their place.
        list.setEmptyView(findViewById(R.id.empty_alarma_layout));
        // The adapter starts with an empty mutable list so updateAlarmas can clear and refill that
        // same list.
        adaptador = new AlarmaAdapter(this, new ArrayList<Alarma>());
        list.setAdapter(adaptador);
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
    public void onProgressUpdate(int percent) {

    }

    /**
     * Runs after onCreate and before onResume, so a saved response is back in the field by the
     * time onResume replays it. The JSON is parsed as ResponseWS, which matches the cast made in
     * recibirRespuesta.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String responseJSON = savedInstanceState.getString("response");
            if (responseJSON != null)
                setResponse(JsonUtils.gson().fromJson(responseJSON, ResponseWS.class));
            setLayout(savedInstanceState.getInt("layout"));
        }
    }

    /**
     * Replays any stored response first, so rows or the error view appear at once, then always
     * requests a fresh list. The new request moves the recorded state to the progress bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        getEstacionamientosProgramados();
    }

    /**
     * Saves the response as JSON and the current layout value so both survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (getResponse() != null)
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        savedInstanceState.putInt("layout", layout);
    }

    /**
     * Only GET_PROGRAMMING_PARKING is handled; any other task is ignored.
     */
    @Override
    public void realizarOperacion(final Task task) {
        switch (task) {
            case GET_PROGRAMMING_PARKING:
                getEstacionamientosProgramados();
                break;
        }
    }

    /**
     * Retries the task last recorded by the fragment. If no task has run yet, the button does
     * nothing.
     */
    public void reintentar(View v) {
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }


    /**
     * The same list is given to ArrayAdapter and kept in alarmas. Changes made through
     * updateAlarmas are therefore what getItem and getCount read.
     */
    private class AlarmaAdapter extends ArrayAdapter<Alarma> {

        private Context context;
        private List<Alarma> alarmas;


        private AlarmaAdapter(Context context, List<Alarma> alarmas) {
            super(context, R.layout.alarma_row, alarmas);
            this.setContext(context);
            this.setAlarmas(alarmas);
        }

        /**
         * Replaces the contents in place rather than swapping the reference, because ArrayAdapter
         * keeps reading the list it was built with. notifyDataSetChanged then redraws the
         * ListView.
         */
        private void updateAlarmas(List<Alarma> alarmas) {
            this.alarmas.clear();
            this.alarmas.addAll(alarmas);
            notifyDataSetChanged();
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setAlarmas(List<Alarma> alarmas) {
            this.alarmas = alarmas;
        }

        @Override
        public Context getContext() {
            return context;
        }

        /**
         * Reuses the recycled row when there is one; alarma_row is inflated and a view holder
         * attached only for new rows. Sets the time text from the alarm's toString, the state as
         * "Activada" or "Desactivada", and the days text. Backgrounds alternate by position: 0 is
         * white, 1 uses colorButtonOption, 2 is white again. A new click listener is set on every
         * bind, so a recycled row opens the alarm it currently shows, passed as JSON under
         * "alarma".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // En primer lugar "inflamos" una nueva vista, que será la vista de la fila
            final Alarma alarma = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.alarma_row, null);
                convertView.setTag(new AlarmaViewHolder(convertView));
            }
            AlarmaViewHolder holder = (AlarmaViewHolder) convertView.getTag();

            TextView horas = holder.getHoras();
            TextView estado = holder.getEstado();
            TextView dias = holder.getDias();

            horas.setText(alarma.toString());
            estado.setText(alarma.getHabilitado() ? "Activada" : "Desactivada");
            dias.setText(alarma.dias());

            LinearLayout alarmaL = holder.getAlarmaLayout();
            alarmaL.setBackgroundColor((position % 2 == 1) ? android.support.v4.content.ContextCompat.getColor(context, R.color.colorButtonOption) : android.support.v4.content.ContextCompat.getColor(context, R.color.white));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AlarmasActivity.this, AlarmaConfigActivity.class);
                    intent.putExtra("alarma", JsonUtils.gson().toJson(alarma));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's text views, looking each one up on first use. The row container is
         * looked up again on every call.
         */
        private class AlarmaViewHolder {
            private View rowView;
            private TextView horas = null;
            private TextView estado = null;
            private TextView dias = null;

            private AlarmaViewHolder(View rowView) {
                this.rowView = rowView;
            }

            private TextView getHoras() {
                if (horas == null) {
                    horas = (TextView) rowView.findViewById(R.id.horas);
                }
                return horas;
            }

            private LinearLayout getAlarmaLayout() {
                return (LinearLayout) rowView.findViewById(R.id.alarma);
            }

            public TextView getDias() {
                if (dias == null) {
                    dias = (TextView) rowView.findViewById(R.id.dias);
                }
                return dias;
            }

            public TextView getEstado() {
                if (estado == null) {
                    estado = (TextView) rowView.findViewById(R.id.estado);
                }
                return estado;
            }
        }
    }
}
