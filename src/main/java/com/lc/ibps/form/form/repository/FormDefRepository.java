package com.lc.ibps.form.form.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义仓库。
 */
@Repository
public class FormDefRepository extends AbstractRepository<FormDefPo> {

	public FormDefRepository() {
		super(FormDefPo.class, "IBPS_FORM_DEF");
	}

	/** 是否已有别的表单定义（不算 id 自己）用了这个 key。 */
	public boolean isFormKeyExists(String key, String id) {
		return count("KEY_ = ? AND ID_ <> ?", key, id == null ? "" : id) > 0;
	}
}
