/*
 * Thin wrapper over FormFieldRepository for creating and updating form fields. It also scans all
 * auto-number fields for one whose field options name a given identity alias.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.repository.FormFieldRepository;

/**
 * 表单字段领域对象。
 */
@Service
@Scope("prototype")
public class FormField {

	@Resource
	private FormFieldRepository formFieldRepository;

	/** 新增；po 已有 id 时沿用。 */
	public void create(FormFieldPo po) {
		formFieldRepository.create(po);
	}

	public void update(FormFieldPo po) {
		formFieldRepository.update(po);
	}

	/** 是否有表单的自动编号字段用了别名 alias。 */
	public boolean checkAutoNumber(String alias) {
		// Loads every auto-number field and parses its fieldOptions JSON, stopping at the first
		// whose identity equals alias; the cost grows with the number of such fields.
		for (FormFieldPo po : formFieldRepository.findByFieldType(FieldType.AUTO_NUMBER.key())) {
			if (alias.equals(JacksonUtil.toMap(po.getFieldOptions()).get("identity"))) {
				return true;
			}
		}
		return false;
	}
}
