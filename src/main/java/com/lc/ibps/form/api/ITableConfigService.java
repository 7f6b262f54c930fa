/*
 * Declares the read routes under /codegen/tableConfig. These are a paged APIRequest query,
 * TableConfigPo lookups by id or tableName, and a family of GETs listing tables, columns and
 * FieldConfigPo rows for a given boId and dsAlias. Most answers are lists of string maps.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;

/**
 * 代码生成器表配置查询接口，以及数据源的表与列。
 */
@RequestMapping("/codegen/tableConfig")
@ResponseBody
public interface ITableConfigService {

	@PostMapping("/query")
	APIResult<APIPageList<TableConfigPo>> query(APIRequest request);

	@GetMapping("/design")
	APIResult<Map<String, String>> design(String id);

	@GetMapping("/findByName")
	APIResult<List<Map<String, String>>> findByName(String tableName);

	/**
	 * findTable and ptableList share one parameter list, as do pcolumnList and columnList below;
	 * only the path tells each pair apart.
	 */
	@GetMapping("/findTable")
	APIResult<List<Map<String, String>>> findTable(String tableName, String tableSource, String boId, String dsAlias);

	@GetMapping("/ptableList")
	APIResult<List<Map<String, String>>> ptableList(String tableName, String tableSource, String boId, String dsAlias);

	@GetMapping("/pcolumnList")
	APIResult<List<Map<String, String>>> pcolumnList(String tableName, String columnName, String boId, String dsAlias);

	@GetMapping("/columnList")
	APIResult<List<Map<String, String>>> columnList(String tableName, String columnName, String boId, String dsAlias);

	@GetMapping("/get")
	APIResult<TableConfigPo> get(String id);

	@GetMapping("/fieldList")
	APIResult<List<FieldConfigPo>> fieldList(String tableName, String boId, String dsAlias);

	/**
	 * Takes a boolean throwException next to the tableName and returns a single TableConfigPo.
	 */
	@GetMapping("/loadCascadeByTableName")
	APIResult<TableConfigPo> loadCascadeByTableName(String tableName, boolean throwException);
}
