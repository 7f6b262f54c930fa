/*
 * Declares the read and export side of the /data/template routes. Most endpoints take a generic
 * APIRequest by POST, or a plain key or id string by GET. They return APIResult envelopes holding
 * pages, lists, maps, DataTemplateVo, DataTemplatePo or strings. The export endpoints mix styles:
 * some return void and others an APIResult. IDataTemplateMgrService uses the same prefix, so
 * neither interface may reuse the other's method-and-path pair when both are mapped together.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.vo.DataTemplateVo;
import com.lc.ibps.form.vo.DataTemplateTransferVo;
import com.lc.ibps.form.vo.DataTransferVo;

/**
 * 数据模版查询、取数与导出接口。
 */
@RequestMapping("/data/template")
@ResponseBody
public interface IDataTemplateService {

	@PostMapping("/query")
	APIResult<APIPageList<DataTemplatePo>> query(APIRequest request);

	@PostMapping("/queryDataByKey")
	APIResult<Object> queryDataByKey(APIRequest request);

	/**
	 * The wildcard APIPageList<?> leaves the element type open, so clients cannot rely on a fixed
	 * element class in the page.
	 */
	@PostMapping("/queryDataTable")
	APIResult<APIPageList<?>> queryDataTable(APIRequest request);

	@PostMapping("/queryTreeData")
	APIResult<List<?>> queryTreeData(APIRequest request);

	@PostMapping("/querySelectorDataByKey")
	APIResult<DataTemplateVo> querySelectorDataByKey(APIRequest request);

	@GetMapping("/getSelectorDataByKey")
	APIResult<DataTemplateVo> getSelectorDataByKey(String dataTemplateKey);

	@PostMapping("/querySelectorData")
	APIResult<List<?>> querySelectorData(APIRequest request);

	@PostMapping("/queryLinkageData")
	APIResult<Object> queryLinkageData(APIRequest request);

	@PostMapping("/queryLinkData")
	APIResult<Map<String, Object>> queryLinkData(APIRequest request);

	@GetMapping("/customDialog")
	APIResult<String> customDialog(String dataTemplateKey);

	@PostMapping("/queryLinkDataByKey")
	APIResult<List<?>> queryLinkDataByKey(APIRequest request);

	@PostMapping("/queryDataById")
	APIResult<Map<String, Object>> queryDataById(APIRequest request);

	@PostMapping("/transfer")
	APIResult<List<DataTransferVo>> transfer(List<DataTransferVo> dataTransferVos);

	@PostMapping("/transferObject")
	APIResult<Map<String, Object>> transferObject(List<DataTransferVo> dataTransferVos);

	@PostMapping("/transferByIds")
	APIResult<Map<String, Object>> transferByIds(DataTemplateTransferVo dataTemplateTransferVo);

	/**
	 * Returns the DataTemplatePo entity, whereas getByKey and getById below return a String inside
	 * the envelope for the same kind of lookup value.
	 */
	@GetMapping("/get")
	APIResult<DataTemplatePo> get(String dataTemplateId);

	@GetMapping("/getByKey")
	APIResult<String> getByKey(String dataTemplateKey);

	@GetMapping("/getById")
	APIResult<String> getById(String dataTemplateId);

	/**
	 * Takes the two boolean flags alongside the id. getBuildDataByKey below takes the same flags
	 * with a key instead of an id.
	 */
	@GetMapping("/getBuildDataById")
	APIResult<String> getBuildDataById(String dataTemplateId, boolean isRightsFilter, boolean isFilterForm);

	@GetMapping("/getBuildDataByKey")
	APIResult<String> getBuildDataByKey(String dataTemplateKey, boolean isRightsFilter, boolean isFilterForm);

	@GetMapping("/getTemplateData")
	APIResult<Map<String, Object>> getTemplateData(String dataTemplateKeys);

	@GetMapping("/isKeyExists")
	APIResult<Boolean> isKeyExists(String dataTemplateId, String dataTemplateKey);

	/**
	 * Returns void, so this mapping produces no APIResult envelope. exportDataNew below accepts
	 * the same APIRequest type and answers with a string-to-string map instead.
	 */
	@PostMapping("/exportData")
	void exportData(APIRequest request);

	@PostMapping("/exportDataNew")
	APIResult<Map<String, String>> exportDataNew(APIRequest request);

	/**
	 * A GET that takes a list of ids and declares a checked Exception, which Java callers must
	 * handle or rethrow. Like exportData, it returns no envelope.
	 */
	@GetMapping("/exportTemplate")
	void exportTemplate(List<String> templateIds) throws Exception;

	@PostMapping("/checkExportData")
	APIResult<Void> checkExportData(APIRequest request);

	/**
	 * Takes a MultipartFile, so the request must be multipart/form-data. The payload comes back as
	 * a list of string lists.
	 */
	@PostMapping("/upload")
	APIResult<List<List<String>>> upload(MultipartFile file);
}
