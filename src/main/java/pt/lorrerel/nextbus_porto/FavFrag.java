/*
 * Fragment that only inflates the favfrag layout, without state or listeners.
 */
package pt.lorrerel.nextbus_porto;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FavFrag extends Fragment {

	/**
	 * Android recreates fragments through this public no-argument constructor, so it must stay.
	 */
	public FavFrag() {
	
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.favfrag, container, false);
       
		return rootView;
	}

}
