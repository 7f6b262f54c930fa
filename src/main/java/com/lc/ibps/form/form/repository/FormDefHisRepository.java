/*
 * Reads form definition history from IBPS_FORM_DEF_HIS and, when asked, fills each record's
 * binding from FormBoHisRepository. Queries can be narrowed by design mode.
 */
package com.lc.ibps.form.form.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormBoHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;

/**
 * 表单定义历史仓库。
 */
@Repository
public class FormDefHisRepository extends AbstractRepository<FormDefHisPo> {

	@Resource
	private FormBoHisRepository formBoHisRepository;

	public FormDefHisRepository() {
		super(FormDefHisPo.class, "IBPS_FORM_DEF_HIS");
	}

	/** 参数 mode 不为空时只查这种设计模式的记录。 */
	@Override
	public List<FormDefHisPo> query(QueryFilter queryFilter) {
		Object mode = queryFilter.getParams().get("mode");
		// Without a mode parameter the base query runs unchanged; otherwise MODE_ is added with
		// mode as a bound argument.
		return mode == null ? super.query(queryFilter) : query(queryFilter, "MODE_ = ?", mode);
	}

	public FormBoHisPo getFormBoByFormId(String formId) {
		return formBoHisRepository.getByFormId(formId);
	}

	/** 设计器的表单 JSON；没有这条记录时为 null。 */
	public String getFormData(String id) {
		FormDefHisPo po = get(id);
		return po == null ? null : po.getData();
	}

	/** 设置了 buildInternal 标志时，给每条记录补上它的业务对象绑定。 */
	public void buildInternal(List<FormDefHisPo> list) {
		if (!isBuildInternal()) {
			return;
		}
		for (FormDefHisPo po : list) {
			// One binding lookup per record, keyed by the history record's own id, so a list of n
			// records costs n extra queries.
			po.setFormBo(getFormBoByFormId(po.getId()));
		}
	}
}
