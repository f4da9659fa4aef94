package pt.lorrerel.nextbus_porto.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base dos adaptadores dos spinners: cada item mostra uma linha de texto,
 * e getItem devolve o proprio objeto.
 */
abstract class TextoListAdapter<T> extends ArrayAdapter<T> {

	TextoListAdapter(Context context, ArrayList<T> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/** Texto mostrado para o item */
	abstract String texto(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(texto(getItem(position)));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(texto(getItem(position)));
		return view;
	}
}
