/*
 * Turns uploaded JSON records for a form into data objects of the form's bound business object,
 * and either saves them at once or only builds the SQL to save them. Both methods look up the
 * form's business-object binding, its definition and its form options the same way. They then
 * create one data object per JSON element, stamped with the current user, page version 0 and those
 * options. The SQL variant also merges each record's statements and returns them with the record
 * count and data source alias.
 */
package com.lc.ibps.form.tx.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.DataSqlVo;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

@Service
public class BoInstanceTxService {
	@Resource
	@Lazy
	private FormDefRepository formDefRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;
	
	/**
	 * Returns how many records were built and handed to a single table-mode save.
	 */
	public int saveUploadDatas(String formKey, String data) throws IOException{
		FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
		String saveMode ="table";
		BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
		FormDefPo formDefPo = formDefRepository.getByFormKey(formKey);
        String formData = JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, "");
		
		// elements() yields the items of an array or the field values of an object, and nothing
		// for a scalar, so an empty array gives an amount of 0 and an empty save.
		JsonNode jsonNode = JacksonUtil.mapper().readTree(data);
		Iterator<JsonNode> itNode = jsonNode.elements();
		int amount = 0;
		List<DataObjectModel> models= new ArrayList<>();
		while ( itNode.hasNext() ){
			JsonNode node = itNode.next();
			DataObjectModel dataObject = boInstanceService.createDataObject(formBo.getBoCode(), boDefPo.getVersion(), node.toString());
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setPageVersion(0);
			dataObject.setFormOptions(formData);
			amount++;
			models.add(dataObject);
		}
		// All records go into one save call rather than one call per record.
		boInstanceService.save(saveMode, models.toArray(new DataObjectModel[0]));
		return amount;
	}
	
	/**
	 * Builds the same data objects as saveUploadDatas but returns the SQL and its parameters
	 * instead of executing anything.
	 */
	public Pair<Pair<Integer, String>, Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>>> createSaveUploadDatasSql(String formKey, String data) throws IOException{
		FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
		BoDefPo boDefPo = boDefRepository.get(formBo.getBoId());
		FormDefPo formDefPo = formDefRepository.getByFormKey(formKey);
		String formData = JacksonFormDefDataBuilder.buildFormOptionData(formDefPo, "");
		
		JsonNode jsonNode = JacksonUtil.mapper().readTree(data);
		Iterator<JsonNode> itNode = jsonNode.elements();
		int amount = 0;
		Map<String, List<Object[]>> sqls = new HashMap<>();
		List<Pair<String, String>> pairs = new ArrayList<>();
		List<DataObjectModel> models= new ArrayList<>();
		while ( itNode.hasNext() ){
			JsonNode node = itNode.next();
			DataObjectModel dataObject = boInstanceService.createDataObject(formBo.getBoCode(), boDefPo.getVersion(), node.toString());
			dataObject.setCurUserId(ContextUtil.getCurrentUserId());
			dataObject.setPageVersion(0);
			dataObject.setFormOptions(formData);
			models.add(dataObject);
			amount++;
			
			// Each record starts with its own empty list. The first value of the returned pair
			// gives the record's main key and operation, kept in order in pairs.
			Pair<SqlMapVo, Map<String, List<Object[]>>> pair = boInstanceService.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
			pairs.add(Pair.of(pair.getFirst().getMainKey(), pair.getFirst().getOp()));
			Map<String, List<Object[]>> sqlsMap = pair.getSecond();
			Set<Map.Entry<String, List<Object[]>>> es = sqlsMap.entrySet();
			for(Map.Entry<String, List<Object[]>> e: es){
				// Parameter rows are merged by SQL key across records. If two records both produce
				// the same statement key, that key ends up with two rows.
				if(sqls.containsKey(e.getKey())){
					sqls.get(e.getKey()).addAll(e.getValue());
				}else{
					sqls.put(e.getKey(), e.getValue());
				}
			}
		}
		
		String dsAlias = boDefPo.getDsAlias();
		// A business object without its own data source alias falls back to the default one.
		if(StringUtil.isBlank(dsAlias)){
			dsAlias = DataSourceUtil.getDefaultDsAlias();
		}
		Pair<Integer, String> amountDsAlias = Pair.of(amount, dsAlias);
		
		Pair<String, DataSqlVo> codeSql = Pair.of(boDefPo.getCode(), new DataSqlVo(models, sqls));
		Pair<List<Pair<String, String>>, Pair<String, DataSqlVo>> pairsSql = Pair.of(pairs, codeSql);
		
		// The result nests as ((count, dsAlias), (list of (mainKey, op), (BO code, DataSqlVo of
		// models and merged SQL))).
		return Pair.of(amountDsAlias, pairsSql);
	}
}
