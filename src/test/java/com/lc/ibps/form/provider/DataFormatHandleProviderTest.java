/*
 * Tests the endpoint that rewrites collapse and steps containers: child fields stored inline in a
 * container's columns become their own field rows, and the column keeps only their ids. The test
 * creates two containers, runs the endpoint, checks parents and positions, runs it again to see
 * nothing duplicated, then holds the run lock itself to see a concurrent call answered with a
 * warning.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.repository.FormFieldRepository;

class DataFormatHandleProviderTest extends ApiTestBase {

	/**
	 * Key of the run lock; the Redis entry the test clears is applicationName:map:KEY:KEY.format.
	 */
	private static final String KEY = "data.format.handle.provider";

	@Resource
	private FormFieldRepository formFieldRepository;

	private List<?> fieldIds(FormFieldPo container, int column) throws Exception {
		// Reloads the container so the rewritten options are read; after the rewrite a column's
		// fields list holds child ids as strings.
		Map<?, ?> options = json.readValue(formFieldRepository.get(container.getId()).getFieldOptions(), Map.class);
		return (List<?>) ((Map<?, ?>) ((List<?>) options.get("columns")).get(column)).get("fields");
	}

	@Test
	void containersGetChildRowsLinkedByIdAndASecondRunIsRefusedWhileOneRuns() throws Exception {
		FormFieldPo collapse = new FormFieldPo();
		collapse.setFormId("form-fmt");
		collapse.setName("panels");
		collapse.setFieldType("collapse");
		// One panel holding text field a and a grid g whose own column holds b, so the rewrite
		// must go two levels deep.
		collapse.setFieldOptions("{\"columns\":[{\"span\":24,\"name\":\"p1\",\"label\":\"面板1\",\"fields\":["
				+ "{\"name\":\"a\",\"label\":\"A\",\"field_type\":\"text\"},"
				+ "{\"name\":\"g\",\"field_type\":\"grid\",\"field_options\":{\"columns\":[{\"span\":12,\"fields\":[{\"name\":\"b\",\"field_type\":\"text\"}]}]}}]}]}");
		collapse.setSn(5);
		formFieldRepository.create(collapse);
		FormFieldPo steps = new FormFieldPo();
		steps.setFormId("form-fmt2");
		steps.setFieldType("steps");
		steps.setFieldOptions("{\"columns\":[{\"fields\":[{\"name\":\"c\",\"field_type\":\"text\"}]}]}");
		steps.setSn(7);
		formFieldRepository.create(steps);
		// Clears any lock left by an earlier run, since a held lock makes the endpoint answer with
		// a warning.
		RedisUtil.redisTemplateString.delete(String.join(":", AppUtil.getApplicationName(), "map", KEY, KEY + ".format"));

		assertEquals(200, getJson("/data/format/handle/formatFormCollapseAndSteps").get("state"));
		List<?> children = fieldIds(collapse, 0);
		assertEquals(2, children.size());
		FormFieldPo a = formFieldRepository.get((String) children.get(0));
		FormFieldPo grid = formFieldRepository.get((String) children.get(1));
		assertEquals("a", a.getName());
		assertEquals(collapse.getId(), a.getParentId());
		// The grid is second in the panel's list and gets sn 2.
		assertEquals(2, grid.getSn());
		FormFieldPo b = formFieldRepository.get((String) fieldIds(grid, 0).get(0));
		assertEquals("b", b.getName());
		assertEquals(grid.getId(), b.getParentId());
		// The containers' own sn values, 5 and 7, are left as they were.
		assertEquals(5, formFieldRepository.get(collapse.getId()).getSn());
		assertEquals(7, formFieldRepository.get(steps.getId()).getSn());

		RedisUtil.redisTemplateString.delete(String.join(":", AppUtil.getApplicationName(), "map", KEY, KEY + ".format"));
		assertEquals(200, getJson("/data/format/handle/formatFormCollapseAndSteps").get("state"));
		// A second run keeps the same child ids instead of creating new rows.
		assertEquals(children, fieldIds(collapse, 0));
		assertEquals(List.of(b.getId()), fieldIds(grid, 0));

		RedisUtil.redisTemplateString.delete(String.join(":", AppUtil.getApplicationName(), "map", KEY, KEY + ".format"));
		// Holds the run lock for KEY and format itself, after clearing the key so no earlier entry
		// is in the way; processAfterInvoke in finally releases it.
		IHandlerValidator<UniqueHandlerValidation> running = HandlerValidationUtil.createUniqueHandlerValidator(KEY, "format", null, null);
		running.validate(KEY);
		try {
			assertEquals(StateEnum.WARN.getCode(), getJson("/data/format/handle/formatFormCollapseAndSteps").get("state"));
		} finally {
			HandlerValidationUtil.processAfterInvoke(running);
		}
	}
}
