/*
 * Supplies the favourites spinner's text: through TextoListAdapter each Obj_Favorito is shown by
 * its description, in the closed spinner and in its dropdown.
 */
package pt.lorrerel.nextbus_porto.adapt;

import android.content.Context;

import java.util.ArrayList;

import pt.lorrerel.nextbus_porto.objs.Obj_Favorito;

public class FavoritoListAdapter extends TextoListAdapter<Obj_Favorito> {

	public FavoritoListAdapter(Context context, ArrayList<Obj_Favorito> favoritos) {
		super(context, favoritos);
	}

	@Override
	String texto(Obj_Favorito favorito) {
		return favorito.getDescr();
	}
}
