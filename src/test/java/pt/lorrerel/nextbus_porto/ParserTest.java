/*
 * Checks Parser against small HTML pages that HtmlCleaner parses, built like the arrivals page:
 * msgBox warning divs and the smsBusResults table of line, time and wait.
 */
package pt.lorrerel.nextbus_porto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.junit.Test;

import pt.lorrerel.nextbus_porto.objs.Obj_NextBus;

public class ParserTest {
	private final Parser parser = new Parser();

	private static TagNode html(String body) {
		return new HtmlCleaner().clean("<html><body>" + body + "</body></html>");
	}

	/**
	 * Builds one arrivals row: the line number as a link inside a list, the destination after a
	 * non-breaking space, the time in italics, and the wait in the last cell.
	 */
	private static String linha(String numero, String destino, String hora, String espera) {
		return "<tr><td><ul><li><a href=\"#\">" + numero + "</a></li></ul>&nbsp;" + destino + "</td><td><i>" + hora
				+ "</i></td><td>" + espera + "</td></tr>";
	}

	@Test
	public void avisoSoComAsDuasClassesPorOrdemEOUltimoGanha() {
		TagNode sem = html("<div class=\"msgBox\">a</div><div class=\"warning msgBox\">b</div>");
		// A warning counts only when a div's class is msgBox warning in that order; msgBox alone
		// or warning msgBox does not match.
		assertFalse(parser.nextBusWarningCheck(sem));
		assertNull(parser.nextBusWarningGet(sem));

		TagNode dois = html("<div class=\"msgBox warning\">Primeiro.</div><div class=\"msgBox warning\"> Ultimo. </div>");
		assertTrue(parser.nextBusWarningCheck(dois));
		// With two matching boxes the last one is returned, trimmed.
		assertEquals("Ultimo.", parser.nextBusWarningGet(dois));
	}

	@Test
	public void linhasDaTabelaDeChegadas() {
		TagNode tabela = html("<table id=\"smsBusResults\"><tr><th>Linha</th><th>Hora</th><th>Espera</th></tr>"
				+ linha("200", "CASTELO DO QUEIJO - VIA FOZ", "10:42", "07min")
				+ linha("500", "MATOSINHOS", "a passar", "")
				+ linha("1M", "MAIA", "10h", "muito")
				+ linha("204", "FOZ", "10:50", " 12 min ") + linha("502", "BOLHAO", "a passar", " ")
				+ "<tr><td>duas</td><td>celulas</td></tr></table>");
		assertTrue(parser.nextBusSMSBusCheck(tabela));
		List<String> linhas = new ArrayList<>();
		for (Obj_NextBus bus : parser.nextBusSMSBusGet(tabela)) {
			linhas.add(bus.getLinha() + "|" + bus.getDesc() + "|" + bus.getHoraPrev() + "|" + bus.getTempoEspera());
		}
		// The header row and the two-cell row give no entry; a destination is cut at " - ", 07min
		// or " 12 min " gives its number, a passar gives 0 for time and wait, and 10h or muito
		// gives -1.
		assertEquals(List.of("200|CASTELO DO QUEIJO|10:42|7", "500|MATOSINHOS|0|0", "1M|MAIA|-1|-1", "204|FOZ|10:50|12",
				"502|BOLHAO|0|0"), linhas);
	}

	@Test
	public void semTabelaOuSemLinhasUteisDaNull() {
		TagNode outra = html("<table id=\"outra\">" + linha("200", "BOLHAO", "10:42", "7min") + "</table>");
		// A table with another id is not the arrivals table, so check is false and get returns
		// null.
		assertFalse(parser.nextBusSMSBusCheck(outra));
		assertNull(parser.nextBusSMSBusGet(outra));

		TagNode vazia = html("<table id=\"smsBusResults\"><tr><th>Linha</th></tr></table>");
		// The table exists but holds only a header, so check is true yet get returns null rather
		// than an empty list.
		assertTrue(parser.nextBusSMSBusCheck(vazia));
		assertNull(parser.nextBusSMSBusGet(vazia));
	}
}
