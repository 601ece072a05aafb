/*
 * Shows the single-field form used when the user name is an email or free text. The done key and
 * the button both call the activity's verificarRecaptcha, and it calls submitEmail back only once
 * a token has been obtained. submitEmail checks the field, switches the activity to the progress
 * layout and starts the OLVIDE_CLAVE task with the municipality URL, the input and the token. The
 * activity writes server errors into inputLayout directly, which is why that field is
 * package-private.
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

public class OlvideClaveMailFragment extends Fragment {

	/**
	 * Read by OlvideClaveActivity to show server-side errors under the field.
	 */
	TextInputLayout inputLayout;
	TextInputEditText emailEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		View rootView = inflater.inflate(R.layout.fragment_olvide_clave_mail, container, false);
		((OlvideClaveActivity) getActivity()).mFormView = rootView.findViewById(R.id.form);

		inputLayout = (TextInputLayout) rootView.findViewById(R.id.email_input_layout);
		emailEditText = (TextInputEditText) rootView.findViewById(R.id.email_edit_text);
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// IME_NULL covers the hardware Enter key, so Enter behaves like the done action.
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
	 * Called from the activity after reCAPTCHA succeeds, or from a retry.
	 */
	void submitEmail() {
		// Returning while a task runs prevents a second request from a double tap.
		if (((OlvideClaveActivity) getActivity()).mTaskFragment.isRunning())
			return;

		// Resetear errores.
		inputLayout.setError(null);
		// Disabling the error also removes the space it reserved under the field.
		inputLayout.setErrorEnabled(false);

		// Asigno el valor a variable
		String email = emailEditText.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Verificar si el usuario ingresó el email.
		if (TextUtils.isEmpty(email)) {
			inputLayout.setError(getString(R.string.error_field_required));
			focusView = emailEditText;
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
			// The input is sent under the "celular" key, the same key the phone form uses.
			parametros.put("celular", email);
			parametros.put("tokenReCaptcha",((OlvideClaveActivity) getActivity()).getTokenReCaptcha());
			((OlvideClaveActivity) getActivity()).mTaskFragment.start(Task.OLVIDE_CLAVE, parametros);
		}
	}


}
