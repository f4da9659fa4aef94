/*
 * Fragment that only inflates the linhafrag layout, without state or listeners.
 */
package pt.lorrerel.nextbus_porto;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LinhaFrag extends Fragment {

	public LinhaFrag() {
	
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built fresh on each call, and nothing is read back from savedInstanceState.
		View rootView = inflater.inflate(R.layout.linhafrag, container, false);
       
		return rootView;
	}

}
