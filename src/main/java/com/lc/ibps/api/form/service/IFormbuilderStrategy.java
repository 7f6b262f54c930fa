package com.lc.ibps.api.form.service;

import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.api.form.vo.TableTreeVo;
import com.lc.ibps.api.form.vo.TableVo;

/**
 * 按设计模式（bo、table、codeGen）构建表单设计数据的策略。boCode 是表单绑定的业务对象编码（table、codeGen
 * 模式下为表名），boDefId 是业务对象定义的 id（可为空，空时取该编码的最新版本）。
 */
public interface IFormbuilderStrategy {

	/**
	 * 由存储的表单 JSON 构建设计器数据，code 是绑定的业务对象（或表）的编码，可为空。
	 */
	String buildData(Map<String, Object> form, String code);

	/** 绑定对象的主键字段。 */
	String getPk(String boCode, String boDefId);

	/** 表单 formDefId 的设计器数据；formDefId 为空时是按绑定对象生成的缺省表单。 */
	String getData(String boCode, String formDefId);

	/** 按绑定对象生成的缺省表单，templateMap 是表（编码）-> 布局模板的 key。 */
	String getDefaultData(String boCode, Map<String, String> templateMap);

	/** 绑定对象的树：主表、子表与各字段。 */
	List<TableTreeVo> buildTableTree(String boCode, String boDefId);

	/** 表单设计数据生成的 HTML 模板，params：tableModel（表的模型）、containHeader（是否带标题）。 */
	String buildFormTemplate(String data, Map<String, Object> params);

	/** 绑定对象的表及其子表。 */
	TableVo getTableVo(String boCode);

	/** 本设计模式下绑定编码 code 的表单定义。 */
	List<IFormDef> findByCode(String code);
}
