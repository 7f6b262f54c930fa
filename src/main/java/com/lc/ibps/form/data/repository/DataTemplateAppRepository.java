/*
 * Repository for the mobile configurations of data templates in IBPS_DATA_TEMPLATE_APP. It lists a
 * template's configurations, optionally filtered by the default flag, and switches the default
 * among them.
 */
package com.lc.ibps.form.data.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;

/**
 * 数据模版移动端配置仓库。
 */
@Repository
public class DataTemplateAppRepository extends AbstractRepository<DataTemplateAppPo> {

	public DataTemplateAppRepository() {
		super(DataTemplateAppPo.class, "IBPS_DATA_TEMPLATE_APP");
	}

	public List<DataTemplateAppPo> findByTemplateKeyDefault(String templateKey, String isDefault) {
		// Ordering by ID_ keeps the result order stable between calls.
		return find("TEMPLATE_KEY_ = ? AND IS_DEFAULT_ = ? ORDER BY ID_", templateKey, isDefault);
	}

	public List<DataTemplateAppPo> findByTemplateKey(String templateKey) {
		return find("TEMPLATE_KEY_ = ? ORDER BY ID_", templateKey);
	}

	/** 这个数据模版的配置中只有 id 这一个是默认的。 */
	public void updateDefault(String templateKey, String id) {
		// One UPDATE sets 'Y' on the row with this id and 'N' on every other row with the same
		// template key, so at most one default remains. If the id is not among them, every row
		// becomes 'N'.
		jdbcTemplate.update("UPDATE " + getTable() + " SET IS_DEFAULT_ = CASE WHEN ID_ = ? THEN 'Y' ELSE 'N' END WHERE TEMPLATE_KEY_ = ?", id, templateKey);
	}
}
