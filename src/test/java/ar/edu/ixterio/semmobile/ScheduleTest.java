/*
 * Drives the scheduled-parkings flow through Robolectric, starting from sign-in and the settings
 * list. Each test opens the schedule list, adds schedules on the config screen and then checks the
 * list text or a reopened row. On the config screen it sets times through time-picker dialogs,
 * toggles day buttons, picks a zone on the spinner and saves through the options menu. The helpers
 * act on whatever activity the AppDriver base reports as started next. Tests that reopen a row
 * assume the schedule they just added is the list's first child.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.edu.ixterio.semmobile.activity.AlarmasActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;

/** Scheduled parkings: reached from settings, listed, added, edited and deleted. */
public class ScheduleTest extends AppDriver {

	@Test
	public void aScheduleAddedFromSettingsIsListedAndOneWithNoDayIsRefused() {
		Activity alarmas = openSchedules();
		assertEquals(AlarmasActivity.class, alarmas.getClass());
		click(alarmas, R.id.agregar_alarma_button);
		Activity config = next(alarmas);
		setTime(config, R.id.hiTextView, 9, 0);
		setTime(config, R.id.hfTextView, 13, 30);
		pickZone(config, "Zona Estación");

		// No day is chosen yet, so saving is refused with a toast and the screen stays open,
		// letting the same form be completed and saved.
		save(config);
		assertEquals("Debe seleccionar al menos un día de la semana", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());

		click(config, R.id.diaL);
		click(config, R.id.diaMi);
		save(config);
		assertTrue(config.isFinishing());
		returnTo(alarmas);
		// The whole screen text is the failure message, so a mismatch shows what was listed; rows
		// read start - end | days, with days in week order.
		assertTrue(screen(alarmas), screen(alarmas).contains("09:00 - 13:30 | lun., mié."));
	}

	@Test
	public void anEditedScheduleShowsItsNewDaysAndKeepsTheZoneChosen() {
		Activity alarmas = openSchedules();
		addSchedule(alarmas, "Zona Centro", R.id.diaL);

		Activity config = openRow(alarmas);
		// Monday was on from addSchedule, so this click turns it off and leaves only Thursday,
		// listed as "09:00 - 18:00 | jue.".
		click(config, R.id.diaL);
		click(config, R.id.diaJ);
		pickZone(config, "Zona Estación");
		save(config);
		returnTo(alarmas);

		assertTrue(screen(alarmas), screen(alarmas).contains("09:00 - 18:00 | jue."));
		// Reopening the row checks that the saved zone came back as the spinner selection.
		assertEquals("Zona Estación", zone(openRow(alarmas)));
	}

	@Test
	public void aDeletedScheduleLeavesTheListAfterItsConfirmation() {
		Activity alarmas = openSchedules();
		addSchedule(alarmas, "Zona Centro", R.id.diaV);
		Activity config = openRow(alarmas);

		shadowOf(config).clickMenuItem(R.id.action_borrar);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.dialog_delete_alarma), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation's positive button only triggers the delete; settle follows before
		// asserting the screen finished.
		settle();
		assertTrue(config.isFinishing());
		returnTo(alarmas);

		// The empty-list text only shows if the deleted schedule was the sole one, which holds
		// because this test added just one.
		assertTrue(screen(alarmas), screen(alarmas).contains(alarmas.getString(R.string.sin_alarmas)));
	}

	@Test
	public void anEditKeepsTheUntouchedDaysAndTheZoneAndDropsOnlyTheDaysTurnedOff() {
		Activity alarmas = openSchedules();
		addSchedule(alarmas, "Zona Estación", R.id.diaL, R.id.diaMi, R.id.diaV);

		Activity config = openRow(alarmas);
		// Toggling turns Wednesday off and Saturday on, so Monday, Wednesday, Friday become
		// Monday, Friday, Saturday.
		click(config, R.id.diaMi);
		click(config, R.id.diaS);
		save(config);
		returnTo(alarmas);

		assertTrue(screen(alarmas), screen(alarmas).contains("lun., vie., sab."));
		assertEquals("Zona Estación", zone(openRow(alarmas)));
	}

	@Test
	public void anEditRefusedByTheServerKeepsItsDayChangesWhenSavedAgain() {
		Activity alarmas = openSchedules();
		addSchedule(alarmas, "Zona Centro", R.id.diaL, R.id.diaMi);

		Activity config = openRow(alarmas);
		click(config, R.id.diaL);
		click(config, R.id.diaV);
		// An end of 08:00 before the 09:00 start is refused with a toast; the day toggles made
		// above must survive until the corrected save.
		setTime(config, R.id.hfTextView, 8, 0);
		save(config);
		assertEquals("La hora de fin debe ser posterior a la de inicio.", ShadowToast.getTextOfLatestToast());
		setTime(config, R.id.hfTextView, 18, 0);
		save(config);
		returnTo(alarmas);

		// Monday was turned off and Friday on, so the two days left are Wednesday and Friday.
		assertTrue(screen(alarmas), screen(alarmas).contains("09:00 - 18:00 | mié., vie."));
		ToggleButton lunes = openRow(alarmas).findViewById(R.id.diaL);
		assertFalse(lunes.isChecked());
	}

	/** Signs in, opens settings from the drawer and taps the scheduled parkings entry. */
	private Activity openSchedules() {
		Activity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_ajustes);
		PreferenceActivity settings = (PreferenceActivity) next(main);
		ListView list = settings.getListView();
		// Each preference whose title matches is clicked, since the loop does not stop at the
		// first match; position and id are both passed as i.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && ((Preference) item).getTitle().equals(settings.getString(R.string.title_alarmas))) {
				list.performItemClick(null, i, i);
			}
		}
		return next(settings);
	}

	/** Adds a 09:00 to 18:00 schedule for the first plate and returns to the list. */
	private void addSchedule(Activity alarmas, String zone, int... days) {
		click(alarmas, R.id.agregar_alarma_button);
		Activity config = next(alarmas);
		setTime(config, R.id.hiTextView, 9, 0);
		setTime(config, R.id.hfTextView, 18, 0);
		// Each id is clicked once, so passing the same day twice turns it off again.
		for (int day : days) {
			click(config, day);
		}
		pickZone(config, zone);
		save(config);
		returnTo(alarmas);
	}

	private Activity openRow(Activity alarmas) {
		ListView list = alarmas.findViewById(R.id.alarmas_list);
		// The first visible child is taken; with no rows getChildAt gives null and performClick
		// throws.
		list.getChildAt(0).performClick();
		return next(alarmas);
	}

	private void setTime(Activity config, int field, int hour, int minute) {
		click(config, field);
		// The cast relies on the field's click having opened a TimePickerDialog; another dialog
		// type throws ClassCastException.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the time and pressing the positive button makes the app's listener receive it as
		// if the user had chosen it.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void pickZone(Activity config, String name) {
		Spinner zones = config.findViewById(R.id.zonaSpinner);
		for (int i = 0; i < zones.getCount(); i++) {
			// Items are compared by their text. With no match the selection is left unchanged, and
			// with several matches the last one wins.
			if (zones.getItemAtPosition(i).toString().equals(name)) {
				zones.setSelection(i);
			}
		}
	}

	private static String zone(Activity config) {
		// Throws if the spinner has no selected item.
		return ((Spinner) config.findViewById(R.id.zonaSpinner)).getSelectedItem().toString();
	}

	private void save(Activity config) {
		shadowOf(config).clickMenuItem(R.id.action_guardar);
		settle();
	}
}
