/*
 * Drives the app against the test server to pay plate AB123CD's first fine through each provider
 * option and reads the saved operation back from server.store() to check the gateway address or
 * posted form and its status. The before-test step sets a municipio flag; payFirstFine is the
 * shared entry (drawer, search, pay button, provider chooser, remember dialog), and
 * cancelThroughTheStatus reuses the drawer entry to reach a pending payment and cancel it. The
 * status screen reflects the user's last operation, so each test runs its payments and lookups in
 * a fixed order.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.BuscarInfraccionesActivity;
import ar.edu.ixterio.semmobile.activity.EcopagoWebActivity;
import ar.edu.ixterio.semmobile.activity.EpagoWebActivity;
import ar.edu.ixterio.semmobile.activity.EstadoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.EstadoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.EstadoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionEcopagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionEpagoActivity;
import ar.edu.ixterio.semmobile.activity.PagoInfraccionTodoPagoActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.Store;

/**
 * Paying a fine with Ecopago/Ecash, ePagos and TodoPago (each gateway page answers unpaid) and
 * seeing the last payment's status, in a municipio that lets users pay fines from the app.
 */
public class FinesWebTest extends AppDriver {

	/**
	 * The account every test logs in with; lastOperation is queried with the same number, so it
	 * must match the logged-in user for the lookups to find the operations the test started.
	 */
	private static final String USER = "1155550001";

	/**
	 * Applied before every test, so each test starts with pagoVoluntarioConsulta off; a test that
	 * needs another municipio setting adds it on top, as the ecash test does with metodoPago.
	 */
	@Before
	public void finesArePaidInTheApp() {
		server.store().setMunicipio("pagoVoluntarioConsulta", false);
	}

	@Test
	public void anEcopagoFinePaymentStaysPendingAndItsStatusLeadsToCancelIt() {
		Activity main = logIn(USER, "1234");
		// The second argument is the button pressed on the dialog that follows the provider
		// choice; with the negative answer the drawer still reaches this provider's status screen
		// further down.
		Activity pay = payFirstFine(main, R.id.ecopago, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(PagoInfraccionEcopagoActivity.class, pay.getClass());
		assertTrue(screen(pay).contains("Acta: EST-000123"));
		click(pay, R.id.iniciar_button);

		// Read once right after starting; its estado is asserted again after cancelling, so that
		// later check depends on this reference seeing the store's change.
		Store.Operation payment = server.store().lastOperation(USER, "ecopago", "fine");
		// The web screen must load base + "/gateway/ecopago/" + the operation id, which ties the
		// page to the operation the store just created.
		assertEquals(gateway("ecopago", payment), page(next(pay)));
		// This provider's states are stored in Spanish (PENDIENTE, CANCELADA), while the other two
		// use PENDING and CANCELLED.
		assertEquals("PENDIENTE", payment.estado);

		drawer(main, R.id.nav_infracciones);
		// The drawer item opens an intermediate screen (named medios in the retry test), which in
		// turn opens the status screen, hence two hops.
		Activity estado = next(next(main));
		assertEquals(EstadoInfraccionEcopagoActivity.class, estado.getClass());
		// While an operation is pending, the status screen opens the payment screen directly
		// instead of the search.
		Activity pending = next(estado);
		assertEquals(PagoInfraccionEcopagoActivity.class, pending.getClass());
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.pago_button).getVisibility());
		click(pending, R.id.cancelar_button);

		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
		assertEquals("CANCELADA", payment.estado);
		// With nothing pending left, the second hop from the drawer lands on the search screen.
		drawer(main, R.id.nav_infracciones);
		assertEquals(BuscarInfraccionesActivity.class, next(next(main)).getClass());
	}

	@Test
	public void anEcashOnlyMunicipioGoesFromTheStatusToTheSearchAndPaysWithoutTheChooser() {
		// With a single payment method, the chooser step is skipped, so the one-argument
		// payFirstFine is used below.
		server.store().setMunicipio("metodoPago", "ecash");
		Activity main = logIn(USER, "1234");
		drawer(main, R.id.nav_infracciones);
		Activity estado = next(next(main));
		assertEquals(EstadoInfraccionEcopagoActivity.class, estado.getClass());
		// No operation exists yet, so the status screen leads to the search.
		Activity search = next(estado);
		Activity pay = payFirstFine(search);
		assertEquals(PagoInfraccionEcopagoActivity.class, pay.getClass());
		click(pay, R.id.iniciar_button);
		next(pay);

		drawer(main, R.id.nav_infracciones);
		// Three hops: intermediate screen, status screen, then the pending payment it opens.
		Activity pending = next(next(next(main)));
		assertEquals(PagoInfraccionEcopagoActivity.class, pending.getClass());
		assertEquals(View.VISIBLE, pending.findViewById(R.id.pago_button).getVisibility());
		// The pay button restarts the pending payment; lastOperation is read after it so the
		// gateway address matches the operation in use.
		click(pending, R.id.pago_button);

		Store.Operation payment = server.store().lastOperation(USER, "ecopago", "fine");
		assertEquals(gateway("ecopago", payment), page(next(pending)));
		assertEquals("PENDIENTE", payment.estado);
	}

	@Test
	public void anEpagosFinePaymentPostsTheFineAmountAndItsRememberedStatusLeadsToCancelIt() {
		Activity main = logIn(USER, "1234");
		Activity pay = payFirstFine(main, R.id.epagos, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PagoInfraccionEpagoActivity.class, pay.getClass());
		click(pay, R.id.iniciar_button);

		Store.Operation payment = server.store().lastOperation(USER, "epagos", "fine");
		Activity web = next(pay);
		assertEquals(EpagoWebActivity.class, web.getClass());
		// This provider's page is not a URL but an HTML form loaded as data, so the test inspects
		// the form's fields.
		String form = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadData().data;
		// numero_operacion must carry the store's operation id, linking the posted form to the
		// operation just created.
		assertTrue(form, form.contains("name=\"numero_operacion\" value=\"" + payment.id + "\""));
		assertTrue(form, form.contains("name=\"monto_operacion\" value=\"1500\""));
		assertEquals("PENDING", payment.estado);

		cancelThroughTheStatus(main, EstadoInfraccionEpagoActivity.class, PagoInfraccionEpagoActivity.class);
		assertEquals("CANCELLED", payment.estado);
	}

	@Test
	public void aTodoPagoFinePaymentStaysPendingAndItsRememberedStatusLeadsToCancelIt() {
		Activity main = logIn(USER, "1234");
		Activity pay = payFirstFine(main, R.id.todopago, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PagoInfraccionTodoPagoActivity.class, pay.getClass());
		// The card section is hidden before the payment starts.
		assertEquals(View.GONE, pay.findViewById(R.id.cardView).getVisibility());
		click(pay, R.id.iniciar_button);

		Store.Operation payment = server.store().lastOperation(USER, "todopago", "fine");
		Activity web = next(pay);
		// This provider opens the same web screen class as the first provider and is checked by
		// its loaded address.
		assertEquals(EcopagoWebActivity.class, web.getClass());
		assertEquals(gateway("todopago", payment), page(web));
		assertEquals("PENDING", payment.estado);

		cancelThroughTheStatus(main, EstadoInfraccionTodoPagoActivity.class, PagoInfraccionTodoPagoActivity.class);
		assertEquals("CANCELLED", payment.estado);
	}

	@Test
	public void aFineThatGotPendingWithEpagosMeanwhileIsRefusedByTodoPagoWithAMessage() {
		Activity main = logIn(USER, "1234");
		// Opened but not started, so it creates no operation yet.
		Activity todoPago = payFirstFine(main, R.id.todopago, DialogInterface.BUTTON_NEGATIVE);
		Activity epagos = payFirstFine(main, R.id.epagos, DialogInterface.BUTTON_NEGATIVE);
		click(epagos, R.id.iniciar_button);
		// Opening the gateway page leaves the second provider's operation pending before the first
		// screen tries to start.
		next(epagos);

		click(todoPago, R.id.iniciar_button);

		// The refusal comes as a toast; the assertions below require the screen to stay on its
		// form, with the pay button still hidden.
		assertEquals("El acta ya tiene un pago pendiente con otro medio de pago.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, todoPago.findViewById(R.id.form_transaccion).getVisibility());
		assertEquals(View.GONE, todoPago.findViewById(R.id.pago_button).getVisibility());
	}

	@Test
	public void afterALostConnectionRetrySendsTheCancelTheStatusQueryAndTheParametersAgain() {
		Activity main = logIn(USER, "1234");
		// Each section leaves one payment pending and ends with it cancelled (or checked) before
		// the next, so the sections do not clash.
		leavePending(main, R.id.ecopago, DialogInterface.BUTTON_NEGATIVE);
		drawer(main, R.id.nav_infracciones);
		Activity pending = next(next(next(main)));
		// The connection is cut just before the cancel, so the cancel request fails and retry must
		// send it again; the status text proves it reached the server.
		network(false);
		click(pending, R.id.cancelar_button);
		retry(pending);
		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));

		leavePending(main, R.id.todopago, DialogInterface.BUTTON_NEGATIVE);
		drawer(main, R.id.nav_infracciones);
		Activity medios = next(main);
		// Cut between the intermediate screen and the status screen, so the status query is what
		// fails and is retried.
		network(false);
		Activity estado = next(medios);
		retry(estado);
		pending = next(estado);
		assertEquals(PagoInfraccionTodoPagoActivity.class, pending.getClass());
		network(false);
		click(pending, R.id.cancelar_button);
		retry(pending);
		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));

		leavePending(main, R.id.epagos, DialogInterface.BUTTON_POSITIVE);
		drawer(main, R.id.nav_infracciones);
		estado = next(next(main));
		// Cut before the pending screen opens, so its own parameter load fails; the "Pendiente de
		// pago" text after retry proves it was loaded again.
		network(false);
		pending = next(estado);
		retry(pending);
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
	}

	@Test
	public void anEpagosPaymentKeepsItsMethodWhenThePhoneIsTurnedBeforeAndWhileItStarts() {
		Activity main = logIn(USER, "1234");
		// The payment screen is turned before the method is chosen.
		Activity pay = rotate(payFirstFine(main, R.id.epagos, DialogInterface.BUTTON_NEGATIVE));
		((Spinner) pay.findViewById(R.id.cmb_metodo_pago)).setSelection(1);
		// The screen is turned right after the start click, so the start is still under way during
		// the rotation, as the test name says.
		pay.findViewById(R.id.iniciar_button).performClick();
		String form = shadowOf((WebView) next(rotate(pay)).findViewById(R.id.webview)).getLastLoadData().data;
		// The posted convenio value must match the method picked at spinner index 1 before both
		// rotations.
		assertTrue(form, form.contains("name=\"convenio\" value=\"21\""));
	}

	/** Starts paying AB123CD's first fine with the provider and leaves it pending at the gateway. */
	private void leavePending(Activity main, int provider, int rememberButton) {
		Activity pay = payFirstFine(main, provider, rememberButton);
		click(pay, R.id.iniciar_button);
		// Opening the gateway page is the step after which the tests treat the operation as
		// pending.
		next(pay);
	}

	/**
	 * Drawer "infractions" to the status screen, which opens the pending payment; cancels it, and
	 * then the status screen leads to the search.
	 */
	private void cancelThroughTheStatus(Activity main, Class<?> status, Class<?> payment) {
		drawer(main, R.id.nav_infracciones);
		Activity estado = next(next(main));
		assertEquals(status, estado.getClass());
		Activity pending = next(estado);
		assertEquals(payment, pending.getClass());
		assertTrue(screen(pending).contains("Estado: Pendiente de pago"));
		click(pending, R.id.cancelar_button);

		assertTrue(screen(pending).contains("Estado: Cancelada por el usuario"));
		drawer(main, R.id.nav_infracciones);
		// The status screen is reached again but, with nothing pending, now opens the search.
		estado = next(next(main));
		assertEquals(status, estado.getClass());
		assertEquals(BuscarInfraccionesActivity.class, next(estado).getClass());
	}

	/** Drawer "infractions" to the search, the pay button of plate AB123CD's first fine, then the provider in the chooser. */
	private Activity payFirstFine(Activity main, int provider, int rememberButton) {
		drawer(main, R.id.nav_infracciones);
		// followTo walks from the screen the drawer opened until it reaches the search, so it
		// works whether or not intermediate screens come first.
		Activity chooser = payFirstFine(followTo(next(main), BuscarInfraccionesActivity.class));
		click(chooser, provider);
		// The dialog that follows the provider choice is answered with the given button before the
		// payment screen is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(rememberButton).performClick();
		return next(chooser);
	}

	/** Searches plate AB123CD and taps the pay button of its first fine: the screen that opens. */
	private Activity payFirstFine(Activity search) {
		type(search, R.id.editTextSearch, "AB123CD");
		((EditText) search.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Lets the search request finish and fill the list before its rows are read.
		settle();
		ListView fines = ((ListFragment) ((FragmentActivity) search).getSupportFragmentManager()
				.findFragmentById(R.id.FrgListado)).getListView();
		// Child 0 is the first visible row of the results list; its pay button opens either the
		// chooser or, with one method, the payment screen.
		fines.getChildAt(0).findViewById(R.id.buttonPagar).performClick();
		return next(search);
	}

	private String gateway(String provider, Store.Operation operation) {
		return server.base() + "/gateway/" + provider + "/" + operation.id;
	}

	/** The address the web screen opened. */
	private static String page(Activity web) {
		// Reads the last URL loaded into the screen's WebView.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
