/*
 * Checks the login screen reached on launch. It shows the default form with the phone-number hint,
 * and it switches to an email input type when the store's municipio uses MAIL user names. The test
 * also checks that the form survives rotation and that a failed municipio lookup shows the
 * connection error, whose retry brings the form back.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputType;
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

	@Test
	public void aMailMunicipioGetsAMailFieldAndTheFormStaysWhenThePhoneTurns() {
		server.store().setMunicipio("tipoNombreUsuario", "MAIL");
		Activity login = openApp();
		// The expected type is the bitwise OR of the text class and the email variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) login.findViewById(R.id.usuario_edit_text)).getInputType());

		assertEquals(View.VISIBLE, rotate(login).findViewById(R.id.login_form).getVisibility());
	}

	@Test
	public void whenTheMunicipioCannotBeLookedUpTheErrorShowsAndRetryLooksAgain() {
		Activity login;
		System.setProperty("sem.firestore", "stubs/no-such-file.json"); // Firestore out of reach
		try {
			login = openApp();
		} finally {
			// Clearing in finally keeps later tests off the unreachable path even if openApp
			// throws.
			System.clearProperty("sem.firestore");
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.error_conexion_layout).getVisibility());

		retry(login);
		// The form is checked on the LoginActivity found through shown, not on the earlier login
		// reference.
		assertEquals(View.VISIBLE, shown(LoginActivity.class).findViewById(R.id.login_form).getVisibility());
	}
}
