package com.example.earlylanguage;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.earlylanguage.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.Backend;

/**
 * The README's start command: brings up the backend stand-in, starts the launcher activity under
 * Robolectric (tablet, or the phone with -Dscreen=phone) and saves what it shows as target/screen-*.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		boolean phone = "phone".equals(System.getProperty("screen"));
		RuntimeEnvironment.setQualifiers(phone ? "w360dp-h640dp-normal-port-xxhdpi" : "w1280dp-h800dp-xlarge-land");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		// past the splash
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = "target/screen-" + (phone ? "phone" : "tablet") + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The sign-in screen is in " + file);
	}
}
