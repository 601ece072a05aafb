package ar.edu.ixterio.semmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ar.edu.ixterio.semmobile.lamatanza.R;

/**
 * Starts the app from its launcher activity under Robolectric, which stands in for the phone,
 * against the stand-in server that -Dsem.server names; with -Dsem.user and -Dsem.password it
 * signs in. It prints the texts on the last screen and writes a picture of it to target/screen.png.
 * Not part of the test run: the README starts it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws IOException {
		AppDriver app = new AppDriver() {
		};
		app.runTasksOnSettle();
		Activity screen = app.openApp();
		String user = System.getProperty("sem.user");
		if (user != null && screen.findViewById(R.id.usuario_edit_text) != null) {
			app.type(screen, R.id.usuario_edit_text, user);
			app.type(screen, R.id.password_edit_text, System.getProperty("sem.password", ""));
			app.click(screen, R.id.sign_in_button);
			screen = app.follow(screen);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
		for (String text : AppDriver.texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
