/*
 * Drives the app's three map screens through the AppDriver base: log in, open a drawer item, then
 * take the screen that starts. The tests check what the app put on its map object (polygons,
 * polylines, markers and camera position), reading private fields by reflection. Device location
 * and a delay before the map loads are passed in as JVM system properties, which the @After method
 * clears. Time runs on Robolectric's main looper, and idle() lets real background threads such as
 * image loading run briefly before the looper is advanced.
 */
package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.activity.PuntosDeVentaActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.lamatanza.R;

public class MapsTest extends AppDriver {

	/**
	 * Expected map colours as ARGB ints. A zone's fill is its stroke colour with 0x33 alpha, so
	 * RED's fill checked below is 0x33E53935.
	 */
	private static final int GREEN = Color.parseColor("#43A047");
	private static final int YELLOW = Color.parseColor("#FDD835");
	private static final int RED = Color.parseColor("#E53935");
	/**
	 * Each of these drawer items opens a screen with a map and a My Location button, and the
	 * location tests repeat over all three.
	 */
	private static final int[] MAPS = {R.id.nav_zonas, R.id.nav_buscar_lugar_libre, R.id.nav_buscar_punto_venta};

	/**
	 * System properties are JVM-wide, so without this the coordinates and delay set by one test
	 * would reach the next.
	 */
	@After
	public void forgetDeviceLocationAndMapDelay() {
		System.clearProperty("sem.lat");
		System.clearProperty("sem.lng");
		System.clearProperty("sem.mapDelay");
	}

	@Test
	public void theZoneMapDrawsEachZoneWithItsCardAndCentresOnAZoneOrOnTheDevice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		System.setProperty("sem.lat", "-34.7701");
		System.setProperty("sem.lng", "-58.6202");
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_zonas);
		Activity zonas = next(main);

		// Three seeded zones give three polygons, one ring each.
		List<?> polygons = (List<?>) field(field(zonas, "mMap"), "polygons");
		assertEquals(3, polygons.size());
		assertEquals(RED, field(polygons.get(0), "strokeColor"));
		assertEquals(0x33E53935, field(polygons.get(0), "fillColor"));
		assertEquals(0x331E88E5, field(polygons.get(1), "fillColor"));
		assertTrue(screen(zonas), screen(zonas).contains("Zona Estación\nTodos los días, las 24 horas"));

		// Tapping a zone's card centres the camera on that zone at zoom 16. The My Location button
		// below instead uses the device coordinates at zoom 15.
		card(zonas, "Zona Estación").performClick();
		assertEquals("CameraPosition{target=" + new LatLng(-34.773, -58.629) + ", zoom=16.0}", camera(zonas));

		view(zonas, "My Location").performClick();
		settle();
		assertEquals("CameraPosition{target=" + new LatLng(-34.7701, -58.6202) + ", zoom=15.0}", camera(zonas));
	}

	@Test
	public void aMapLeftWhileLocatingTakesNoFixUntilItIsBack() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = logIn("1155550001", "1234");
		for (int item : MAPS) {
			drawer(main, item);
			Activity map = next(main);
			// On the points-of-sale screen this waits for the markers before locating; on the
			// other two screens markers() returns at once.
			markers(map); // the points of sale wait for their images
			System.setProperty("sem.lat", "-34.7701");
			view(map, "My Location").performClick();
			// Runs single main-looper tasks, at most 10, until the screen is requesting location
			// updates, so the pause below happens while a request is live rather than before one
			// starts.
			for (int i = 0; i < 10 && !(Boolean) field(map, "mRequestingLocationUpdates"); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask(); // the settings check passes; updates are asked for
			}
			// The latitude is moved before pausing. If the paused screen still took a location,
			// the camera would move there and differ from this snapshot.
			String before = camera(map);
			System.setProperty("sem.lat", "-34.7801");
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
			settle();
			assertEquals(before, camera(map));

			InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
			shadowOf(Looper.getMainLooper()).idle(); // the fix, before the blocks' refresh refits the map
			// After resuming, the pending request delivers the latitude set before the pause,
			// -34.7801. This test never sets a longitude property.
			assertEquals("CameraPosition{target=" + new LatLng(-34.7801, -58.62) + ", zoom=15.0}", camera(map));
		}
	}

	@Test
	public void aMapThatLoadsLateGetsTheMyLocationButtonAndATurnWhileLocatingKeepsIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The map appears 500 ms after the screen opens, so each iteration idles that long before
		// a My Location button can exist.
		System.setProperty("sem.mapDelay", "500");
		MainActivity main = logIn("1155550001", "1234");
		for (int item : MAPS) {
			drawer(main, item);
			Activity map = next(main); // Play services has connected; the map comes after
			idle(Duration.ofMillis(500));
			view(map, "My Location").performClick();
			settle();

			// The screen is recreated while it is locating. Once its delayed map loads, view()
			// must again find exactly one My Location button; zero or two fail.
			map = rotate(map);
			idle(Duration.ofMillis(500));
			view(map, "My Location");
		}
	}

	@Test
	public void eachRingOfAZoneIsAClosedPolygonInTheZoneColour() throws IOException {
		// Zone index 1 gets two rings, a three-point triangle and a four-point square, and neither
		// repeats its first point at the end.
		serveSeed(seed -> seed.getAsJsonArray("zonas").get(1).getAsJsonObject().add("poligono", json(
				"[[[-34.773,-58.629],[-34.773,-58.626],[-34.775,-58.626]],"
						+ "[[-34.776,-58.626],[-34.776,-58.623],[-34.778,-58.623],[-34.778,-58.626]]]")));
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_zonas);
		Activity zonas = next(main);

		List<?> polygons = (List<?>) field(field(zonas, "mMap"), "polygons");
		// Three zones, one of them now with two rings, give four polygons, while the zone list
		// below still has three cards.
		assertEquals(4, polygons.size());
		// The three-point ring comes back with its first point appended, four points in all. In
		// the same way, the four-point ring becomes five.
		assertEquals("[" + new LatLng(-34.773, -58.629) + ", " + new LatLng(-34.773, -58.626) + ", "
				+ new LatLng(-34.775, -58.626) + ", " + new LatLng(-34.773, -58.629) + "]",
				field(polygons.get(1), "points").toString());
		assertEquals(5, ((List<?>) field(polygons.get(2), "points")).size());
		// The second ring keeps its zone's stroke colour, the same RGB whose 0x33 fill the first
		// test checks for this zone.
		assertEquals(Color.parseColor("#1E88E5"), field(polygons.get(2), "strokeColor"));
		assertEquals(3, ((ViewGroup) zonas.findViewById(R.id.zonas)).getChildCount());
	}

	@Test
	public void blockOccupancyColoursEachBlockByItsBandAndShowsAParkingAtTheNextMinute() {
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_buscar_lugar_libre);
		Activity cuadras = next(main);
		// Five seeded blocks give one polyline each, coloured by the occupancy band their
		// percentage falls in.
		assertEquals(List.of(GREEN, RED, RED, GREEN, YELLOW), lineColours(cuadras));

		parkFromAnotherPhone(cuadras, "AAA111");
		// The parking changes nothing until the screen's next refresh. At 59 simulated seconds the
		// first block is still green, and one more second turns it yellow.
		idle(Duration.ofSeconds(59));
		assertEquals(GREEN, (int) lineColours(cuadras).get(0));
		idle(Duration.ofSeconds(1));

		assertEquals(List.of(YELLOW, RED, RED, GREEN, YELLOW), lineColours(cuadras));
	}

	@Test
	public void blockOccupancyKeepsRefreshingAfterTheScreenIsLeftAndResumed() {
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_buscar_lugar_libre);
		Activity cuadras = next(main);
		// Pausing and resuming must not leave the refresh stopped, so 60 seconds later the new
		// parking still shows.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(cuadras);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(cuadras);
		settle();

		parkFromAnotherPhone(cuadras, "AAA111");
		idle(Duration.ofSeconds(60));

		assertEquals(List.of(YELLOW, RED, RED, GREEN, YELLOW), lineColours(cuadras));
	}

	@Test
	public void aBlockThatNoBandHoldsOrWithNoPlacesIsRed() throws IOException {
		serveSeed(seed -> {
			// There is a single band from 0 to 50 percent. Block 1 has 10 of 10 places taken (100
			// percent, outside every band) and block 2 has no places, so both fall back to
			// Color.RED, not a seeded colour.
			seed.add("porcentajesBalde", json("[{color:'#43A047',desde:0,hasta:50}]"));
			seed.add("cuadras", json("[" + block(1, 10, 10) + "," + block(2, 0, 0) + "]"));
		});
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_buscar_lugar_libre);
		Activity cuadras = next(main);

		assertEquals(List.of(Color.RED, Color.RED), lineColours(cuadras));
	}

	@Test
	public void pointsOfSaleShowAMarkerPerShopWithItsImageAndName() {
		MainActivity main = logIn("1155550001", "1234");
		drawer(main, R.id.nav_buscar_punto_venta);
		List<?> markers = markers(next(main));

		// Four seeded shops give four markers. A 78-pixel-wide bitmap on each icon shows that its
		// image was fetched and set.
		assertEquals(4, markers.size());
		assertEquals("Kiosco El Trébol - Av. Presidente Perón 1450", field(markers.get(0), "title"));
		for (Object marker : markers) {
			Object icon = field(marker, "icon");
			assertNotNull("no image on " + marker, icon);
			assertEquals(78, ((Bitmap) field(icon, "bitmap")).getWidth());
		}
	}

	// ----------------------------------------------------------------- helpers

	/** The markers on a map, once Picasso (on its own threads) has fetched their images. */
	private List<?> markers(Activity activity) {
		// The list is read once, so the loop sees markers only if the app adds them to this same
		// list object. It waits at most 100 steps of 100 simulated ms, and only on the
		// points-of-sale screen.
		List<?> markers = (List<?>) field(field(activity, "mMap"), "markers");
		for (int i = 0; i < 100 && markers.isEmpty() && activity instanceof PuntosDeVentaActivity; i++) {
			idle(Duration.ofMillis(100));
		}
		return markers;
	}

	/** Runs the app for the given (simulated) time, letting real threads catch up. */
	private void idle(Duration time) {
		try {
			// The 20 ms of real time come first, so work finished on other threads is already
			// posted when idleFor runs the looper.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** The same account parks a car from another phone while the screen stays open. */
	private void parkFromAnotherPhone(Activity activity, String plate) {
		// The call goes straight to the server with the signed-in user and zone id 1. The open
		// screen learns of the parking only when it next refreshes.
		new WebServiceClient(activity).iniciarEstacionamiento(plate, 1L, new SharedPreference(activity).getUsuario(),
				server.urlSem());
	}

	private static List<Integer> lineColours(Activity activity) {
		List<Integer> colours = new ArrayList<>();
		for (Object line : (List<?>) field(field(activity, "mMap"), "polylines")) {
			colours.add((Integer) field(line, "color"));
		}
		return colours;
	}

	private static String camera(Activity activity) {
		// CameraPosition's text holds target and zoom, which the tests compare as strings.
		return field(field(activity, "mMap"), "cameraPosition").toString();
	}

	private static View card(Activity zonas, String zone) {
		ViewGroup cards = zonas.findViewById(R.id.zonas);
		for (int i = 0; i < cards.getChildCount(); i++) {
			// A card matches when its first text starts with the zone name, and the first matching
			// card wins.
			if (texts(cards.getChildAt(i)).get(0).startsWith(zone)) {
				return cards.getChildAt(i);
			}
		}
		throw new AssertionError("no card for " + zone);
	}

	private static View view(Activity activity, String description) {
		ArrayList<View> found = new ArrayList<>();
		// Views are matched by content description, as with the "My Location" button, and exactly
		// one match is required.
		activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** A private field of an app or stand-in object (the stand-in map keeps what the app adds). */
	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField searches only the object's own class, not its superclasses, and any
			// reflection failure becomes a test failure.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A block of zone 2 (no seeded parking there) with its places and occupied places. */
	private static String block(int id, int places, int occupied) {
		// Each block gets its own latitude, -34.775 for id 1 and -34.776 for id 2, both spanning
		// longitude -58.628 to -58.624.
		double lat = -34.774 - id * 0.001;
		return "{id:" + id + ",zona:2,calle:'Calle " + id + "',entreCalles:'',codigo:'T-" + id + "',desde:[" + lat
				+ ",-58.628],hasta:[" + lat + ",-58.624],lugares:" + places + ",ocupados:" + occupied + "}";
	}

	private static com.google.gson.JsonElement json(String text) {
		// The seed snippets use unquoted keys and single quotes, which JsonParser.parse accepts
		// because Gson reads them leniently.
		return new JsonParser().parse(text);
	}
}
