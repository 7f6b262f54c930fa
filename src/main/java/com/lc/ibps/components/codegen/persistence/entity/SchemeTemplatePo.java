/*
 * Persistent link between a scheme and one of its templates, with the output path rendered per
 * table and a position.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 生成方案（schemeId）的一个代码模板（templateId）：path 是生成文件的相对路径，
 * 与模板内容一样按表配置与变量渲染，如 src/main/java/${packageUrl?replace('.', '/')}/${className}Po.java。
 */
public class SchemeTemplatePo extends AbstractPo {

	/**
	 * Key for SchemeTemplateRepository.findBySchemeId and deleteBySchemeId.
	 */
	private String schemeId;
	private String templateId;
	private String path;
	/**
	 * Ordering key; findBySchemeId returns a scheme's templates sorted by it.
	 */
	private Integer sn;

	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
