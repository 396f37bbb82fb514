package com.zendavio.iwla.geojson;

import java.util.ArrayList;

public class FeatureCollection {
	private String type;
	private String generator;
	private String copyright;
	private String timestamp;
	private ArrayList<Feature> features;
	private int index;
	
	public FeatureCollection(){
		
	}
	
	public String getType() {
		return type;
	}
	
	public String getGenerator() {
		return generator;
	}
	
	public String getCopyright() {
		return copyright;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up here.
	 * The result is null if no list was ever assigned.
	 */
	public ArrayList<Feature> getFeatures() {
		return features;
	}
	
	public int getIndex() {
		return index;
	}
	

	@Override
	public String toString() {
		// The features are printed through ArrayList's toString, so a large collection gives very
		// long output.
		return "FeatureCollection [type=" + type + ", generator=" + generator
				+ ", copyright=" + copyright + ", timestamp=" + timestamp
				+ ", features=" + features + ", index=" + index + "]";
	}

}
