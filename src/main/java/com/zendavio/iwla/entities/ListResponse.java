/*
 * Generic page of list results: the items, plus the limit, offset and maxCount values reported
 * with them. All four are boxed and may be null.
 */
package com.zendavio.iwla.entities;

import java.util.ArrayList;

public class ListResponse<T> {

    private Integer limit;
    private Integer offset;
    private Integer maxCount;
    private ArrayList<T> listData;

    public ArrayList<T> getListData() {
        return listData;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }


}
