package com.lc.ibps.form.form.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单定义仓库。
 */
@Repository
public class FormDefRepository extends AbstractRepository<FormDefPo> {

	@Resource
	@Lazy
	private FormBoRepository formBoRepository;

	public FormDefRepository() {
		super(FormDefPo.class, "IBPS_FORM_DEF");
	}

	/** 是否已有别的表单定义（不算 id 自己）用了这个 key。 */
	public boolean isFormKeyExists(String key, String id) {
		return count("KEY_ = ? AND ID_ <> ?", key, id == null ? "" : id) > 0;
	}

	public FormDefPo getByFormKey(String formKey) {
		return findOne("KEY_ = ?", formKey);
	}

	/** 设计模式为 mode、绑定编码（业务对象编码或表名）为 code 的表单，按名称。 */
	public List<FormDefPo> findByModeAndCode(String mode, String code) {
		return find("MODE_ = ? AND ID_ IN (SELECT FORM_ID_ FROM IBPS_FORM_BO WHERE BO_CODE_ = ?) ORDER BY NAME_", mode, code);
	}

	/** 表单 key 的表单定义（历史版本另存，这里只有当前一份）；isCascade 时带上绑定的业务对象。 */
	public FormDefPo getMainByFormKey(String formKey, boolean isCascade) {
		FormDefPo po = getByFormKey(formKey);
		if (po != null && isCascade) {
			po.setFormBo(formBoRepository.getByFormKey(formKey));
		}
		return po;
	}

	/** 表单绑定的业务对象。 */
	public FormBoPo getFormBoByFormKey(String formKey) {
		return formBoRepository.getByFormKey(formKey);
	}
}
