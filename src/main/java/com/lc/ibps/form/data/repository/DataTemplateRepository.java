package com.lc.ibps.form.data.repository;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.core.util.JacksonUtil;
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

	/** 结束一次读取：清除线程内的跳过内置模版标志。 */
	public void removeSkipCache() {
		removeSkipInternal();
	}

	/** 属性中 form_key 或 detail_form_key 为 formKey 的数据模版。 */
	public List<DataTemplatePo> findByFormKey(String formKey) {
		List<DataTemplatePo> list = find("ATTRS_ LIKE ?", "%" + formKey + "%");
		list.removeIf(po -> {
			Map<String, Object> attrs = JacksonUtil.toMap(po.getAttrs());
			return !formKey.equals(attrs.get("form_key")) && !formKey.equals(attrs.get("detail_form_key"));
		});
		return list;
	}
}
