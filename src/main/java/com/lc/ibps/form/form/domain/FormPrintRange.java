/*
 * Replaces the usage ranges of one print template. The stored ranges are deleted first, then one
 * range row is created for each non-blank item of a comma-separated string.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.persistence.entity.FormPrintRangePo;
import com.lc.ibps.form.form.repository.FormPrintRangeRepository;

/**
 * 表单打印模版使用范围领域对象。
 */
@Service
@Scope("prototype")
public class FormPrintRange {

	@Resource
	@Lazy
	private FormPrintRangeRepository formPrintRangeRepository;

	/** 以逗号分隔的各范围替换模版原有的范围（空白项略去）。 */
	public void save(String formPrintTemplateId, String range) {
		// Deletion comes first, so an empty or all-blank string leaves the template with no
		// ranges; for example, " a, ,b" stores a and b.
		formPrintRangeRepository.deleteByTemplateId(formPrintTemplateId);
		for (String item : range.split(",")) {
			if (StringUtil.isNotBlank(item)) {
				FormPrintRangePo po = new FormPrintRangePo();
				po.setTemplateId(formPrintTemplateId);
				po.setRange(item.trim());
				formPrintRangeRepository.create(po);
			}
		}
	}
}
