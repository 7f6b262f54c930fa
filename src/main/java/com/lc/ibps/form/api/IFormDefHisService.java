/*
 * Declares the /form/def/his routes, several of which reuse the method names and parameter lists
 * of IFormDefService endpoints. Where those return FormDefPo and FormBoPo, these return the
 * history entities FormDefHisPo and FormBoHisPo. Reads are GETs keyed by a form definition id,
 * while saveVo and remove are POSTs returning an empty APIResult<Void>.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormBoHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;
import com.lc.ibps.form.vo.FormDefRequestVo;

/**
 * 表单定义历史接口。
 */
@RequestMapping("/form/def/his")
@ResponseBody
public interface IFormDefHisService {

	@PostMapping("/query")
	APIResult<APIPageList<FormDefHisPo>> query(APIRequest request);

	@GetMapping("/getFormBoByFormId")
	APIResult<FormBoHisPo> getFormBoByFormId(String formDefId);

	/**
	 * Takes the same five string parameters as design in IFormDefService and returns a String in
	 * the envelope.
	 */
	@GetMapping("/design")
	APIResult<String> design(String formDefId, String boCode, String buildMode, String mode, String template);

	@GetMapping("/getBuildFormData")
	APIResult<String> getBuildFormData(String formDefId, String mode);

	@GetMapping("/get")
	APIResult<FormDefHisPo> get(String formDefId);

	@GetMapping("/getFormDataByFormDefId")
	APIResult<String> getFormDataByFormDefId(String formDefId);

	@PostMapping("/saveVo")
	APIResult<Void> saveVo(FormDefRequestVo formDefRequestVo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] formDefIds);
}
