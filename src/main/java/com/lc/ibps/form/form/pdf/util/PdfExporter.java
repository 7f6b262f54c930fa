/*
 * Renders a print layout into a PDF. The constructor loads the fonts and opens an A4 document on
 * the caller's stream, export adds the title and then one paragraph, table or QR code image per
 * item in layout order, and closeDocument finishes the file, so the calls go in that order. Text
 * placeholders are resolved by fill, which uses value to follow dotted paths through nested maps
 * and text to print the result.
 */
package com.lc.ibps.form.form.pdf.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * 按打印模版的内容把表单数据排成 PDF（OpenPDF，二维码用 ZXing）。内容是 JSON 对象：
 * <pre>
 * {"title": "订单 ${name}",
 *  "items": [
 *    {"type": "text", "text": "金额：${amount}，城市：${address.city}"},
 *    {"type": "table", "field": "items", "columns": [{"label": "产品", "name": "product"}]},
 *    {"type": "qrcode", "text": "${id}", "size": 100, "version": 5}]}
 * </pre>
 * ${路径} 取数据中的值（点号进入子对象，没有时为空）；table 把 field 下的子表各行列成表格；qrcode 的
 * size（点，缺省 100）、version（二维码版本 1-40，缺省按内容自选）可不写。中文用 OpenPDF 自带的
 * STSong-Light（不嵌入字体，由阅读器提供宋体或替代字体）。
 */
public class PdfExporter {

	/**
	 * Group 1 is the path inside the braces; it needs at least one character, so ${} stays
	 * literal.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Document document;
	private final Font font;
	private final Font titleFont;

	/** 打开写到 os 的 A4 文档；os 不随文档关闭。 */
	public PdfExporter(OutputStream os) {
		try {
			BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
			font = new Font(baseFont, 11);
			titleFont = new Font(baseFont, 16, Font.BOLD);
		} catch (IOException e) {
			throw new BaseException(e);
		}
		document = new Document(PageSize.A4);
		// The writer is attached before open so the document's content is sent to os.
		PdfWriter.getInstance(document, os).setCloseStream(false);
		document.open();
	}

	/** 把内容各项连同数据写进文档。 */
	public void export(String content, Map<String, Object> data) {
		// A missing items key gives a missing node, which iterates as empty, so only the title is
		// written.
		JsonNode root = JacksonUtil.mapper().valueToTree(JacksonUtil.toMap(content));
		if (root.hasNonNull("title")) {
			Paragraph title = new Paragraph(fill(root.get("title").asText(), data), titleFont);
			title.setAlignment(Element.ALIGN_CENTER);
			title.setSpacingAfter(12);
			document.add(title);
		}
		for (JsonNode item : root.path("items")) {
			// Items with no type or an unknown type become plain paragraphs; a missing text gives
			// an empty paragraph.
			String type = item.path("type").asText("text");
			if ("table".equals(type)) {
				document.add(table(item, data));
			} else if ("qrcode".equals(type)) {
				// size defaults to 100 and version to 0, which leaves the version choice to the
				// encoder.
				document.add(qrcode(fill(item.path("text").asText(), data), item.path("size").asInt(100), item.path("version").asInt(0)));
			} else {
				Paragraph paragraph = new Paragraph(fill(item.path("text").asText(), data), font);
				paragraph.setSpacingAfter(6);
				document.add(paragraph);
			}
		}
	}

	/** 结束文档，写出 PDF 的其余部分。 */
	public void closeDocument() {
		document.close();
	}

	private PdfPTable table(JsonNode item, Map<String, Object> data) {
		JsonNode columns = item.path("columns");
		// PdfPTable needs at least one column, so an item with no columns still gets one.
		PdfPTable table = new PdfPTable(Math.max(columns.size(), 1));
		table.setWidthPercentage(100);
		table.setSpacingAfter(8);
		table.setHeaderRows(1);
		for (JsonNode column : columns) {
			table.addCell(new Phrase(column.path("label").asText(), font));
		}
		// When field does not lead to a List, the table has only its header row.
		Object rows = value(data, item.path("field").asText());
		if (rows instanceof List) {
			for (Object row : (List<?>) rows) {
				for (JsonNode column : columns) {
					// Each row must be a map; with row {"product": {"code": "A1"}}, name
					// product.code gives A1.
					table.addCell(new Phrase(text(value(row, column.path("name").asText())), font));
				}
			}
		}
		table.completeRow();
		return table;
	}

	private Image qrcode(String text, int size, int version) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		try {
			// ZXing draws at least size pixels; scaleAbsolute then fixes the printed image at size
			// by size points.
			Image image = Image.getInstance(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)), null);
			image.scaleAbsolute(size, size);
			return image;
		} catch (WriterException e) {
			// 调用方按这条消息认出内容超出所要的二维码版本
			throw new BaseException("WriterException: " + e.getMessage());
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	/** 文字中的 ${路径} 换成数据中的值。 */
	private static String fill(String text, Map<String, Object> data) {
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps $ and backslashes in values literal. Example: with
			// {"address": {"city": "X"}}, "city ${ address.city }" becomes "city X".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(text(value(data, matcher.group(1).trim()))));
		}
		return matcher.appendTail(sb).toString();
	}

	private static Object value(Object data, String path) {
		Object value = data;
		for (String key : path.split("\\.")) {
			// A non-map step or a missing key makes the result null, so {"a": 1} with path a.b
			// gives null.
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	private static String text(Object value) {
		return value == null ? "" : value instanceof Map || value instanceof List ? JacksonUtil.toJsonString(value) : value.toString();
	}
}
