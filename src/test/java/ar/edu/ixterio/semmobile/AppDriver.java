package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.lamatanza.R;
import stub.sem.SemServer;

/**
 * Runs the app under Robolectric against a fresh stand-in SEM server, as a user would: it starts
 * screens from the intents the app sends, waits for the background tasks and reads the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected SemServer server;
	/** The app's AsyncTasks, run on the test's thread when settle() is called. */
	private final PausedExecutorService backgroundTasks = new PausedExecutorService();
	private final List<ActivityController<?>> started = new ArrayList<>();
	/** How the phone reaches the server while it is on the network. */
	private static final ProxySelector NETWORK = ProxySelector.getDefault();

	@Before
	public void startServer() throws Exception {
		server = SemServer.start(0);
		System.setProperty("sem.server", "http://127.0.0.1:" + server.getPort());
		runTasksOnSettle();
	}

	/** Makes the app's AsyncTasks run on the test's thread when settle() is called. */
	protected void runTasksOnSettle() {
		ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
	}

	@After
	public void stopServer() {
		network(true);
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app
			}
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Serves a fresh stand-in server whose seed is the usual one with the given change. */
	protected void serveSeed(Consumer<JsonObject> change) throws IOException {
		JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = SemServer.start(0, file);
		System.setProperty("sem.server", "http://127.0.0.1:" + server.getPort());
	}

	/** Opens the app from its launcher and follows it to the first screen that stays. */
	protected Activity openApp() {
		Activity main = start(new Intent(Intent.ACTION_MAIN).setClassName(
				"ar.edu.ixterio.semmobile.lamatanza", "ar.edu.ixterio.semmobile.activity.MainActivity"));
		return follow(main);
	}

	/** Opens the app and signs in with the login form, following it to the main screen. */
	protected MainActivity logIn(String user, String password) {
		Activity login = openApp();
		type(login, R.id.usuario_edit_text, user);
		type(login, R.id.password_edit_text, password);
		click(login, R.id.sign_in_button);
		return followTo(login, MainActivity.class);
	}

	/** Picks an item of the main screen's drawer, as a user tapping it. */
	protected void drawer(Activity main, int item) {
		NavigationView navigation = main.findViewById(R.id.nav_view);
		((NavigationView.OnNavigationItemSelectedListener) main).onNavigationItemSelected(navigation.getMenu().findItem(item));
		settle();
	}

	protected Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			started.add(controller);
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the screens that the given one starts, until one starts no other. */
	protected Activity follow(Activity activity) {
		Activity current = activity;
		for (int i = 0; i < 10; i++) {
			settle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				return current;
			}
			current = start(next);
		}
		return current;
	}

	/** Follows the screens that the given one starts, up to the first of the given kind. */
	protected <T extends Activity> T followTo(Activity activity, Class<T> kind) {
		Activity current = activity;
		for (int i = 0; i < 10 && !kind.isInstance(current); i++) {
			current = next(current);
		}
		return kind.cast(current);
	}

	/** The screen that the given one started, opened. */
	protected Activity next(Activity from) {
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), next);
		return start(next);
	}

	/** Comes back to a screen that others covered (they closed or the user went back): it stops and resumes. */
	protected void returnTo(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				controller.pause().stop().restart().start().resume();
				settle();
				return;
			}
		}
		fail(activity.getClass().getSimpleName() + " was not opened by the test");
	}

	/** Turns the phone: the screen is made anew from the state it saved; returns the new one. */
	protected Activity rotate(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				controller.recreate();
				settle();
				return controller.get();
			}
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " was not opened by the test");
	}

	/** The screen of the given kind that the test opened last, as it is now (recreating makes a new one). */
	protected <T extends Activity> T shown(Class<T> kind) {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (kind.isInstance(started.get(i).get())) {
				return kind.cast(started.get(i).get());
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " was opened");
	}

	/** Takes the phone off the network (every connection is refused) or puts it back on. */
	protected void network(boolean on) {
		ProxySelector.setDefault(on ? NETWORK : ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
	}

	/** The network is back and the user taps "Reintentar" on the screen's connection error panel. */
	protected void retry(Activity activity) {
		ViewGroup error = activity.findViewById(R.id.error_conexion_layout);
		assertEquals(View.VISIBLE, error.getVisibility());
		network(true);
		error.getChildAt(1).performClick();
		settle();
	}

	/** Lets the main thread and the background tasks run until nothing is left to do. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (backgroundTasks.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
		fail("the app never settled");
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The texts a user sees on the screen, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	protected static String screen(Activity activity) {
		return String.join(" | ", texts(activity.getWindow().getDecorView()));
	}

}
