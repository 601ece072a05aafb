/*
 * Covers sign-in, its field errors, automatic sign-in on reopening, logout with push
 * unsubscription, and the forced logout when the session token is no longer valid, comparing the
 * app's screens with the accounts in the server's store. signedIn discards the intro screen so
 * next(main) sees the screen under test, and account reads a user's current token and push tokens.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import ar.edu.ixterio.semmobile.activity.LoginActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.service.UnsubscribePusherIntentService;
import ar.edu.ixterio.semmobile.tasks.Task;
import stub.sem.Store;

public class LoginTest extends AppDriver {

	@Test
	public void signingInShowsTheAccountsPlatesZonesAndBalanceFromTheServer() {
		String shown = screen(logIn("1155550001", "1234"));

		assertTrue(shown, shown.contains("AB123CD"));
		assertTrue(shown, shown.contains("Zona Centro"));
		// 500 is the seeded balance shown on the main screen.
		assertTrue(shown, shown.contains("500"));
	}

	@Test
	public void aWrongPasswordAnUnknownUserAndAnEmptyFieldShowOnTheirFields() {
		Activity login = openApp();

		// The same login screen is reused after the wrong password, so the second attempt also
		// tests that the form can be sent again.
		signIn(login, "1155550001", "9999");
		assertEquals("La contraseña es incorrecta.", error(login, R.id.password_input_layout));

		signIn(login, "1199999999", "1234");
		assertEquals("El usuario ingresado no está registrado.", error(login, R.id.usuario_input_layout));

		Activity fresh = openApp();
		signIn(fresh, "1155550001", "");
		assertEquals(fresh.getString(R.string.error_field_required), error(fresh, R.id.password_input_layout));
		// An empty password stops before the login call, so the login fragment's task is still the
		// parameter fetch.
		assertEquals("no login call after the municipio's parameters", Task.GET_PARAMETROS,
				((SEMFragmentTask) ((FragmentActivity) fresh).getSupportFragmentManager().findFragmentByTag("login_fragment")).getmTask());
	}

	@Test
	public void openingTheAppAgainSignsInByItself() {
		signedIn("1155550001", "1234");
		String firstToken = account("1155550001").token();

		Activity reopened = openApp();

		assertEquals(MainActivity.class, reopened.getClass());
		// The reopened app signs in again with the stored user, so the server issues a new token.
		assertNotEquals("it logged in again with the stored user", firstToken, account("1155550001").token());
	}

	@Test
	public void loggingOutFromTheDrawerEndsThePushRegistrationAndStaysLoggedOut() {
		MainActivity main = signedIn("1155550001", "1234");
		assertEquals(1, account("1155550001").pushTokens().size());

		drawer(main, R.id.nav_salir);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Robolectric records started services instead of running them, so the unsubscribe intent
		// is taken and run by hand.
		Intent unsubscribe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(UnsubscribePusherIntentService.class, unsubscribe).create().handleIntent();

		// The push token registered at sign-in is removed after logout.
		assertEquals(Set.of(), account("1155550001").pushTokens());
		assertEquals(LoginActivity.class, next(main).getClass());
		assertEquals(LoginActivity.class, openApp().getClass());
	}

	@Test
	public void aCallWithAnOldTokenGets11AndTheAppLogsOut() {
		MainActivity main = signedIn("1155550001", "1234");
		// Logging the same user in from outside the app replaces its token, so the app's next call
		// uses an old one.
		new WebServiceClient(main).login(usuario("1155550001", "1234"), server.urlSem()); // from another phone

		// Refresh makes an authenticated call that the server rejects.
		shadowOf(main).clickMenuItem(R.id.action_actualizar);
		settle();

		assertEquals(LoginActivity.class, next(main).getClass());
		assertEquals("Tu sesión expiró. Ingresá nuevamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, openApp().getClass());
	}

	/** Signs in and leaves aside the intro slides the main screen opens once a day. */
	private MainActivity signedIn(String user, String password) {
		MainActivity main = logIn(user, password);
		// Discards the intro slides' intent so later next(main) calls see the screen the test
		// opens.
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	private void signIn(Activity login, String user, String password) {
		type(login, R.id.usuario_edit_text, user);
		type(login, R.id.password_edit_text, password);
		click(login, R.id.sign_in_button);
	}

	private static String error(Activity activity, int layout) {
		CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
		// Null when the field shows no error, so assertions can compare it directly.
		return error == null ? null : error.toString();
	}

	private Store.Account account(String user) {
		return server.store().account(user);
	}

	private static Usuario usuario(String user, String password) {
		// Builds the credentials for a direct WebServiceClient login outside the app's screens.
		Usuario usuario = new Usuario();
		usuario.setUsuario(user);
		usuario.setContrasenia(password);
		return usuario;
	}
}
