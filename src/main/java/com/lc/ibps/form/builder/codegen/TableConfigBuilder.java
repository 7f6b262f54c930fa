/*
 * Fills the display name of the business object bound to each table configuration by looking the
 * object up through the repository bean.
 */
package com.lc.ibps.form.builder.codegen;

import java.util.List;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;

/**
 * 表配置的展示数据。
 */
public final class TableConfigBuilder {

	private TableConfigBuilder() {
	}

	public static void build(List<TableConfigPo> list) {
		for (TableConfigPo po : list) {
			build(po);
		}
	}

	/** 填写绑定业务对象的名称（业务对象已不存在时为空）；po 可为 null。 */
	public static void build(TableConfigPo po) {
		if (po != null && StringUtil.isNotEmpty(po.getBoId())) {
			// Makes one repository lookup per record, so n bound configurations cost n lookups.
			// Records with no bound object keep their name untouched.
			BoDefPo boDef = AppUtil.getBean(BoDefRepository.class).get(po.getBoId());
			po.setBoName(boDef == null ? null : boDef.getName());
		}
	}
}
