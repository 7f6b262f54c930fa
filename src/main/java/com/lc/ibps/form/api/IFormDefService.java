/*
 * Declares the read, design and export routes under /form/def, the largest contract in this
 * package. Most GETs take formKey, formDefId or boCode as plain strings and return APIResult
 * envelopes around entities, strings, lists or maps. The POSTs take an APIRequest for paged
 * queries or a request object. exportForm returns void and so produces no envelope. The write
 * routes under the same prefix live in IFormDefMgrService, so new paths here must not repeat
 * theirs.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.api.form.vo.TableTreeVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.vo.ScritpRequestVo;
import com.lc.ibps.form.vo.TypeVo;
import com.lc.ibps.form.vo.VuesVo;

/**
 * 表单定义接口（查询、设计、导出）。
 */
@RequestMapping("/form/def")
@ResponseBody
public interface IFormDefService {

	@PostMapping("/query")
	APIResult<APIPageList<FormDefPo>> query(APIRequest request);

	/**
	 * query4Detail and query4FormKit below share query's APIRequest input and paged FormDefPo
	 * output, differing only in path.
	 */
	@PostMapping("/query4Detail")
	APIResult<APIPageList<FormDefPo>> query4Detail(APIRequest request);

	/**
	 * Takes a formKey together with a formDefId and answers with a Boolean in the envelope.
	 */
	@GetMapping("/isFormKeyExists")
	APIResult<Boolean> isFormKeyExists(String formKey, String formDefId);

	@GetMapping("/getMainByFormKey")
	APIResult<FormDefPo> getMainByFormKey(String formKey, boolean isCascade);

	@GetMapping("/getFormBoByFormKey")
	APIResult<FormBoPo> getFormBoByFormKey(String formKey);

	@GetMapping("/getFormBoByFormId")
	APIResult<FormBoPo> getFormBoByFormId(String formDefId);

	@GetMapping("/getPk")
	APIResult<String> getPk(String boCode, String boDefId, String mode);

	@GetMapping("/design")
	APIResult<String> design(String formDefId, String boCode, String buildMode, String mode, String template);

	@GetMapping("/getBuildFormData")
	APIResult<String> getBuildFormData(String formDefId, String mode);

	@GetMapping("/get")
	APIResult<FormDefPo> get(String formDefId);

	@GetMapping("/getFormDataByFormDefId")
	APIResult<String> getFormDataByFormDefId(String formDefId);

	/**
	 * The only POST read keyed by ids: it takes a list of formDefIds and returns a map, whereas
	 * getFormDataByFormDefId above returns a single string for one id.
	 */
	@PostMapping("/getFormDataByFormDefIds")
	APIResult<Map<String, Object>> getFormDataByFormDefIds(List<String> formDefIds);

	@GetMapping("/getFormDataByFormKey")
	APIResult<String> getFormDataByFormKey(String formKey);

	@PostMapping("/getScriptValue")
	APIResult<Object> getScriptValue(ScritpRequestVo scritpRequestVo);

	/**
	 * Takes no parameters and returns a Long inside the envelope.
	 */
	@GetMapping("/getSystemTimestamp")
	APIResult<Long> getSystemTimestamp();

	@GetMapping("/getTableList")
	APIResult<List<Map<String, String>>> getTableList(String tableName);

	@GetMapping("/getFields")
	APIResult<String> getFields(String formKey);

	@GetMapping("/buildTree")
	APIResult<List<TableTreeVo>> buildTree(String boCode, String mode, String boDefId);

	@GetMapping("/genTemplate")
	APIResult<String> genTemplate(String formDefId, String mode);

	@GetMapping("/selectTableTemplate")
	APIResult<Map<String, Object>> selectTableTemplate(String boCode, String mode);

	/**
	 * Returns void, so no APIResult envelope reaches the caller. It is a GET that takes an array
	 * of formDefIds.
	 */
	@GetMapping("/exportForm")
	void exportForm(String[] formDefIds);

	@GetMapping("/preCopy")
	APIResult<FormDefPo> preCopy(String formDefId);

	@GetMapping("/isBindForm")
	APIResult<Boolean> isBindForm(String boId, String boKey);

	@GetMapping("/findFormJsonByBo")
	APIResult<List<FormDefPo>> findFormJsonByBo(String boCode);

	@PostMapping("/buildFormOptionData")
	APIResult<String> buildFormOptionData(FormDefPo formDefPo);

	@GetMapping("/findBpmInstHisField")
	APIResult<List<FormFieldPo>> findBpmInstHisField();

	@GetMapping("/findFormOptionField")
	APIResult<List<FormFieldPo>> findFormOptionField(String formKey);

	/**
	 * The widest GET here: it takes four strings plus the boolean needFormDefData and returns an
	 * object map.
	 */
	@GetMapping("/getFormData")
	APIResult<Map<String, Object>> getFormData(String formKey, String pk, String templateKey, String rightsScope, boolean needFormDefData);

	@GetMapping("/findFormByBoFormType")
	APIResult<List<FormDefPo>> findFormByBoFormType(String boCode, String formType);

	@GetMapping("/aliasIsUseByAutoNumber")
	APIResult<Boolean> aliasIsUseByAutoNumber(String alias);

	@GetMapping("/isLinked")
	APIResult<Boolean> isLinked(String[] formIds);

	@GetMapping("/findKits")
	APIResult<List<TypeVo>> findKits();

	@PostMapping("/query4FormKit")
	APIResult<APIPageList<FormDefPo>> query4FormKit(APIRequest request);

	@GetMapping("/getExtendAttrs")
	APIResult<Map<String, Object>> getExtendAttrs(String formKey);

	/**
	 * A POST that returns an empty APIResult<Void>, unlike exportForm, which returns void.
	 */
	@PostMapping("/exportVues")
	APIResult<Void> exportVues(VuesVo vuesVo);
}
