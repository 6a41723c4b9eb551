/*
 * Follows the app's startup chain under Robolectric. Each loop builds the activity named by the
 * current intent, advances the main looper by 2 seconds so delayed posts run, and takes the next
 * activity that screen started. When a screen starts none, its decor view is drawn into a bitmap
 * and written as a PNG.
 */
package com.cynetra.bshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (not one of the tests; run it with: mvn -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false):
 * the replacement server, then the manifest's launcher activity under Robolectric. It lets each screen's timers run for
 * 2 seconds, follows the screens they open, prints the one it reaches and saves its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Called before the first activity is built, so every screen starts after it.
		TestServer.use();
		Intent intent = TestServer.app().getPackageManager().getLaunchIntentForPackage(TestServer.app().getPackageName());
		Activity screen = null;
		while (intent != null) {
			// The class named in the intent is loaded by reflection and must be an Activity;
			// setup() takes it through create, start, resume and visible.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Screen: " + screen.getClass().getName());
			// idleFor advances the paused main looper's clock, so posts delayed by up to 2 seconds
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Null when the screen started nothing, which ends the loop.
			intent = shadowOf(screen).getNextStartedActivity();
		}
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out by setup(), and native graphics mode
		// lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + screen.getClass().getName() + ", screenshot " + png.getAbsolutePath());
	}
}
