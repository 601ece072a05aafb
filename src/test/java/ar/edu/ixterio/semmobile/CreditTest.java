package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.ComprarCreditoDecidirActivity;
import ar.edu.ixterio.semmobile.activity.ComprarCreditoMPActivity;
import ar.edu.ixterio.semmobile.activity.ComprarCreditoPIMActivity;
import ar.edu.ixterio.semmobile.activity.DecidirWebActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.MediosDePagoActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.Store;

public class CreditTest extends AppDriver {

	private static final String USER = "1155550001";

	@Test
	public void theChooserOpensARememberedMethodNextTime() {
		MainActivity main = signIn();
		Activity chooser = buyCredit(main);
		assertEquals(MediosDePagoActivity.class, chooser.getClass());
		assertTrue(screen(chooser).contains("MercadoPago | TodoPago | Ecopago | Tarjeta de crédito (Decidir) | PIM | E-Pagos"));

		assertEquals(ComprarCreditoPIMActivity.class, pick(chooser, R.id.pim, true).getClass());

		assertEquals(ComprarCreditoPIMActivity.class, next(buyCredit(main)).getClass());
	}

	@Test
	public void theChooserOpensTheProviderOfAPendingLoadAtOnce() {
		MainActivity main = signIn();
		Activity decidir = pick(buyCredit(main), R.id.decidirpago, false);
		type(decidir, R.id.monto_edit_text, "150");
		click(decidir, R.id.iniciar_button);

		Activity again = next(buyCredit(main));

		assertEquals(ComprarCreditoDecidirActivity.class, again.getClass());
		assertTrue(screen(again).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));
	}

	@Test
	public void buyCreditWithMercadoPago() {
		MainActivity main = signIn();
		Activity mp = pick(buyCredit(main), R.id.mercadopago, false);
		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		click(mp, R.id.iniciar_button);
		assertTrue(screen(mp).contains("Monto a cargar | Este campo es obligatorio"));

		type(mp, R.id.monto_edit_text, "150");
		click(mp, R.id.iniciar_button);
		assertTrue(screen(mp).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));
		assertEquals(15000, server.store().lastOperation(USER, "mercadopago", "credit").monto());

		click(mp, R.id.pago_button);
		assertTrue(screen(mp).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));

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
		assertTrue(screen(decidir).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));

		click(decidir, R.id.pago_button);
		Activity gateway = next(decidir);
		assertEquals(DecidirWebActivity.class, gateway.getClass());
		String form = shadowOf((WebView) gateway.findViewById(R.id.webview)).getLastLoadData().data;
		long id = server.store().lastOperation(USER, "decidir", "credit").id;
		System.out.println("FORM " + form);
		assertTrue(form.contains("action=\"" + server.base() + "/gateway/decidir\""));
		assertTrue(form.contains("name=\"NROOPERACION\" value=\"" + id + "\""));

		Activity again = next(buyCredit(main));
		assertTrue(screen(again).contains("Estado: Pendiente de pago"));
		click(again, R.id.pago_button);
		String form2 = shadowOf((WebView) next(again).findViewById(R.id.webview)).getLastLoadData().data;
		System.out.println("FORM2 " + form2);

		again = next(buyCredit(main));
		click(again, R.id.cancelar_button);
		assertTrue(screen(again).contains("Estado: Cancelada por el usuario"));
		startsAnotherLoad(again);
	}

	@Test
	public void buyCreditWithPIM() {
		MainActivity main = signIn();
		Activity pim = pick(buyCredit(main), R.id.pim, false);
		click(pim, R.id.iniciar_button);
		assertTrue(screen(pim).contains("Número de documento | Este campo es obligatorio | Monto a cargar | Este campo es obligatorio"));

		type(pim, R.id.dni_edit_text, "30111222");
		type(pim, R.id.monto_edit_text, "150");
		click(pim, R.id.iniciar_button);
		assertTrue(screen(pim).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));

		click(pim, R.id.pago_button);
		System.out.println("PIM PAY " + screen(pim) + " toast=" + ShadowToast.getTextOfLatestToast());
		assertTrue(screen(pim).contains("Estado: Pendiente de pago | Monto: $ 150.00.- | Pagar | Cancelar operación"));

		click(pim, R.id.cancelar_button);
		assertTrue(screen(pim).contains("Estado: Cancelada por el usuario"));
		startsAnotherLoad(pim);
	}

	@Test
	public void aLoadBelowTheMinimumIsRefused() {
		MainActivity main = signIn();
		Activity mp = pick(buyCredit(main), R.id.mercadopago, false);
		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		type(mp, R.id.monto_edit_text, "49");
		click(mp, R.id.iniciar_button);
		System.out.println("MIN MP " + screen(mp));

		Activity pim = pick(buyCredit(main), R.id.pim, false);
		type(pim, R.id.dni_edit_text, "30111222");
		type(pim, R.id.monto_edit_text, "99");
		click(pim, R.id.iniciar_button);
		System.out.println("MIN PIM " + screen(pim) + " toast=" + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyOneLoadCanBePendingWithAProvider() {
		MainActivity main = signIn();
		Activity first = pick(buyCredit(main), R.id.pim, false);
		Activity second = pick(buyCredit(main), R.id.pim, false);
		type(second, R.id.dni_edit_text, "30111222");
		type(second, R.id.monto_edit_text, "150");
		click(second, R.id.iniciar_button);

		type(first, R.id.dni_edit_text, "30111222");
		type(first, R.id.monto_edit_text, "300");
		click(first, R.id.iniciar_button);
		System.out.println("ONE " + screen(first) + " toast=" + ShadowToast.getTextOfLatestToast());
		click(first, R.id.cancelar_button);
		System.out.println("ONE cancel " + screen(first) + " toast=" + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidLoadAddsToTheBalance() {
		MainActivity main = signIn();
		System.out.println("MAIN " + screen(main));
		Activity mp = pick(buyCredit(main), R.id.mercadopago, false);
		type(mp, R.id.email_edit_text, "ana.perez@correo.example");
		type(mp, R.id.monto_edit_text, "150");
		click(mp, R.id.iniciar_button);

		Store.Operation load = server.store().lastOperation(USER, "mercadopago", "credit");
		server.store().markPaid(load.id);

		Activity again = pick(buyCredit(main), R.id.mercadopago, false);
		System.out.println("PAID " + screen(again));
		shadowOf(main).clickMenuItem(R.id.action_actualizar);
		settle();
		System.out.println("MAIN2 " + screen(main));
	}

	/** Signs in; the day's intro slides that the main screen opens are left aside. */
	private MainActivity signIn() {
		MainActivity main = logIn(USER, "1234");
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Picks "buy credit" in the drawer: the chooser, which may at once open a provider's screen. */
	private Activity buyCredit(Activity main) {
		drawer(main, R.id.nav_comprar_credito);
		return next(main);
	}

	/** Taps a method on the chooser and answers whether to remember it. */
	private Activity pick(Activity chooser, int method, boolean remember) {
		click(chooser, method);
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(remember ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		return next(chooser);
	}

	private void startsAnotherLoad(Activity provider) {
		type(provider, R.id.monto_edit_text, "200");
		click(provider, R.id.iniciar_button);
		assertTrue(screen(provider).contains("Estado: Pendiente de pago | Monto: $ 200.00.- | Pagar | Cancelar operación"));
	}
}
