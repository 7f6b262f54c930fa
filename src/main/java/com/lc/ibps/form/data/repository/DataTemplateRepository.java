package com.lc.ibps.form.data.repository;

import java.util.Collections;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;

/**
 * 业务数据模版仓库。
 */
@Repository
public class DataTemplateRepository extends AbstractRepository<DataTemplatePo> {

	public DataTemplateRepository() {
		super(DataTemplatePo.class, "IBPS_DATA_TEMPLATE");
	}

	public DataTemplatePo getByKey(String key) {
		return findOne("KEY_ = ?", key);
	}

	/** 是否有数据模版的属性匹配其中某个 LIKE 模式（如 "%打印模版id%"）。 */
	public Boolean checkPrintTempalteUsed(String[] likePatterns) {
		if (likePatterns.length == 0) {
			return false;
		}
		return count(String.join(" OR ", Collections.nCopies(likePatterns.length, "ATTRS_ LIKE ?")), (Object[]) likePatterns) > 0;
	}
}
