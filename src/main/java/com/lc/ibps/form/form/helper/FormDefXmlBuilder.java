/*
 * Writes and reads the XML used for form export and import with the JDK DOM and transformer APIs.
 * newDocument creates the root element, append flattens a record into a Jackson map and writes
 * each scalar entry as a child element, and toXml serialises the tree as indented UTF-8. On
 * import, readForms parses a file and returns the form elements under its root. read then turns
 * each record element back into a map of tag names to text that Jackson converts to the requested
 * type. Parser and transformer failures are rethrown wrapped in BaseException.
 */
package com.lc.ibps.form.form.helper;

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

/**
 * 表单导出、导入的 XML：根元素 forms 下每个表单一个 form 元素，其中每条记录一个元素（元素名为记录的种类，
 * 如 formDef、formField），记录的每个简单属性一个子元素（属性名 -> 文本），空值与对象、数组属性不写出。
 */
public final class FormDefXmlBuilder {

	public static final String ROOT = "forms";
	public static final String FORM = "form";

	private FormDefXmlBuilder() {
	}

	public static Document newDocument() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(ROOT));
			return doc;
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/** 在 parent 下写出记录 po，元素名为 tag。 */
	@SuppressWarnings("unchecked")
	public static void append(Element parent, String tag, Object po) {
		Document doc = parent.getOwnerDocument();
		Element element = doc.createElement(tag);
		// The record goes through JacksonUtil.mapper(), as read does, so element names are the
		// JSON property names of the record.
		Map<String, Object> map = JacksonUtil.mapper().convertValue(po, Map.class);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			// Nulls, nested maps and lists are skipped; other values are written with toString, so
			// a version of 2 becomes the text 2.
			if (value != null && !(value instanceof Map) && !(value instanceof List)) {
				// The property name becomes the element name, so a name that is not a valid XML
				// name makes createElement throw a DOMException.
				Element child = doc.createElement(e.getKey());
				child.setTextContent(value.toString());
				element.appendChild(child);
			}
		}
		parent.appendChild(element);
	}

	public static String toXml(Document doc) {
		try {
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

	/** 读出 XML 文件中的各个 form 元素。 */
	public static List<Element> readForms(File file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return children(doc.getDocumentElement(), FORM);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/** form 下名为 tag 的各条记录。 */
	public static <T> List<T> read(Element form, String tag, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (Element element : children(form, tag)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			// If a tag repeats within one record, only the last value is kept, because map keys
			// are unique.
			for (Element child : children(element, null)) {
				// Every value comes back as text, so convertValue must turn strings such as "2"
				// into numeric or boolean properties; a property with no element is left unset.
				map.put(child.getTagName(), child.getTextContent());
			}
			list.add(JacksonUtil.mapper().convertValue(map, clazz));
		}
		return list;
	}

	/**
	 * Only direct element children are considered, so text and comment nodes are skipped; a null
	 * tag matches any element name.
	 */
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
