/*
 * Carries one query or write request for SpeechDBMgr: the target database, equality and LIKE
 * conditions, ordering, paging and the payload to insert. SpeechDBMgr reads the getters to build a
 * greenDAO QueryBuilder, and a value of -1 in offset, limit or pageIndex means unset, because only
 * positive values are applied. A helper can be reused through reset, but release nulls the
 * condition maps.
 */
package com.melmeria.db.cls;

import androidx.collection.ArrayMap;

import org.greenrobot.greendao.Property;

public class DBQueryHelper {
    private Property orderProperty;
    private boolean isDesc;
    private Object data;
    private int offset = -1;//sql offset
    private int limit = -1;//sql limit
    /**
     * Only used when offset is not positive and limit is positive.
     */
    private int pageIndex = -1;//startIndex = limit * pageIndex;

    private boolean isConOr;//Condition combination method is[OR], otherwise[AND]
    /**
     * The key is the value to match and the entry is the column, so two conditions with the same
     * value share one key and the later put replaces the earlier one.
     */
    private ArrayMap<String, Property> eqMap = new ArrayMap<>();
    private ArrayMap<String, Property> likeMap = new ArrayMap<>();
    private SpeechDBMgr.DB_TYPE dbType;

    public DBQueryHelper(SpeechDBMgr.DB_TYPE dbType) {
        this();
        this.dbType = dbType;
    }

    /**
     * Returns true when neither map holds a condition. A released helper, whose maps are null,
     * also counts as having none, which makes clearTitleDatas delete the whole table.
     */
    public boolean noCon() {
        return (eqMap == null || eqMap.isEmpty())
                && (likeMap == null || likeMap.isEmpty());
    }

    /**
     * After this, the add, delete and empty methods dereference null maps, so the helper must not
     * be reused.
     */
    public void release() {
        reset(null);
        likeMap = null;
        eqMap = null;
    }

    /**
     * Passing null leaves the helper without a target database, and SpeechDBMgr then builds no
     * query for it.
     */
    public void reset(SpeechDBMgr.DB_TYPE dbType) {
        if (eqMap != null) eqMap.clear();
        if (likeMap != null) likeMap.clear();

        offset = -1;
        limit = -1;
        pageIndex = -1;
        isConOr = false;
        isDesc = false;
        orderProperty = null;
        data = null;
        this.dbType = dbType;
    }

    public DBQueryHelper() {

    }

    public void addToEqMap(Property propertyValue, String property) {
        eqMap.put(property, propertyValue);
    }

    public void addToLikeMap(Property propertyValue, String property) {
        likeMap.put(property, propertyValue);
    }

    public void delItemEqMap(String property) {
        eqMap.remove(property);
    }

    public void delItemLikeMap(String property) {
        likeMap.remove(property);
    }

    public void emptyEqMap() {
        eqMap.clear();
    }

    public void emptyLikeMap() {
        likeMap.clear();
    }

    public Object getData() {
        return data;
    }

    public SpeechDBMgr.DB_TYPE getDbType() {
        return dbType;
    }

    public ArrayMap<String, Property> getEqMap() {
        return eqMap;
    }

    public ArrayMap<String, Property> getLikeMap() {
        return likeMap;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public Property getOrderProperty() {
        return orderProperty;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isConOr() {
        return isConOr;
    }

    public boolean isDesc() {
        return isDesc;
    }

    public void setConOr(boolean conOr) {
        isConOr = conOr;
    }

    /**
     * Holds a TitleData for insertTitleData or a List<TitleData> for insertTitleDatas, and each is
     * cast without a check.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void setDbType(SpeechDBMgr.DB_TYPE dbType) {
        this.dbType = dbType;
    }

    public void setDesc(boolean desc) {
        isDesc = desc;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrderProperty(Property orderProperty) {
        this.orderProperty = orderProperty;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
