package com.lc.ibps.base.db.jdbc;

import org.springframework.stereotype.Component;

/**
 * JdbcTemplate 提供者。各数据源的 JdbcTemplate 由 DataSourceUtil.getJdbcTemplate(别名) 取得，
 * 这个 bean 只是被注入，不另有成员。
 */
@Component
public class JdbcTemplateProvider {
}
