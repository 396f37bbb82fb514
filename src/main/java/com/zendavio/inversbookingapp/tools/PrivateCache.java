/*
 * Keeps process-wide data in one lazily created instance: feature collections and geo fences keyed
 * by int index, question definitions grouped per reservation id and by ask time, and the runtime
 * configuration read by map code such as MyClusterOptionsProvider. Each container is created on
 * first access, so the container getters never return null.
 */
package com.zendavio.inversbookingapp.tools;

import android.util.SparseArray;

import com.zendavio.inversbookingapp.tools.configuration.RuntimeConfiguration;
import com.zendavio.iwla.entities.QuestionDefinition;
import com.zendavio.iwla.enums.QuestionAskTime;
import com.zendavio.iwla.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateCache {

	private static PrivateCache instance;

	private SparseArray<FeatureCollection> collections;
	private SparseArray<FeatureCollection> geoFences;
	private SparseArray<HashMap<QuestionAskTime, ArrayList<QuestionDefinition>>> questionDefinitions;
	private RuntimeConfiguration runtimeConfiguration;

	private PrivateCache() {
	}

	public static PrivateCache getInstance() {
		if (instance == null) {
			instance = new PrivateCache();
		}
		return instance;
	}

	public void clear() {
		// Drops only the static reference, so the next getInstance builds an empty cache while
		// objects already holding the old instance keep its data.
		instance = null;
	}

	private SparseArray<FeatureCollection> getCollections() {
		if (collections == null) {
			collections = new SparseArray<FeatureCollection>();
		}
		return collections;
	}

	public boolean containsIndex(int index) {
		// A key stored with a null value counts as absent.
		return getCollections().get(index) != null;
	}

	public void addFeatureCollection(int index, FeatureCollection fc) {
		getCollections().put(index, fc);
	}

	public FeatureCollection getCollection(int index) {
		return getCollections().get(index);
	}

	private SparseArray<FeatureCollection> getGeoFences() {
		if (geoFences == null) {
			geoFences = new SparseArray<FeatureCollection>();
		}
		return geoFences;
	}

	public boolean containsGeoFence(int index) {
		return getGeoFences().get(index) != null;
	}

	public void addGeoFence(int index, FeatureCollection fc) {
		getGeoFences().put(index, fc);
	}

	public FeatureCollection getGeoFence(int index) {
		return getGeoFences().get(index);
	}

	public SparseArray<HashMap<QuestionAskTime, ArrayList<QuestionDefinition>>> getAllQuestionDefinitions() {
		if (questionDefinitions == null) {
			questionDefinitions = new SparseArray<HashMap<QuestionAskTime, ArrayList<QuestionDefinition>>>();
		}
		return questionDefinitions;
	}

	public boolean containsQuestionDefinitions(int reservationId) {
		boolean result = false;
		try {
			if (getAllQuestionDefinitions().get(reservationId) != null) {
				result = true;
			}
		} catch (NullPointerException npe) {
			result = false;
		}
		return result;
	}

	/**
	 * Appends to lists already present, so calling twice with the same definitions stores them
	 * twice; for example q1 and q2 asked at A and q3 at B for reservation 7 give {A: [q1, q2], B:
	 * [q3]}.
	 */
	public void addQuestionDefinitions(int reservationId,
			ArrayList<QuestionDefinition> qds) {
		for (QuestionDefinition qd : qds) {
			// The map must exist before the check below, because getQuestionDefinitions returns a
			// fresh unstored empty list, not null, when the reservation has no map, and the add
			// would then be lost.
			if (getAllQuestionDefinitions().get(reservationId) == null) {
				getAllQuestionDefinitions().put(reservationId,
						new HashMap<QuestionAskTime, ArrayList<QuestionDefinition>>());
			}
			if (getQuestionDefinitions(reservationId, qd.getWhenToAsk()) == null) {
				getAllQuestionDefinitions()
						.get(reservationId)
						.put(qd.getWhenToAsk(),
								new ArrayList<QuestionDefinition>());
			}
			getQuestionDefinitions(reservationId, qd.getWhenToAsk()).add(qd);
		}
	}

	public ArrayList<QuestionDefinition> getQuestionDefinitions(
			int reservationId, QuestionAskTime whenAsk) {
		ArrayList<QuestionDefinition> result = null;
		// Returns null when the reservation exists but has no list for whenAsk, and a new empty
		// list that is not stored when the reservation has no entry.
		try {
			result = getAllQuestionDefinitions().get(reservationId)
					.get(whenAsk);
		} catch (NullPointerException e) {
			result = new ArrayList<QuestionDefinition>();
		}
		return result;
	}

	public RuntimeConfiguration getRuntimeConfiguration() {
		// Falls back to a default RuntimeConfiguration, also after setRuntimeConfiguration(null).
		if (runtimeConfiguration == null) {
			runtimeConfiguration = new RuntimeConfiguration();
		}
		return runtimeConfiguration;
	}

	public void setRuntimeConfiguration(
			RuntimeConfiguration runtimeConfiguration) {
		this.runtimeConfiguration = runtimeConfiguration;
	}
}
