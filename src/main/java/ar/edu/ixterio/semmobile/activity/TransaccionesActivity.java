/*
 * Lists the account's movements: onCreate reads the Municipio and Usuario from SharedPreference
 * and attaches a retained SEMFragmentTask, onResume starts the GET_TRANSACCIONES request the first
 * time, and the result comes back through onPostExecute into recibirRespuesta, which fills the
 * adapter and picks one of four views. The chosen view lives in the layout field and is drawn only
 * by showLayout, so every setLayout must be followed by a showLayout call before the screen
 * changes. Across a rotation the last kept answer and the layout travel in the saved Bundle, the
 * answer as Gson JSON, and onResume replays that answer instead of asking again.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Transaccion;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account's movements (GET_TRANSACCIONES, code 14 with extra.transacciones). Opened from the
 * drawer and from the verTransacciones button of MainActivity.
 */
@Keep
public class TransaccionesActivity extends AppCompatActivity implements TaskCallbacks {
    /**
     * Fixed tag under which the task fragment is added in onCreate and found again after the
     * activity is recreated; both uses depend on the same value.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private Municipio municipio;
    private Usuario usuario;
    private SEMFragmentTask mTaskFragment;
    /**
     * Last answer kept for onSaveInstanceState and onResume; null until one arrives, and reset to
     * null by recibirRespuesta for connection and other failures.
     */
    private ResponseHttp response;
    // 0: progress, 1: list, 3: connection error, 4: empty
    private int layout = SEMUtil.LAYOUT_PROGRESS_BAR;
    /**
     * Set in onCreate from activity_transacciones; onResume and the task callbacks call
     * showLayout, which dereferences all four, so they must be assigned before either runs.
     */
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mDatosVaciosView;
    private TransaccionesAdapter mAdapter;

    /**
     * Only records the progress layout without drawing it; the progress bar appears on the next
     * showLayout call, such as onPreExecute or onResume. The session user and the municipio's
     * urlSem are the only parameters the task gets.
     */
    private void getTransacciones() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> map = new HashMap<>();
        map.put("usuario", usuario);
        map.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.GET_TRANSACCIONES, map);
        Log.d(TransaccionesActivity.class.getCanonicalName(), "start -> " + Task.GET_TRANSACCIONES);
    }

    /**
     * Stores the answer first so onSaveInstanceState can keep it, then chooses the view by
     * errorCode; each branch except the session one falls through to showLayout, because setLayout
     * alone changes nothing on screen.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            // movimientos de la cuenta
            case ErrorCode.CONSULTAR_TRANSACCIONES:
                // Precondition: the answer is a ResponseWS with a non-null extra, which is also
                // the class onRestoreInstanceState rebuilds.
                List<Transaccion> transacciones = ((ResponseWS) response).getExtra().getTransacciones();
                mAdapter.setTransacciones(transacciones);
                // A null list and an empty list both pick the empty view: zero movements gives
                // LAYOUT_DATOS_VACIOS, three movements give LAYOUT_FORM.
                setLayout(transacciones == null || transacciones.isEmpty() ? SEMUtil.LAYOUT_DATOS_VACIOS : SEMUtil.LAYOUT_FORM);
                break;
            // sesión vencida
            case ErrorCode.TOKEN_INCORRECTO:
                // Returning here skips showLayout, so this screen's views are left as they were
                // while cerrarSesion handles the expired token with the server's message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            // The error is not kept, so onResume does not replay it; the retry button reruns
            // the request.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
            // Any other answer: its message, then the retry view.
            default:
                setResponse(null);
                // A null message shows no toast; the retry view appears either way.
                if (response.getMessageError() != null) {
                    Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                }
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
        }
        showLayout();
    }

    /**
     * Shows only the view for the current layout value.
     */
    private void showLayout() {
        // Everything is hidden first so exactly one view is visible whatever was shown before; a
        // layout value outside the four cases leaves all four hidden.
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
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_DATOS_VACIOS:
                mDatosVaciosView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transacciones);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.nav_movimientos);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mDatosVaciosView = findViewById(R.id.empty_layout);

        // Both values are read once per creation; municipio is dereferenced at once for the
        // currency symbol and later for urlSem, so it must already be saved when this screen
        // opens.
        SharedPreference sharedPreference = new SharedPreference(this);
        municipio = sharedPreference.getMunicipio();
        usuario = sharedPreference.getUsuario();

        mAdapter = new TransaccionesAdapter(this, municipio.getSimboloMoneda());
        ((ListView) findViewById(R.id.transacciones_list)).setAdapter(mAdapter);

        // Looked up by tag so a request running across a rotation is not sent twice.
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes, returning to whichever screen opened this one rather than to
        // a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancelled() {
        // A cancelled task leaves the layout value unchanged and only redraws it.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Draws the current layout; right after getTransacciones that is the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and before onResume, so the restored answer and layout
        // are in place when onResume redraws and replays them.
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null)
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            // A Bundle without the key yields 0, the progress layout.
            setLayout(savedInstanceState.getInt("layout"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the restored or initial layout before a replayed answer or a new request changes
        // it.
        showLayout();
        // A kept answer (after a rotation) refills the list.
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        // The first time only; afterwards the task fragment remembers the request.
        if (mTaskFragment.getmTask() == null) {
            getTransacciones();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a kept answer is written; failures were already cleared to null, so a recreated
        // screen asks the user to retry instead of showing a stale error.
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        // The layout is always saved, so a rotation during loading comes back on the progress bar
        // while the retained task keeps running and later reports to the new activity.
        outState.putInt("layout", layout);
    }

    @Override
    public void realizarOperacion(Task operacion) {
        getTransacciones();
    }

    /**
     * Botón "Reintentar" de la vista de error de conexión.
     */
    public void reintentar(View view) {
        // Before the first request there is no task and the button does nothing; afterwards it
        // repeats the transactions request through realizarOperacion.
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * One row per movement: description, date, amount (debits in red) and the balance after it. Rows alternate white and
     * colorButtonOption, as in the notifications list.
     */
    private static class TransaccionesAdapter extends ArrayAdapter<Transaccion> {
        private final String moneda;

        private TransaccionesAdapter(Context context, String moneda) {
            // Starts with its own empty list; setTransacciones replaces the contents on each
            // successful answer.
            super(context, R.layout.transaccion_row, new ArrayList<Transaccion>());
            // A municipio without a currency symbol falls back to "$" for both amount and balance.
            this.moneda = moneda != null ? moneda : "$";
        }

        private void setTransacciones(List<Transaccion> transacciones) {
            // Clearing before addAll makes a repeated request replace the rows instead of
            // appending them; a null list leaves the adapter empty.
            clear();
            if (transacciones != null) {
                addAll(transacciones);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the amount
            // colour and the balance visibility, or a reused row would keep the previous
            // movement's look.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.transaccion_row, parent, false);
            }
            Transaccion transaccion = getItem(position);
            TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion_text);
            TextView fecha = (TextView) convertView.findViewById(R.id.fecha_text);
            TextView monto = (TextView) convertView.findViewById(R.id.monto_text);
            TextView saldo = (TextView) convertView.findViewById(R.id.saldo_text);

            // A missing description or date shows as empty text rather than the word null.
            descripcion.setText(transaccion.getDescripcion() != null ? transaccion.getDescripcion() : "");
            fecha.setText(transaccion.getFecha() != null
                    ? SEMUtil.dateToString(transaccion.getFecha(), "dd/MM/yyyy HH:mm") : "");
            monto.setText(SEMUtil.doubleToString(transaccion.getMonto(), moneda));
            boolean debito = transaccion.getMonto() != null && transaccion.getMonto() < 0;
            // Non-debits take the description's colour, which resets a recycled row that had been
            // red; a null amount counts as a non-debit. For example -50 is red, while 0 and 120
            // are not.
            monto.setTextColor(debito ? ContextCompat.getColor(getContext(), R.color.colorButtonRed)
                    : descripcion.getCurrentTextColor());
            // With no balance the line is set to GONE, so the row takes no space for it.
            if (transaccion.getSaldo() != null) {
                saldo.setText(getContext().getString(R.string.em_saldo,
                        SEMUtil.doubleToString(transaccion.getSaldo(), moneda)));
                saldo.setVisibility(View.VISIBLE);
            } else {
                saldo.setVisibility(View.GONE);
            }

            // Even positions are white and odd ones colorButtonOption: rows 0, 2 and 4 are white,
            // rows 1 and 3 shaded.
            int bgColor = (position % 2 != 1) ? R.color.white : R.color.colorButtonOption;
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
            return convertView;
        }
    }
}
