/*
 * Serializable offer that says what would be booked (a category or a specific car), where and
 * when, and maps each check to its result type. getCheckResultsForCheckResultType inverts that map
 * for a single result type, returning the checks that ended that way.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.enums.CheckResultType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ReservationOffer implements Serializable {

	private static final long serialVersionUID = -4405183902637014785L;

	private int id;
	private boolean classbooked;
	private Category category;
	private Item item;
	private Location location;
	private City city;
	private UTCDate fromUtc;
	private UTCDate untilUtc;
	private Map<CheckResult, CheckResultType> checkResult;

	public int getId() {
		return id;
	}

	/**
	 * True when a category is booked rather than the given car.
	 */
	public boolean isClassbooked() {
		return classbooked;
	}

	public Category getCategory() {
		return category;
	}

	public Item getItem() {
		return item;
	}

	public Location getLocation() {
		return location;
	}

	public City getCity() {
		return city;
	}

	public UTCDate getFromUtc() {
		return fromUtc;
	}

	public UTCDate getUntilUtc() {
		return untilUtc;
	}

	public Map<CheckResult, CheckResultType> getCheckResult() {
		return checkResult;
	}

	/**
	 * A new list of the checks whose result is the given type.
	 */
	public ArrayList<CheckResult> getCheckResultsForCheckResultType(CheckResultType type) {
		// Walks every entry and keeps the keys whose value equals type; e.g. {A→X, B→Y, C→X} with
		// type X gives [A, C], in the map's iteration order.
		ArrayList<CheckResult> result = new ArrayList<CheckResult>();
		for (Map.Entry<CheckResult, CheckResultType> entry : checkResult.entrySet()) {
			// equals is called on the argument, so a null type throws while a null map value
			// simply fails to match; a null checkResult map also throws at the loop.
			if (type.equals(entry.getValue())) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

}
