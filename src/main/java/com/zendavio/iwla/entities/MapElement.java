/*
 * Serializable description of a point on a map: id, type, name, city, position, description, item
 * counts, category ids, and a representative item and category id. Identity rests on the int id
 * alone. getPosition filters the stored position through Tools.isGPSPositionLegal, so callers get
 * null instead of a position that check rejects.
 */
package com.zendavio.iwla.entities;

import com.zendavio.iwla.enums.MapElementType;
import com.zendavio.iwla.tools.Tools;

import java.io.Serializable;
import java.util.List;

public class MapElement implements Serializable {

    private static final long serialVersionUID = 6569213200578285463L;

    private int id;
    private MapElementType type;
    private String name;
    private Integer cityId;
    private GPSPosition position;
    private String description;
    private int numberOfTotalItems;
    private int numberOfAvailableItems;
    private List<Integer> categories; // Category ids
    private Item representativeItem;
    private Integer representativeCategoryId;

    public int getId() {
        return id;
    }

    public MapElementType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Integer getCityId() {
        return cityId;
    }

    public GPSPosition getPosition() {
        // Returns the stored position only when Tools.isGPSPositionLegal accepts it, and null
        // otherwise. toString prints the raw field instead, so log output can show a position that
        // this getter hides.
        return Tools.isGPSPositionLegal(position) ? position : null;
    }

    public String getDescription() {
        return description;
    }

    public int getNumberOfTotalItems() {
        return numberOfTotalItems;
    }

    public int getNumberOfAvailableItems() {
        return numberOfAvailableItems;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public Item getRepresentativeItem() {
        return representativeItem;
    }

    public Integer getRepresentativeCategoryId() {
        return representativeCategoryId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MapElement [id=");
        builder.append(id);
        builder.append(", type=");
        builder.append(type);
        builder.append(", name=");
        builder.append(name);
        builder.append(", cityId=");
        builder.append(cityId);
        builder.append(", position=");
        builder.append(position);
        builder.append(", description=");
        builder.append(description);
        builder.append(", numberOfTotalItems=");
        builder.append(numberOfTotalItems);
        builder.append(", numberOfAvailableItems=");
        builder.append(numberOfAvailableItems);
        builder.append(", categories=");
        builder.append(categories);
        builder.append(", representativeItem=");
        builder.append(representativeItem);
        builder.append(", representativeCategoryId=");
        builder.append(representativeCategoryId);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is 31 plus id; for example, id 7 gives 38. This matches equals, which compares
        // only id. Counts, position and categories never affect identity, so an element with
        // updated counts is still equal to the older one with the same id.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so subclasses never compare equal to a MapElement.
        if (getClass() != obj.getClass())
            return false;
        MapElement other = (MapElement) obj;
        if (id != other.id)
            return false;
        return true;
    }

}
