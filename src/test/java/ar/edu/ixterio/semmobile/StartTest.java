package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import ar.edu.ixterio.semmobile.activity.LoginActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;

public class StartTest extends AppDriver {

	@Test
	public void aNewUserGetsTheLoginFormShapedByTheMunicipio() {
		Activity login = openApp();

		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(login.getString(R.string.text_nro_cel),
				((EditText) login.findViewById(R.id.usuario_edit_text)).getHint().toString());
	}
}
