/*
 * Declares the read routes under /data/dataset. These cover data source listings, paged dataset
 * queries, tree building, and lookups by id or key, plus table, column and SQL checks driven by a
 * DatasetVo or SqlValidateVo. Several methods declare a checked Exception, which Java callers
 * going through this interface must handle or rethrow.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.vo.DatasetVo;
import com.lc.ibps.form.vo.SqlValidateVo;

/**
 * 数据集查询接口。
 */
@RequestMapping("/data/dataset")
@ResponseBody
public interface IDatasetService {

	/**
	 * queryDataSource and queryDataSourceAll take no arguments and share the same paged
	 * DataSourceVo result type.
	 */
	@GetMapping("/queryDataSource")
	APIResult<APIPageList<DataSourceVo>> queryDataSource();

	@GetMapping("/queryDataSourceAll")
	APIResult<APIPageList<DataSourceVo>> queryDataSourceAll();

	@PostMapping("/query")
	APIResult<APIPageList<DatasetPo>> query(APIRequest request) throws Exception;

	/**
	 * Returns a typed list of DatasetTreeVo, while getDatasetTree below returns a String for the
	 * same datasetKey parameter.
	 */
	@GetMapping("/buildTree")
	APIResult<List<DatasetTreeVo>> buildTree(String datasetKey) throws Exception;

	@GetMapping("/get")
	APIResult<DatasetPo> get(String datasetId) throws Exception;

	@GetMapping("/getByKey")
	APIResult<DatasetPo> getByKey(String datasetKey) throws Exception;

	@Deprecated
	@GetMapping("/getAllDataSourceVo")
	APIResult<List<DataSourceVo>> getAllDataSourceVo() throws Exception;

	@PostMapping("/tableOrViewList")
	APIResult<List<Map<String, String>>> tableOrViewList(DatasetVo datasetVo);

	@GetMapping("/getDatasetTree")
	APIResult<String> getDatasetTree(String datasetKey) throws Exception;

	@PostMapping("/validateSql")
	APIResult<Boolean> validateSql(SqlValidateVo sqlValidateVo);

	/**
	 * columnList and findColumnList take and return the same types and differ only in their path.
	 */
	@PostMapping("/columnList")
	APIResult<List<Map<String, String>>> columnList(DatasetVo datasetVo);

	@PostMapping("/findColumnList")
	APIResult<List<Map<String, String>>> findColumnList(DatasetVo datasetVo);
}
