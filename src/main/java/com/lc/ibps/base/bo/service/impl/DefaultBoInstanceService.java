package com.lc.ibps.base.bo.service.impl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.data.logger.event.DataLogListener;

/**
 * 业务对象数据的读写，以及业务数据日志的开关（com.lc.ibps.bo.data.log.*）。
 */
@Service
public class DefaultBoInstanceService {

	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	/** 新数据对象（见 BoInstanceRepository.getDataObjectModelByCode）。 */
	public DataObjectModel createDataObject(String boCode, Integer boVersion, String data) {
		return boInstanceRepository.getDataObjectModelByCode(boCode, boVersion, data);
	}

	/** 逐个保存数据对象及其子表的行。 */
	public void save(String saveMode, DataObjectModel... models) {
		for (DataObjectModel model : models) {
			save(saveMode, model, true);
		}
	}

	/** 保存数据对象（含子表）的语句，不执行；list 不用。 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<?> list, DataObjectModel model) {
		BoDefPo def = boDefRepository.getByCode(model.getBoDef().getCode(), model.getBoDef().getVersion());
		return boInstanceRepository.createSaveSql(def, model.getData(), true);
	}

	/** 保存数据对象的主记录，saveSub 时连同子表的行；定义按模型的编码、版本读出。 */
	public BoResultVo save(String saveMode, DataObjectModel model, boolean saveSub) {
		boInstanceRepository.checkSaveMode(saveMode);
		BoDefPo def = boDefRepository.getByCode(model.getBoDef().getCode(), model.getBoDef().getVersion());
		Pair<SqlMapVo, Map<String, List<Object[]>>> pair = boInstanceRepository.createSaveSql(def, model.getData(), saveSub);
		boInstanceRepository.execute(def, pair.getSecond());
		return new BoResultVo(def, pair.getFirst().getOp(), pair.getFirst().getMainKey());
	}

	public DataObjectModel getDataObject(String saveMode, String id, String boCode, Integer boVersion) {
		return boInstanceRepository.getDataObjectModel(saveMode, id, boCode, boVersion);
	}

	/** 把 data 的各个键合并到数据对象中（同名键被替换）。 */
	public void mergerDataObject(DataObjectModel model, String data) {
		boInstanceRepository.mergeDataObjectModel(model, data);
	}

	public void removeDataObject(String saveMode, String boCode, Integer boVersion, String[] ids) {
		boInstanceRepository.checkSaveMode(saveMode);
		BoDefPo def = boDefRepository.getByCode(boCode, boVersion);
		boInstanceRepository.execute(def, boInstanceRepository.createRemoveSql(def, ids));
	}

	/** 是否记录业务数据的变更日志。 */
	public boolean isUpdateLogOpenning() {
		return AppUtil.getProperty("com.lc.ibps.bo.data.log.enabled", Boolean.class, false);
	}

	/** 变更日志是否也比较子对象。 */
	public boolean isUpdateSubLogOpenning() {
		return AppUtil.getProperty("com.lc.ibps.bo.data.log.sub.enabled", Boolean.class, false);
	}

	/** 记录变更日志的类。 */
	public String getDataLoggerClassName() {
		return AppUtil.getProperty("com.lc.ibps.bo.data.log.class", String.class, DataLogListener.class.getName());
	}
}
