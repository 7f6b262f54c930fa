/*
 * Tests the print-template endpoints under /form/print/template with the MockMvc helpers from
 * ApiTestBase. The tests cover saving and reading templates, versioning through deploy and
 * setMainVersion, print ranges and removal, and PDF output. Request bodies are built as raw JSON
 * strings by data and text. saveVo posts them, id takes the new record's id from the response's
 * "variables" map, and po reads the stored record back. The PDF test first seeds form,
 * business-object and order rows through the JdbcTemplate, then checks the printed strings by
 * decoding the streamed PDF's first page. Each test saves under its own form key (fq, fd, fr, fp),
 * so the FORM_KEY_ query in saveGetQueryAndCopy matches only that test's templates.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lowagie.text.pdf.PdfReader;

class FormPrintTemplateProviderTest extends ApiTestBase {

	private static final String BASE = "/form/print/template";

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Builds the "data" payload. Content is inserted as is, so it must already be JSON text; the
	 * name goes between quotes without escaping, so callers pass plain names.
	 */
	private static String data(String name, String content) {
		return "{\"name\":\"" + name + "\",\"content\":" + content + "}";
	}

	/**
	 * Content holding a single text item. For example, text("a") gives
	 * {"items":[{"type":"text","text":"a"}]}, which saveGetQueryAndCopy later compares character
	 * for character with the stored content.
	 */
	private static String text(String text) {
		return "{\"items\":[{\"type\":\"text\",\"text\":\"" + text + "\"}]}";
	}

	/**
	 * Posts the four fields as a JSON object. The tests pass a null id (and often a null key) to
	 * create a new record, then read its id with id().
	 */
	private Map<String, Object> saveVo(String id, String key, String formKey, String data) throws Exception {
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("formPrintTemplateId", id);
		vo.put("key", key);
		vo.put("formKey", formKey);
		vo.put("data", data);
		return postJson(BASE + "/saveVo", vo);
	}

	/**
	 * Reads variables.id from the response; a failed save carries no variables map, so this throws
	 * NullPointerException.
	 */
	private static String id(Map<String, Object> result) {
		return (String) ((Map<?, ?>) result.get("variables")).get("id");
	}

	/**
	 * The stored record as a map, or null once the id is gone, as the remove test expects.
	 */
	private Map<?, ?> po(String id) throws Exception {
		return (Map<?, ?>) getJson(BASE + "/get", "formPrintTemplateId", id).get("data");
	}

	/**
	 * The text of the PDF the request streams: the strings its first page shows, one a line. The CJK font
	 * writes them as UTF-16BE, which OpenPDF's own text extractor does not read back.
	 */
	private String pdfText(MockHttpServletRequestBuilder request) throws Exception {
		byte[] pdf = mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
		// Checks the magic header first, so a JSON error body fails here with a readable message
		// instead of inside PdfReader.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		// ISO-8859-1 maps each byte to exactly one char, so the operand bytes can be recovered
		// unchanged further down.
		String content = new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// Matches each literal string operand followed by the Tj operator: a parenthesised run of
		// backslash escapes or characters other than backslash and ')', ending at the first
		// unescaped ')'.
		Matcher shown = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)Tj").matcher(content);
		while (shown.find()) {
			// Drops each PDF escape backslash and keeps the character after it, so \( \) and \\
			// become the raw bytes again.
			String bytes = shown.group(1).replaceAll("\\\\(.)", "$1");
			// Turns the chars back into bytes and reads them as UTF-16BE; for example, bytes 00 4F
			// 00 72 become "Or".
			text.append(new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE)).append('\n');
		}
		return text.toString();
	}

	/**
	 * The request is returned without being performed, so a test can either decode it with pdfText
	 * or read an error state with call. formData is the posted values as JSON text, and pk names
	 * the stored record to merge with them.
	 */
	private MockHttpServletRequestBuilder pdf(String id, String formData, String pk) throws Exception {
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("formPrintTemplateId", id);
		vo.put("formData", formData);
		vo.put("pk", pk);
		return post(BASE + "/pdf").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(vo));
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveGetQueryAndCopy() throws Exception {
		// A template whose name is empty is rejected with its own state code before anything is
		// stored.
		Map<String, Object> noName = saveVo(null, null, "fq", data("", text("x")));
		assertEquals(StateEnum.ERROR_NOT_FORM_PRINT_TEMPLATE_NAME.getCode(), noName.get("state"));

		// The first save of a new template gets version 1 and is the main version.
		String id = id(saveVo(null, null, "fq", data("A", text("a"))));
		Map<?, ?> po = po(id);
		assertEquals("A", po.get("name"));
		assertEquals(1, po.get("version"));
		assertEquals("Y", po.get("isMain"));
		assertEquals(text("a"), po.get("content"));

		// /save takes form parameters. The data here has no name, so the stored name falls back to
		// the default text, and formKey keeps "fq" even though "other" is posted.
		postParams(BASE + "/save", "formPrintTemplateId", id, "data", "{\"content\":\"plain\"}", "formKey", "other");
		assertEquals("未命名模版", po(id).get("name"));
		assertEquals("fq", po(id).get("formKey"));

		// The copy gets its own name and a fresh key, so it does not join the source's version
		// chain.
		String copyId = id(postParams(BASE + "/copy", "formPrintTemplateId", id, "formPrintTemplateName", "B"));
		Map<?, ?> copy = po(copyId);
		assertEquals("B", copy.get("name"));
		assertNotEquals(po.get("key"), copy.get("key"));
		// Filters on FORM_KEY_ = fq and sorts by NAME_ ascending. "B" (U+0042) comes before the
		// CJK default name, whose first code point is far higher.
		Map<?, ?> page = (Map<?, ?>) postJson(BASE + "/query", "{\"parameters\":[{\"key\":\"Q^FORM_KEY_^EQUAL\",\"value\":\"fq\"}],"
				+ "\"sorts\":[{\"field\":\"NAME_\",\"order\":\"ASC\"}]}").get("data");
		List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("dataResult");
		assertEquals(List.of("B", "未命名模版"), List.of(rows.get(0).get("name"), rows.get(1).get("name")));
	}

	@Test
	void deployAddsAMainVersionAndSetMainVersionMovesIt() throws Exception {
		String v1 = id(saveVo(null, "k-dep", "fd", data("D", text("one"))));
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("formPrintTemplateId", v1);
		vo.put("formKey", "fd");
		vo.put("data", data("D", text("two")));
		// Deploy needs the key of the version chain; without "key" the call fails before any
		// version is added.
		Map<String, Object> noKey = postJson(BASE + "/deploy", vo);
		assertEquals(StateEnum.ERROR_FORM_KEY_EMPTY.getCode(), noKey.get("state"));

		vo.put("key", "k-dep");
		// With the key, deploy adds version 2 as the main version and sets v1's isMain to N.
		String v2 = id(postJson(BASE + "/deploy", vo));
		assertEquals(2, po(v2).get("version"));
		assertEquals("Y", po(v2).get("isMain"));
		assertEquals("N", po(v1).get("isMain"));

		// Moves the main flag back to v1 and clears it on v2; an unknown id gives an invalid-id
		// state instead.
		postParams(BASE + "/setMainVersion", "formPrintTemplateId", v1);
		assertEquals("Y", po(v1).get("isMain"));
		assertEquals("N", po(v2).get("isMain"));
		Map<String, Object> unknown = postParams(BASE + "/setMainVersion", "formPrintTemplateId", "nope");
		assertEquals(StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getCode(), unknown.get("state"));
	}

	@Test
	void rangeAndRemoveRefusedWhileADataTemplateUsesAVersion() throws Exception {
		String id = id(saveVo(null, "k-rm", "fr", data("R", text("r"))));
		// The range is stored trimmed and without empty entries: "a, b,,c" reads back as "a,b,c".
		postParams(BASE + "/saveRange", "formPrintTemplateId", id, "range", "a, b,,c");
		assertEquals("a,b,c", getJson(BASE + "/range", "formPrintTemplateId", id).get("data"));

		// A data template whose print button names this template id; while this row exists, remove
		// refuses with the "is used" state.
		jdbc.update("INSERT INTO IBPS_DATA_TEMPLATE (ID_, KEY_, NAME_, ATTRS_) VALUES (?, ?, ?, ?)", "dt-rm", "dt", "DT",
				"{\"buttons\":[{\"type\":\"print\",\"printTemplateId\":\"" + id + "\"}]}");
		Map<String, Object> used = postParams(BASE + "/remove", "formPrintTemplateIds", id);
		assertEquals(StateEnum.ERROR_FORM_FORMPRINTTEMPLATEID_IS_USED.getCode(), used.get("state"));

		jdbc.update("DELETE FROM IBPS_DATA_TEMPLATE WHERE ID_ = ?", "dt-rm");
		// Once the reference is deleted, removal succeeds, the record is gone and its range reads
		// back as the empty string.
		assertEquals(200, postParams(BASE + "/remove", "formPrintTemplateIds", id).get("state"));
		assertEquals(null, po(id));
		assertEquals("", getJson(BASE + "/range", "formPrintTemplateId", id).get("data"));
	}

	@Test
	void pdfPrintsTheMainVersionWithStoredAndPostedDataAndGetPdfTheVersionAsked() throws Exception {
		BoInstanceProviderTest.defineBos(jdbc);
		// H2's MERGE … KEY(ID_) upserts, so these seed rows can be written again without
		// duplicate-key errors.
		jdbc.update("MERGE INTO IBPS_FORM_DEF (ID_, KEY_, NAME_) KEY(ID_) VALUES ('fp-def', 'fp', 'Order form')");
		jdbc.update("MERGE INTO IBPS_FORM_BO (ID_, FORM_ID_, BO_ID_, BO_CODE_) KEY(ID_) VALUES ('fp-bo', 'fp-def', 'bo-order', 'order')");
		jdbc.update("MERGE INTO T_ORDER (ID, NAME, AMOUNT) KEY(ID) VALUES ('o-print', 'stored', 7.5)");
		jdbc.update("MERGE INTO T_ORDER_ITEM (ID, ORDER_ID, PRODUCT, QTY) KEY(ID) VALUES ('i-print', 'o-print', 'pencil', 3)");
		// The template has a title and a text item with ${…} placeholders, a table bound to the
		// "items" field that shows product and qty, and a QR code of the id.
		String content = "{\"title\":\"Order ${id}\",\"items\":[{\"type\":\"text\",\"text\":\"v1 ${name} ${amount}\"},"
				+ "{\"type\":\"table\",\"field\":\"items\",\"columns\":[{\"label\":\"Product\",\"name\":\"product\"},{\"label\":\"Qty\",\"name\":\"qty\"}]},"
				+ "{\"type\":\"qrcode\",\"text\":\"${id}\",\"size\":80}]}";
		String v1 = id(saveVo(null, "k-pdf", "fp", data("P", content)));

		// Posted and stored values are merged. The posted name "posted" wins over the stored
		// "stored", id o-print and amount 7.5 come from the stored row, and the item row gives
		// "pencil".
		String printed = pdfText(pdf(v1, "{\"name\":\"posted\"}", "o-print"));
		assertTrue(printed.contains("Order o-print"), printed);
		assertTrue(printed.contains("v1 posted 7.5"), printed);
		assertTrue(printed.contains("pencil"), printed);

		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("formPrintTemplateId", v1);
		vo.put("formKey", "fp");
		vo.put("key", "k-pdf");
		vo.put("data", data("P", content.replace("v1", "v2")));
		// Deploy makes the v2 content the main version. /pdf asked for v1 then prints v2, and with
		// an empty pk only the posted values fill the placeholders.
		postJson(BASE + "/deploy", vo);
		printed = pdfText(pdf(v1, "{\"id\":\"o-9\",\"name\":\"only posted\"}", ""));
		assertTrue(printed.contains("v2 only posted"), printed);
		// /getPdf prints the version it is asked for (v1) and fills it from the stored row, giving
		// "v1 stored".
		assertTrue(pdfText(get(BASE + "/getPdf").param("formPrintTemplateId", v1).param("formData", "").param("pk", "o-print")).contains("v1 stored"));

		Map<String, Object> unknown = call(pdf("nope", null, null));
		assertEquals(StateEnum.REQUEST_407.getCode(), unknown.get("state"));
		// One hundred characters exceed what a version-1 QR code holds, so the PDF call fails with
		// a 407 state and that cause.
		String tooBig = id(saveVo(null, null, "fp", data("Q", "{\"items\":[{\"type\":\"qrcode\",\"text\":\"" + "x".repeat(100) + "\",\"version\":1}]}")));
		Map<String, Object> qr = call(pdf(tooBig, null, null));
		assertEquals(StateEnum.REQUEST_407.getCode(), qr.get("state"));
		assertEquals("二维码内容超出所设版本的容量", qr.get("cause"));
	}
}
