/*
 * Builds a one-button alert for an Activity that also implements TaskCallbacks, and can close that
 * Activity when the button is pressed. The dialog is returned without being shown, so the caller
 * must call show().
 */
package ar.edu.ixterio.semmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

@Keep
public class DialogUtils {

	/**
	 * Generar un dialogo y setear a que actividad pertenece.
	 * Por defecto este cuadro de dialogo solo cuenta con un boton para cerrar el cuadro de dialogo
	 * 
	 * @param titulo
	 * 		Titulo del cuadro de dialogo
	 * @param mensaje
	 * 		Mensaje del cuadro de dialogo
	 * @param tarea
	 * 		Tarea con la que va a estar asociado el dialogo
	 * @param finish
	 * 		Indica la acción que se va a realizar al aceptar.
	 * 		Si es true se va finalizar la actividad, sino false se va a cerrar el dialogo.
	 * 
	 */
	public static Dialog crearDialogo(String titulo, String mensaje, final TaskCallbacks tarea, final Boolean finish){
		// tarea must really be an Activity; any other TaskCallbacks implementation throws
		// ClassCastException here, before any dialog exists.
		final Activity activity = (Activity) tarea;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	Resources resources = activity.getResources();
			
		builder.setTitle(titulo);
    	builder.setMessage(mensaje);
    	builder.setPositiveButton(resources.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// finish is unboxed only at click time, so a null value is accepted when the
				// dialog is built but throws NullPointerException when the button is pressed.
				if (finish) {
					activity.finish();
				}
			}
		});
      
    	AlertDialog alert = builder.create();
    	// Back and touches outside cannot dismiss the dialog, so its single button is the only way
    	// to close it.
    	alert.setCancelable(false);
		return alert ;
	}
}
