/*
 * Exposes a GET endpoint that runs a formatting pass over form collapse panels and steps, guarded
 * by a unique handler validator built on a fixed key. The request creates and validates that
 * validator first, and calls DataFormatService.formatCollapse only if validation reports no error.
 * Any failure, including a validation rejection, is caught and returned through setExceptionResult
 * with the ERROR_FORM code and text.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.tx.service.DataFormatService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据格式化处理
 *
 */
@Api(tags="数据处理类",value="数据处理类")
@RequestMapping("/data/format/handle")
@RestController
public class DataFormatHandleProvider extends GenericProvider {
	@Resource
	@Lazy
	private DataFormatService dataFormatService;
	
	@ApiOperation(value = "处理表单折叠面板和步骤条", notes = "处理表单折叠面板和步骤条")
	@RequestMapping(value = "/formatFormCollapseAndSteps", method = { RequestMethod.GET })
	public APIResult<Void> formatFormCollapseAndSteps() {
		APIResult<Void> result = new APIResult<>();
		IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator =null;
		try {
			// The same constant key is used both to build the validator and to validate, so every
			// request to this endpoint checks the same key.
			String key = "data.format.handle.provider";
			uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "format", null,null);
			HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);
			// If another run already holds the key, the call answers that as an error.
			if (null !=errors && errors.hasError()) {
				// The exception carries the validator's state and message, and the catch below
				// converts it into the error result, so formatCollapse is skipped.
				throw new NotRequiredI18nException(errors.getState(), errors.toString());
			}
			// formatCollapse runs synchronously within the request; the log line is written only
			// after it returns without throwing.
			dataFormatService.formatCollapse();
			logger.info("end===>");
		} catch(Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}
}
