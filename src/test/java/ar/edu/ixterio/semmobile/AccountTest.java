/*
 * Drives the account screens end to end against the test server: registration by phone or by mail,
 * password recovery, password change, and the forced phone change with activation. Each test opens
 * screens through the AppDriver helpers, types into fields and taps buttons. It then checks the
 * latest toast, the error on a TextInputLayout, or the screen that opens next. Screens started for
 * a result hand it back through backTo. Passwords and codes the server generates are read from its
 * store's outbox with lastWordSentTo. loginCode signs in directly to see which passwords the
 * server still accepts.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.telephony.SmsManager;
import android.widget.Spinner;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import ar.edu.ixterio.semmobile.activity.ActivarCuentaActivity;
import ar.edu.ixterio.semmobile.activity.CambiarClaveActivity;
import ar.edu.ixterio.semmobile.activity.CambiarCuentaActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

public class AccountTest extends AppDriver {

	// ---------------------------------------------------------------- register

	@Test
	public void registeringWithPhoneAndCarrierSendsAPasswordThatLogsIn() {
		Activity login = openApp();
		Activity registrar = open(login, R.id.registrarse_button);
		type(registrar, R.id.celular_edit_text, "1155559999");
		((Spinner) registrar.findViewById(R.id.listCarriers)).setSelection(1);
		click(registrar, R.id.registrar_button);

		// The registration screen finishes with a result, and only after it reaches the login
		// screen does the toast with the server's message appear.
		backTo(login, registrar);
		assertEquals("Te enviamos tu contraseña por SMS al 1155559999.", ShadowToast.getTextOfLatestToast());
		// The password was generated by the server and sent by SMS, so it is read from the outbox
		// rather than known in advance.
		signIn(login, "1155559999", lastWordSentTo("1155559999"));
		assertEquals(MainActivity.class, followTo(login, MainActivity.class).getClass());
	}

	@Test
	public void registeringWithTheMailFormCreatesAnAccountThatLogsIn() {
		// With tipoNombreUsuario set to MAIL, the registration screen shows the mail form with
		// user, name, mail and two password fields.
		server.store().setMunicipio("tipoNombreUsuario", "MAIL");
		Activity login = openApp();
		Activity registrar = open(login, R.id.registrarse_button);
		fillMailForm(registrar, "juan.gomez", "juan@correo.example", "abcd", "abcd");
		click(registrar, R.id.registrar_button);

		backTo(login, registrar);
		assertEquals("Tu usuario fue creado. Ya podés ingresar.", ShadowToast.getTextOfLatestToast());
		signIn(login, "juan.gomez", "abcd");
		assertEquals(MainActivity.class, followTo(login, MainActivity.class).getClass());
	}

	@Test
	public void theMailFormRefusesAMissingOrMalformedMailAndPasswordsThatDiffer() {
		server.store().setMunicipio("tipoNombreUsuario", "MAIL");
		Activity registrar = open(openApp(), R.id.registrarse_button);

		fillMailForm(registrar, "juan.gomez", "", "abcd", "abcd");
		click(registrar, R.id.registrar_button);
		// An empty mail is refused on its own field before anything is sent.
		assertEquals(registrar.getString(R.string.error_field_required), error(registrar, R.id.email_input_layout));

		fillMailForm(registrar, "juan.gomez", "juan@correo", "abcd", "abcd");
		click(registrar, R.id.registrar_button);
		// "juan@correo" has no dot after the @, and the screen refuses it as malformed.
		assertEquals(registrar.getString(R.string.error_field_email), error(registrar, R.id.email_input_layout));

		fillMailForm(registrar, "juan.gomez", "juan@correo.example", "abcd", "abce");
		click(registrar, R.id.registrar_button);
		assertEquals(registrar.getString(R.string.error_pass_registro_no_coincide), error(registrar, R.id.pass_repetir_input_layout));
		// None of the three attempts reached the server, since the account was never created.
		assertNull("nothing was sent", server.store().account("juan.gomez"));
	}

	@Test
	public void theServersRefusalsOfARegistrationShowOnTheFieldTheyName() {
		Activity phone = open(openApp(), R.id.registrarse_button);
		type(phone, R.id.celular_edit_text, "1155550001");
		click(phone, R.id.registrar_button);
		// 1155550001 is an account the seed already holds, so the server refuses it and the
		// message lands on the phone field.
		assertEquals("El número 1155550001 ya está registrado.", error(phone, R.id.celular_input_layout));

		server.store().setMunicipio("tipoNombreUsuario", "MAIL");
		Activity mail = open(openApp(), R.id.registrarse_button);
		fillMailForm(mail, "1155550001", "otro@correo.example", "abcd", "abcd");
		click(mail, R.id.registrar_button);
		// On the mail form the user name goes in the number slot, so a name equal to an existing
		// phone account is refused on the user field.
		assertEquals("El usuario 1155550001 ya existe.", error(mail, R.id.usuario_input_layout));

		fillMailForm(mail, "juan.gomez", "ana.perez@correo.example", "abcd", "abcd");
		click(mail, R.id.registrar_button);
		// The mail belongs to another seeded account, and its refusal is shown on the mail field.
		assertEquals("El correo ya está en uso.", error(mail, R.id.email_input_layout));

		// 104 (a malformed number) goes to the user field of the mail form, whose user name is
		// sent as the number
		((TaskCallbacks) mail).onPostExecute(new ResponseHttp(104, "Número inválido"));
		assertEquals("Número inválido", error(mail, R.id.usuario_input_layout));
	}

	// ---------------------------------------------------------------- recover a password

	@Test
	public void recoveringAPasswordByPhoneShowsTheServersMessageOnTheLoginScreen() {
		Activity login = openApp();
		Activity olvide = open(login, R.id.olvide_clave_login_button);
		type(olvide, R.id.cel_edit_text, "1155550001");
		click(olvide, R.id.olvide_clave_button);

		backTo(login, olvide);
		assertEquals("Te enviamos una clave temporal por SMS al 1155550001", ShadowToast.getTextOfLatestToast());
		signIn(login, "1155550001", lastWordSentTo("1155550001"));
		// A temporary password logs in but leads to the change-password screen instead of the main
		// screen.
		assertEquals("the temporary password must be changed", CambiarClaveActivity.class, next(login).getClass());
	}

	@Test
	public void recoveringAPasswordByMailSendsItToTheAccountsMail() {
		server.store().setMunicipio("tipoNombreUsuario", "MAIL");
		Activity login = openApp();
		Activity olvide = open(login, R.id.olvide_clave_login_button);
		type(olvide, R.id.email_edit_text, "ana.perez@correo.example");
		click(olvide, R.id.olvide_clave_button);

		backTo(login, olvide);
		assertEquals("Te enviamos una clave temporal a ana.perez@correo.example", ShadowToast.getTextOfLatestToast());
		// By mail the message is addressed to the account's mail, and its last word is still
		// readable from the outbox.
		assertNotNull(lastWordSentTo("ana.perez@correo.example"));
	}

	@Test
	public void inSmsModeTheRecoveryTextGoesToTheMunicipiosShortNumber() {
		server.store().setMunicipio("tipoNombreUsuario", "TEL");
		// SEND_SMS is granted before the screen opens, because in this mode the screen sends the
		// text itself through SmsManager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		Activity login = openApp();
		Activity olvide = open(login, R.id.olvide_clave_login_button);
		click(olvide, R.id.olvide_clave_button);

		// The shadow records the last message sent, so both its destination and its text can be
		// checked.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("22020", sms.getDestinationAddress());
		assertEquals("CLAVE", sms.getText());
		backTo(login, olvide);
		assertEquals(login.getString(R.string.olvide_clave_sms_enviado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoveringAPasswordNeedsTheFieldAndAKnownUser() {
		Activity olvide = open(openApp(), R.id.olvide_clave_login_button);

		click(olvide, R.id.olvide_clave_button);
		// An empty field is refused locally with the required-field message.
		assertEquals(olvide.getString(R.string.error_field_required), error(olvide, R.id.cel_input_layout));

		type(olvide, R.id.cel_edit_text, "1199999999");
		click(olvide, R.id.olvide_clave_button);
		// An unknown number passes the local check, and the server's refusal is shown on the same
		// field.
		assertEquals("El usuario no está registrado.", error(olvide, R.id.cel_input_layout));
	}

	// ---------------------------------------------------------------- change password

	@Test
	public void changingThePasswordFromTheDrawerRetiresTheOldOne() {
		MainActivity main = logIn("1155550001", "1234");
		shadowOf(main).getNextStartedActivity(); // the day's intro slides
		drawer(main, R.id.nav_modificar_contrasenia);
		Activity cambiar = next(main);
		changePassword(cambiar, "1234", "4321", "4321");

		assertTrue(cambiar.isFinishing());
		assertEquals("Tu contraseña fue modificada.", ShadowToast.getTextOfLatestToast());
		// After the change the old password gets code 20 and the new one 15, so the server dropped
		// the old one.
		assertEquals(20, loginCode("1155550001", "1234"));
		assertEquals(15, loginCode("1155550001", "4321"));
	}

	@Test
	public void anAccountThatMustChangeItsPasswordDoesSoOnLoginAndGoesOn() {
		Activity login = openApp();
		signIn(login, "1155550003", "0000");
		Activity cambiar = next(login);
		changePassword(cambiar, "0000", "2468", "2468");

		// Once the forced change succeeds, the flow continues on to the main screen without
		// signing in again.
		assertEquals(MainActivity.class, followTo(cambiar, MainActivity.class).getClass());
		assertEquals(20, loginCode("1155550003", "0000"));
		assertEquals(15, loginCode("1155550003", "2468"));
	}

	@Test
	public void changingThePasswordChecksTheRepeatAndShowsTheServersRefusalOnItsField() {
		Activity login = openApp();
		signIn(login, "1155550003", "0000");
		Activity cambiar = next(login);

		// The mismatch between the new password and its repeat is caught locally and shown on the
		// repeat field.
		changePassword(cambiar, "0000", "2468", "2469");
		assertEquals(cambiar.getString(R.string.error_pass_no_coincide), error(cambiar, R.id.pass_repetir_input_layout));

		changePassword(cambiar, "1111", "2468", "2468");
		// A wrong current password passes the local check, and the server's refusal is shown on
		// the current-password field.
		assertEquals("La contraseña actual es incorrecta.", error(cambiar, R.id.pass_actual_input_layout));

		changePassword(cambiar, "0000", "24", "24");
		// A two-character new password is refused by the server on the new-password field.
		assertEquals("La nueva contraseña debe tener al menos 4 caracteres.", error(cambiar, R.id.pass_nueva_input_layout));
	}

	@Test
	public void thePasswordAndActivationScreensOpenedWithoutExtrasTurnAndChangeThePassword() {
		MainActivity main = logIn("1155550001", "1234");
		// Both screens are started with no extras and rotated; the test then checks that the
		// change screen still works.
		rotate(start(new Intent(main, ActivarCuentaActivity.class)));
		rotate(start(new Intent(main, CambiarClaveActivity.class)));

		Activity cambiar = start(new Intent(main, CambiarClaveActivity.class));
		changePassword(cambiar, "1234", "4321", "4321");
		assertTrue(cambiar.isFinishing());
		assertEquals("Tu contraseña fue modificada.", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- change phone and activate

	@Test
	public void anAccountThatMustChangeItsPhoneActivatesTheNewNumberWithTheCodeSentToIt() {
		// mustChangeAccount makes the next login answer with the change-account code, so login
		// opens CambiarCuentaActivity.
		server.store().account("1155550001").mustChangeAccount();
		Activity login = openApp();
		signIn(login, "1155550001", "1234");
		Activity cambiar = next(login);
		assertEquals(CambiarCuentaActivity.class, cambiar.getClass());

		type(cambiar, R.id.cel_edit_text, "1155550002");
		click(cambiar, R.id.olvide_clave_button);
		// The new number must be free; 1155550002 is already in the seed and is refused on the
		// phone field.
		assertEquals("El número 1155550002 ya está registrado.", error(cambiar, R.id.cel_input_layout));

		type(cambiar, R.id.cel_edit_text, "1155558888");
		click(cambiar, R.id.olvide_clave_button);
		Activity activar = next(cambiar);
		assertEquals(ActivarCuentaActivity.class, activar.getClass());
		// The activation code is the last word of the message sent to the new number.
		String code = lastWordSentTo("1155558888");

		// A wrong code is one that cannot equal the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(activar, R.id.cod_edit_text, code.equals("000000") ? "111111" : "000000");
		click(activar, R.id.activar_cuenta_button);
		assertEquals("El código ingresado es incorrecto.", error(activar, R.id.cod_input_layout));

		type(activar, R.id.cod_edit_text, code);
		click(activar, R.id.activar_cuenta_button);
		assertEquals(MainActivity.class, followTo(activar, MainActivity.class).getClass());
		// Activation moves the account to the new number: the old one is gone and the new one
		// holds a session token.
		assertNull(server.store().account("1155550001"));
		assertNotNull("signed in as the new number", server.store().account("1155558888").token());
	}

	@Test
	public void whenTheCarriersCannotBeFetchedTheErrorStaysWhenThePhoneTurnsAndRetryFetchesThem() throws IOException {
		server.store().account("1155550001").mustChangeAccount();
		Activity login = openApp();
		signIn(login, "1155550001", "1234");
		// The network is turned off before the screen opens, so its carrier fetch fails and the
		// rotation happens with the error showing.
		network(false);
		Activity cambiar = rotate(next(login));
		retry(cambiar);
		// 3 is the number of carriers in the default seed, so the list was fetched again after
		// retry.
		assertEquals(3, ((Spinner) cambiar.findViewById(R.id.listCarriers)).getCount());
	}

	@Test
	public void withNoCarriersOnTheServerThePhoneFormsSendNoneAndShowWhatTheServerAsks() throws IOException {
		// The seed is served with an empty carriers array, so neither phone form has a carrier to
		// send.
		serveSeed(seed -> seed.add("carriers", new JsonArray()));

		Activity registrar = open(openApp(), R.id.registrarse_button);
		type(registrar, R.id.celular_edit_text, "1155559999");
		click(registrar, R.id.registrar_button);
		// With no carrier, the form still sends the request and shows the server's reply as a
		// toast.
		assertEquals("Elegí tu compañía de celular.", ShadowToast.getTextOfLatestToast());

		server.store().account("1155550001").mustChangeAccount();
		Activity login = openApp();
		signIn(login, "1155550001", "1234");
		Activity cambiar = next(login);
		type(cambiar, R.id.cel_edit_text, "1155558888");
		click(cambiar, R.id.olvide_clave_button);
		// The change-phone form behaves the same way and shows the same server message.
		assertEquals("Elegí tu compañía de celular.", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps a button that opens another screen, and opens it. */
	private Activity open(Activity from, int button) {
		click(from, button);
		return next(from);
	}

	/** Hands the result of a screen that closed back to the one that opened it for a result. */
	private void backTo(Activity caller, Activity finished) {
		// Fails with the screen's name if it did not finish, instead of handing back a stale or
		// missing result.
		assertTrue(finished.getClass().getSimpleName() + " is still open", finished.isFinishing());
		// Replays what the system would do: the caller receives the request intent, the result
		// code and the result data of the finished screen.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Lets the caller's pending work run, so its toast or next screen is in place before the
		// test checks it.
		settle();
	}

	private void signIn(Activity login, String user, String password) {
		type(login, R.id.usuario_edit_text, user);
		type(login, R.id.password_edit_text, password);
		click(login, R.id.sign_in_button);
	}

	private void fillMailForm(Activity registrar, String user, String email, String pass, String repeat) {
		type(registrar, R.id.usuario_edit_text, user);
		type(registrar, R.id.nombre_edit_text, "Juan");
		type(registrar, R.id.apellido_edit_text, "Gómez");
		type(registrar, R.id.email_edit_text, email);
		type(registrar, R.id.pass_edit_text, pass);
		type(registrar, R.id.pass_repetir_edit_text, repeat);
	}

	private void changePassword(Activity cambiar, String current, String nueva, String repeat) {
		type(cambiar, R.id.pass_actual_edit_text, current);
		type(cambiar, R.id.pass_nueva_edit_text, nueva);
		type(cambiar, R.id.pass_repetir_edit_text, repeat);
		click(cambiar, R.id.cambiar_clave_button);
	}

	/** The last word of the last SMS or mail the server sent to the given address: a password or code. */
	private String lastWordSentTo(String to) {
		List<String> outbox = server.store().outbox();
		// The outbox is scanned from the end, so the newest message to that address wins when
		// several were sent.
		for (int i = outbox.size() - 1; i >= 0; i--) {
			// Messages are stored as "to <address>: ...", and the colon keeps one number from
			// matching a longer one that starts with it.
			if (outbox.get(i).startsWith("to " + to + ":")) {
				// Returns the text after the last space; for "to 1155559999: tu clave es 4821"
				// that is "4821".
				return outbox.get(i).substring(outbox.get(i).lastIndexOf(' ') + 1);
			}
		}
		// Lists the whole outbox in the failure so the test shows what was actually sent.
		throw new AssertionError("nothing sent to " + to + ": " + outbox);
	}

	private int loginCode(String user, String password) {
		// A fresh Usuario with only the user name and password, so no token or account data from
		// the app affects the result.
		Usuario usuario = new Usuario();
		usuario.setUsuario(user);
		usuario.setContrasenia(password);
		// WebServiceClient is called directly rather than through LoginTask, so preferences are
		// not written and the app's stored user stays as it was.
		return new WebServiceClient(RuntimeEnvironment.getApplication()).login(usuario, server.urlSem()).getErrorCode();
	}

	private static String error(Activity activity, int layout) {
		CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
		// A field without an error gives null, so tests can compare it with assertEquals or
		// assertNull.
		return error == null ? null : error.toString();
	}
}
