package com.zendavio.inversbookingapp.fragments;

import com.zendavio.inversbookingapp.activities.MainActivity;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.session.VolleySingleton;

import org.holoeverywhere.app.Fragment;

/** Basisklasse für alle Fragmente, die mit der Webserivce 
 * kommunizieren
 */
public abstract class WebserviceFragment extends Fragment {

	/**
	 * Abfangen von Fehlern und zentrale Anzeige für alle Fragments der Web-Requests
	 * @param response - aufgetretenen Fehler
	 */
	public void onError(RestResponse response){
		Tools.showError(getActivity(), response, true);
	}
	
	/**
	 * Setzen des Lade-Status in der Activity. Der Status wird verwendet um die Progressbar anzuzeigen / zu verbergen
	 * 
	 * @param state - aktueller Lade-Status
	 */
	public void setLoading(boolean state) {
        ((MainActivity) getActivity()).setLoading(state);
    }
	
	@Override
	public void onPause() {
		super.onPause();

		// Pending requests registered for this fragment are cancelled on pause, so their responses
		// do not reach a fragment that is no longer in front.
		stopRequests();
	}
	
	private void stopRequests() {
        VolleySingleton.getInstance().cancelRequests(this);
    }
}
