package com.lc.ibps.form.data.helper;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;

/**
 * 数据模版导出、导入的 XML：根元素 dataTemplates 下每个模版一个 group 元素，其中每条记录一个元素（元素名为
 * 记录的种类：dataTemplate、dataTemplateTpl、dataTemplateField、dataSet、dataTemplateApp），记录的每个简单属性一个子元素
 * （属性名 -> 文本），空值与对象、数组属性不写出。
 */
public final class DataTemplateXmlBuilder {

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
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("dataTemplates");
			doc.appendChild(root);
			for (DataTemplatePo po : list) {
				Element group = doc.createElement("group");
				root.appendChild(group);
				append(group, TEMPLATE, po);
				if (Boolean.TRUE.equals(options.get(TPL))) {
					po.getTplList().forEach(tpl -> append(group, TPL, tpl));
				}
				if (Boolean.TRUE.equals(options.get(FIELD))) {
					po.getFieldList().forEach(field -> append(group, FIELD, field));
				}
				if (Boolean.TRUE.equals(options.get(DATASET)) && po.getDatasetPo() != null) {
					append(group, DATASET, po.getDatasetPo());
				}
				if (Boolean.TRUE.equals(options.get(APP))) {
					apps.get(po.getKey()).forEach(app -> append(group, APP, app));
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/** 读出 XML 文件中的模版（含方案、字段，数据集放在 datasetPo），移动端配置加入 apps。 */
	public static List<DataTemplatePo> read(File file, List<DataTemplateAppPo> apps) {
		List<DataTemplatePo> list = new ArrayList<DataTemplatePo>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			for (Element group : children(doc.getDocumentElement(), "group")) {
				for (DataTemplatePo po : read(group, TEMPLATE, DataTemplatePo.class)) {
					po.setTplList(read(group, TPL, DataTemplateTplPo.class));
					po.setFieldList(read(group, FIELD, DataTemplateFieldPo.class));
					List<DatasetPo> datasets = read(group, DATASET, DatasetPo.class);
					po.setDatasetPo(datasets.isEmpty() ? null : datasets.get(0));
					apps.addAll(read(group, APP, DataTemplateAppPo.class));
					list.add(po);
				}
			}
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static void append(Element parent, String tag, Object po) {
		Document doc = parent.getOwnerDocument();
		Element element = doc.createElement(tag);
		Map<String, Object> map = JacksonUtil.mapper().convertValue(po, Map.class);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			if (value != null && !(value instanceof Map) && !(value instanceof List)) {
				Element child = doc.createElement(e.getKey());
				child.setTextContent(value.toString());
				element.appendChild(child);
			}
		}
		parent.appendChild(element);
	}

	private static <T> List<T> read(Element group, String tag, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (Element element : children(group, tag)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Element child : children(element, null)) {
				map.put(child.getTagName(), child.getTextContent());
			}
			list.add(JacksonUtil.mapper().convertValue(map, clazz));
		}
		return list;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
				list.add((Element) node);
			}
		}
		return list;
	}
}
