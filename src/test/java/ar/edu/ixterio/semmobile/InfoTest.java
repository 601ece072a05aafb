/*
 * Exercises the credit transfer form, the movements and notifications lists, and the help, contact
 * and service-not-available screens, checking the rendered text against the test server's store.
 * Several tests start with openTransfer or logIn, use transfer to fill, send and confirm the form,
 * and read the outcome from screen text, the latest dialog or toast, or the store's balances. Two
 * tests rebuild the server from an edited copy of its seed through restartServer before logging
 * in, and one moves the store's clock forward so a second transfer is not refused as too recent.
 */
package ar.edu.ixterio.semmobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.util.function.Consumer;

import ar.edu.ixterio.semmobile.activity.AyudaActivity;
import ar.edu.ixterio.semmobile.activity.ServicioNoDisponibleActivity;
import ar.edu.ixterio.semmobile.activity.TransaccionesActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.SemServer;

/** Transfer credit, movements, notifications and the help and information screens. */
public class InfoTest extends AppDriver {

	@Test
	public void creditGoesToAnotherAccountAfterItsConfirmationAndBadInputIsRefused() {
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_transferir);
		Activity transfer = next(main);
		// The seeded balance is 500, which later amounts are checked against.
		assertTrue(screen(transfer), screen(transfer).contains("Saldo disponible: $ 500.00.-"));

		// Sending an empty form marks both fields as required.
		click(transfer, R.id.transferir_credito_button);
		assertTrue(screen(transfer), screen(transfer).contains("Número de celular | Este campo es obligatorio"));
		assertTrue(screen(transfer), screen(transfer).contains("Monto ($) | Este campo es obligatorio"));

		transfer(transfer, "1199999999", "50");
		assertTrue(screen(transfer), screen(transfer).contains("El usuario destino no existe."));
		// The destination is typed with spaces; the error is about the minimum amount, not the
		// user, so the spaced number is accepted.
		transfer(transfer, "11 5555 0002", "5");
		assertTrue(screen(transfer), screen(transfer).contains("El monto mínimo es $ 10.00.-"));

		// Only the amount is retyped; the destination field keeps the spaced number from before.
		type(transfer, R.id.monto_edit_text, "50");
		click(transfer, R.id.transferir_credito_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs only the main looper instead of settle, so the request is still under way and the
		// progress bar, with the form hidden, can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.progress_bar).getVisibility());
		assertEquals(View.GONE, transfer.findViewById(R.id.form).getVisibility());
		settle();

		// The confirmation shows the destination without spaces and the amount with a comma as
		// decimal mark.
		assertEquals("Transferiste $ 50,00 a 1155550002. | Código de la transferencia: 1001 | Aceptar", latestDialog());
		// 500 minus the 50 sent gives 450.
		assertTrue(screen(transfer), screen(transfer).contains("Saldo disponible: $ 450.00.-"));
		// The destination's seeded balance plus the 50 received gives 170.
		assertEquals(170.0, server.store().account("1155550002").saldo(), 0.001);
	}

	@Test
	public void aTransferAboveTheMaximumIsRefused() {
		Activity transfer = openTransfer();

		transfer(transfer, "1155550002", "1500");
		assertTrue(screen(transfer), screen(transfer).contains("El monto máximo es $ 1000.00.-"));
		// The refused 1500 leaves the sender's balance at its seeded 500.
		assertEquals(500.0, server.store().account("1155550001").saldo(), 0.001);
	}

	@Test
	public void aSecondTransferSoonAfterTheFirstIsRefused() {
		Activity transfer = openTransfer();
		transfer(transfer, "1155550002", "50");

		// Sent immediately after the first transfer, so it is refused as too recent.
		transfer(transfer, "1155550002", "20");
		assertTrue(latestDialog(), latestDialog().startsWith("Ya hiciste una transferencia recientemente."));
		// The refusal cites the earlier transfer's code 1001.
		assertTrue(latestDialog(), latestDialog().contains("Código: 1001"));
	}

	@Test
	public void aUserWithSeveralParkingsGetsTheFormAndCannotTransfer() {
		Activity main = logIn("1155550001", "1234");
		park(main, 0);
		// Opens the form for another parking so a second plate can be parked.
		click(main, R.id.inicio_multiple_button);
		park(main, 1);
		drawer(main, R.id.nav_transferir);
		Activity transfer = next(main);

		assertEquals(View.VISIBLE, transfer.findViewById(R.id.form).getVisibility());
		assertTrue(screen(transfer), screen(transfer).contains("Saldo disponible:"));
		transfer(transfer, "1155550002", "50");
		// The form still opens, but sending is refused with a toast while a parking is active.
		assertEquals("No podés transferir saldo mientras tenés un estacionamiento activo.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movementsFromTheDrawerAndTheMainScreenAreListedNewestFirst() {
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_transferir);
		Activity transfer = next(main);
		transfer(transfer, "1155550002", "50");
		// Moves the store's clock ahead so the second transfer is not refused as too recent.
		twoMinutesPass();
		transfer(transfer, "1155550002", "30");

		drawer(main, R.id.nav_movimientos);
		String movements = screen(next(main));
		// Newest first: the 30 transfer (code 1002, balance 450 - 30 = 420) comes before the 50
		// one (code 1001, balance 450).
		assertTrue(movements, movements.matches(".*Transferencia a 1155550002 \\(código 1002\\) \\| [0-9/: ]+ \\| -\\$ 30.00.- \\| Saldo: \\$ 420.00.-"
				+ " \\| Transferencia a 1155550002 \\(código 1001\\) \\| [0-9/: ]+ \\| -\\$ 50.00.- \\| Saldo: \\$ 450.00.-.*"));
		click(main, R.id.ver_transacciones_button);
		Activity fromButton = next(main);
		assertEquals(TransaccionesActivity.class, fromButton.getClass());
		// The list opened from the main screen's button must match the drawer's exactly.
		assertEquals(movements, screen(fromButton));
	}

	@Test
	public void notificationsFromTheToolbarShowTheMessagesNewestFirstWithTheirDates() {
		Activity main = logIn("1155550001", "1234");
		shadowOf(main).clickMenuItem(R.id.action_notificacion);
		String notifications = screen(next(main));

		// The unpaid-fines message is newer than the welcome message, so it comes first.
		assertTrue(notifications, notifications.matches(".*Tenés infracciones impagas en la patente AB123CD\\. \\| \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"
				+ " \\| Bienvenido/a al SEM de La Matanza.* \\| \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void anAccountWithNoMessagesSeesTheEmptyView() throws IOException {
		// The seed loses its notificaciones entry before logIn, so the account has no messages.
		restartServer(seed -> seed.remove("notificaciones"));
		Activity main = logIn("1155550001", "1234");
		shadowOf(main).clickMenuItem(R.id.action_notificacion);
		Activity notifications = next(main);

		assertEquals(View.VISIBLE, notifications.findViewById(R.id.empty_layout).getVisibility());
		assertTrue(screen(notifications), screen(notifications).contains(notifications.getString(R.string.sin_notificaciones)));
	}

	@Test
	public void helpShowsAboutContactFaqAndPrivacy() {
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_ayuda);
		Activity help = next(main);

		click(help, R.id.acerca_de_button);
		assertTrue(screen(help), screen(next(help)).contains("Versión 1.0"));

		click(help, R.id.contactanos_button);
		Activity contact = next(help);
		click(contact, R.id.telefonoView);
		assertEquals("tel:08009997362", started(contact, Intent.ACTION_DIAL));
		click(contact, R.id.emailView);
		assertEquals("mailto:sem@lamatanza.example", started(contact, Intent.ACTION_SENDTO));
		click(contact, R.id.facebookView);
		assertEquals(server.urlMunicipio() + "/#/contacto", started(contact, Intent.ACTION_VIEW));
		// The twitterView has no click listener, so tapping it does nothing.
		assertFalse("twitter is turned off", contact.findViewById(R.id.twitterView).hasOnClickListeners());
		click(contact, R.id.webView);
		assertEquals(server.urlMunicipio(), started(contact, Intent.ACTION_VIEW));

		click(help, R.id.preguntas_frecuentes_button);
		// The FAQ and privacy pages open inside the app's web screen, not as outside intents.
		assertEquals(server.urlMunicipio() + "/#/faq", loaded(next(help)));
		click(help, R.id.privacidad_button);
		assertEquals(server.urlMunicipio() + "/#/policy/privacy", loaded(next(help)));
	}

	@Test
	public void aDrawerItemTheMunicipioTurnsOffOpensServiceNotAvailableWhoseButtonOpensHelp() throws IOException {
		// Turning off mostrarUltimasTransacciones makes the movements drawer item open the
		// not-available screen.
		restartServer(seed -> seed.getAsJsonObject("municipio").addProperty("mostrarUltimasTransacciones", false));
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_movimientos);
		Activity notAvailable = next(main);

		assertEquals(ServicioNoDisponibleActivity.class, notAvailable.getClass());
		click(notAvailable, R.id.mas_informacion_button);
		assertEquals(AyudaActivity.class, next(notAvailable).getClass());
	}

	private Activity openTransfer() {
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_transferir);
		return next(main);
	}

	/** Fills the transfer form, sends it and confirms. */
	private void transfer(Activity transfer, String to, String amount) {
		type(transfer, R.id.usuario_edit_text, to);
		type(transfer, R.id.monto_edit_text, amount);
		click(transfer, R.id.transferir_credito_button);
		// Confirms the dialog the send button opens; settle then waits for the reply.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Starts a parking of the plate at the given position in Zona Centro, from the main screen's start form. */
	private void park(Activity main, int plate) {
		((Spinner) main.findViewById(R.id.patenteSpinner)).setSelection(plate);
		((Spinner) main.findViewById(R.id.zonaSpinner)).setSelection(0);
		click(main, R.id.iniciar_button);
		// Confirms the start dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// A reminder dialog may follow a started parking; if none appeared, the latest dialog is
		// the confirmation already dismissed by its button, so isShowing is false and nothing is
		// clicked.
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		if (reminder.isShowing()) {
			reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			settle();
		}
	}

	private void twoMinutesPass() {
		// The zone comes from the sem.tz property, defaulting to Buenos Aires.
		ZoneId zone = ZoneId.of(System.getProperty("sem.tz", "America/Argentina/Buenos_Aires"));
		// Only the store's clock moves, to the system time in that zone plus two minutes; the
		// app's clock is not changed.
		server.store().setClock(Clock.offset(Clock.system(zone), Duration.ofMinutes(2)));
	}

	private static String latestDialog() {
		// Joins every text in the latest dialog's window with " | " and turns line breaks into
		// '/', e.g. message | code line | button label.
		return String.join(" | ", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).replace('\n', '/');
	}

	/** The data of the next outside screen the given one opened, checking its action. */
	private static String started(Activity activity, String action) {
		// Takes the next recorded outside intent, asserts its action and returns its data URI.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}

	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Starts the stand-in server again from its seed as changed here, as another municipio's seed would be. */
	private void restartServer(Consumer<JsonObject> change) throws IOException {
		// The seed path comes from the sem.seed property, defaulting to the repository's seed
		// file.
		Path seedFile = Paths.get(System.getProperty("sem.seed", "stubs/server/seed.json"));
		JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile), UTF_8)).getAsJsonObject();
		change.accept(seed);
		// The edited seed goes to a temp file deleted when the JVM exits.
		Path changed = Files.createTempFile("seed", ".json");
		changed.toFile().deleteOnExit();
		Files.write(changed, seed.toString().getBytes(UTF_8));
		server.stop();
		// Port 0 lets the server take a free port, which is then published through sem.server; the
		// tests call this before logIn so the app talks to the new server.
		server = SemServer.start(0, changed);
		System.setProperty("sem.server", "http://127.0.0.1:" + server.getPort());
	}
}
