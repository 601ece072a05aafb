/*
 * Shows instructions and a button for municipalities whose user name is a phone number recovered
 * by SMS. The help text is built from the municipality's keyword and short number. Pressing the
 * button sends the SMS through the activity if SEND_SMS is already granted; otherwise it asks for
 * the permission, and the activity's onRequestPermissionsResult picks either a direct send or the
 * SMS-app fallback.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.util.SEMUtil;

public class OlvideClaveSmsFragment extends Fragment{

	private void sendSmsWithPermission(){
		// When the permission is missing, the request goes to the activity with its request code,
		// so the result is handled there rather than in this fragment.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission to send SMS is missing; request it
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.SEND_SMS},
					OlvideClaveActivity.MY_PERMISSIONS_REQUEST_SEND_SMS);

		} else {

			((OlvideClaveActivity)getActivity()).sendSMS();


		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                     Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		View rootView = inflater.inflate(R.layout.fragment_olvide_clave_tel, container, false);
		((OlvideClaveActivity)getActivity()).mFormView = rootView.findViewById(R.id.form);

		((TextView)rootView.findViewById(R.id.ayudaOlvideClaveTextView)).setText(
				SEMUtil.fromHtml(String.format(getString(R.string.olvide_clave_ayuda_tel),
						((OlvideClaveActivity)getActivity()).getMunicipio().getKeywordUsuario(),
				((OlvideClaveActivity)getActivity()).getMunicipio().getNumeroCorto())));
		Button olvideClaveButton = (Button) rootView.findViewById(R.id.olvide_clave_button);
		olvideClaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSmsWithPermission();
			}
		});

		return rootView;
	}


}
