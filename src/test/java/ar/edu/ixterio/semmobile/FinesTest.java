/*
 * Tests looking up a plate's fines and paying one with MercadoPago, Decidir or PIM, under the
 * es-rAR locale. signInToPay switches the municipio so that fines can be paid, and pick always
 * remembers the method. The fines item in the drawer may pass through the last payment's status
 * screen, so tests reach the search with followTo, and a remembered method sends payFirstFine
 * straight to that provider. Each payment test starts a payment, pays and cancels it, and then
 * checks which screen the next attempt opens. Other tests check a paid fine, rotation of the
 * search and payment screens, and a lost connection.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.activity.DecidirWebActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionDecidirActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionMPActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionPIMActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.PaidSwitch;

/** Run as on an Argentine phone: amounts are formatted "1500,00". */
@Config(qualifiers = "es-rAR")
public class FinesTest extends AppDriver {

	/**
	 * Used both to sign in and as the key for the store's lastOperation lookups.
	 */
	private static final String USER = "1155550001";

	@Test
	public void searchAPlateForItsFines() {
		MainActivity main = signIn();
		drawer(main, R.id.nav_infracciones);
		// signIn already dropped the slides, so next() returns the screen the drawer item opened.
		Activity search = next(main);

		search(search, "");
		assertTrue(screen(search).contains("Patente a consultar | Este campo es obligatorio"));

		search(search, "AB123CD");
		// The plate's two fines appear in order, with their date, acta, due date and amount.
		assertTrue(screen(search).contains("Fecha | 10/03/2025 10:15 | Acta | EST-000123 | Vencimiento | 10/04/2025 | Monto | $1500"));
		assertTrue(screen(search).contains("Acta | TRA-000456 | Vencimiento | 02/06/2025 | Monto | $4200"));
		// Without signInToPay's municipio change, fines are only shown: the pay button of the
		// first row is hidden.
		assertEquals(View.GONE, payButton(search, 0).getVisibility());

		search(search, "AAA111");
		assertTrue(screen(search).contains("No se encontraron infracciones"));

		search(search, "A1");
		// A plate matching neither format is refused in a toast.
		assertEquals("Patente inválida: usá el formato AAA000 o AA000AA.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAFineWithMercadoPago() {
		MainActivity main = signInToPay();
		Activity mp = pick(payFirstFine(main), R.id.mercadopago);
		// The fine's amount is shown with a decimal comma, following the es-rAR locale.
		assertTrue(screen(mp).contains("Acta: EST-000123 | Monto: $ 1500,00.-"));

		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		click(mp, R.id.iniciar_button);
		assertTrue(screen(mp).contains("Estado: Pendiente de pago | Acta: EST-9001 | Monto: $ 1500,00.- | Pagar | Cancelar operación"));
		click(mp, R.id.pago_button);
		assertTrue(screen(mp).contains("Estado: Pendiente de pago"));
		click(mp, R.id.cancelar_button);
		assertTrue(screen(mp).contains("Estado: Cancelada por el usuario"));

		// The method was remembered, so paying the same fine again skips the chooser.
		Activity direct = payFirstFine(main);
		assertEquals(PagoInfraccionMPActivity.class, direct.getClass());
		assertTrue(screen(direct).contains("Acta: EST-000123 | Monto: $ 1500,00.-"));
	}

	@Test
	public void payAFineWithDecidir() {
		MainActivity main = signInToPay();
		Activity decidir = pick(payFirstFine(main), R.id.decidirpago);
		// A fine has a fixed amount, so Decidir starts at once without one being typed.
		click(decidir, R.id.iniciar_button);
		long payment = server.store().lastOperation(USER, "decidir", "fine").id;
		assertTrue(form(next(decidir)).contains("name=\"NROOPERACION\" value=\"" + payment + "\""));

		drawer(main, R.id.nav_infracciones);
		// Starting at main, followTo calls next() until the pending payment's Decidir screen
		// opens.
		Activity pending = followTo(main, PagoInfraccionDecidirActivity.class);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		click(pending, R.id.pago_button);
		// Paying again posts the same operation id, so no new payment was created.
		assertTrue(form(next(pending)).contains("name=\"NROOPERACION\" value=\"" + payment + "\""));

		drawer(main, R.id.nav_infracciones);
		pending = followTo(main, PagoInfraccionDecidirActivity.class);
		click(pending, R.id.cancelar_button);
		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));

		// After cancelling, the remembered Decidir method still skips the chooser.
		assertEquals(PagoInfraccionDecidirActivity.class, payFirstFine(main).getClass());
	}

	@Test
	public void payAFineWithPIM() {
		MainActivity main = signInToPay();
		Activity pim = pick(payFirstFine(main), R.id.pim);
		type(pim, R.id.dni_edit_text, "30111222");
		click(pim, R.id.iniciar_button);
		assertTrue(screen(pim).contains("Estado: Pendiente de pago | Acta: EST-000123 | Monto: $ 1500,00.- | Pagar | Cancelar operación"));
		click(pim, R.id.pago_button);
		assertTrue(screen(pim).contains("Estado: Pendiente de pago"));
		click(pim, R.id.cancelar_button);
		assertTrue(screen(pim).contains("Estado: Cancelada por el usuario"));

		assertEquals(PagoInfraccionPIMActivity.class, payFirstFine(main).getClass());
	}

	@Test
	public void theLastPaymentStatusOpensAPendingPaymentOrTheSearch() {
		MainActivity main = signInToPay();
		Activity pim = pick(payFirstFine(main), R.id.pim);
		type(pim, R.id.dni_edit_text, "30111222");
		click(pim, R.id.iniciar_button);

		drawer(main, R.id.nav_infracciones);
		Activity pending = followTo(main, PagoInfraccionPIMActivity.class);
		assertTrue(screen(pending).contains("Acta: EST - 000123 | Monto: $ 1500,00.-"));
		click(pending, R.id.cancelar_button);
		// Starting again on the same screen creates a new pending payment for the fine.
		click(pending, R.id.iniciar_button);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago | Acta: EST-000123"));
		click(pending, R.id.cancelar_button);

		drawer(main, R.id.nav_infracciones);
		// With nothing pending after the second cancel, following the drawer item ends at the
		// search.
		assertEquals(BuscarInfraccionesActivity.class, follow(main).getClass());
	}

	@Test
	public void aPaidFineLeavesTheSearch() {
		MainActivity main = signInToPay();
		Activity mp = pick(payFirstFine(main), R.id.mercadopago);
		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		click(mp, R.id.iniciar_button);

		// Marks the payment paid directly in the store. The next search then no longer lists
		// EST-000123, while TRA-000456 stays.
		PaidSwitch.markPaid(server.store(), server.store().lastOperation(USER, "mercadopago", "fine").id);
		drawer(main, R.id.nav_infracciones);
		Activity search = followTo(main, BuscarInfraccionesActivity.class);
		search(search, "AB123CD");

		assertTrue(screen(search).contains("TRA-000456"));
		assertFalse(screen(search).contains("EST-000123"));
	}

	@Test
	public void turningThePhoneKeepsTheFinesOnTheNewScreenAndTheChosenCard() {
		MainActivity main = signInToPay();
		drawer(main, R.id.nav_infracciones);
		Activity search = followTo(main, BuscarInfraccionesActivity.class);
		search(search, "AB123CD");
		search = rotate(search);
		// The rows of the rotated search belong to the new activity, so the list was rebuilt on
		// the new screen.
		assertSame(search, row(search, 0).getContext());

		payButton(search, 0).performClick();
		Activity decidir = rotate(pick(next(search), R.id.decidirpago));
		((Spinner) decidir.findViewById(R.id.cmb_metodo_pago)).setSelection(1);
		// Not settled here, so the start request runs across the next rotation. The form must
		// still carry the method chosen before it.
		decidir.findViewById(R.id.iniciar_button).performClick();
		assertTrue(form(next(rotate(decidir))).contains("name=\"MEDIODEPAGO\" value=\"31\""));
	}

	@Test
	public void retryAfterALostConnectionAsksForThePIMStatusAgain() {
		Activity chooser = payFirstFine(signInToPay());
		click(chooser, R.id.pim);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cut after the remember answer but before next() creates the PIM screen, so the screen's
		// first status request fails.
		network(false);
		Activity pim = next(chooser);
		retry(pim);
		assertTrue(screen(pim).contains("Acta: EST-000123 | Monto: $ 1500,00.-"));
	}

	/** Signs in; the day's intro slides that the main screen opens are left aside. */
	private MainActivity signIn() {
		MainActivity main = logIn(USER, "1234");
		// Dropping the pending start of the slides makes the next next(main) return the screen the
		// drawer opened.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Signs in where the municipio lets fines be paid, not only looked up. */
	private MainActivity signInToPay() {
		// Setting pagoVoluntarioConsulta to false is what shows the pay buttons, as
		// searchAPlateForItsFines shows without it.
		server.store().setMunicipio("pagoVoluntarioConsulta", false);
		return signIn();
	}

	/** From the drawer, through the last payment's status, to the search; pays AB123CD's first fine. */
	private Activity payFirstFine(Activity main) {
		drawer(main, R.id.nav_infracciones);
		Activity search = followTo(main, BuscarInfraccionesActivity.class);
		search(search, "AB123CD");
		// The click is not settled, but next() settles before reading the started screen.
		payButton(search, 0).performClick();
		return next(search);
	}

	/** Taps a method on the chooser and says to remember it. */
	private Activity pick(Activity chooser, int method) {
		click(chooser, method);
		// Remembering the method lets later payments skip the chooser.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(chooser);
	}

	private void search(Activity search, String plate) {
		type(search, R.id.editTextSearch, plate);
		((EditText) search.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	private View payButton(Activity search, int row) {
		return row(search, row).findViewById(R.id.buttonPagar);
	}

	private View row(Activity search, int row) {
		ListView list = ((ListFragment) ((FragmentActivity) search).getSupportFragmentManager()
				.findFragmentById(R.id.FrgListado)).getListView();
		// getChildAt only counts the row views the list has made, which covers the first rows the
		// tests use.
		return list.getChildAt(row);
	}

	private String form(Activity gateway) {
		assertEquals(DecidirWebActivity.class, gateway.getClass());
		// DecidirWebActivity loads the gateway form as HTML data, and the tests search it for
		// input names and values.
		return shadowOf((WebView) gateway.findViewById(R.id.webview)).getLastLoadData().data;
	}
}
