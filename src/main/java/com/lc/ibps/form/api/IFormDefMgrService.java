/*
 * Declares the POST-only write routes under /form/def, each returning an empty APIResult<Void>.
 * IFormDefService serves the reads under the same prefix, so paths must stay distinct between the
 * two interfaces.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.vo.FormDefRequestVo;

/**
 * 表单定义管理接口（保存、删除、导入、复制、分类）。
 */
@RequestMapping("/form/def")
@ResponseBody
public interface IFormDefMgrService {

	/**
	 * Takes no parameters, so the request carries nothing that could narrow what this call
	 * touches.
	 */
	@PostMapping("/updateNullFormTypeToForm")
	APIResult<Void> updateNullFormTypeToForm();

	@PostMapping("/saveVo")
	APIResult<Void> saveVo(FormDefRequestVo formDefRequestVo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] formDefIds);

	/**
	 * Takes a MultipartFile, so the request must be multipart/form-data. Unlike importTemplate in
	 * IDataTemplateMgrService, it declares no checked exception.
	 */
	@PostMapping("/importForm")
	APIResult<Void> importForm(MultipartFile file, String typeId);

	@PostMapping("/copy")
	APIResult<Void> copy(FormDefPo formDefPo);

	@PostMapping("/setCategory")
	APIResult<Void> setCategory(String typeId, String[] formIds);
}
