/*
 * Shows the phone-number form used when tipoNombreUsuario is "TELG". The done key and the button
 * both go through the activity's reCAPTCHA check, which calls submitCelular back on success.
 * submitCelular rejects an empty number, sets the progress layout and starts the OLVIDE_CLAVE task
 * with the municipality URL, the number and the token. The activity reports server errors through
 * celularLayout.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

public class OlvideClaveTelgFragment extends Fragment {

	/**
	 * Package-private so OlvideClaveActivity can show server errors under the field.
	 */
	TextInputLayout celularLayout;
	TextInputEditText celularEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		View rootView = inflater.inflate(R.layout.fragment_olvide_clave_telg, container, false);
		((OlvideClaveActivity) getActivity()).mFormView = rootView.findViewById(R.id.form);

		celularLayout = (TextInputLayout) rootView.findViewById(R.id.cel_input_layout);
		celularEditText = (TextInputEditText) rootView.findViewById(R.id.cel_edit_text);
		celularEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// IME_NULL is the hardware Enter key, handled the same as the done action.
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
					((OlvideClaveActivity)getActivity()).verificarRecaptcha();
					return true;
				}
				return false;
			}
		});

		Button olvideClaveButton = (Button) rootView.findViewById(R.id.olvide_clave_button);
		olvideClaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((OlvideClaveActivity)getActivity()).verificarRecaptcha();
			}
		});


		return rootView;
	}

	/**
	 * Entered from the activity after a successful reCAPTCHA check, or from realizarOperacion on
	 * retry.
	 */
	public void submitCelular() {
		// Skipping while a task is running keeps repeated taps from starting a second request.
		if (((OlvideClaveActivity) getActivity()).mTaskFragment.isRunning())
			return;

		// Resetear errores.
		celularLayout.setError(null);
		celularLayout.setErrorEnabled(false);

		// Asigno el valor a variables
		String celular = celularEditText.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Verificar si el usuario ingresó el celular.
		if (TextUtils.isEmpty(celular)) {
			celularLayout.setError(getString(R.string.error_field_required));
			focusView = celularEditText;
			cancel = true;
		}

		if (cancel) {
			// Hubo un error; no tratar de renviar el pedido y enfocar el primer campo donde el formulario sufrió el error.
			focusView.requestFocus();
		} else {
			// Mostrar el indicador de progreso y comenzar la tarea en segundo plano

			((OlvideClaveActivity) getActivity()).setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
			HashMap<String, Object> parametros = new HashMap<>();
			parametros.put("urlSem", ((OlvideClaveActivity) getActivity()).getMunicipio().getUrlSem());
			parametros.put("celular", celular);
			parametros.put("tokenReCaptcha",((OlvideClaveActivity) getActivity()).getTokenReCaptcha());
			((OlvideClaveActivity) getActivity()).mTaskFragment.start(Task.OLVIDE_CLAVE, parametros);
		}
	}

}
