/*
 * Maps each design mode key to one shared strategy instance, created once when the class loads,
 * and rebuilds designer data from a stored form definition or history record. getData and
 * getHisData load the record, throw a BaseException when it is absent, and hand off to buildData.
 * buildData looks up the bound code only when needed, puts the record id into the JSON and lets
 * the strategy write the code in.
 */
package com.lc.ibps.form.form.strategy.form;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;
import com.lc.ibps.form.form.repository.FormDefHisRepository;
import com.lc.ibps.form.form.repository.FormDefRepository;

/**
 * 按设计模式取表单构建策略，并由存储的表单构建设计器数据。
 */
public final class FormbuilderStrategyFactory {

	/**
	 * Filled only in the static block and only read afterwards; the same strategy instances serve
	 * all callers.
	 */
	private static final Map<String, IFormbuilderStrategy> STRATEGIES = new HashMap<String, IFormbuilderStrategy>();

	static {
		STRATEGIES.put(FormMode.BO.key(), new BoFormbuilderStrategy());
		STRATEGIES.put(FormMode.TABLE.key(), new TableFormbuilderStrategy());
		STRATEGIES.put(FormMode.CODE_GEN.key(), new CodeGenFormbuilderStrategy());
	}

	private FormbuilderStrategyFactory() {
	}

	public static IFormbuilderStrategy get(String mode) {
		IFormbuilderStrategy strategy = STRATEGIES.get(mode);
		// An unknown or null mode raises an error instead of returning null.
		if (strategy == null) {
			throw new BaseException(StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("com.lc.ibps.form.form.strategy.form.FormbuilderStrategyFactory.mode", mode));
		}
		return strategy;
	}

	/**
	 * 表单定义 formDefId 的设计器数据：存储的表单 JSON，id 为表单定义的 id；boCode 为空时用表单绑定的编码。
	 */
	public static String getData(IFormbuilderStrategy strategy, String boCode, String formDefId) {
		FormDefRepository repository = AppUtil.getBean(FormDefRepository.class);
		FormDefPo po = repository.get(formDefId);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("com.lc.ibps.form.form.repository.FormDefRepository.notFound", formDefId));
		}
		// The binding lookup is wrapped in a Supplier so the repository is queried only when
		// boCode is blank.
		return buildData(strategy, boCode, po, () -> repository.getFormBoByFormId(formDefId));
	}

	/**
	 * 表单定义历史 formDefId 的设计器数据：存储的表单 JSON，id 为这条历史记录的 id；
	 * boCode 为空时用历史记录绑定的编码。
	 */
	public static String getHisData(IFormbuilderStrategy strategy, String boCode, String formDefId) {
		FormDefHisRepository repository = AppUtil.getBean(FormDefHisRepository.class);
		FormDefHisPo po = repository.get(formDefId);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("com.lc.ibps.form.form.strategy.form.FormbuilderStrategyFactory.notFound", formDefId));
		}
		// FormDefHisPo is passed where a FormDefPo is expected, so history records take the same
		// path and keep their own id.
		return buildData(strategy, boCode, po, () -> repository.getFormBoByFormId(formDefId));
	}

	/** 存储的表单 JSON，id 为 po 的 id；boCode 为空时用 formBo 给出的绑定（可为 null）的编码。 */
	private static String buildData(IFormbuilderStrategy strategy, String boCode, FormDefPo po, Supplier<? extends FormBoPo> formBo) {
		String code = boCode;
		if (StringUtil.isBlank(code)) {
			FormBoPo bo = formBo.get();
			code = bo == null ? null : bo.getBoCode();
		}
		Map<String, Object> form = JacksonUtil.toMap(po.getData());
		// The stored id is overwritten with the record's id, so history data carries the history
		// id rather than the live form's id.
		form.put("id", po.getId());
		return strategy.buildData(form, code);
	}
}
