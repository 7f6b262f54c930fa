/*
 * Writes data templates to XML and reads them back, using one group element per template. Each
 * group holds the template record and, as chosen, its schemes, fields, dataset and mobile
 * configurations. Serialising each record, and reading the records of one kind from a group, are
 * delegated to FormDefXmlBuilder. Import code uses read, which collects mobile configurations in a
 * list supplied by the caller because they are saved separately from templates.
 */
package com.lc.ibps.form.data.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.form.helper.FormDefXmlBuilder;

/**
 * 数据模版导出、导入的 XML：根元素 dataTemplates 下每个模版一个 group 元素，其中每条记录一个元素（元素名为
 * 记录的种类：dataTemplate、dataTemplateTpl、dataTemplateField、dataSet、dataTemplateApp），记录的每个简单属性一个子元素
 * （属性名 -> 文本），空值与对象、数组属性不写出。
 */
public final class DataTemplateXmlBuilder {

	/**
	 * These element names mark each record kind, and the same constants select records on export
	 * and on read, so renaming one stops files exported earlier from importing.
	 */
	public static final String TEMPLATE = "dataTemplate";
	public static final String TPL = "dataTemplateTpl";
	public static final String FIELD = "dataTemplateField";
	public static final String DATASET = "dataSet";
	public static final String APP = "dataTemplateApp";

	private DataTemplateXmlBuilder() {
	}

	/**
	 * 模版的 XML；options 中为 true 的种类（dataTemplateTpl、dataTemplateField、dataSet、dataTemplateApp）随模版写出，
	 * apps 是各模版 key 的移动端配置。
	 */
	public static String toXml(List<DataTemplatePo> list, Map<String, List<DataTemplateAppPo>> apps, Map<String, Boolean> options) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new BaseException(e);
		}
		Element root = doc.createElement("dataTemplates");
		doc.appendChild(root);
		for (DataTemplatePo po : list) {
			Element group = doc.createElement("group");
			root.appendChild(group);
			FormDefXmlBuilder.append(group, TEMPLATE, po);
			// An option missing from the map counts as false, so by default only the template
			// record is written.
			if (Boolean.TRUE.equals(options.get(TPL))) {
				po.getTplList().forEach(tpl -> FormDefXmlBuilder.append(group, TPL, tpl));
			}
			if (Boolean.TRUE.equals(options.get(FIELD))) {
				po.getFieldList().forEach(field -> FormDefXmlBuilder.append(group, FIELD, field));
			}
			// A template without a dataset writes no dataset element, even when that option is on.
			if (Boolean.TRUE.equals(options.get(DATASET)) && po.getDatasetPo() != null) {
				FormDefXmlBuilder.append(group, DATASET, po.getDatasetPo());
			}
			if (Boolean.TRUE.equals(options.get(APP))) {
				// The apps map is looked up by template key, so configurations must be grouped by
				// key beforehand.
				apps.get(po.getKey()).forEach(app -> FormDefXmlBuilder.append(group, APP, app));
			}
		}
		return FormDefXmlBuilder.toXml(doc);
	}

	/** 读出 XML 文件中的模版（含方案、字段，数据集放在 datasetPo），移动端配置加入 apps。 */
	public static List<DataTemplatePo> read(File file, List<DataTemplateAppPo> apps) {
		NodeList groups;
		try {
			// getElementsByTagName searches all descendants and returns them in document order.
			groups = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("group");
		} catch (Exception e) {
			throw new BaseException(e);
		}
		List<DataTemplatePo> list = new ArrayList<DataTemplatePo>();
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			// If a group held several templates, each would receive the same schemes, fields and
			// dataset from that group.
			for (DataTemplatePo po : FormDefXmlBuilder.read(group, TEMPLATE, DataTemplatePo.class)) {
				po.setTplList(FormDefXmlBuilder.read(group, TPL, DataTemplateTplPo.class));
				po.setFieldList(FormDefXmlBuilder.read(group, FIELD, DataTemplateFieldPo.class));
				List<DatasetPo> datasets = FormDefXmlBuilder.read(group, DATASET, DatasetPo.class);
				// Only the first dataset element of a group is used.
				po.setDatasetPo(datasets.isEmpty() ? null : datasets.get(0));
				// Configurations are added once for each template found in the group.
				apps.addAll(FormDefXmlBuilder.read(group, APP, DataTemplateAppPo.class));
				list.add(po);
			}
		}
		return list;
	}
}
