/*
 * Keeps the versions of a print template, grouped by key and form key, consistent about which one
 * is main. save creates or updates a version and, when it is main, demotes the others in the
 * group. deploy computes the next version number and saves the template as a new main version, and
 * setMainVersion reloads a version and saves it as main. Deleting a version also deletes its usage
 * ranges.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.repository.FormPrintRangeRepository;
import com.lc.ibps.form.form.repository.FormPrintTemplateRepository;

/**
 * 表单打印模版领域对象：一个模版（key 与 formKey 相同）的各个版本中至多一个主版本。
 */
@Service
@Scope("prototype")
public class FormPrintTemplate {

	@Resource
	@Lazy
	private FormPrintTemplateRepository formPrintTemplateRepository;
	@Resource
	@Lazy
	private FormPrintRangeRepository formPrintRangeRepository;

	/** 没有 id 时新增（缺省为新模版的第 1 版、主版本），否则修改；存为主版本时其余版本不再是主版本。 */
	public void save(FormPrintTemplatePo po) {
		if (BeanUtils.isEmpty(po.getId())) {
			// A new template without a key gets a generated one and so starts its own group;
			// version 1 and main are applied only when the caller left them empty.
			if (StringUtil.isBlank(po.getKey())) {
				po.setKey(UniqueIdUtil.getId());
			}
			if (po.getVersion() == null) {
				po.setVersion(1);
			}
			if (StringUtil.isBlank(po.getIsMain())) {
				po.setIsMain("Y");
			}
			formPrintTemplateRepository.create(po);
		} else {
			formPrintTemplateRepository.update(po);
		}
		// Demotion runs after create or update so po's id is available for the self-check; every
		// other row whose flag is not N, including null, is set to N and updated.
		if ("Y".equals(po.getIsMain())) {
			for (FormPrintTemplatePo other : formPrintTemplateRepository.findByKeyFormKey(po.getKey(), po.getFormKey())) {
				if (!other.getId().equals(po.getId()) && !"N".equals(other.getIsMain())) {
					other.setIsMain("N");
					formPrintTemplateRepository.update(other);
				}
			}
		}
	}

	/** 发布新版：模版已有最大版本号加 1，作为新的主版本。 */
	public void deploy(FormPrintTemplatePo po) {
		// Starts at 0 and counts a null version as 0, so with versions 1, 2 and 4 stored the new
		// version is 5, and a group with no rows gets 1.
		int version = 0;
		for (FormPrintTemplatePo other : formPrintTemplateRepository.findByKeyFormKey(po.getKey(), po.getFormKey())) {
			version = Math.max(version, other.getVersion() == null ? 0 : other.getVersion());
		}
		// Clearing the id makes save create a new row instead of overwriting the version that was
		// passed in.
		po.setId(null);
		po.setVersion(version + 1);
		po.setIsMain("Y");
		save(po);
	}

	public void setMainVersion(String formPrintTemplateId) {
		FormPrintTemplatePo po = formPrintTemplateRepository.get(formPrintTemplateId);
		if (po == null) {
			// An unknown id fails with the StateEnum code and text instead of saving anything.
			throw new BaseException(StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getCode(), StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getText());
		}
		po.setIsMain("Y");
		save(po);
	}

	/** 删除模版（这一版本）及其使用范围。 */
	public void deleteByTemplateId(String formPrintTemplateId) {
		formPrintRangeRepository.deleteByTemplateId(formPrintTemplateId);
		formPrintTemplateRepository.delete(formPrintTemplateId);
	}
}
