/*
 * Supplies the direction spinner's text: through TextoListAdapter each Obj_Sentido is shown by its
 * descr_dir text, in the closed spinner and the dropdown.
 */
package pt.lorrerel.nextbus_porto.adapt;

import android.content.Context;

import java.util.ArrayList;

import pt.lorrerel.nextbus_porto.objs.Obj_Sentido;

public class SentidoListAdapter extends TextoListAdapter<Obj_Sentido> {

	public SentidoListAdapter(Context context, ArrayList<Obj_Sentido> sentidos) {
		super(context, sentidos);
	}

	@Override
	String texto(Obj_Sentido sentido) {
		return sentido.getDescr_dir();
	}
}
