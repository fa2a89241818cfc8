/*
 * Helpers the tests call after an SDK call that starts a service or schedules an alarm, and while
 * background work finishes. fireNextAlarm starts the alarm's saved intent and passes it on to
 * runStartedServices, which drains Robolectric's record of started services.
 */
package testsupport;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part where Robolectric only records: builds the services that were started and
 * delivers alarms, and waits for work done on background threads.
 */
public final class Host {

	/** Creates each recorded service start's service and hands it the intent. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices(Application app) throws ClassNotFoundException {
		// Loops until the record is empty, so a service started from another service's
		// onStartCommand is run as well.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Every intent gets a new service instance, started with flags 0 and startId 1.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** Delivers the next scheduled alarm's service intent, as the alarm going off would. */
	public static void fireNextAlarm(Application app) throws ClassNotFoundException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// peek doesn't remove the alarm, so each call delivers whichever alarm is first at that
		// moment; with none scheduled this throws a NullPointerException.
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		app.startService(intent);
		runStartedServices(app);
	}

	/** Waits up to ten seconds for the condition, letting the main looper run meanwhile. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make about ten seconds; on timeout it returns without error, and the
		// caller's assertions then fail.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
