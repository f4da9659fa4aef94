/*
 * Checks that limparDescricao lowercases a text and then capitalises its first letter and each
 * letter after a space, dot, bracket, hyphen or slash; 1M becomes 1m.
 */
package pt.lorrerel.nextbus_porto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void limparDescricaoPoeMaiusculaDepoisDeCadaSeparador() {
		assertEquals("Castelo Do Queijo", Functions.limparDescricao("CASTELO DO QUEIJO"));
		assertEquals("Av.Brasil (Mercado)Foz-Leca/Maia", Functions.limparDescricao("av.brasil (mercado)foz-leca/maia"));
		assertEquals("1m Aliados", Functions.limparDescricao("1M ALIADOS"));
	}
}
