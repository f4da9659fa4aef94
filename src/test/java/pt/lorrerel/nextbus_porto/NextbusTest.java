/*
 * Exercises the Nextbus search screen end to end: before each test a local HTTP server starts,
 * Main finishes its startup, and Nextbus is built from the intent that Main started. The helpers
 * idle the main looper through Start.until, so background searches and the dialogs they open
 * finish before any assertion runs. The tests cover searching by line, direction and stop, by a
 * typed code and by a favourite, managing favourites, the about box, loss of the network, and the
 * result codes that Nextbus hands back to Main.
 */
package pt.lorrerel.nextbus_porto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The search screen's jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NextbusTest {
	StandInServer server;
	/**
	 * Rebuilt before every test; main and next are kept so a test can feed the result of Nextbus
	 * back to Main.
	 */
	Main main;
	Intent next;
	Nextbus nextbus;

	@Before
	public void arrancar() throws Exception {
		server = StandInServer.start();
		main = Robolectric.buildActivity(Main.class).setup().get();
		next = Start.until(() -> shadowOf(main).getNextStartedActivity());
		nextbus = Robolectric.buildActivity(Nextbus.class, next).setup().get();
	}

	@After
	public void parar() {
		server.stop();
	}

	private <T extends View> T ver(int id) {
		return nextbus.findViewById(id);
	}

	private static String texto(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void escolher(Spinner spinner, int position) throws InterruptedException {
		// setSelection only queues the selection callback; until(() -> true) idles the main looper
		// once, so the listener runs and the dependent spinner fills.
		spinner.setSelection(position);
		Start.until(() -> true);
	}

	/** Runs the action and waits for the dialog that it opens. */
	private static Dialog abre(Runnable action) throws InterruptedException {
		// Only a dialog newer than this one counts as opened by the action.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		return Start.until(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// A progress dialog shown while a search runs is not the result, so it is skipped; if
			// no dialog existed yet, both values are null and the first test short-circuits before
			// isShowing.
			return latest != before && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
		});
	}

	private static void clica(AlertDialog dialog, int which) throws InterruptedException {
		// The button's handler may start further work; one idle of the main looper lets it finish.
		dialog.getButton(which).performClick();
		Start.until(() -> true);
	}

	private static List<String> linhas(Dialog dialog) {
		TableLayout table = dialog.findViewById(R.id.nextbusDialog_table);
		List<String> linhas = new ArrayList<>();
		// Starting at child 2 skips the first two rows, treated as headers; each later row becomes
		// the text of its first three cells, joined by |.
		for (int i = 2; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			linhas.add(texto(row.getChildAt(0)) + "|" + texto(row.getChildAt(1)) + "|" + texto(row.getChildAt(2)));
		}
		return linhas;
	}

	private static void assertChegadas(String destinos, Dialog dialog) {
		List<String> linhas = linhas(dialog);
		assertFalse(linhas.isEmpty());
		for (String linha : linhas) {
			// Each row must name one of the given line|destination pairs and show either a time
			// with a wait, e.g. 10:42 - 7min, or A passar.
			assertTrue(linha, linha.matches("(" + destinos + ")\\|(\\d\\d:\\d\\d - \\d+min|A passar)"));
		}
	}

	private int estrela(Dialog dialog) {
		ImageView star = dialog.findViewById(R.id.imageFav);
		// Gives the drawable resource the star was set from; the tests read fav1 as a saved code
		// and fav2 as a code that is not saved.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private void escreveCodigo(String codigo) {
		((EditText) ver(R.id.nextbus_etCodParagem)).setText(codigo);
		ver(R.id.nextbus_bSearch3).performClick();
	}

	private Dialog pesquisaCodigo(String codigo) throws InterruptedException {
		return abre(() -> escreveCodigo(codigo));
	}

	@Test
	public void porLinhaSentidoEParagem() throws Exception {
		Spinner sBus = ver(R.id.nextbus_sBus), sSentido = ver(R.id.nextbus_sSentido), sParagem = ver(R.id.nextbus_sParagem);
		// Picking a line fills the direction spinner, and picking a direction fills the stop
		// spinner in route order, each with a prompt at position 0.
		escolher(sBus, 1);
		assertEquals(List.of("Escolha o sentido", "Bolhao - Castelo Do Queijo", "Castelo Do Queijo - Bolhao"), Start.itens(sSentido));
		escolher(sSentido, 1);
		assertEquals(List.of("Escolha a paragem", "Bolhao", "Trindade", "Castelo Do Queijo"), Start.itens(sParagem));
		// Search button 1 stays disabled until a real stop is chosen, not the prompt.
		assertFalse(ver(R.id.nextbus_bSearch1).isEnabled());
		escolher(sParagem, 2);
		assertTrue(ver(R.id.nextbus_bSearch1).isEnabled());

		// Trindade's code TRD1 appears in the result dialog.
		Dialog result = abre(() -> ver(R.id.nextbus_bSearch1).performClick());
		assertEquals("TRD1", texto(result.findViewById(R.id.nextbusDialog_ebCodParagem)));
		assertChegadas("200\\|Castelo Do Queijo|500\\|Matosinhos", result);

		// Update closes the old result dialog and opens a new one with the same kind of arrivals.
		Dialog updated = abre(() -> result.findViewById(R.id.nextbusDialog_bUpdate).performClick());
		assertFalse(result.isShowing());
		assertChegadas("200\\|Castelo Do Queijo|500\\|Matosinhos", updated);
		updated.findViewById(R.id.nextbusDialog_bClose).performClick();
		assertFalse(updated.isShowing());
	}

	@Test
	public void porCodigoEscrito() throws Exception {
		// The typed code is trimmed, has its inner space removed and is uppercased, so " cq 2 "
		// searches CQ2.
		Dialog result = pesquisaCodigo(" cq 2 ");
		assertEquals("CQ2", texto(result.findViewById(R.id.nextbusDialog_ebCodParagem)));
		assertChegadas("200\\|Bolhao", result);
		result.dismiss();

		// CQ is rejected at once with a toast, and no dialog opens.
		escreveCodigo("CQ");
		assertEquals(nextbus.getString(R.string.nextbus_smsBusInvalid), ShadowToast.getTextOfLatestToast());

		// An unknown code shows the wrong-code warning, and the Update button is hidden.
		Dialog errado = pesquisaCodigo("XPTO9");
		assertEquals(nextbus.getString(R.string.nextbusDialog_CodErrado), texto(errado.findViewById(R.id.nextbusDialog_txtWarning)));
		assertEquals(View.GONE, errado.findViewById(R.id.nextbusDialog_bUpdate).getVisibility());
		errado.dismiss();

		// ALD1 is a known stop with no bus due within 60 minutes; Update stays visible so the user
		// can try again.
		Dialog semBus = pesquisaCodigo("ALD1");
		assertEquals(nextbus.getString(R.string.nextbusDialog_TempoEsperaMaior60m), texto(semBus.findViewById(R.id.nextbusDialog_txtWarning)));
		assertEquals(View.VISIBLE, semBus.findViewById(R.id.nextbusDialog_bUpdate).getVisibility());
	}

	@Test
	public void estrelaGuardaEApagaFavoritoEPesquisaPorFavorito() throws Exception {
		// The favourite search button starts disabled while no favourite is chosen.
		assertFalse(ver(R.id.nextbus_bFav).isEnabled());
		Dialog result = pesquisaCodigo("BLM1");
		// A code that is not saved shows fav2; tapping the star asks for a name, and saving
		// switches it to fav1 and adds the name to the favourites spinner.
		assertEquals(R.drawable.fav2, estrela(result));

		Dialog nome = abre(() -> result.findViewById(R.id.imageFav).performClick());
		((EditText) nome.findViewById(R.id.nextbus_favdialogTxt)).setText("Casa");
		nome.findViewById(R.id.nextbus_favdialogAdd).performClick();
		assertEquals(R.drawable.fav1, estrela(result));
		Spinner sFavorito = ver(R.id.nextbus_sFavorito);
		assertEquals(List.of("Escolha o favorito", "Casa"), Start.itens(sFavorito));
		result.dismiss();

		escolher(sFavorito, 1);
		assertTrue(ver(R.id.nextbus_bFav).isEnabled());
		abre(() -> shadowOf(nextbus).clickMenuItem(R.id.action_favorito)).dismiss();
		Dialog fav = abre(() -> ver(R.id.nextbus_bFav).performClick());
		assertEquals("BLM1", texto(fav.findViewById(R.id.nextbusDialog_ebCodParagem)));
		assertChegadas("200\\|Castelo Do Queijo", fav);
		assertEquals(R.drawable.fav1, estrela(fav));

		// On a saved code the star asks for confirmation; the positive button deletes the
		// favourite, the star goes back to fav2 and the spinner falls back to its --- placeholder.
		AlertDialog confirma = (AlertDialog) abre(() -> fav.findViewById(R.id.imageFav).performClick());
		clica(confirma, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.fav2, estrela(fav));
		assertEquals(List.of("---"), Start.itens(sFavorito));
	}

	@Test
	public void gerirFavoritos() throws Exception {
		Dialog setup = abre(() -> shadowOf(nextbus).clickMenuItem(R.id.action_favorito));
		Spinner spinner = setup.findViewById(R.id.nextbus_favSetupSpinner);
		// With no favourites the spinner holds only --- and delete is disabled.
		assertEquals(List.of("---"), Start.itens(spinner));
		assertFalse(setup.findViewById(R.id.nextbus_favSetupDel).isEnabled());

		Dialog add = abre(() -> setup.findViewById(R.id.nextbus_favSetupAdd).performClick());
		EditText code = add.findViewById(R.id.nextbus_favdialogTxtCode), name = add.findViewById(R.id.nextbus_favdialogTxt);
		code.setText("trd1");
		add.findViewById(R.id.nextbus_favdialogAdd).performClick();
		// A code with no name is refused with AddFail2, and the dialog stays open.
		assertEquals(nextbus.getString(R.string.nextbus_favdialogAddFail2), ShadowToast.getTextOfLatestToast());
		// The name " Trindade " is stored trimmed, and both the setup spinner and the screen's
		// favourites spinner refresh.
		name.setText(" Trindade ");
		add.findViewById(R.id.nextbus_favdialogAdd).performClick();
		assertFalse(add.isShowing());
		assertEquals(List.of("Escolha o favorito", "Trindade"), Start.itens(spinner));
		assertEquals(List.of("Escolha o favorito", "Trindade"), Start.itens(ver(R.id.nextbus_sFavorito)));

		// TRD1 in upper case counts as the code saved as trd1, so this second favourite is refused
		// with AddFail1.
		Dialog again = abre(() -> setup.findViewById(R.id.nextbus_favSetupAdd).performClick());
		((EditText) again.findViewById(R.id.nextbus_favdialogTxtCode)).setText("TRD1");
		((EditText) again.findViewById(R.id.nextbus_favdialogTxt)).setText("Outra");
		again.findViewById(R.id.nextbus_favdialogAdd).performClick();
		assertEquals(nextbus.getString(R.string.nextbus_favdialogAddFail1), ShadowToast.getTextOfLatestToast());
		again.dismiss();

		// Deleting the only favourite after confirmation leaves both spinners with the ---
		// placeholder.
		escolher(spinner, 1);
		AlertDialog confirma = (AlertDialog) abre(() -> setup.findViewById(R.id.nextbus_favSetupDel).performClick());
		clica(confirma, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("---"), Start.itens(spinner));
		assertEquals(List.of("---"), Start.itens(ver(R.id.nextbus_sFavorito)));
	}

	@Test
	public void sobreMostraAVersao() throws Exception {
		// The about dialog shows the version name after a colon and a space.
		Dialog about = abre(() -> shadowOf(nextbus).clickMenuItem(R.id.action_about));
		assertEquals(": 1.0", texto(about.findViewById(R.id.about_appversion)));
	}

	@Test
	public void semLigacaoPedeParaTentarOuSair() throws Exception {
		ConnectivityManager cm = nextbus.getSystemService(ConnectivityManager.class);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		// With no active network a search opens an alert with the internet-failure message instead
		// of results.
		shadowOf(cm).setActiveNetworkInfo(null);
		AlertDialog falha = (AlertDialog) pesquisaCodigo("TRD2");
		assertEquals(nextbus.getString(R.string.main_InternetFail), shadowOf(falha).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(rede);
		// Its positive button retries the same code once the network is back.
		Dialog result = abre(() -> falha.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertEquals("TRD2", texto(result.findViewById(R.id.nextbusDialog_ebCodParagem)));
		result.dismiss();

		shadowOf(cm).setActiveNetworkInfo(null);
		// Its negative button finishes Nextbus with result code 98.
		AlertDialog sair = (AlertDialog) pesquisaCodigo("TRD2");
		clica(sair, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(nextbus.isFinishing());
		assertEquals(98, shadowOf(nextbus).getResultCode());
	}

	@Test
	public void sairDevolveCemEMainPerguntaSeFecha() throws Exception {
		// Back finishes Nextbus with result 100; fed to Main, that result makes Main ask whether
		// to close.
		nextbus.onBackPressed();
		assertEquals(100, shadowOf(nextbus).getResultCode());
		shadowOf(main).receiveResult(next, shadowOf(nextbus).getResultCode(), shadowOf(nextbus).getResultIntent());
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(nextbus.getString(R.string.main_Close), shadowOf(close).getMessage().toString());

		// Result 99 makes Main show the bus-failure message.
		shadowOf(main).receiveResult(next, 99, null);
		assertEquals(main.getString(R.string.nextbus_busFail), texto(main.findViewById(R.id.main_txtErroMsg)));
	}
}
