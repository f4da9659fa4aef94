/*
 * Drives Main's startup under Robolectric against a local HTTP server: Main is expected to
 * download the data and then start Nextbus, whose line spinner shows the stored lines. Each test
 * starts a new server in arrancar and stops it in parar, because start points the JVM's HTTP proxy
 * properties at the server and stop clears them. The tests check that the data is fetched again
 * only once linhasVersion rises, and that service mode, a missing versions object and no network
 * each leave a message, start nothing, and let a tap on the logo retry.
 */
package pt.lorrerel.nextbus_porto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.lorrerel.nextbus_porto.adapt.SqlAdapter;
import standin.StandInServer;

/** Main's startup against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	StandInServer server;

	@Before
	public void arrancar() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void parar() {
		server.stop();
	}

	/** Starts Main and returns the line spinner's entries of the Nextbus that it starts. */
	private static List<String> linhas() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main's download runs in the background, so Start.until keeps idling the main looper
		// until Main has started an activity; Robolectric does not launch it, so Nextbus is built
		// by hand from that intent.
		Intent next = Start.until(() -> shadowOf(main).getNextStartedActivity());
		Nextbus nextbus = Robolectric.buildActivity(Nextbus.class, next).setup().get();
		return Start.itens(nextbus.findViewById(R.id.nextbus_sBus));
	}

	/** Clears the error message and taps the logo. */
	private static void tocaNoLogo(Main main) {
		((TextView) main.findViewById(R.id.main_txtErroMsg)).setText("");
		// The message was cleared just above, so erro waits for the text that this tap produces
		// rather than returning the previous failure's text.
		main.findViewById(R.id.main_iLogo).performClick();
	}

	/** Waits for the error message that Main shows, and checks that it started nothing. */
	private static String erro(Main main) throws InterruptedException {
		TextView msg = main.findViewById(R.id.main_txtErroMsg);
		// Polls until the message view holds text; an empty text maps to null, which keeps until
		// looping, up to its 20 s limit.
		String erro = Start.until(() -> msg.getText().length() > 0 ? msg.getText().toString() : null);
		// After a failure Main must not have moved on to any other activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		return erro;
	}

	@Test
	public void arranqueDescarregaOsDadosEAbreONextbus() throws Exception {
		// The first entry is the prompt, shown without a code; the others are the public code plus
		// the cleaned description, e.g. 200 - Bolhao - Castelo Do Queijo.
		assertEquals(List.of("Escolha a linha", "200 - Bolhao - Castelo Do Queijo",
				"500 - Praca Da Liberdade - Matosinhos", "1M - Aliados - Maia"), linhas());
		// After the first successful start the stored data version reads 1.
		assertEquals(Long.valueOf(1), new SqlAdapter(RuntimeEnvironment.getApplication()).getVersions().getVersion());
	}

	@Test
	public void soDescarregaDeNovoComVersaoMaisAlta() throws Exception {
		linhas();
		// The description changes on the server while the version stays the same, so a second
		// start must still show the old text.
		server.dados.getJSONArray("linhas").getJSONObject(1).put("description", "500 - BOLHAO - LECA");
		assertEquals("500 - Praca Da Liberdade - Matosinhos", linhas().get(2));
		// Raising linhasVersion to 2 makes the next start download again, so entry 2 now shows the
		// changed description, cleaned.
		server.dados.getJSONObject("versions").put("linhasVersion", 2);
		assertEquals("500 - Bolhao - Leca", linhas().get(2));
	}

	@Test
	public void falhasMostramAMensagemETocarNoLogoTentaDeNovo() throws Exception {
		// A service value of 1 makes Main stop with the service-mode message.
		server.dados.getJSONObject("versions").put("service", 1);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(main.getString(R.string.main_ServiceMode), erro(main));

		server.dados.getJSONObject("versions").put("service", 0);
		// Without the versions object the comparison fails; the object is kept so it can be put
		// back for the next step.
		Object versions = server.dados.remove("versions");
		tocaNoLogo(main);
		assertEquals(main.getString(R.string.main_CompareFail), erro(main));

		server.dados.put("versions", versions);
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		// With no active network Main shows the internet failure and sets its top text to the
		// try-again prompt.
		shadowOf(cm).setActiveNetworkInfo(null);
		tocaNoLogo(main);
		assertEquals(main.getString(R.string.main_InternetFail), erro(main));
		assertEquals(main.getString(R.string.main_tryagain), ((TextView) main.findViewById(R.id.main_txtTop)).getText().toString());

		// Once the network is back a tap on the logo completes startup; until fails the test if
		// Nextbus is never started.
		shadowOf(cm).setActiveNetworkInfo(rede);
		tocaNoLogo(main);
		Start.until(() -> shadowOf(main).getNextStartedActivity());
	}
}
