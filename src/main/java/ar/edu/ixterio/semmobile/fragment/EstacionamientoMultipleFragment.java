/*
 * Lists the active parking entries stored in SharedPreference and passes a tapped entry to the
 * host activity. The host must implement OnEstacionamientoSelectedListener, which is checked on
 * attach. Each onCreateView, and any outside call to updateUI, reloads the list from preferences
 * and replaces the adapter contents. Because the fragment is retained, the same adapter survives
 * configuration changes.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class EstacionamientoMultipleFragment extends ListFragment {

    private SharedPreference preference;

    /**
     * Host activity, reassigned on each attach. onListItemClick forwards the selection to it.
     */
    OnEstacionamientoSelectedListener mEstacionamientoListener;

    /**
     * Despite its name, this replaces the whole list instead of appending to it.
     */
    public void addAllLast(List<EstacionamientoActivo> estacionamientos) {
        ((EstacionamientoAdapter) getListAdapter()).replaceEstacionamientos(estacionamientos);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!(activity instanceof OnEstacionamientoSelectedListener)) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnEstacionamientoSelectedListener");
            }
            mEstacionamientoListener = (OnEstacionamientoSelectedListener) activity;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (!(context instanceof OnEstacionamientoSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement OnEstacionamientoSelectedListener");
        }
        mEstacionamientoListener = (OnEstacionamientoSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        preference = new SharedPreference(getActivity());
        setListAdapter(new EstacionamientoAdapter(getActivity(),
                new ArrayList<EstacionamientoActivo>()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estacionamiento_multiple, container, false);
        // The reload happens before the view is returned, so each recreated view shows the data
        // currently in preferences.
        updateUI();
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem reads from the list that replaceEstacionamientos fills, so the position maps to
        // the entry shown in that row.
        mEstacionamientoListener.onEstacionamientoSelected(((EstacionamientoAdapter) getListAdapter())
                .getItem(position));
    }

    public void updateUI() {
        addAllLast(preference.getEstacionamientos());
    }

    public interface OnEstacionamientoSelectedListener {
        void onEstacionamientoSelected(EstacionamientoActivo estacionamiento);
    }

    private class EstacionamientoAdapter extends ArrayAdapter<EstacionamientoActivo> {

        private List<EstacionamientoActivo> estacionamientos;

        EstacionamientoAdapter(Context context, List<EstacionamientoActivo> estacionamientos) {
            super(context, R.layout.estacionamiento_row, estacionamientos);
            this.estacionamientos = estacionamientos;
        }

        /**
         * Clears and refills the list ArrayAdapter was built on, so getItem and getCount see the
         * new entries. It then tells the ListView to redraw.
         */
        private void replaceEstacionamientos(final List<EstacionamientoActivo> estacionamientos){
            this.estacionamientos.clear();
            this.estacionamientos.addAll(estacionamientos);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            EstacionamientoViewHolder holder;
            // Only new rows are inflated and given a holder. Recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.estacionamiento_row, null);
                holder = new EstacionamientoViewHolder();
                holder.patenteText = (TextView) convertView.findViewById(R.id.patente_text);
                holder.zonaText = (TextView) convertView.findViewById(R.id.zona_text);
                holder.inicioText = (TextView) convertView.findViewById(R.id.inicio_text);
                convertView.setTag(holder);
            } else {
                holder = (EstacionamientoViewHolder) convertView.getTag();
            }
            Zona zona = estacionamientos.get(position).getZona();

            holder.patenteText.setText(SEMUtil.fromHtml(getString(R.string.em_patente_inicio, estacionamientos.get(position).getMatricula())));

            // A missing zone still formats em_zona_inicio, using an empty name, so the label stays
            // visible.
            if(zona!= null) {
                holder.zonaText.setText(SEMUtil.fromHtml(getString(R.string.em_zona_inicio, zona.getName())));
            } else {
                holder.zonaText.setText(SEMUtil.fromHtml(getString(R.string.em_zona_inicio, "")));
            }
            holder.inicioText.setText(SEMUtil.fromHtml(getString(R.string.em_hora_inicio, (estacionamientos.get(position).getHora()))));

            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the fragment or to the adapter.
     */
    private static class EstacionamientoViewHolder {
        TextView patenteText;
        TextView zonaText;
        TextView inicioText;
    }
}
