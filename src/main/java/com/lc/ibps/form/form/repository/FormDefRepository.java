/*
 * Repository for form definitions in IBPS_FORM_DEF that also serves IFormDef lookups to other
 * modules. Bindings, fields, rights and print templates live in their own repositories, which are
 * injected lazily and reached through this class. Cascade lookups attach the binding. The query
 * methods build WHERE clauses from QueryFilter parameters and bind every value as an argument.
 * exportForm gathers a definition and its related records into one XML document through
 * FormDefXmlBuilder.
 */
package com.lc.ibps.form.form.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.api.form.service.IFormDefService;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.helper.FormDefXmlBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单定义仓库。
 */
@Repository
public class FormDefRepository extends AbstractRepository<FormDefPo> implements IFormDefService {

	@Resource
	@Lazy
	private FormBoRepository formBoRepository;
	@Resource
	@Lazy
	private FormFieldRepository formFieldRepository;
	@Resource
	@Lazy
	private FormRightsRepository formRightsRepository;
	@Resource
	@Lazy
	private FormPrintTemplateRepository formPrintTemplateRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	public FormDefRepository() {
		super(FormDefPo.class, "IBPS_FORM_DEF");
	}

	/** 是否已有别的表单定义（不算 id 自己）用了这个 key。 */
	public boolean isFormKeyExists(String key, String id) {
		// Pass the form's own id when updating so its own row is excluded; a null id is sent as an
		// empty string rather than a null argument.
		return count("KEY_ = ? AND ID_ <> ?", key, id == null ? "" : id) > 0;
	}

	/** 表单 key 的表单定义，带上绑定的业务对象。 */
	public FormDefPo getByFormKey(String formKey) {
		return getMainByFormKey(formKey, true);
	}

	/** 表单 key 的表单定义（历史版本另存，这里只有当前一份）；isCascade 时带上绑定的业务对象。 */
	public FormDefPo getMainByFormKey(String formKey, boolean isCascade) {
		// The binding lookup is skipped when no definition matches, so an unknown key returns null
		// without a second query.
		FormDefPo po = findOne("KEY_ = ?", formKey);
		if (po != null && isCascade) {
			po.setFormBo(formBoRepository.getByFormKey(formKey));
		}
		return po;
	}

	/** 表单绑定的业务对象。 */
	public FormBoPo getFormBoByFormKey(String formKey) {
		return formBoRepository.getByFormKey(formKey);
	}

	@Override
	public IFormDef getById(String id) {
		return get(id);
	}

	public FormDefPo getMainByFormKey(String formKey) {
		return getMainByFormKey(formKey, false);
	}

	public FormBoPo getFormBoByFormId(String formId) {
		return formBoRepository.getByFormId(formId);
	}

	/** 表单绑定的业务对象定义；没有绑定时为 null。 */
	public BoDefPo getBoDefByFormKey(String formKey) {
		FormBoPo formBo = getFormBoByFormKey(formKey);
		// Also null when the binding has a blank boId, even if boCode is set, because only boId is
		// used to load the definition.
		return formBo == null || StringUtil.isBlank(formBo.getBoId()) ? null : boDefRepository.get(formBo.getBoId());
	}

	/** 参数 mode、boCode 不为空时只查这种设计模式、绑定这个对象的表单。 */
	@Override
	public List<FormDefPo> query(QueryFilter queryFilter) {
		List<String> where = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		Map<String, Object> params = queryFilter.getParams();
		// Conditions are collected as SQL fragments with matching arguments; for example, mode bo
		// and boCode C give MODE_ = ? AND ID_ IN (...) with arguments bo and C.
		if (params.get("mode") != null) {
			where.add("MODE_ = ?");
			args.add(params.get("mode"));
		}
		if (params.get("boCode") != null) {
			where.add("ID_ IN (SELECT FORM_ID_ FROM IBPS_FORM_BO WHERE BO_CODE_ = ?)");
			args.add(params.get("boCode"));
		}
		// With neither parameter the base query handles the filter unchanged.
		return where.isEmpty() ? super.query(queryFilter) : query(queryFilter, String.join(" AND ", where), args.toArray());
	}

	/** 表单套件：参数 formType、userId（创建人）必有，typeId（分类）、name（LIKE 模式）为 null 时不限。 */
	public List<FormDefPo> query4FormKit(QueryFilter queryFilter) {
		Map<String, Object> params = queryFilter.getParams();
		List<Object> args = new ArrayList<Object>();
		// formType and userId are bound in every case; typeId is skipped when BeanUtils.isNotEmpty
		// says it is empty, name only when it is null.
		StringBuilder where = new StringBuilder("FORM_TYPE_ = ? AND CREATOR_ = ?");
		args.add(params.get("formType"));
		args.add(params.get("userId"));
		if (BeanUtils.isNotEmpty(params.get("typeId"))) {
			where.append(" AND TYPE_ID_ = ?");
			args.add(params.get("typeId"));
		}
		if (params.get("name") != null) {
			where.append(" AND NAME_ LIKE ?");
			// name is passed as given, so the caller supplies any % wildcards, for example %order%
			// to match names containing order.
			args.add(params.get("name"));
		}
		return query(queryFilter, where.toString(), args.toArray());
	}

	/** 设置了 buildInternal 标志时，给每条记录补上它的业务对象绑定。 */
	public void buildInternal(List<FormDefPo> list) {
		if (!isBuildInternal()) {
			return;
		}
		for (FormDefPo po : list) {
			po.setFormBo(getFormBoByFormId(po.getId()));
		}
	}

	/** 设计器的表单 JSON；没有这条记录时为 null。 */
	public String getFormData(String id) {
		FormDefPo po = get(id);
		return po == null ? null : po.getData();
	}

	/** 类型为空的表单改为 formType。 */
	public void updateNullFormType(String formType) {
		// Changes every row with a null form type in one statement; the count of changed rows is
		// not returned.
		jdbcTemplate.update("UPDATE " + getTable() + " SET FORM_TYPE_ = ? WHERE FORM_TYPE_ IS NULL", formType);
	}

	public void updateTypeId(String typeId, String id) {
		jdbcTemplate.update("UPDATE " + getTable() + " SET TYPE_ID_ = ? WHERE ID_ = ?", typeId, id);
	}

	/** 表单的字段，按顺序。 */
	public List<Object> findFields(String formKey) {
		// The result is copied into a new List<Object>, so changes to the returned list do not
		// touch the repository's list.
		return new ArrayList<Object>(formFieldRepository.findByFormKey(formKey, null));
	}

	/** 表单中的审批意见字段。 */
	public List<FormFieldPo> getOpinionFields(String formKey) {
		return formFieldRepository.findByFormKey(formKey, FieldType.APPROVAL_OPINION.key());
	}

	/** 是否有表单绑定了编码为 boKey 或 id 为 boId 的业务对象。 */
	public boolean isBindForm(String boKey, String boId) {
		return formBoRepository.countByBo(boKey, boId) > 0;
	}

	/** 绑定了 codes 中某个对象的表单；formType 为 null 时不限类型。 */
	public List<FormDefPo> findByBoCodesFormType(List<String> codes, String formType) {
		// An empty list returns early because IN () is not valid SQL.
		if (codes.isEmpty()) {
			return new ArrayList<FormDefPo>();
		}
		List<Object> args = new ArrayList<Object>(codes);
		// One placeholder per code: codes [A, B] produce BO_CODE_ IN (?,?) with A and B as
		// arguments.
		String where = "ID_ IN (SELECT FORM_ID_ FROM IBPS_FORM_BO WHERE BO_CODE_ IN (" + String.join(",", Collections.nCopies(codes.size(), "?")) + "))";
		if (formType != null) {
			where += " AND FORM_TYPE_ = ?";
			args.add(formType);
		}
		return find(where + " ORDER BY KEY_", args.toArray());
	}

	public List<FormDefPo> findByFormTypeCrreator(String formType, String creator) {
		return find("FORM_TYPE_ = ? AND CREATOR_ = ? ORDER BY KEY_", formType, creator);
	}

	/**
	 * 导出表单为 XML（格式见 FormDefXmlBuilder）；options 的键 formDef、formField、formBo、formRights、
	 * formPrintTemplate 为 true 时写出表单定义、字段、业务对象绑定、权限、打印模版。
	 */
	public String exportForm(String[] ids, Map<String, Boolean> options) {
		Document doc = FormDefXmlBuilder.newDocument();
		// Ids are handled in order and the first unknown id throws, so no XML is returned for a
		// partly valid list.
		for (String id : ids) {
			FormDefPo po = get(id);
			if (po == null) {
				throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.repository.FormDefRepository.notFound", id));
			}
			// Each form gets its own element under the document root, even when every option is
			// off.
			Element form = doc.createElement(FormDefXmlBuilder.FORM);
			doc.getDocumentElement().appendChild(form);
			// Boolean.TRUE.equals treats a missing or null option as false.
			if (Boolean.TRUE.equals(options.get("formDef"))) {
				FormDefXmlBuilder.append(form, "formDef", po);
			}
			if (Boolean.TRUE.equals(options.get("formField"))) {
				// Fields, rights and print templates are looked up by the form's key, not its id.
				for (FormFieldPo field : formFieldRepository.findByFormKey(po.getKey(), null)) {
					FormDefXmlBuilder.append(form, "formField", field);
				}
			}
			FormBoPo formBo = getFormBoByFormId(id);
			// The binding is appended only when requested and present; a form without one has no
			// formBo entry.
			if (Boolean.TRUE.equals(options.get("formBo")) && formBo != null) {
				FormDefXmlBuilder.append(form, "formBo", formBo);
			}
			if (Boolean.TRUE.equals(options.get("formRights"))) {
				for (FormRightsPo rights : formRightsRepository.findByFormKey(po.getKey())) {
					FormDefXmlBuilder.append(form, "formRights", rights);
				}
			}
			if (Boolean.TRUE.equals(options.get("formPrintTemplate"))) {
				for (FormPrintTemplatePo template : formPrintTemplateRepository.findByFormKey(po.getKey())) {
					FormDefXmlBuilder.append(form, "formPrintTemplate", template);
				}
			}
		}
		return FormDefXmlBuilder.toXml(doc);
	}
}
