package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.ComprarCreditoEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.ComprarCreditoTodoPagoActivity;
import ar.edu.ixterio.semmobile.activity.EcopagoWebActivity;
import ar.edu.ixterio.semmobile.activity.EpagoWebActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.Store;


/** Buying credit with Ecopago/Ecash, ePagos and TodoPago: each gateway page answers unpaid. */
public class CreditWebTest extends AppDriver {

	/**
	 * Used both to sign in and as the key for the store's lastOperation lookups.
	 */
	private static final String USER = "1155550001";

	@Test
	public void anEcopagoLoadStaysPendingAfterItsPageAndCanBeCancelled() {
		Activity main = logIn(USER, "1234");
		Activity ecopago = pick(main, R.id.ecopago);
		type(ecopago, R.id.monto_edit_text, "150");
		click(ecopago, R.id.iniciar_button);

		// Fetched before the later cancel, yet its estado reads CANCELADA afterwards. The test
		// relies on the store updating this same Operation object.
		Store.Operation load = server.store().lastOperation(USER, "ecopago", "credit");
		// The web screen opens server.base() + "/gateway/ecopago/" + the operation id, and opening
		// that page leaves the load PENDIENTE.
		assertEquals(gateway("ecopago", load), page(next(ecopago)));
		assertEquals("PENDIENTE", load.estado);

		drawer(main, R.id.nav_comprar_credito);
		// With an Ecopago load pending, the chooser forwards on its own, and followTo calls next()
		// until the Ecopago screen appears.
		Activity pending = followTo(next(main), ComprarCreditoEcopagoActivity.class);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.pago_button).getVisibility());
		click(pending, R.id.cancelar_button);

		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
		// After cancelling, the start form is shown again, so a new load can be typed.
		assertEquals(View.VISIBLE, pending.findViewById(R.id.form_transaccion).getVisibility());
		assertEquals("CANCELADA", load.estado);
	}

	@Test
	public void aMunicipioWithOnlyEcashOpensTheEcopagoScreenAndPaysAgainOnItsPage() {
		// Changes the municipio setting before signing in, so the chooser sees only Ecash and
		// opens the Ecopago screen itself.
		server.store().setMunicipio("metodoPago", "ecash");
		Activity main = logIn(USER, "1234");
		drawer(main, R.id.nav_comprar_credito);
		Activity ecash = followTo(next(main), ComprarCreditoEcopagoActivity.class);
		type(ecash, R.id.monto_edit_text, "150");
		click(ecash, R.id.iniciar_button);
		// Opens the gateway page once. It is not checked here, only left behind so that the load
		// is pending.
		next(ecash);

		drawer(main, R.id.nav_comprar_credito);
		Activity pending = followTo(next(main), ComprarCreditoEcopagoActivity.class);
		assertEquals(View.VISIBLE, pending.findViewById(R.id.pago_button).getVisibility());
		click(pending, R.id.pago_button);

		Store.Operation load = server.store().lastOperation(USER, "ecopago", "credit");
		// Paying again from the pending screen opens the same operation's gateway address, and the
		// load stays PENDIENTE.
		assertEquals(gateway("ecopago", load), page(next(pending)));
		assertEquals("PENDIENTE", load.estado);
	}

	@Test
	public void anEpagosLoadPostsItsFormAndOnlyOffersCancelWhilePending() {
		Activity main = logIn(USER, "1234");
		Activity epagos = pick(main, R.id.epagos);
		((Spinner) epagos.findViewById(R.id.cmb_metodo_pago)).setSelection(1);
		type(epagos, R.id.monto_edit_text, "150");
		click(epagos, R.id.iniciar_button);

		Store.Operation load = server.store().lastOperation(USER, "epagos", "credit");
		Activity web = next(epagos);
		assertEquals(EpagoWebActivity.class, web.getClass());
		String form = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(form, form.contains("action=\"" + server.base() + "/gateway/epagos\""));
		assertTrue(form, form.contains("name=\"convenio\" value=\"21\""));
		assertTrue(form, form.contains("name=\"numero_operacion\" value=\"" + load.id + "\""));
		// Unlike Decidir's form, ePagos posts the amount as typed, 150, not in hundredths.
		assertTrue(form, form.contains("name=\"monto_operacion\" value=\"150\""));
		assertEquals("PENDING", load.estado);

		Activity pending = pick(main, R.id.epagos);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		// A pending ePagos load offers no Pagar button, only cancelling.
		assertEquals(View.GONE, pending.findViewById(R.id.pago_button).getVisibility());
		click(pending, R.id.cancelar_button);

		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
		assertEquals("CANCELLED", load.estado);
	}

	@Test
	public void aTodoPagoLoadSendsThePersonalDataAndRemembersItAfterCancelling() {
		Activity main = logIn(USER, "1234");
		Activity todoPago = pick(main, R.id.todopago);
		assertEquals(View.GONE, todoPago.findViewById(R.id.cardView).getVisibility());
		assertTrue(screen(todoPago).contains("Oro 2100"));
		type(todoPago, R.id.monto_edit_text, "150");
		type(todoPago, R.id.calle_edit_text, "Arieta 3000");
		((Spinner) todoPago.findViewById(R.id.cmb_provincia)).setSelection(2);
		click(todoPago, R.id.iniciar_button);

		Store.Operation load = server.store().lastOperation(USER, "todopago", "credit");
		Activity web = next(todoPago);
		assertEquals(EcopagoWebActivity.class, web.getClass());
		assertEquals(gateway("todopago", load), page(web));

		drawer(main, R.id.nav_comprar_credito);
		Activity pending = followTo(next(main), ComprarCreditoTodoPagoActivity.class);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.pago_button).getVisibility());
		click(pending, R.id.cancelar_button);

		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
		assertTrue(screen(pending).contains("Arieta 3000"));
		// The street and province typed for the cancelled load stay on the form.
		assertEquals("Córdoba", ((Spinner) pending.findViewById(R.id.cmb_provincia)).getSelectedItem().toString());
		assertEquals("CANCELLED", load.estado);
	}

	@Test
	public void todoPagoAsksForEveryPersonalFieldAndAValidEmail() {
		// A second user, whose personal fields come up empty, so every required error can be seen.
		Activity main = logIn("1155550002", "5678");
		Activity todoPago = pick(main, R.id.todopago);
		type(todoPago, R.id.monto_edit_text, "150");
		click(todoPago, R.id.iniciar_button);

		String required = todoPago.getString(R.string.error_field_required);
		for (int field : new int[]{R.id.calle_input_layout, R.id.ciudad_input_layout, R.id.cp_input_layout, R.id.email_input_layout}) {
			// Each of the four personal fields shows the same required text on its
			// TextInputLayout.
			assertEquals(required, String.valueOf(((TextInputLayout) todoPago.findViewById(field)).getError()));
		}
		// The account form stays visible, so no load was started.
		assertEquals(View.VISIBLE, todoPago.findViewById(R.id.cta_cte_form).getVisibility());

		type(todoPago, R.id.calle_edit_text, "Mitre 50");
		type(todoPago, R.id.ciudad_edit_text, "Ramos Mejía");
		type(todoPago, R.id.cp_edit_text, "1704");
		type(todoPago, R.id.email_edit_text, "bruno");
		click(todoPago, R.id.iniciar_button);

		// With every field filled, the malformed email alone stops the load, reported in a toast,
		// and the store gets no operation.
		assertEquals("Ingresá un correo electrónico válido.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, todoPago.findViewById(R.id.cta_cte_form).getVisibility());
		assertNull(server.store().lastOperation("1155550002", "todopago", "credit"));
	}

	@Test
	public void aTodoPagoLoadStartedElsewhereShowsPayAndCancelInsteadOfTheSpinner() {
		Activity main = logIn(USER, "1234");
		Activity first = pick(main, R.id.todopago);
		Activity second = pick(main, R.id.todopago);
		type(second, R.id.monto_edit_text, "150");
		click(second, R.id.iniciar_button);
		next(second);

		type(first, R.id.monto_edit_text, "200");
		click(first, R.id.iniciar_button);

		// Starting 200 on the older screen finds the pending load: the progress bar is hidden and
		// Pagar and Cancelar are shown in its place.
		assertEquals(View.GONE, first.findViewById(R.id.progress_bar).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.pago_button).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.cancelar_button).getVisibility());
		click(first, R.id.pago_button);
		// Paying from the older screen opens the gateway of the pending load, the last one stored.
		assertEquals(gateway("todopago", server.store().lastOperation(USER, "todopago", "credit")), page(next(first)));
	}

	@Test
	public void eachProviderRefusesALoadBelowItsMinimum() {
		Activity main = logIn(USER, "1234");
		Activity ecopago = pick(main, R.id.ecopago);
		type(ecopago, R.id.monto_edit_text, "50");
		click(ecopago, R.id.iniciar_button);
		assertEquals("El monto mínimo es $ 100,00.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ecopago.findViewById(R.id.form_transaccion).getVisibility());

		Activity epagos = pick(main, R.id.epagos);
		type(epagos, R.id.monto_edit_text, "10");
		click(epagos, R.id.iniciar_button);
		assertEquals("El monto mínimo es $ 50,00.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, epagos.findViewById(R.id.form_transaccion).getVisibility());

		Activity todoPago = pick(main, R.id.todopago);
		type(todoPago, R.id.monto_edit_text, "10");
		click(todoPago, R.id.iniciar_button);
		assertEquals("El monto mínimo es $ 50,00.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, todoPago.findViewById(R.id.form_transaccion).getVisibility());

		assertNull(server.store().lastOperation(USER, "ecopago", "credit"));
		assertNull(server.store().lastOperation(USER, "epagos", "credit"));
		assertNull(server.store().lastOperation(USER, "todopago", "credit"));
	}

	@Test
	public void anAmountThatIsNoNumberIsRefused() {
		Activity main = logIn(USER, "1234");
		for (int provider : new int[]{R.id.ecopago, R.id.epagos, R.id.todopago}) {
			Activity screen = pick(main, provider);
			// A lone "." is refused with an error on the amount field of each provider's screen.
			type(screen, R.id.monto_edit_text, ".");
			click(screen, R.id.iniciar_button);
			assertEquals("El monto no es válido", String.valueOf(((TextInputLayout) screen.findViewById(R.id.monto_input_layout)).getError()));
		}
	}

	@Test
	public void aRequestThatFoundNoConnectionIsRetried() {
		Activity main = logIn(USER, "1234");
		drawer(main, R.id.nav_comprar_credito);
		Activity chooser = next(main);
		network(false);
		Activity epagos = choose(chooser, R.id.epagos);
		retry(epagos);
		// After retrying with the network back, the account form appears.
		assertEquals(View.VISIBLE, epagos.findViewById(R.id.cta_cte_form).getVisibility());

		Activity todoPago = pick(main, R.id.todopago);
		type(todoPago, R.id.monto_edit_text, "150");
		click(todoPago, R.id.iniciar_button);
		drawer(main, R.id.nav_comprar_credito);
		Activity pending = followTo(next(main), ComprarCreditoTodoPagoActivity.class);
		network(false);
		// Offline, the cancel request fails. Retrying must send the cancel again, since the status
		// then reads cancelled.
		click(pending, R.id.cancelar_button);
		retry(pending);
		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
	}

	@Test
	public void anEpagosScreenTurnedAfterItsMethodsCameStillStartsALoad() {
		// pick settles first, so the rotation happens after the screen's requests finished. rotate
		// returns the recreated activity, which must still let a method be chosen and a load be
		// started.
		Activity epagos = rotate(pick(logIn(USER, "1234"), R.id.epagos));
		((Spinner) epagos.findViewById(R.id.cmb_metodo_pago)).setSelection(1);
		type(epagos, R.id.monto_edit_text, "150");
		click(epagos, R.id.iniciar_button);
		assertEquals(EpagoWebActivity.class, next(epagos).getClass());
	}

	/** Drawer "buy credit", then the provider's button in the chooser, answering "not now" to remembering it. */
	private Activity pick(Activity main, int provider) {
		drawer(main, R.id.nav_comprar_credito);
		return choose(next(main), provider);
	}

	private Activity choose(Activity chooser, int provider) {
		click(chooser, provider);
		// Declining to remember keeps the chooser on screen the next time the drawer item is
		// picked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return next(chooser);
	}

	private String gateway(String provider, Store.Operation operation) {
		// The address a gateway web screen opens for an operation, such as server.base() +
		// "/gateway/ecopago/" + its id.
		return server.base() + "/gateway/" + provider + "/" + operation.id;
	}

	/** The address the web screen opened. */
	private static String page(Activity web) {
		// The last URL loaded into the WebView, as opposed to HTML loaded as data.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
