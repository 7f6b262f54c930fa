package com.lc.ibps.base.db.mybatis;

/**
 * 数据库方言。表与视图的结构经 JDBC 元数据读取，各类数据库共用，方言不另有成员。
 */
public abstract class Dialect {
}
