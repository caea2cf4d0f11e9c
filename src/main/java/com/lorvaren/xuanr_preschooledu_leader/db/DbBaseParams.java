/*
 * Holds the table and column name strings that DbMessageDao passes to xUtils WhereBuilder and
 * Selector; TABLE_DATETIME equals the literal "datetime" used for ordering there.
 */
package com.lorvaren.xuanr_preschooledu_leader.db;

public class DbBaseParams {
    public final static String DATABASE_NAME = "push";
    public final static String TABLE_NAME = "PUSHMESSAGE";
    public final static String TABLE_ID = "id";
    public final static String TABLE_TYPE = "type";
    public final static String TABLE_IMAGEURL = "imgurl";
    public final static String TABLE_TITLE = "title";
    public final static String TABLE_CONTENT = "content";
    public final static String TABLE_COMEFROM = "comefrom";
    public final static String TABLE_STATE = "state";
    public final static String TABLE_DATETIME = "datetime";
    public final static String TABLE_ACTIVITYID = "activityid";
}
