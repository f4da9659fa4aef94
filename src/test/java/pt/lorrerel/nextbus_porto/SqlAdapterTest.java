/*
 * Exercises SqlAdapter on the Robolectric application's database: saving, finding and deleting
 * favourites, refusing lists with a repeated id, and storing and resetting the data version. Each
 * test expects an empty store at its start.
 */
package pt.lorrerel.nextbus_porto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.lorrerel.nextbus_porto.adapt.SqlAdapter;
import pt.lorrerel.nextbus_porto.objs.Obj_Favorito;
import pt.lorrerel.nextbus_porto.objs.Obj_Paragem;
import pt.lorrerel.nextbus_porto.objs.Obj_Sentido;
import pt.lorrerel.nextbus_porto.objs.Obj_Version;

@RunWith(RobolectricTestRunner.class)
public class SqlAdapterTest {
	private final SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication());

	@Test
	public void favoritos() {
		// searchFav gives -1 for an empty code, 0 for a code not saved and 1 once it is saved.
		assertEquals(-1, db.searchFav(""));
		assertEquals(0, db.searchFav("TRD1"));
		Obj_Favorito favorito = new Obj_Favorito();
		favorito.setCode("TRD1");
		favorito.setDescr("Trindade");
		assertTrue(db.setFavorito(favorito));
		assertEquals(1, db.searchFav("TRD1"));
		assertEquals("Trindade", db.getFav().get(0).getDescr());

		// delFavorito refuses an empty code but reports success for BLM1, which is not stored, and
		// TRD1 stays in place.
		assertFalse(db.delFavorito(""));
		assertTrue(db.delFavorito("BLM1"));
		assertEquals(1, db.searchFav("TRD1"));
		assertTrue(db.delFavorito("TRD1"));
		assertEquals(0, db.searchFav("TRD1"));
		// With no favourites left, getFav returns null rather than an empty list.
		assertNull(db.getFav());
	}

	@Test
	public void idRepetidoNaoDaSucesso() {
		Obj_Sentido sentido = new Obj_Sentido();
		sentido.setId(1);
		sentido.setCode("200");
		sentido.setDescr_dir("BOLHAO - CASTELO DO QUEIJO");
		sentido.setDescr("CASTELO DO QUEIJO");
		// A list holding the same id twice makes setSentidos and setParagens report failure.
		assertFalse(db.setSentidos(new ArrayList<>(List.of(sentido, sentido))));

		Obj_Paragem paragem = new Obj_Paragem();
		paragem.setId(1);
		paragem.setCodeLine("200");
		paragem.setZone("PRT1");
		paragem.setCode("BLM1");
		paragem.setName("BOLHAO");
		paragem.setAddress("RUA FORMOSA");
		assertFalse(db.setParagens(new ArrayList<>(List.of(paragem, paragem))));
	}

	@Test
	public void versoes() {
		// An empty store reports version 0; after 7 is stored, updateTables brings it back to 0.
		assertEquals(Long.valueOf(0), db.getVersions().getVersion());
		Obj_Version version = new Obj_Version();
		version.setVersion(7L);
		assertTrue(db.setVersions(version));
		assertEquals(Long.valueOf(7), db.getVersions().getVersion());
		assertTrue(db.updateTables());
		assertEquals(Long.valueOf(0), db.getVersions().getVersion());
	}
}
