package com.lansatec.ultimatelibrary;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansatec.ultimatevaluediary.ValueCalculator;
import com.parse.ParseReset;

/**
 * Does the host's part in tests: starts the launcher and each activity it starts in turn, as
 * Android would, and reads what a screen shows.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Robolectric creates the application for each test: the process that ends with a test takes
	 * Parse and the widgets' databases (kept in statics) with it.
	 */
	public static void reset() {
		ParseReset.reset();
		new Widget().onDisabled(RuntimeEnvironment.getApplication());
		new WeightWidget().onDisabled(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that the given one started last (null if none), taking it to resumed. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher as the home screen does and returns the screen it hands off to. */
	public static Activity launch() {
		Activity launcher = Robolectric.buildActivity(ValueCalculator.class).setup().get();
		return next(launcher);
	}

	/** A fresh install: launch, answer the first-time setup with the given plan button, reach the tabs. */
	public static TabsFragmentActivity launchThroughSetup(int planButtonId, String daily, String weekly) {
		Form_FirstTimeSetup setup = (Form_FirstTimeSetup) launch();
		setup.<android.widget.RadioGroup>findViewById(R.id.setup_rgp_plan).check(planButtonId);
		setup.<EditText>findViewById(R.id.setup_edt_daily).setText(daily);
		setup.<EditText>findViewById(R.id.setup_edt_weekly).setText(weekly);
		setup.findViewById(R.id.setup_btn_save).performClick();
		return (TabsFragmentActivity) next(setup);
	}

	/** A fresh install set up on the US plan with 26 a day and 49 a week, on the diary tab. */
	public static TabsFragmentActivity launchToTabs() {
		return launchThroughSetup(R.id.setup_rdo_plan_us, "26", "49");
	}

	/** Every shown text in the activity's window, one a line, as a person reads the screen. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
