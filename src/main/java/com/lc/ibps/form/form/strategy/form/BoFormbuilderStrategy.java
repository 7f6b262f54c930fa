/*
 * Loads a business object definition, either by id or as the last entry found for a code. It
 * converts the definition recursively into a TableVo whose fields are its attributes and whose sub
 * tables are its child definitions. The shared form-building logic in FormDataFormbuilderStrategy
 * then works on that TableVo.
 */
package com.lc.ibps.form.form.strategy.form;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.vo.TableVo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 绑定业务对象的表单（bo 模式）：表为业务对象定义，字段为其属性，子表为子对象。
 */
public class BoFormbuilderStrategy extends FormDataFormbuilderStrategy {

	public BoFormbuilderStrategy() {
		super(FormMode.BO.key());
	}

	@Override
	protected TableVo load(String boCode, String boDefId) {
		BoDefRepository repository = AppUtil.getBean(BoDefRepository.class);
		BoDefPo def = null;
		if (StringUtil.isNotBlank(boDefId)) {
			def = repository.get(boDefId);
		} else {
			List<BoDefPo> versions = repository.findByCode(boCode);
			// Without an id, the last entry of findByCode is read again by id, so the definition
			// used is the final one in that list's order; an empty list leads to the error below.
			def = versions.isEmpty() ? null : repository.get(versions.get(versions.size() - 1).getId());
		}
		if (def == null) {
			// The error names whichever identifier was used for the lookup.
			String bo = StringUtil.isNotBlank(boDefId) ? boDefId : boCode;
			throw new BaseException(StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), bo), bo);
		}
		return toTable(def);
	}

	/**
	 * Recurses through getSubDefList, so child definitions at any depth become nested sub tables.
	 */
	private static TableVo toTable(BoDefPo def) {
		TableVo table = new TableVo();
		table.setId(def.getId());
		table.setCode(def.getCode());
		table.setName(def.getName());
		table.setRelation(def.getRelation());
		table.setPk(def.getPk());
		table.setFields(new ArrayList<>());
		for (BoAttributePo attr : def.getAttrList()) {
			table.getFields().add(fieldOf(attr.getCode(), attr.getName(), attr.getDataType()));
		}
		table.setSubTableList(new ArrayList<TableVo>());
		for (BoDefPo sub : def.getSubDefList()) {
			table.getSubTableList().add(toTable(sub));
		}
		return table;
	}
}
