package pt.lorrerel.nextbus_porto.adapt;

import android.content.Context;

import java.util.ArrayList;

import pt.lorrerel.nextbus_porto.objs.Obj_Linha;

public class BusListAdapter extends TextoListAdapter<Obj_Linha> {

	public BusListAdapter(Context context, ArrayList<Obj_Linha> linhas) {
		super(context, linhas);
	}

	@Override
	String texto(Obj_Linha linha) {
		// Id 0 e o prompt ou o dummy: so o texto
		return linha.getId() == 0 ? linha.getDescricao() : linha.getPubCode() + " - " + linha.getDescricao();
	}
}
