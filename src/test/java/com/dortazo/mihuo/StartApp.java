package com.dortazo.mihuo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The start command (see README): starts the backend stand-in, then the app from its launcher activity with its own
 * application class, follows every activity the app starts until a screen waits for the user, and prints the screens
 * passed and the texts on the last one. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		AppRunner app = new AppRunner();
		// the guide shows each of its three pages for 5 s before it leaves for the voice check
		app.quietMs = 16000;
		Activity last = app.start();
		StringBuilder out = new StringBuilder("\nScreens:\n");
		for (Activity a : app.passed) {
			out.append("  ").append(a.getClass().getName()).append('\n');
		}
		out.append("Texts on ").append(last.getClass().getSimpleName()).append(":\n");
		for (String t : AppRunner.texts(last)) {
			out.append("  ").append(t).append('\n');
		}
		System.out.println(out);
	}
}
