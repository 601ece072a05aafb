/*
 * Runs the parking flows end to end through the AppDriver base. A test signs in, picks a plate and
 * a zone by spinner position, confirms dialogs, then checks the screen text, the server's stored
 * accounts, posted notifications, scheduled alarms and the activity-transition PendingIntent.
 * Dialog helpers always act on Robolectric's latest AlertDialog, so each call must follow the
 * dialog it answers, and most steps call settle() after a click. The rules section drives refusals
 * (closed zone, low balance, bad plate, duplicate or excess parkings) and checks a few shared
 * model and utility rules directly.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ar.edu.ixterio.semmobile.activity.AppIntroActivity;
import ar.edu.ixterio.semmobile.activity.ComprarCreditoMPActivity;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.ZonaEMActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.receiver.ActivityTransitionReceiver;
import ar.edu.ixterio.semmobile.util.SEMUtil;

public class ParkingTest extends AppDriver {

	/**
	 * Must equal the action on the app's activity-transition intent, because watch() finds the
	 * PendingIntent only on an exact match.
	 */
	private static final String TRANSITIONS = "ar.edu.ixterio.semmobile.ACTION_PROCESS_ACTIVITY_TRANSITIONS";
	/**
	 * Positions in the zone spinner.
	 */
	private static final int CENTRO = 0, ESTACION = 1, FERIA = 2;

	// ----------------------------------------------------------------- everyday use

	@Test
	public void platesAreAddedFromTheMainAndPlatesScreensAndDeletedAfterConfirming() {
		MainActivity main = signIn("1155550001", "1234");

		addPlate(main, "AD001ZZ");
		// The new plate is appended after the two seeded plates.
		assertEquals(Arrays.asList("AB123CD", "AAA111", "AD001ZZ"), items(main, R.id.patenteSpinner));

		drawer(main, R.id.nav_patentes);
		Activity plates = next(main);
		assertEquals(Arrays.asList("AB123CD", "AAA111", "AD001ZZ"), items(plates, R.id.patentes_list));
		addPlate(plates, "AE002YY");
		deleteButton(plates, "AAA111").performClick();
		assertEquals("¿Querés eliminar la patente AAA111?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("AB123CD", "AD001ZZ", "AE002YY"), items(plates, R.id.patentes_list));

		plates.finish();
		// Back on the main screen, the spinner reflects the deletion and addition made on the
		// plates screen.
		returnTo(main);
		assertEquals(Arrays.asList("AB123CD", "AD001ZZ", "AE002YY"), items(main, R.id.patenteSpinner));
	}

	@Test
	public void startingAParkingShowsItRunningWithItsNotificationAndSetsTheReminder() {
		MainActivity main = signIn("1155550001", "1234");
		PreferenceActivity settings = openSettings(main);
		// With the reminder switched on first, starting the parking schedules it at the default
		// frequency.
		tap(settings, "alarma_switch");
		settings.finish();
		returnTo(main);

		startParking(main, 0, CENTRO);

		String shown = screen(main);
		// The control number is matched only as 5000 plus two digits, and the start time only as
		// HH:MM, since both vary between runs.
		assertTrue(shown, shown.matches(".*Patente: AB123CD \\| Zona: Zona Centro \\| Hora de inicio: \\d\\d:\\d\\d \\| N° de control: 5000\\d\\d .*"));
		// The chronometer has run for under ten seconds.
		assertTrue(((Chronometer) main.findViewById(R.id.tiempo)).getText().toString().matches("00:00:0\\d"));
		assertTrue(notifications().toString(),
				notifications().get(0).matches("SEM La Matanza: Patente AB123CD estacionada en Zona Centro desde las \\d\\d:\\d\\d"));
		assertEquals("the default frequency, 15 minutes", 15, minutesToNextAlarm());
	}

	@Test
	public void endingTheRunningParkingShowsItsSummaryAndTheServerDebitsTheBalance() {
		MainActivity main = signIn("1155550002", "5678");
		String shown = screen(main);
		// User 1155550002 is seeded with a parking already running for over 35 minutes and a
		// balance of 120.
		assertTrue(shown, shown.contains("Saldo: $ 120.00 | Tiempo estacionado | 00:35:"));
		assertTrue(shown, shown.contains("Patente: AC456EF | Zona: Zona Centro"));

		click(main, R.id.finalizar_button);

		assertEquals("Estacionamiento finalizado", dialogTitle());
		assertTrue(dialogMessage(), dialogMessage().matches(
				"Hora de fin: \\d\\d:\\d\\d\nDuración: 3\\d min\nCosto: \\$ 45.00.-\nN° de control: 500001\nInfracciones registradas: 1"));
		// The 45 cost taken from 120 leaves 75 on the server, and the screen shows the same
		// figure.
		assertEquals(75.0, server.store().account("1155550002").saldo(), 0);
		assertTrue(screen(main), screen(main).contains("Saldo: $ 75.00 | Patente | AC456EF | Agregar patente"));
	}

	@Test
	public void twoCarsParkedAtOnceShowAsAListWhereOneIsChosenAndBackReturnsToIt() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);

		// With one parking running, this button reopens the start form for a second car.
		click(main, R.id.inicio_multiple_button);
		startParking(main, 1, ESTACION);

		String list = screen(main);
		assertTrue(list, list.matches(".*Estacionamientos en curso \\| Patente: AB123CD \\| Zona: Zona Centro \\| Hora de inicio: \\d\\d:\\d\\d"
				+ " \\| Patente: AAA111 \\| Zona: Zona Estación \\| Hora de inicio: \\d\\d:\\d\\d \\| Estacionar otro vehículo.*"));
		ListView parkings = main.findViewById(android.R.id.list);
		// Position 1 is the second parking (AAA111 in Zona Estación). Its row view is built by the
		// adapter and passed to the click.
		parkings.performItemClick(parkings.getAdapter().getView(1, null, parkings), 1, 1);
		settle();
		assertTrue(screen(main), screen(main).contains("Patente: AAA111 | Zona: Zona Estación"));
		// While a single parking from the list is shown, the button to add another is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.inicio_multiple_button).getVisibility());

		main.onBackPressed();
		settle();
		// Back must restore exactly the list text seen before.
		assertEquals(list, screen(main));
	}

	@Test
	public void theRefreshActionReloadsTheParkingState() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);
		// The same account parks its other car on the SEM site.
		new WebServiceClient(main).iniciarEstacionamiento("AAA111", 2L, new SharedPreference(main).getUsuario(), server.urlSem());

		// The refresh reloads from the server, which now holds both parkings, so the screen
		// switches to the list.
		shadowOf(main).clickMenuItem(R.id.action_actualizar);
		settle();

		String shown = screen(main);
		assertTrue(shown, shown.contains("Estacionamientos en curso | Patente: AB123CD"));
		assertTrue(shown, shown.contains("Patente: AAA111 | Zona: Zona Estación"));
	}

	@Test
	public void theReminderFiresAndTheSettingsSetItsFrequencyAndTurnItOff() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);
		// With the reminder off, starting a parking offers to turn it on, and accepting opens the
		// settings screen.
		assertEquals(main.getString(R.string.alarma_dialog), dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		PreferenceActivity settings = (PreferenceActivity) next(main);
		tap(settings, "alarma_switch");
		choose(settings, "alarma_frequency", "Cada 10 minutos");
		settings.finish();
		// The settings screen finishes cancelled, and main is handed that result.
		shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
		returnTo(main);

		assertEquals(10, minutesToNextAlarm());
		// A 10-minute frequency repeats every 600,000 ms.
		assertEquals(10 * 60 * 1000, alarms().peekNextScheduledAlarm().getIntervalMs());
		fireAlarm();
		assertTrue(notifications().toString(), notifications().contains("Recordatorio de estacionamiento: "
				+ "El estacionamiento de la patente AB123CD en Zona Centro sigue activo desde las " + startTime() + "."));

		settings = openSettings(main);
		tap(settings, "alarma_switch");
		settings.finish();
		returnTo(main);
		// Earlier notifications are cleared, so the empty list below proves that the alarm, once
		// switched off, posts nothing.
		notificationManager().cancelAll();
		fireAlarm();
		assertEquals(new ArrayList<String>(), notifications());
	}

	@Test
	public void drivingOffWhileParkedBringsAWarning() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);
		// This removes the running parking's notification, so only a warning can appear.
		notificationManager().cancelAll();

		transition(DetectedActivity.ON_FOOT);
		assertEquals("walking is no warning", new ArrayList<String>(), notifications());
		transition(DetectedActivity.IN_VEHICLE);

		assertEquals(Arrays.asList("¿Estás manejando?: El estacionamiento de la patente AB123CD sigue activo. "
				+ "Si ya te fuiste, finalizalo para no seguir pagando."), notifications());
	}

	@Test
	public void theIntroSlidesShowAfterSigningInOnceADay() {
		// logIn leaves the intro's start intent queued, so next(main) returns the slides.
		MainActivity main = logIn("1155550001", "1234");

		Activity intro = next(main);
		assertEquals(AppIntroActivity.class, intro.getClass());
		assertEquals("Estacioná desde tu celular | Elegí la patente y la zona y tocá Iniciar. Al irte, tocá Finalizar y pagás sólo lo que usaste."
				+ " | Programá tus estacionamientos | Definí días y horarios y el sistema estaciona por vos. | Cerrar", screen(intro));
		click(intro, R.id.cerrar_button);
		assertTrue(intro.isFinishing());

		// Opening the app again on the same day goes straight to the main screen.
		assertEquals("not again the same day", MainActivity.class, openApp().getClass());
	}

	// ----------------------------------------------------------------- rules

	@Test
	public void aZoneOutOfItsHoursRefusesWithTheServersMessageAndOffersItsSchedule() {
		MainActivity main = signIn("1155550001", "1234");

		startParking(main, 0, FERIA);

		String shown = screen(main);
		// The refusal carries the server's reason, and the start button stays available.
		assertTrue(shown, shown.endsWith("La zona Zona Feria no opera en este horario (Sin servicio por obras). | Ver horario"));
		assertTrue(shown, shown.contains("Iniciar estacionamiento"));
		clickText(main, "Ver horario");
		assertEquals(ZonaEMActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutTheZonesMapTheOperatingHoursShowInADialog() {
		// With the zones screen turned off, the refusal shows every zone's hours in a dialog
		// instead of a Ver horario link.
		server.store().setMunicipio("mostrarZonaEM", false);
		MainActivity main = signIn("1155550001", "1234");

		startParking(main, 0, FERIA);

		assertEquals("La zona Zona Feria no opera en este horario (Sin servicio por obras).", dialogTitle());
		assertEquals("Horario del estacionamiento medido:\nZona Centro: Todos los días, las 24 horas"
				+ " - Zona Estación: Todos los días, las 24 horas - Zona Feria: Sin servicio por obras", dialogMessage());
	}

	@Test
	public void tooLittleBalanceForTheFirstFractionShowsTheMinimum() {
		Activity login = openApp();
		// User 1155550003 must replace its password before reaching the main screen. Its balance
		// is 0, below the 20 minimum checked below.
		type(login, R.id.usuario_edit_text, "1155550003");
		type(login, R.id.password_edit_text, "0000");
		click(login, R.id.sign_in_button);
		Activity newPassword = next(login);
		type(newPassword, R.id.pass_actual_edit_text, "0000");
		type(newPassword, R.id.pass_nueva_edit_text, "4321");
		type(newPassword, R.id.pass_repetir_edit_text, "4321");
		click(newPassword, R.id.cambiar_clave_button);
		MainActivity main = followTo(newPassword, MainActivity.class);

		startParking(main, 0, ESTACION);

		assertEquals("Saldo insuficiente para estacionar.", dialogTitle());
		assertEquals("El saldo mínimo para estacionar es $ 20.00.-.", dialogMessage());
		assertTrue(screen(main), screen(main).contains("Saldo: $ 0.00 | Patente | AD789GH"));
	}

	@Test
	public void theAddPlateDialogRefusesAnEmptyOrMalformedPlate() {
		MainActivity main = signIn("1155550001", "1234");

		// Blank input gets the required-field error. "AB12" gets the format error and stays typed
		// in the dialog, which is still open.
		addPlate(main, "   ");
		assertEquals(main.getString(R.string.error_field_required), plateError());
		addPlate(main, "AB12");
		assertEquals("Patente inválida: usá el formato AAA000 o AA000AA.", plateError());
		assertEquals("AB12", plateTyped());
	}

	@Test
	public void aParkedPlateCannotBeDeleted() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);
		drawer(main, R.id.nav_patentes);
		Activity plates = next(main);

		deleteButton(plates, "AB123CD").performClick();
		// The deletion is confirmed, yet the plate stays listed and a toast gives the reason.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("No podés borrar una patente con un estacionamiento activo.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("AB123CD", "AAA111"), items(plates, R.id.patentes_list));
	}

	@Test
	public void endingAParkingTakesAwayItsNotificationReminderAndDrivingWatch() {
		MainActivity main = signIn("1155550001", "1234");
		PreferenceActivity settings = openSettings(main);
		tap(settings, "alarma_switch");
		settings.finish();
		returnTo(main);
		startParking(main, 0, CENTRO);
		fireAlarm();
		assertEquals(1, notifications().size());

		click(main, R.id.finalizar_button);

		// Ending removes the notifications and every scheduled alarm, and it drops the transition
		// PendingIntent, so watch() finds none.
		assertEquals(new ArrayList<String>(), notifications());
		assertEquals(new ArrayList<ShadowAlarmManager.ScheduledAlarm>(), alarms().getScheduledAlarms());
		assertNull("no transitions are asked for after the end", watch());
	}

	@Test
	public void anotherCarIsRefusedForAPlateAlreadyParkedOrPastTheMunicipiosMaximum() {
		MainActivity main = signIn("1155550001", "1234");
		startParking(main, 0, CENTRO);
		// Declines the reminder offer that follows the start.
		answer(DialogInterface.BUTTON_NEGATIVE);

		click(main, R.id.inicio_multiple_button);
		// Position 0 is AB123CD, already parked, so this start is refused with the running
		// parking's start time.
		startParking(main, 0, ESTACION);
		assertTrue(dialogMessage(), dialogMessage().matches(
				"La patente AB123CD ya tiene un estacionamiento activo.\\nEstacionamiento iniciado a las \\d\\d:\\d\\d."));
		answer(DialogInterface.BUTTON_POSITIVE);
		main.onBackPressed();
		settle();
		assertTrue("back to the running one: " + screen(main), screen(main).contains("Patente: AB123CD | Zona: Zona Centro | Hora de inicio"));

		// After this addition the plates are AB123CD, AAA111 and AD001ZZ. AAA111 becomes the
		// second parking, and AD001ZZ would be a third, past the maximum of 2, so it is refused by
		// toast.
		addPlate(main, "AD001ZZ");
		click(main, R.id.inicio_multiple_button);
		startParking(main, 1, ESTACION);
		answer(DialogInterface.BUTTON_NEGATIVE);
		click(main, R.id.otro_vehiculo_button);
		startParking(main, 2, ESTACION);
		assertEquals("Ya tenés 2 estacionamientos activos, el máximo permitido.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(main), screen(main).contains("Estacionamientos en curso | Patente: AB123CD"));
	}

	@Test
	public void theNotificationsAndPaymentSettingsChangeWhatTheAppDoes() {
		MainActivity main = signIn("1155550001", "1234");
		// Signing in registered one push token on the server.
		assertEquals(1, server.store().account("1155550001").pushTokens().size());
		PreferenceActivity settings = openSettings(main);
		tap(settings, "notifications_sem");
		choose(settings, "tipo_pago", "MercadoPago");
		settings.finish();
		returnTo(main);

		assertEquals("the push subscription ends at the next sign-in", 0, server.store().account("1155550001").pushTokens().size());
		drawer(main, R.id.nav_comprar_credito);
		// The credit item opens an intermediate screen, and with MercadoPago chosen that screen
		// starts the MercadoPago purchase screen.
		assertEquals(ComprarCreditoMPActivity.class, next(next(main)).getClass());
	}

	@Test
	public void theSlidesShowAgainOnALaterDayButNotWhenTheMunicipioEnablesNone() {
		signIn("1155550001", "1234");
		SharedPreference stored = new SharedPreference(RuntimeEnvironment.getApplication());
		// Backdating the stored intro date makes the next opening count as a later day, so the
		// slides return.
		stored.setAppIntro(aMonthAgo());

		assertEquals(AppIntroActivity.class, openApp().getClass());

		// The municipio's only slide is disabled, which leaves nothing to show, so even a later
		// day opens the main screen.
		server.store().setMunicipio("informacionInicial",
				"{\"semAndroid\":[{\"habilitado\":false,\"titulo\":\"Programá tus estacionamientos\"}]}");
		stored.setAppIntro(aMonthAgo());
		assertEquals(MainActivity.class, openApp().getClass());
	}

	@Test
	public void aStoredParkingWithoutItsNewStartFlagStillOpensTheMainScreen() {
		signIn("1155550002", "5678");
		SharedPreference stored = new SharedPreference(RuntimeEnvironment.getApplication());
		EstacionamientoActivo parked = stored.getEstacionamientoActivo();
		// The flag on the seeded parking is cleared and the parking saved back, so openApp reads a
		// parking that lacks it.
		parked.setInicioNuevo(null);
		stored.guardarEstacionamientoActivo(parked);

		Activity main = openApp();
		assertTrue(screen(main), screen(main).contains("Patente: AC456EF | Zona: Zona Centro"));
	}

	@Test
	public void theSharedRulesFindUnsavedSchedulesJoinNoDaysAndCountCentsAndHalfDaysRight() {
		Alarma first = new Alarma(), second = new Alarma("09:00", "18:00", true, 1L);
		// indexOf returns 1 only if the unsaved first Alarma is not equal to the saved second one.
		assertEquals(1, Arrays.asList(first, second).indexOf(second));
		assertEquals("", new Extra().getDiasSeleccionados());
		// 4.35 times 100 in double arithmetic is 434.99999999999994, so getting 435 cents requires
		// rounding, not truncation.
		assertEquals(435L, (long) SEMUtil.montoSinDecimales(4.35));
		Calendar twelveHoursAgo = Calendar.getInstance();
		twelveHoursAgo.add(Calendar.HOUR_OF_DAY, -12);
		// Twelve hours ago is past 1 minute but not past 721 minutes (12 hours plus one).
		assertTrue("a minute after it", SEMUtil.superoMinutos(twelveHoursAgo.getTime(), 1));
		assertFalse("twelve hours and a minute after it", SEMUtil.superoMinutos(twelveHoursAgo.getTime(), 12 * 60 + 1));
	}

	// ----------------------------------------------------------------- helpers

	/** Signs in and closes the day's intro slides, which open over the main screen. */
	private MainActivity signIn(String user, String password) {
		MainActivity main = logIn(user, password);
		// getNextStartedActivity pops the intro's start intent, so the intents left in the queue
		// are the ones the test itself causes.
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	/** Picks a plate and a zone (positions in their spinners), taps Iniciar and confirms. */
	private void startParking(MainActivity main, int plate, int zone) {
		((Spinner) main.findViewById(R.id.patenteSpinner)).setSelection(plate);
		((Spinner) main.findViewById(R.id.zonaSpinner)).setSelection(zone);
		// Lets the spinner selections reach the screen before Iniciar reads them.
		settle();
		click(main, R.id.iniciar_button);
		// Confirms the start dialog. Any dialog that follows is left to the calling test.
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	private void endParkingInList(MainActivity main, int position) {
		ListView parkings = main.findViewById(android.R.id.list);
		parkings.performItemClick(parkings.getAdapter().getView(position, null, parkings), position, position);
		settle();
		click(main, R.id.finalizar_button);
	}

	/** Taps "Agregar patente", types the plate and accepts. */
	private void addPlate(Activity screen, String plate) {
		click(screen, R.id.add_patente_button);
		// The plate dialog is the latest one, opened by the button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.patente_edit_text)).setText(plate);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	private String plateError() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An invalid plate keeps the dialog open, with the error shown on its input layout.
		assertTrue("the plate dialog is open again", dialog.isShowing());
		return ((TextInputLayout) dialog.findViewById(R.id.patente_input_layout)).getError().toString();
	}

	private String plateTyped() {
		return ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.patente_edit_text)).getText().toString();
	}

	private View deleteButton(Activity plates, String plate) {
		ListView list = plates.findViewById(R.id.patentes_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.patente_text)).getText().toString().equals(plate)) {
				// Rows are built fresh from the adapter. The first row whose plate text equals the
				// given plate supplies its delete button, and if none matches the test fails.
				return row.findViewById(R.id.delete_patente);
			}
		}
		throw new AssertionError(plate + " is not listed");
	}

	/** The items a spinner or list offers, as shown. */
	private static List<String> items(Activity screen, int id) {
		Adapter adapter = ((AdapterView<?>) screen.findViewById(id)).getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// String.valueOf turns each item into the compared text, giving "null" for a null
			// item.
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	private void answer(int button) {
		// Always acts on the most recently created dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void clickText(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no " + text + " on the screen", found.isEmpty());
		// Only the first view with matching text is clicked.
		found.get(0).performClick();
		settle();
	}

	private PreferenceActivity openSettings(MainActivity main) {
		drawer(main, R.id.nav_ajustes);
		return (PreferenceActivity) next(main);
	}

	/** Taps the setting with that key in the settings list. */
	private void tap(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Preference entries with this key match. The first one is clicked with its
			// position and item id.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Taps a list setting and picks one of the choices it offers. */
	private void choose(PreferenceActivity settings, String key, String choice) {
		tap(settings, key);
		// Tapping a list setting opens a dialog of choices, and the matching choice is clicked by
		// its position.
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (choice.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static long minutesToNextAlarm() {
		// Trigger time minus elapsed realtime, converted to minutes and rounded. For example, a
		// trigger 899,950 ms ahead gives 15.
		return Math.round((alarms().peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60000.0);
	}

	private void fireAlarm() {
		// Only the earliest scheduled alarm is fired.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		settle();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** "title: text" of each notification shown. */
	private static List<String> notifications() {
		List<String> shown = new ArrayList<>();
		for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
			shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return shown;
	}

	private static String startTime() {
		return new SharedPreference(RuntimeEnvironment.getApplication()).getEstacionamientoActivo().getHora();
	}

	/** What the app asked Play services to send activity transitions to, if anything. */
	private static PendingIntent watch() {
		Context app = RuntimeEnvironment.getApplication();
		// With FLAG_NO_CREATE this returns the existing PendingIntent for this component, action
		// and request code 0, or null when none exists.
		return PendingIntent.getBroadcast(app, 0, new Intent(app, ActivityTransitionReceiver.class).setAction(TRANSITIONS),
				PendingIntent.FLAG_NO_CREATE);
	}

	/** Hands in what Play services would send when the user starts the given activity. */
	private void transition(int activityType) {
		PendingIntent watch = watch();
		assertNotNull("the app watches activity transitions", watch);
		// An ENTER event for the given activity type, time-stamped now on the elapsed-realtime
		// clock.
		ActivityTransitionEvent event = new ActivityTransitionEvent(activityType,
				ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos());
		// ActivityTransitionResult reads its result from this extra key, so the receiver gets the
		// same shape of intent that Play services sends.
		Intent result = new Intent().putExtra("com.google.android.gms.location.EXTRA_ACTIVITY_TRANSITION_RESULT",
				new ActivityTransitionResult(Arrays.asList(event)));
		try {
			watch.send(RuntimeEnvironment.getApplication(), 0, result);
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** The same day of the month, a month ago. */
	private static String aMonthAgo() {
		// The date is formatted dd/MM/yyyy, matching the stored intro date. When the earlier month
		// is shorter, minusMonths clamps to its last day.
		return java.time.LocalDate.now().minusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}
}
