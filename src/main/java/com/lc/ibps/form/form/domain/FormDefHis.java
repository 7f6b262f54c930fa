/*
 * Stores design history records for form definitions. On request, it first deploys a record as a
 * live definition through FormDef.save. The history's parentId links it to that definition, and
 * deploy fills parentId in when a new definition is created. Business-object bindings of history
 * records live in their own repository and are rewritten on every save.
 */
package com.lc.ibps.form.form.domain;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.form.form.persistence.entity.FormBoHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormBoHisRepository;
import com.lc.ibps.form.form.repository.FormDefHisRepository;
import com.lc.ibps.form.form.repository.FormDefRepository;

/**
 * 表单定义历史领域对象。
 */
@Service
@Scope("prototype")
public class FormDefHis {

	@Resource
	private FormDefHisRepository formDefHisRepository;
	@Resource
	private FormBoHisRepository formBoHisRepository;
	@Resource
	private FormDefRepository formDefRepository;
	@Resource
	private FormDef formDef;

	/**
	 * 保存历史记录：id 为空或还没有这条记录时新增，否则修改；业务对象绑定随之重写。
	 * saveAndDeploy 时先把这份设计发布为表单定义 parentId（没有 parentId 时新建，新 id 写回 parentId）。
	 */
	public void save(FormDefHisPo po, boolean saveAndDeploy) {
		if (saveAndDeploy) {
			// Deploy runs first so the parentId it sets is stored with the history record.
			deploy(po);
		}
		FormDefHisPo old = BeanUtils.isEmpty(po.getId()) ? null : formDefHisRepository.get(po.getId());
		if (old == null) {
			// An id with no stored row is cleared before create, and createTime is set only here;
			// updates keep the stored createTime.
			po.setId(null);
			po.setCreateTime(new Date());
			formDefHisRepository.create(po);
		} else {
			po.setCreateTime(old.getCreateTime());
			formDefHisRepository.update(po);
		}
		formBoHisRepository.deleteByFormId(po.getId());
		if (po.getFormBo() != null) {
			FormBoHisPo formBo = new FormBoHisPo();
			BeanUtils.copyNotNullProperties(formBo, po.getFormBo());
			// The copied binding gets a cleared id and the history record's id as its form id, so
			// it belongs to this history record, not to the deployed definition.
			formBo.setId(null);
			formBo.setFormId(po.getId());
			formBoHisRepository.create(formBo);
		}
	}

	private void deploy(FormDefHisPo po) {
		if (formDefRepository.isFormKeyExists(po.getKey(), po.getParentId())) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.error.key"));
		}
		FormDefPo def = new FormDefPo();
		BeanUtils.copyNotNullProperties(def, po);
		// parentId becomes the definition's id: a null parentId makes FormDef.save create a
		// definition, and an existing one is updated in place.
		def.setId(po.getParentId());
		formDef.save(def);
		po.setParentId(def.getId());
	}

	/** 删除历史记录及其业务对象绑定。 */
	public void deleteByIds(String[] ids) {
		for (String id : ids) {
			formDefHisRepository.delete(id);
			// History rows and their bindings share the history id, so both are removed with the
			// same id.
			formBoHisRepository.deleteByFormId(id);
		}
	}
}
