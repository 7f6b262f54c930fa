/*
 * Builds SQL for saving, deleting and logically deleting business object data, without running it.
 * The save path first checks the save mode through BoInstanceRepository and then asks
 * DefaultBoInstanceService for the statements. The two delete paths load the full definition by
 * code and version from BoDefRepository and let BoInstanceRepository build the statement map,
 * which goes from SQL text to parameter arrays. All three dependencies are injected lazily.
 */
package com.lc.ibps.base.bo.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;

/**
 * 业务对象数据的语句：保存、删除与逻辑删除，只生成不执行（执行见 DefaultBoInstanceService）。
 */
@Component
public class BoInstaneHelper {

	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	/** 保存数据对象（含子表）的语句；first 是交给 saveBoData2Table 的列表（不用）。 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveType, DataObjectModel model) {
		// The save mode is checked before any statement is built.
		boInstanceRepository.checkSaveMode(saveType);
		List<String> list = new ArrayList<String>();
		// The caller gets as first the same list instance that the service received, so anything
		// the service adds to it is visible there.
		return Pair.of(list, boInstanceService.createSaveBoData2TableSql(list, model));
	}

	/** 删除记录及其各级子表的行（mode 为 all）。 */
	public Map<String, List<Object[]>> createRemoveDataObjectSql(String mode, String boCode, Integer version, String[] ids) {
		// getByCode throws ERROR_FORM_BO_NOT_EXIST when no definition has this code and version,
		// so an unknown object never reaches statement building.
		return boInstanceRepository.createRemoveSql(boDefRepository.getByCode(boCode, version), ids);
	}

	/**
	 * 逻辑删除记录（见 BoInstanceRepository.createRemoveLogicSql），子表的行不动；这里没有搜索索引，
	 * isOpenEsSyncOnline 不改变语句。
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String mode, String boCode, Integer version, String[] ids,
			boolean isOpenEsSyncOnline) {
		// Uses the same lookup as the full delete, so an unknown code and version fail the same
		// way.
		return boInstanceRepository.createRemoveLogicSql(boDefRepository.getByCode(boCode, version), ids);
	}
}
