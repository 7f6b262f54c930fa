package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.repository.FormBoRepository;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.form.repository.FormFieldRepository;

/**
 * 表单定义领域对象。
 */
@Service
@Scope("prototype")
public class FormDef {

	@Resource
	private FormDefRepository formDefRepository;
	@Resource
	private FormFieldRepository formFieldRepository;
	@Resource
	private FormBoRepository formBoRepository;
	@Resource
	private FormField formField;

	/**
	 * 保存表单定义：id 为空或还没有这条记录时新增（id 写回 po），否则修改；
	 * 字段和业务对象绑定按 po 中的重新写入。
	 */
	public void save(FormDefPo po) {
		if (BeanUtils.isEmpty(po.getId()) || formDefRepository.get(po.getId()) == null) {
			formDefRepository.create(po);
		} else {
			formDefRepository.update(po);
		}
		formFieldRepository.deleteByFormId(po.getId());
		if (po.getFields() != null) {
			for (FormFieldPo field : po.getFields()) {
				field.setFormId(po.getId());
				formField.create(field);
			}
		}
		formBoRepository.deleteByFormId(po.getId());
		FormBoPo formBo = po.getFormBo();
		if (formBo != null) {
			formBo.setId(null);
			formBo.setFormId(po.getId());
			formBoRepository.create(formBo);
		}
	}
}
