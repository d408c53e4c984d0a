package com.lansatec.ultimatelibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatec.ultimatevaluediary.ValueCalculator;
import com.parse.ParseReset;

/**
 * Does the host's part in tests: starts the launcher and each activity it starts in turn, as
 * Android would, and reads what a screen shows.
 */
public final class AppHost {

	/**
	 * Only static members; never instantiated.
	 */
	private AppHost() {
	}

	/**
	 * Robolectric creates the application for each test: the process that ends with a test takes
	 * Parse and the widgets' databases (kept in statics) with it.
	 */
	public static void reset() {
		Utils.FREE_VERSION = 0;
		TabsFragmentActivity.setSubscribedToParse(false);
		TabsFragmentActivity.setSubscribedToPro(false);
		ParseReset.reset();
		new Widget().onDisabled(RuntimeEnvironment.getApplication());
		new WeightWidget().onDisabled(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that the given one started last (null if none), taking it to resumed. */
	public static Activity next(Activity from) {
		// The intent is taken off Robolectric's record, so a second call for the same start
		// returns another intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// setup() runs create, start, postCreate, resume and visible in turn.
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	/** The activity class the intent starts. */
	@SuppressWarnings("unchecked")
	public static Class<Activity> activityClass(Intent intent) {
		try {
			// Only explicit intents work: an intent with no component throws NullPointerException
			// here.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The controller Robolectric drives the activity with. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> controller(Activity activity) {
		// Reads Robolectric's private field by its name "controller", so this fails at run time if
		// that field is renamed.
		return (ActivityController<Activity>) ReflectionHelpers.getField(shadowOf(activity), "controller");
	}

	/**
	 * Takes a created activity on to visible. Robolectric's activity reports no focused view, which
	 * some screens' onResume reads, so the window's decor stands in.
	 */
	public static <T extends Activity> T showFocused(ActivityController<T> created) {
		// Must come before start and resume, since those are the steps whose onResume reads the
		// focus.
		shadowOf(created.get()).setCurrentFocus(created.get().getWindow().getDecorView());
		// postCreate(null): there is no saved state to restore.
		return created.start().postCreate(null).resume().visible().get();
	}

	/** The host's part when the screen above closes: this one pauses no more and resumes. */
	public static void comeBack(Activity activity) {
		// Pausing first keeps the lifecycle order Android uses when the screen above finishes.
		controller(activity).pause().resume();
		idle();
	}

	/** Lets a second pass on the main looper, running all that falls due in it. */
	public static void idle() {
		// Moves the looper clock on one second. A task posted with a longer delay stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper's tasks due now, the clock standing still. */
	public static void idleNow() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher as the home screen does and returns the screen it hands off to. */
	public static Activity launch() {
		// Returns null if the launcher started nothing.
		Activity launcher = Robolectric.buildActivity(ValueCalculator.class).setup().get();
		return next(launcher);
	}

	/** A fresh install: launch, answer the first-time setup with the given plan button, reach the tabs. */
	public static TabsFragmentActivity launchThroughSetup(int planButtonId, String daily, String weekly) {
		// Throws ClassCastException unless the state is a fresh install that opens on setup, as
		// reset() leaves it.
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

	/** A subscriber's switch, on the plan screens, to the plan of the given box, confirmed. */
	public static void subscribeAndSwitchPlan(int planBoxId) {
		// Set before the plan screen is built, so the screen reads the subscriber state when it is
		// created.
		TabsFragmentActivity.setSubscribedToParse(true);
		Activity select = Robolectric.buildActivity(Form_SmartSelectPlan.class).setup().get();
		select.findViewById(planBoxId).performClick();
		select.findViewById(R.id.btn_picked_plan).performClick();
		// Throws NullPointerException here if picking the plan started no screen.
		Activity confirm = next(select);
		confirm.findViewById(R.id.checkBox1).performClick();
		confirm.findViewById(R.id.btn_switch_plan).performClick();
	}

	/** The databases of the activity's slot. */
	public static DataBase_Manager db(Activity activity) {
		return TabsFragmentActivity.mainDataBases(activity);
	}

	/** A weigh-in of 80 kg, stored as the goal tracker stores the latest weight. */
	public static void weighIn(Activity activity) {
		// Both keys and the float type must match what the goal tracker writes and reads.
		db(activity).DBShared.setGeneralData("generalII", 80f);
		db(activity).DBShared.setGeneralData("generalIII", Utils.WEIGHT_TYPE_KGS);
	}

	/** A weigh-in of 80 kg today, stored as the weight tracker stores an entry. */
	public static void weightEntryToday(Activity activity) {
		db(activity).DBDailyValues.insertGoalEntry(Utils.getTodaysDate(), Utils.GOAL_TYPE_WEIGHT, Utils.WEIGHT_TYPE_KGS, 80);
	}

	/** Types the text into the activity's field. */
	public static void type(Activity activity, int id, String text) {
		activity.<EditText>findViewById(id).setText(text);
	}

	/** The text of the activity's view. */
	public static String text(Activity activity, int id) {
		return activity.<TextView>findViewById(id).getText().toString();
	}

	/** The text of the custom toast shown last, or null if none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Only toasts whose custom view holds R.id.toastText work here; any other view gives
		// NullPointerException.
		return t == null ? null : t.getView().<TextView>findViewById(R.id.toastText).getText().toString();
	}

	/** Taps the action bar's Save. */
	public static void save(Activity form) {
		// Fails the test if no view reads exactly "Save", or if tapping it finds no click
		// listener.
		assertTrue(tapText(form.getWindow().getDecorView(), "Save"));
	}

	/**
	 * Searches depth first, including hidden views, and stops at the first match.
	 */
	private static boolean tapText(View view, String text) {
		// contentEquals compares styled text by its characters, so a span on the title does not
		// prevent the match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			// performClick returns true only when a listener handled the click.
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The item at the position in the pop-up list (QuickAction) shown last. */
	public static View popupItem(int position) {
		// Returns null for a position past the last item.
		return popupItems().getChildAt(position);
	}

	/** Taps the item of the pop-up list (QuickAction) shown last that reads the given text. */
	public static void tapPopup(String item) {
		ViewGroup items = popupItems();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Every item must be a TextView, or this throws ClassCastException.
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no pop-up item " + item);
	}

	private static ViewGroup popupItems() {
		// Throws NullPointerException if no pop-up window has been shown.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The view the list's adapter builds for the first row whose texts hold the given text. */
	public static View row(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		// A null convertView makes the adapter build a fresh row, not the one on screen.
		return list.getAdapter().getView(rowWith(list, text), null, list);
	}

	/** Taps, as a finger does, the first row of the list whose texts hold the given text. */
	public static void tapRow(Activity activity, int listId, String text) {
		tapRow(activity, listId, rowWith(activity.<ListView>findViewById(listId), text));
	}

	/** Taps, as a finger does, the list's row at the position. */
	public static void tapRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Passes the position as the row id as well, not the adapter's getItemId.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches any text containing the given text, so "Toast" would also match a row
			// reading "Toasted bread".
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Every text of the view and the views in it, shown or not, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			// Empty texts still add a line, unlike collect().
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Every shown text in the activity's window, one a line, as a person reads the screen. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is INVISIBLE or GONE drops its whole subtree.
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
