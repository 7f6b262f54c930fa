/*
 * Stores versioned print templates in IBPS_FORM_PRINT_TPL, one row per version. A template is
 * identified by KEY_ together with FORM_KEY_, and its main version is the row with IS_MAIN_ = 'Y'.
 * It also renders a template's content with data into a PDF stream through PdfExporter.
 */
package com.lc.ibps.form.form.repository;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.pdf.util.PdfExporter;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;

/**
 * 表单打印模版仓库。
 */
@Repository
public class FormPrintTemplateRepository extends AbstractRepository<FormPrintTemplatePo> {

	public FormPrintTemplateRepository() {
		super(FormPrintTemplatePo.class, "IBPS_FORM_PRINT_TPL");
	}

	/** 模版（key 与 formKey 相同）的各个版本，按版本号升序。 */
	public List<FormPrintTemplatePo> findByKeyFormKey(String key, String formKey) {
		return find("KEY_ = ? AND FORM_KEY_ = ? ORDER BY VERSION_", key, formKey);
	}

	/** 表单 formKey 的各个打印模版（各版本）。 */
	public List<FormPrintTemplatePo> findByFormKey(String formKey) {
		return find("FORM_KEY_ = ? ORDER BY KEY_, VERSION_", formKey);
	}

	/** 模版的主版本；没有时为 null。 */
	public FormPrintTemplatePo getMainByKeyFormKey(String key, String formKey) {
		// The flag is compared with the literal 'Y', so any other value, null included, counts as
		// not main.
		return findOne("KEY_ = ? AND FORM_KEY_ = ? AND IS_MAIN_ = ?", key, formKey, "Y");
	}

	/** 把模版的内容连同数据写成 PDF，输出到 os；返回的导出器由调用方 closeDocument 结束文档。 */
	public PdfExporter preview(FormPrintTemplatePo po, Map<String, Object> data, OutputStream os) {
		PdfExporter pdfExporter = new PdfExporter(os);
		// po.getContent() is the template body; nothing here closes os, which stays with the
		// caller.
		pdfExporter.export(po.getContent(), data);
		return pdfExporter;
	}
}
