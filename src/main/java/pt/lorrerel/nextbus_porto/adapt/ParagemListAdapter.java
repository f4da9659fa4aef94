/*
 * Supplies the stop spinner's text: through TextoListAdapter each Obj_Paragem is shown by its name
 * alone, in the closed spinner and in the dropdown.
 */
package pt.lorrerel.nextbus_porto.adapt;

import android.content.Context;

import java.util.ArrayList;

import pt.lorrerel.nextbus_porto.objs.Obj_Paragem;

public class ParagemListAdapter extends TextoListAdapter<Obj_Paragem> {

	public ParagemListAdapter(Context context, ArrayList<Obj_Paragem> paragens) {
		super(context, paragens);
	}

	@Override
	String texto(Obj_Paragem paragem) {
		return paragem.getName();
	}
}
