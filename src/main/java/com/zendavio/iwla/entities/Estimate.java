/*
 * Serializable price estimate: time, distance and fee amounts, a total, an included-distance
 * amount, and a flag for whether the amounts exclude tax. Fields are read-only through getters.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class Estimate implements Serializable {

    private double timeCost;
    private double kmCost;
    private double fees;
    private double total;

    private double kmInklusive;
    private boolean exclTax;

    public double getTimeCost() {
        return timeCost;
    }

    public double getKmCost() {
        return kmCost;
    }

    public double getFees() {
        return fees;
    }

    public double getTotal() {
        return total;
    }

    public double getKmInklusive() {
        return kmInklusive;
    }
    

    public boolean isExclTax() {
		return exclTax;
	}


}
