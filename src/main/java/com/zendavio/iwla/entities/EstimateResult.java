/*
 * Pairs the parameters an estimate was made for with a map from category id to the Estimate for
 * that category.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.Map;

public class EstimateResult implements Serializable{

	private EstimateParameter parameters;
	
	private Map<Integer,Estimate> estimatesPerCategory;
	
	
	public EstimateResult() {};

	public EstimateParameter getParameters() {
		return parameters;
	}

	public Map<Integer, Estimate> getEstimatesPerCategory() {
		return estimatesPerCategory;
	}
	
	/**
	 * Returns null both when the map is null and when it has no entry for the id, so callers
	 * cannot tell those cases apart.
	 */
	public Estimate getEstimateForCategoryId(int categoryId)
	{
		return estimatesPerCategory != null 
				? estimatesPerCategory.get(Integer.valueOf(categoryId)) 
				: null;
	}
}
