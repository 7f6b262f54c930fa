/*
 * Coordinates the repositories behind a form definition. save writes the definition and then
 * replaces its fields and business-object binding. saveCopy rebuilds an existing definition from
 * its stored JSON under a new key and hands the result to save. deleteByIds asks canDelete first
 * and then removes rights, fields, binding and definition. importForm walks a directory for XML
 * exports, reads each form element with FormDefXmlBuilder and creates the records directly. The
 * bean is prototype-scoped and holds only injected collaborators, so instances keep no state
 * between calls.
 */
package com.lc.ibps.form.form.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

import com.lc.ibps.api.base.exception.HandlingDataException;
import com.lc.ibps.api.form.constants.FormType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.form.helper.FormDefXmlBuilder;
import com.lc.ibps.form.form.helper.JacksonFormDefBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.repository.FormBoRepository;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.form.repository.FormFieldRepository;
import com.lc.ibps.form.form.repository.FormPrintTemplateRepository;
import com.lc.ibps.form.form.repository.FormRightsRepository;

/**
 * 表单定义领域对象。
 */
@Service
@Scope("prototype")
public class FormDef {

	@Resource
	private FormDefRepository formDefRepository;
	@Resource
	private FormFieldRepository formFieldRepository;
	@Resource
	private FormBoRepository formBoRepository;
	@Resource
	private FormRightsRepository formRightsRepository;
	@Resource
	private FormPrintTemplateRepository formPrintTemplateRepository;
	@Resource
	private FormField formField;
	@Resource
	private DataTemplateRepository dataTemplateRepository;

	/**
	 * 保存表单定义：id 为空或还没有这条记录时新增（id 写回 po，创建人为当前用户），否则修改（po 没带的分类、
	 * 创建人沿用原值）；字段和业务对象绑定按 po 中的重新写入。
	 */
	public void save(FormDefPo po) {
		// A blank id skips the lookup; both a blank id and an id with no stored row take the
		// create branch.
		FormDefPo old = BeanUtils.isEmpty(po.getId()) ? null : formDefRepository.get(po.getId());
		if (old == null) {
			if (StringUtil.isBlank(po.getCreator())) {
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			formDefRepository.create(po);
		} else {
			// On update, only null values fall back to the stored row, so an empty string sent by
			// the caller is written as is.
			if (po.getCreator() == null) {
				po.setCreator(old.getCreator());
			}
			if (po.getTypeId() == null) {
				po.setTypeId(old.getTypeId());
			}
			formDefRepository.update(po);
		}
		// Fields are replaced, not merged: all stored fields of the form are deleted, then each
		// field in po is created under po's id, so a null field list leaves the form with none.
		formFieldRepository.deleteByFormId(po.getId());
		if (po.getFields() != null) {
			for (FormFieldPo field : po.getFields()) {
				field.setFormId(po.getId());
				formField.create(field);
			}
		}
		// The binding is replaced the same way; its id is cleared so a new row is written rather
		// than one reusing an id from the caller or, in saveCopy, from the source form.
		formBoRepository.deleteByFormId(po.getId());
		FormBoPo formBo = po.getFormBo();
		if (formBo != null) {
			formBo.setId(null);
			formBo.setFormId(po.getId());
			formBoRepository.create(formBo);
		}
	}

	/**
	 * 复制表单 po.id 为新表单：key、name 取自 po（key 不得已被使用），分类取 po 的（没有时沿用原表单的），
	 * 绑定 po.formBo 指定的业务对象（没有时沿用原表单的）；新表单的 id 写回 po。
	 */
	public void saveCopy(FormDefPo po) {
		FormDefPo source = formDefRepository.get(po.getId());
		if (source == null) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.repository.FormDefRepository.notFound", po.getId()));
		}
		// The key check runs before anything is written, so a key already in use aborts the copy
		// with no rows created.
		if (formDefRepository.isFormKeyExists(po.getKey(), null)) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.error.key"));
		}
		// The source's stored JSON serves as the template; its id is removed so the source's id is
		// not carried into the JSON the copy is built from.
		Map<String, Object> data = JacksonUtil.toMap(source.getData());
		data.remove("id");
		data.put("key", po.getKey());
		data.put("name", po.getName());
		FormBoPo formBo = po.getFormBo() != null ? po.getFormBo() : formBoRepository.getByFormId(source.getId());
		if (formBo != null) {
			data.put("code", formBo.getBoCode());
			data.put("boId", formBo.getBoId());
		}
		// Field ids are stripped for the same reason, so the copied fields do not carry the
		// source's field ids.
		if (data.get("fields") instanceof List) {
			for (Object field : (List<?>) data.get("fields")) {
				((Map<?, ?>) field).remove("id");
			}
		}
		FormDefPo copy = JacksonFormDefBuilder.buildFormDef(JacksonUtil.toJsonString(data));
		// extendAttr and typeId are set after the JSON round trip; a typeId from po wins,
		// otherwise the source's is kept.
		copy.setExtendAttr(source.getExtendAttr());
		copy.setTypeId(po.getTypeId() != null ? po.getTypeId() : source.getTypeId());
		save(copy);
		// The caller learns the new form's id through po.
		po.setId(copy.getId());
	}

	/**
	 * 哪些表单可以删除：被数据模版用到（其属性的 form_key 或 detail_form_key）的表单不能删除。
	 * 返回 message（不能删除的原因，都能删除时为空）与 canDeleteFormIds（可以删除的 id，逗号分隔）。
	 */
	public Map<String, String> canDelete(String[] formIds) {
		List<String> messages = new ArrayList<String>();
		List<String> canDelete = new ArrayList<String>();
		// Each id is judged on its own, and an id with no stored form counts as deletable. For ids
		// A and B, where only B is used by templates T1 and T2, canDeleteFormIds is A and the
		// message names B with T1、T2.
		for (String id : formIds) {
			FormDefPo po = formDefRepository.get(id);
			List<DataTemplatePo> templates = po == null ? new ArrayList<DataTemplatePo>() : dataTemplateRepository.findByFormKey(po.getKey());
			if (templates.isEmpty()) {
				canDelete.add(id);
			} else {
				List<String> names = new ArrayList<String>();
				templates.forEach(t -> names.add(t.getName()));
				messages.add(I18nUtil.getMessage("com.lc.ibps.form.form.domain.FormDef.linked", po.getName(), String.join("、", names)));
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		// Messages are joined with ； and ids with a comma; when a list is empty, its value is an
		// empty string.
		map.put("message", String.join("；", messages));
		map.put("canDeleteFormIds", String.join(",", canDelete));
		return map;
	}

	/** 删除表单及其字段、业务对象绑定与权限；有表单被数据模版用到时一个也不删，抛出异常说明。 */
	public void deleteByIds(String[] ids) {
		// Deletion is all-or-nothing: if any id is blocked, no id is deleted, not even those
		// canDelete reported as deletable.
		String message = canDelete(ids).get("message");
		if (StringUtil.isNotEmpty(message)) {
			throw new BaseException(message);
		}
		for (String id : ids) {
			FormDefPo po = formDefRepository.get(id);
			// Rights are found by form key, so they are removed while the definition can still be
			// read; fields, binding and definition are then deleted by id even when no definition
			// was found.
			if (po != null) {
				formRightsRepository.deleteByFormKey(po.getKey());
			}
			formFieldRepository.deleteByFormId(id);
			formBoRepository.deleteByFormId(id);
			formDefRepository.delete(id);
		}
	}

	/** 类型为空的表单改为普通表单。 */
	public void updateNullFormTypeToForm() {
		formDefRepository.updateNullFormType(FormType.FORM.key());
	}

	/** 把表单 ids 移到分类 typeId。 */
	public void updateType(String typeId, String[] ids) {
		for (String id : ids) {
			formDefRepository.updateTypeId(typeId, id);
		}
	}

	/**
	 * 导入目录 dir 中（含子目录）各 XML 文件里导出的表单（格式见 FormDefXmlBuilder）：表单、字段、打印模版沿用原 id（已有这个 id 的打印模版改写），
	 * 分类为 typeId（为空时沿用导出时的），创建人为当前用户。没有 XML 文件、缺少表单定义或表单 key 已被使用时
	 * 抛出 HandlingDataException，已导入的一并撤销。
	 */
	@Transactional
	public void importForm(String dir, String typeId) {
		// XML files are gathered recursively first, so a missing or empty directory fails before
		// any form is written.
		List<File> files = xmlFiles(new File(dir), new ArrayList<File>());
		if (files.isEmpty()) {
			throw new HandlingDataException(I18nUtil.getMessage("com.lc.ibps.form.form.domain.FormDef.importForm.noXml"));
		}
		// Files are handled in the order listFiles returns them, which the JDK does not guarantee
		// to be sorted.
		for (File file : files) {
			for (Element form : FormDefXmlBuilder.readForms(file)) {
				importForm(form, typeId);
			}
		}
	}

	private void importForm(Element form, String typeId) {
		List<FormDefPo> defs = FormDefXmlBuilder.read(form, "formDef", FormDefPo.class);
		if (defs.isEmpty()) {
			throw new HandlingDataException(I18nUtil.getMessage("com.lc.ibps.form.form.domain.FormDef.importForm.noFormDef"));
		}
		// Only the first formDef element inside the form element is imported; any further ones are
		// ignored.
		FormDefPo def = defs.get(0);
		// Checked before create, so a duplicate key aborts without writing any part of this form.
		if (formDefRepository.isFormKeyExists(def.getKey(), null)) {
			throw new HandlingDataException(I18nUtil.getMessage("com.lc.ibps.form.form.domain.FormDef.importForm.keyExists", def.getKey()));
		}
		if (StringUtil.isNotBlank(typeId)) {
			def.setTypeId(typeId);
		}
		// The creator is always the importing user, whatever the XML holds.
		def.setCreator(ContextUtil.getCurrentUserId());
		formDefRepository.create(def);
		for (FormFieldPo field : FormDefXmlBuilder.read(form, "formField", FormFieldPo.class)) {
			// Each field is pointed at the definition's id after the definition has been created.
			field.setFormId(def.getId());
			formFieldRepository.create(field);
		}
		for (FormBoPo formBo : FormDefXmlBuilder.read(form, "formBo", FormBoPo.class)) {
			// Binding and rights ids are cleared so they are stored as new rows; rights keep the
			// form key from the XML, which equals the just-checked definition key.
			formBo.setId(null);
			formBo.setFormId(def.getId());
			formBoRepository.create(formBo);
		}
		for (FormRightsPo rights : FormDefXmlBuilder.read(form, "formRights", FormRightsPo.class)) {
			rights.setId(null);
			formRightsRepository.create(rights);
		}
		for (FormPrintTemplatePo template : FormDefXmlBuilder.read(form, "formPrintTemplate", FormPrintTemplatePo.class)) {
			formPrintTemplateRepository.save(template);
		}
	}

	/**
	 * Depth-first walk that adds every file whose name ends in .xml, in any letter case, to found
	 * and returns found. listFiles returns null for a non-directory or on an I/O error, and that
	 * case is treated as empty.
	 */
	private static List<File> xmlFiles(File dir, List<File> found) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					xmlFiles(file, found);
				} else if (file.getName().toLowerCase().endsWith(".xml")) {
					found.add(file);
				}
			}
		}
		return found;
	}
}
