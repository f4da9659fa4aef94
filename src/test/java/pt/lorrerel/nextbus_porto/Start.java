package pt.lorrerel.nextbus_porto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The host's part, which Android plays on a device: with the stand-in server running, launches the
 * manifest's launcher activity, lets Main's startup run until it starts Nextbus, starts Nextbus
 * from Main's intent and prints what each screen shows. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Runs the main looper until the app's background work gives a value, for up to 20 s. */
	static <T> T until(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) return result;
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not get there in 20 s");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
			Intent next = until(() -> shadowOf(main).getNextStartedActivity());
			System.out.println("== " + main.getTitle());
			System.out.println(((TextView) main.findViewById(R.id.main_txtTop)).getText());
			System.out.println(((TextView) main.findViewById(R.id.main_txtErroMsg)).getText());

			Activity nextbus = Robolectric.buildActivity(Nextbus.class, next).setup().get();
			System.out.println("== " + nextbus.getClass().getSimpleName());
			System.out.println("Linhas: " + itens(nextbus.findViewById(R.id.nextbus_sBus)));
			System.out.println("Favoritos: " + itens(nextbus.findViewById(R.id.nextbus_sFavorito)));
		} finally {
			server.stop();
		}
	}

	/** The entries that the spinner shows. */
	static List<String> itens(Spinner spinner) {
		List<String> itens = new ArrayList<>();
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			itens.add(((TextView) adapter.getView(i, null, spinner)).getText().toString());
		}
		return itens;
	}
}
