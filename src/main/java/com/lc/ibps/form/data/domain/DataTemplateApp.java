/*
 * Domain service for the mobile configurations of data templates. It validates and stores a
 * configuration and, when the configuration is marked default, asks the repository to make it the
 * default for its template key.
 */
package com.lc.ibps.form.data.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.repository.DataTemplateAppRepository;

/**
 * 数据模版移动端配置领域对象。
 */
@Service
@Scope("prototype")
public class DataTemplateApp {

	@Resource
	private DataTemplateAppRepository dataTemplateAppRepository;

	/** 没有 id 时新增，否则修改；config 须是 JSON 对象；存为默认时同一数据模版的其他配置不再默认。 */
	public void save(DataTemplateAppPo po) {
		// A blank config is allowed, but anything non-blank must parse as a JSON object, so an
		// array such as [1] is rejected.
		if (StringUtil.isNotBlank(po.getConfig()) && !JacksonUtil.isJsonObject(po.getConfig())) {
			throw new BaseException(StateEnum.ERROR_FORM_DATATPL_APP.getCode(), I18nUtil.getMessage("com.lc.ibps.form.data.domain.DataTemplateApp.config"));
		}
		// Normalises the flag so that any value other than "Y", including null or "y", is stored
		// as "N".
		if (!"Y".equals(po.getIsDefault())) {
			po.setIsDefault("N");
		}
		if (BeanUtils.isEmpty(po.getId())) {
			dataTemplateAppRepository.create(po);
		} else {
			dataTemplateAppRepository.update(po);
		}
		// Runs after create so that a new record already has the id passed to updateDefault.
		if ("Y".equals(po.getIsDefault())) {
			dataTemplateAppRepository.updateDefault(po.getTemplateKey(), po.getId());
		}
	}

	public void deleteByIds(String[] ids) {
		dataTemplateAppRepository.deleteByIds(ids);
	}

	/** 设为所属数据模版的默认配置。 */
	public void setDefault(String id) {
		// Loads the configuration to find the template key it belongs to.
		DataTemplateAppPo po = dataTemplateAppRepository.get(id);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_FORM_DATATPL_APP.getCode(), I18nUtil.getMessage("com.lc.ibps.form.data.domain.DataTemplateApp.notFound", new Object[] { id }));
		}
		dataTemplateAppRepository.updateDefault(po.getTemplateKey(), id);
	}
}
