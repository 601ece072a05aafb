/*
 * Tests buying credit with the MercadoPago, Decidir and PIM screens by driving the app as a user:
 * sign in, open the chooser from the drawer, pick a method, type an amount and tap start. Each
 * test then checks the joined screen text and the operation the server's store recorded for USER.
 * The helpers chain as signIn, then buyCredit, then pick, then startMercadoPago or startPIM. The
 * chooser can open a provider's screen by itself, when a load is pending or a method was
 * remembered, so some tests take that screen with next(buyCredit(main)) instead of picking. A new
 * server is started before each test, so loads from one test do not reach the next.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.ComprarCreditoMPActivity;
import ar.edu.ixterio.semmobile.activity.ComprarCreditoPIMActivity;
import ar.edu.ixterio.semmobile.activity.DecidirWebActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.PaidSwitch;

public class CreditTest extends AppDriver {

	/**
	 * Used both to sign in and as the key for server.store().lastOperation lookups.
	 */
	private static final String USER = "1155550001";
	/**
	 * screen() joins the visible texts with " | ", so this is a 150 load awaiting payment, with
	 * its two buttons. Tests match it with contains, so texts around it do not matter.
	 */
	private static final String PENDING = "Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación";

	@Test
	public void theChooserOpensAPendingLoadAtOnceAndRemembersAMethod() {
		MainActivity main = signIn();
		Activity chooser = buyCredit(main);
		assertTrue(screen(chooser).contains("MercadoPago | TodoPago | Ecopago | Tarjeta de crédito (Decidir) | PIM | E-Pagos"));
		// The remember question is declined here, so the later chooser jumps in this test come
		// only from the pending load.
		startMercadoPago(pick(chooser, R.id.mercadopago, false), "150");

		// The MercadoPago load is still pending, so the chooser opens that provider's screen
		// without a tap, and next() takes it.
		Activity pending = next(buyCredit(main));
		assertEquals(ComprarCreditoMPActivity.class, pending.getClass());
		// Cancelling clears the pending load, so the next chooser stays on screen and can be
		// tapped.
		click(pending, R.id.cancelar_button);

		assertEquals(ComprarCreditoPIMActivity.class, pick(buyCredit(main), R.id.pim, true).getClass());
		// No PIM load was started, so this jump comes from the method remembered in the previous
		// step.
		assertEquals(ComprarCreditoPIMActivity.class, next(buyCredit(main)).getClass());
	}

	@Test
	public void buyCreditWithMercadoPago() {
		Activity mp = pick(buyCredit(signIn()), R.id.mercadopago, false);
		startMercadoPago(mp, "");
		// The email is filled and the amount is empty, so only the amount's error appears and no
		// load starts.
		assertTrue(screen(mp).contains("Monto a cargar | Este campo es obligatorio"));

		startMercadoPago(mp, "150");
		assertTrue(screen(mp).contains(PENDING));
		// The typed 150 is stored as 15000, that is, in hundredths.
		assertEquals(15000, server.store().lastOperation(USER, "mercadopago", "credit").monto());

		click(mp, R.id.pago_button);
		// Tapping Pagar leaves the screen's status pending.
		assertTrue(screen(mp).contains(PENDING));

		click(mp, R.id.cancelar_button);
		assertTrue(screen(mp).contains("Estado: Cancelada por el usuario"));
		startsAnotherLoad(mp);
	}

	@Test
	public void buyCreditWithDecidir() {
		MainActivity main = signIn();
		Activity decidir = pick(buyCredit(main), R.id.decidirpago, false);
		click(decidir, R.id.iniciar_button);
		assertTrue(screen(decidir).contains("Monto a cargar | Este campo es obligatorio"));

		type(decidir, R.id.monto_edit_text, "150");
		click(decidir, R.id.iniciar_button);
		assertTrue(screen(decidir).contains(PENDING));

		click(decidir, R.id.pago_button);
		// Built before paying again, so the later check proves that the same operation id is
		// posted rather than a new one.
		String load = "name=\"NROOPERACION\" value=\"" + server.store().lastOperation(USER, "decidir", "credit").id + "\"";
		String form = gatewayForm(next(decidir));
		assertTrue(form.contains("action=\"" + server.base() + "/gateway/decidir\""));
		assertTrue(form.contains(load));
		// The gateway form also carries the amount in hundredths: 150 becomes 15000.
		assertTrue(form.contains("name=\"MONTO\" value=\"15000\""));

		// With the load still pending, the drawer leads straight back to the Decidir screen.
		Activity again = next(buyCredit(main));
		assertTrue(screen(again).contains(PENDING));
		click(again, R.id.pago_button);
		assertTrue(gatewayForm(next(again)).contains(load));

		again = next(buyCredit(main));
		click(again, R.id.cancelar_button);
		assertTrue(screen(again).contains("Estado: Cancelada por el usuario"));
		startsAnotherLoad(again);
	}

	@Test
	public void buyCreditWithPIM() {
		Activity pim = pick(buyCredit(signIn()), R.id.pim, false);
		click(pim, R.id.iniciar_button);
		// PIM also needs a document number, and both required errors show at once.
		assertTrue(screen(pim).contains("Número de documento | Este campo es obligatorio | Monto a cargar | Este campo es obligatorio"));

		startPIM(pim, "150");
		assertTrue(screen(pim).contains(PENDING));

		click(pim, R.id.pago_button);
		assertTrue(screen(pim).contains(PENDING));

		click(pim, R.id.cancelar_button);
		assertTrue(screen(pim).contains("Estado: Cancelada por el usuario"));
		startsAnotherLoad(pim);
	}

	@Test
	public void aLoadBelowTheProvidersMinimumIsRefused() {
		MainActivity main = signIn();
		Activity mp = pick(buyCredit(main), R.id.mercadopago, false);
		startMercadoPago(mp, "49");
		// MercadoPago shows the minimum error under its field, next to the typed 49. Decidir and
		// PIM below report it in a toast, and PIM's minimum is 100 instead of 50.
		assertTrue(screen(mp).contains("49 | El monto mínimo es $ 50,00."));

		Activity decidir = pick(buyCredit(main), R.id.decidirpago, false);
		type(decidir, R.id.monto_edit_text, "49");
		click(decidir, R.id.iniciar_button);
		assertEquals("El monto mínimo es $ 50,00.", ShadowToast.getTextOfLatestToast());

		startPIM(pick(buyCredit(main), R.id.pim, false), "99");
		assertEquals("El monto mínimo es $ 100,00.", ShadowToast.getTextOfLatestToast());

		// None of the refused attempts left an operation in the store.
		assertNull(server.store().lastOperation(USER, "mercadopago", "credit"));
		assertNull(server.store().lastOperation(USER, "decidir", "credit"));
		assertNull(server.store().lastOperation(USER, "pim", "credit"));
	}

	@Test
	public void aSecondLoadWhileOneIsPendingShowsThePendingOne() {
		MainActivity main = signIn();
		// This screen is opened but not started. The second screen, opened through a fresh
		// chooser, starts the 150 load.
		Activity first = pick(buyCredit(main), R.id.pim, false);
		startPIM(pick(buyCredit(main), R.id.pim, false), "150");

		startPIM(first, "300");
		// Starting 300 from the older screen shows the pending 150 load instead of creating
		// another one.
		assertTrue(screen(first).contains(PENDING));

		click(first, R.id.cancelar_button);
		assertTrue(screen(first).contains("Estado: Cancelada por el usuario | Monto: $ 150.00.-"));
	}

	@Test
	public void aPaidLoadAddsToTheBalance() {
		MainActivity main = signIn();
		assertTrue(screen(main).contains("Saldo: $ 500.00"));
		startMercadoPago(pick(buyCredit(main), R.id.mercadopago, false), "150");

		// Marks the load paid directly in the server's store, without going through the app.
		PaidSwitch.markPaid(server.store(), server.store().lastOperation(USER, "mercadopago", "credit").id);

		assertTrue(screen(pick(buyCredit(main), R.id.mercadopago, false)).contains("Estado: Pagada | Monto: $ 150.00.-"));
		shadowOf(main).clickMenuItem(R.id.action_actualizar);
		settle();
		// The refresh menu item reloads the balance: 500 + 150 = 650.
		assertTrue(screen(main).contains("Saldo: $ 650.00"));
	}

	@Test
	public void anAmountThatIsNoNumberIsRefused() {
		MainActivity main = signIn();
		for (int method : new int[]{R.id.decidirpago, R.id.pim, R.id.mercadopago}) {
			Activity provider = pick(buyCredit(main), method, false);
			// An amount written with a decimal comma is refused on each of the three screens.
			type(provider, R.id.monto_edit_text, "150,50");
			click(provider, R.id.iniciar_button);
			assertTrue(screen(provider).contains("150,50 | El monto no es válido"));
		}
	}

	@Test
	public void decidirKeepsWhatWasTypedWhenTheUserComesBack() {
		Activity decidir = pick(buyCredit(signIn()), R.id.decidirpago, false);
		type(decidir, R.id.monto_edit_text, "150");
		click(decidir, R.id.iniciar_button);
		click(decidir, R.id.cancelar_button);
		type(decidir, R.id.monto_edit_text, "300");
		Spinner methods = decidir.findViewById(R.id.cmb_metodo_pago);
		methods.setSelection(2);

		// returnTo pauses, stops, restarts and resumes the same activity. The typed 300 and
		// spinner position 2 must survive that, and the cancelled status must still show.
		returnTo(decidir);
		assertTrue(screen(decidir).contains("Estado: Cancelada por el usuario"));
		assertEquals("300", ((EditText) decidir.findViewById(R.id.monto_edit_text)).getText().toString());
		assertEquals(2, methods.getSelectedItemPosition());
	}

	/** Signs in; the day's intro slides that the main screen opens are left aside. */
	private MainActivity signIn() {
		MainActivity main = logIn(USER, "1234");
		// Dropping the pending start of the slides makes the next next(main) return the screen the
		// drawer opened.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Picks "buy credit" in the drawer: the chooser, which may at once open a provider's screen. */
	private Activity buyCredit(Activity main) {
		drawer(main, R.id.nav_comprar_credito);
		// drawer() already settled, so next() reads what the main screen started from the drawer
		// item.
		return next(main);
	}

	/** Taps a method on the chooser and answers whether to remember it. */
	private Activity pick(Activity chooser, int method, boolean remember) {
		click(chooser, method);
		// The chooser asks in an AlertDialog whether to remember the method: positive remembers,
		// negative does not.
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(remember ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return next(chooser);
	}

	private void startMercadoPago(Activity mp, String amount) {
		// An email is filled each time, so only the amount decides whether the load starts.
		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		type(mp, R.id.monto_edit_text, amount);
		click(mp, R.id.iniciar_button);
	}

	private void startPIM(Activity pim, String amount) {
		type(pim, R.id.dni_edit_text, "30111222");
		type(pim, R.id.monto_edit_text, amount);
		click(pim, R.id.iniciar_button);
	}

	private void startsAnotherLoad(Activity provider) {
		// After a cancellation, the same screen accepts a new 200 load and shows it pending.
		type(provider, R.id.monto_edit_text, "200");
		click(provider, R.id.iniciar_button);
		assertTrue(screen(provider).contains("Estado: Pendiente de pago | Monto: $ 200.00.- | Pagar | Cancelar operación"));
	}

	/** The form DecidirWebActivity posts to the gateway. */
	private String gatewayForm(Activity web) {
		assertEquals(DecidirWebActivity.class, web.getClass());
		// DecidirWebActivity loads HTML data rather than a URL, and the tests search that HTML for
		// input names and values.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadData().data;
	}
}
