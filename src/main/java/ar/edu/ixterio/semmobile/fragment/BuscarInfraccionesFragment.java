/*
 * Shows a list of infractions (Infraccion items) for the current municipality and lets the user
 * start paying one. The fragment is retained across configuration changes and owns one background
 * task at a time: start launches it and cancel stops it, both guarded by the mRunning flag.
 * addAllLast and clearList change the adapter's backing list and refresh the ListView. When a
 * row's pay button is clicked, the Municipio flags and its configured payment methods decide
 * whether to open a payment-method chooser or one provider-specific payment activity. Either way
 * the host activity is then finished.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.activity.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionDecidirActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionMPActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionPIMActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Infraccion;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class BuscarInfraccionesFragment extends ListFragment implements FragmentTask {

    /**
     * Municipality whose flags and payment methods decide each row's pay button. getView reads it
     * through getMunicipio on every bind, so a value given to setMunicipio shows up on the next
     * redraw.
     */
    private Municipio municipio;

    /**
     * True from start until cancel or setRunning(false). It stops a second task from being started
     * and stops cancel from running when there is no task.
     */
    private boolean mRunning = false;
    /**
     * Handed to each new SEMAsyncTask in start, so a task started after a configuration change
     * reports to the activity attached at that time.
     */
    private TaskCallbacks mCallbacks;

    private SEMAsyncTask mAsyncTask;
    /**
     * Last task passed to start, kept so getmTask can read it back.
     */
    private Task mTask;

    /**
     * Adds to the rows already shown. Call clearList first when a new result set must replace the
     * old one.
     */
    public void addAllLast(List<Infraccion> infracciones) {
        ((InfraccionesAdapter) getListAdapter()).appendItems(infracciones);
    }

    /**
     * Acts only while a task is running. The reference is dropped and the flag reset so that start
     * can launch a new task.
     */
    public void cancel() {
        // Cancel the task
        if (mRunning) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
            mRunning = false;
        }
    }

    public void clearList(){
        ((InfraccionesAdapter) getListAdapter()).clearItems();
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public Task getmTask() {
        return mTask;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload repeats the check and assignment done in onAttach(Context).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!(activity instanceof TaskCallbacks)) {
                throw new IllegalStateException(
                        "Activity must implement the TaskCallbacks interface.");
            }

            // On older platforms, also take the callbacks from the Activity here
            mCallbacks = (TaskCallbacks) activity;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (!(context instanceof TaskCallbacks)) {
            throw new IllegalStateException(
                    "Activity must implement the TaskCallbacks interface.");
        }

        // Keep a reference to the parent Activity so we can report the task's current progress
        // and results.  The Android framework will pass us a reference to the newly created
        // Activity after each configuration change.
        mCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes in the host Activity.
        setRetainInstance(true);

        // Reads the stored municipality once per fragment instance. Because the fragment is
        // retained, a rotation does not read it again.
        municipio = new SharedPreference(getActivity()).getMunicipio();
        // The adapter starts empty; rows appear only after addAllLast.
        setListAdapter(new InfraccionesAdapter(getActivity().getApplicationContext(),
                new ArrayList<Infraccion>()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    @Override
    public void setRunning(final Boolean running) {
        // Overrides FragmentTask. Apart from start and cancel, this is the only way mRunning
        // changes.
        mRunning = running;
    }

    public void setmTask(Task mTask) {
        this.mTask = mTask;
    }

    /**
     * Ignored while a task is running, so a second call before cancel or setRunning(false) keeps
     * the first task. Otherwise a fresh SEMAsyncTask is built for this run with the current
     * callbacks.
     */
    public void start(final Task task, final HashMap<String, Object> params) {
        // Create and execute the background task.
        if (!mRunning) {
            mTask = task;
            mAsyncTask = new SEMAsyncTask(mCallbacks, this);
            mAsyncTask.executeTask(task, params);
            mRunning = true;
        }
    }

    /**
     * Every pagarInfraccion method builds the same explicit intent: acta, the amount formatted by
     * SEMUtil.stringMonto, and fineId. Only the target activity differs. The host activity is then
     * finished, which removes it from the back stack.
     */
    private void pagarInfraccionDecidir(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionDecidirActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }
    
    private void pagarInfraccionEPagos(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionEpagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Reached for both the ecopago and the ecash method codes.
     */
    private void pagarInfraccionEcoPago(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionEcopagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    private void pagarInfraccionMP(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionMPActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    private void pagarInfraccionPIM(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionPIMActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    private void pagarInfraccionTodoPago(String acta, String monto, Long fineId) {
        final Intent intent = new Intent()
                .setClass(this.getActivity(), PagoInfraccionTodoPagoActivity.class);
        intent.putExtra("acta", acta);
        intent.putExtra("monto", SEMUtil.stringMonto(monto));
        intent.putExtra("fineId", fineId);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * ArrayAdapter keeps the list passed to its constructor, and this class holds the same list.
     * clearItems and appendItems change that list directly and then call notifyDataSetChanged so
     * the ListView redraws.
     */
    private class InfraccionesAdapter extends ArrayAdapter<Infraccion> {

        private List<Infraccion> infracciones;
        private Context context;

        private InfraccionesAdapter(final Context context,
                                    final List<Infraccion> infracciones) {
            super(context, R.layout.fragment_buscar_infracciones, infracciones);
            setContext(context);
            setInfracciones(infracciones);
        }

        private void clearItems() {
            this.infracciones.clear();
            this.notifyDataSetChanged();
        }

        private void appendItems(final List<Infraccion> infracciones) {
            this.infracciones.addAll(infracciones);
            this.notifyDataSetChanged();
        }

        public void setContext(Context c) {
            context = c;
        }

        public void setInfracciones(List<Infraccion> i) {
            infracciones = i;
        }

        /**
         * Returns the application context given at construction; getView inflates rows with the
         * fragment's current activity, so the retained adapter keeps no activity.
         */
        @Override
        public Context getContext() {
            return this.context;
        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // get data item for this position
            final Infraccion inf = getItem(position);

            // Rows are recycled. Only a null convertView is inflated and given a holder in its
            // tag, so every row reaching the cast below already carries one.
            View row = convertView;
            // check if we are re-using a row or creating one
            if (convertView == null) {
                // use the layout inflater to inflate the xml file into view
                row = getActivity().getLayoutInflater().inflate(
                        R.layout.fragment_buscar_infracciones, null);
                final InfraccionViewHolder holder = new InfraccionViewHolder(
                        row);
                row.setTag(holder);
            }

            final InfraccionViewHolder holder = (InfraccionViewHolder) row
                    .getTag();

            holder.getPatenteView().setText(inf.getLicensePlateNumber());
            holder.getFechaInfraccionView().setText(inf.getCheckDate());
            holder.getActaView().setText(inf.getActa());
            // Only the first expiration is shown. With no expirations, both the due date and the
            // amount are left blank.
            holder.getFechaVencimientoView().setText(
                    (inf.getExpirations().size() > 0) ? inf.getExpirations()
                            .get(0).getExpirationDate() : "");
            // The amount is the municipality's currency symbol followed by the first expiration's
            // computed value. For example, "$" and "150.00" give "$150.00".
            holder.getMontoView().setText(
                    (inf.getExpirations().size() > 0) ? getMunicipio()
                            .getSimboloMoneda()
                            + inf.getExpirations().get(0).getComputedValue()
                            : "");

            FloatingActionButton ib = holder.getPagarButton();
            // If both flags are on, payment is consultation only, so the button is hidden. If
            // payment is enabled without consulta, the button is shown only for infractions whose
            // getPagar is true.
            if (getMunicipio().getPagoVoluntarioHabilitado()
                    && getMunicipio().getPagoVoluntarioConsulta()) {
                ib.hide();
            } else if (getMunicipio().getPagoVoluntarioHabilitado()
                    && !getMunicipio().getPagoVoluntarioConsulta()) {
                if (inf.getPagar()) {
                    ib.show();
                    ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            /* Metodo de pago */
                            String metodos[] = getMunicipio().getMetodoPago().split(",");

                            if(metodos.length > 1) {
                                int metodo;
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                String metodoPagoPreferido = sharedPref.getString("tipo_pago", "todos");

                                // Maps the method name to a code from 0 to 6 for the dispatch
                                // switch below. ecopago and ecash share the EcoPago activity.
                                switch (metodoPagoPreferido) {
                                    case "mercadopago":
                                        metodo = 0;
                                        break;
                                    case "decidir":
                                        metodo = 1;
                                        break;
                                    case "ecopago":
                                        metodo = 2;
                                        break;
                                    case "ecash":
                                        metodo = 3;
                                        break;
                                    case "todopago":
                                        metodo = 4;
                                        break;
                                    case "pim":
                                        metodo = 5;
                                        break;
                                    case "epagos":
                                        metodo = 6;
                                        break;
                                    case "todos":
                                        metodo=7;
                                        Intent i = new Intent(getActivity(), MediosDePagoActivity.class);
                                        i.putExtra("cargaCredito", Boolean.FALSE);
                                        i.putExtra("iniciarPago", Boolean.TRUE);
                                        i.putExtra("acta", inf.getActa());
                                        i.putExtra("monto", SEMUtil.stringMonto(inf.getExpirations().get(0).getComputedValue()));
                                        i.putExtra("fineId", inf.getFineId());
                                        startActivity(i);
                                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        getActivity().finish();
                                        return;
                                    default:
                                        // An unknown name gives -1, which matches no case below,
                                        // so the click does nothing.
                                        metodo = -1; // ninguno
                                }

                                switch (metodo) {
                                    case 0:
                                        pagarInfraccionMP(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 1:
                                        pagarInfraccionDecidir(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 2:
                                    case 3:
                                        pagarInfraccionEcoPago(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 4:
                                        pagarInfraccionTodoPago(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 5:
                                        pagarInfraccionPIM(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 6:
                                        pagarInfraccionEPagos(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                }
                            } else {
                                int metodo;
                                switch (getMunicipio().getMetodoPago()) {
                                    case "mercadopago":
                                        metodo = 0;
                                        break;
                                    case "decidir":
                                        metodo = 1;
                                        break;
                                    case "ecopago":
                                        metodo = 2;
                                        break;
                                    case "ecash":
                                        metodo = 3;
                                        break;
                                    case "todopago":
                                        metodo = 4;
                                        break;
                                    case "pim":
                                        metodo = 5;
                                        break;
                                    case "epagos":
                                        metodo = 6;
                                        break;
                                    default:
                                        metodo = -1; // ninguno
                                }

                                switch (metodo) {
                                    case 0:
                                        pagarInfraccionMP(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 1:
                                        pagarInfraccionDecidir(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 2:
                                    case 3:
                                        pagarInfraccionEcoPago(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 4:
                                        pagarInfraccionTodoPago(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 5:
                                        pagarInfraccionPIM(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                    case 6:
                                        pagarInfraccionEPagos(inf.getActa(), inf.getExpirations().get(0).getComputedValue(), inf.getFineId());
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    ib.hide();
                }
            }

            // Row colours alternate: odd positions (1, 3, …) use colorButtonOption and even
            // positions use white.
            RelativeLayout rl = (RelativeLayout) holder.itemView
                    .findViewById(R.id.comercio);
            rl.setBackgroundColor(ContextCompat.getColor(
                    getActivity(), (position % 2 == 1) ? R.color.colorButtonOption
                            : R.color.white));

            return row;
        }

        /**
         * Looks up each child view the first time it is requested and caches it, so a recycled row
         * does not repeat findViewById.
         */
        private class InfraccionViewHolder {

            private TextView patente = null;
            private TextView fechaInfraccion = null;
            private TextView acta = null;
            private TextView fechaVencimiento = null;
            private TextView monto = null;

            private FloatingActionButton pagarButton = null;

            private View itemView;

            private InfraccionViewHolder(View base) {
                itemView = base;
            }

            public TextView getActaView() {
                if (acta == null) {
                    acta = itemView.findViewById(R.id.valueActa);
                }
                return acta;
            }

            public FloatingActionButton getPagarButton() {
                if (pagarButton == null) {
                    pagarButton = (FloatingActionButton) itemView
                            .findViewById(R.id.buttonPagar);
                }

                return pagarButton;
            }

            public TextView getFechaInfraccionView() {
                if (fechaInfraccion == null) {
                    fechaInfraccion = itemView
                            .findViewById(R.id.valueFechaInfraccion);
                }
                return fechaInfraccion;
            }

            public TextView getFechaVencimientoView() {
                if (fechaVencimiento == null) {
                    fechaVencimiento = itemView
                            .findViewById(R.id.valueFechaVencimiento);
                }
                return fechaVencimiento;
            }

            public TextView getMontoView() {
                if (monto == null) {
                    monto = itemView.findViewById(R.id.valueMonto);
                }
                return monto;
            }

            public TextView getPatenteView() {
                if (patente == null) {
                    patente = itemView.findViewById(R.id.valuePatente);
                }
                return patente;
            }
        }
    }
}
