/*
 * Prints each tab's title label, then selects the search tab and writes out every visible,
 * non-empty text on its current screen, as a quick look at the app rather than a check.
 */
package com.cyverio.gfpropertysales;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the replacement web service and prints what its first
 * screen shows. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() {
		MainActivity main = AppHost.launch();
		TabWidget tabs = main.getTabWidget();
		StringBuilder out = new StringBuilder("MainActivity tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			out.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText()).append(']');
		}
		// AppHost.tab(main, 0) selects the first tab and returns its activity, whose own current
		// child is the screen that is described.
		out.append("\nSearch tab (").append(AppHost.tab(main, 0).getLocalClassName()).append(" > ")
				.append(((SearchActivityGroup) main.getCurrentActivity()).getCurrentActivity().getLocalClassName()).append("):");
		describe(((SearchActivityGroup) main.getCurrentActivity()).getCurrentActivity().getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/**
	 * Walks the tree depth first and drops a hidden view together with its whole subtree. Any
	 * TextView subclass, such as a Button or EditText, is printed by class name with its text.
	 */
	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
