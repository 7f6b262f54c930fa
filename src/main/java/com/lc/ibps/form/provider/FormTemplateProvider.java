/*
 * Serves form template operations as an API: paged query, fetching one record or only its content
 * JSON, saving from a raw JSON string or from a request object, and batch deletion. Reads go
 * through the repository field and writes go through the domain object field. Each method creates
 * its APIResult first and does all its work in one try block. On any exception it hands the
 * exception to setExceptionResult with the ERROR_FORM code and text and returns the result instead
 * of throwing, so callers must check the result rather than catch.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormTemplateMgrService;
import com.lc.ibps.form.api.IFormTemplateService;
import com.lc.ibps.form.form.domain.FormTemplate;
import com.lc.ibps.form.form.helper.JacksonFormTemplateBuilder;
import com.lc.ibps.form.form.persistence.entity.FormTemplatePo;
import com.lc.ibps.form.form.repository.FormTemplateRepository;
import com.lc.ibps.form.vo.DataTemplateRequestVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <pre> 
 * 描述：表单模板管理 处理类
 * </pre>
 */
@Api(tags = "表单模板管理", value = "表单模板管理")
@Service
public class FormTemplateProvider extends GenericProvider implements IFormTemplateService, IFormTemplateMgrService {

	/**
	 * Read side: query, getContent and get all load records through this repository.
	 */
	@Resource
	@Lazy
	private FormTemplateRepository formTemplateRepository;


	/**
	 * Write side: save, saveVo and remove persist or delete through this domain object rather than
	 * the repository.
	 */
	@Resource
	@Lazy
	private FormTemplate formTemplate;

	@ApiOperation(value = "表单模板列表(分页条件查询)数据", notes = "表单模板列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<FormTemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<FormTemplatePo>> result = new APIResult<APIPageList<FormTemplatePo>>();
		try {
			if(logger.isDebugEnabled()){
				// The parameters are stringified only when debug logging is on and they are
				// non-empty, so normal calls skip the toString cost.
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.query()--->params={}",BeanUtils.isNotEmpty(request.getParameters())?request.getParameters().toString():"");
			}
			// The inherited getQueryFilter turns the request's parameters into a filter for the
			// repository. The inherited getAPIPageList then wraps the returned list as a page for
			// the response.
			QueryFilter queryFilter = getQueryFilter(request);
			List<FormTemplatePo> formTemplatePos = formTemplateRepository.query(queryFilter);
			APIPageList<FormTemplatePo> pageList = getAPIPageList(formTemplatePos);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据传入id查询，返回模板内容", notes = "根据传入id查询，并返回模板内容")
	@Override
	public APIResult<String> getContent(@ApiParam(name = "formTemplateId", value = "表单模板id", required = true) @RequestParam(name = "formTemplateId", required = true) String formTemplateId) {
		APIResult<String> result = new APIResult<String>();

		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.getContent()--->formTemplateId={}",StringUtil.isNotEmpty(formTemplateId)?formTemplateId:"");
			}
			// The record's content field holds the template as JSON text, which is parsed, amended
			// and serialized again below.
			FormTemplatePo formTemplatePo = formTemplateRepository.get(formTemplateId);

			Map<String,Object> jsonObject = JacksonUtil.toMap(formTemplatePo.getContent());
			// The requested id is written into the content map, replacing any "id" key already
			// stored there. For example, content {"name":"a"} with formTemplateId "t1" returns
			// {"name":"a","id":"t1"}.
			jsonObject.put("id", formTemplateId);
			String data = JacksonUtil.toJsonString(jsonObject);

			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据传入id查询，并返回表单模板信息", notes = "根据传入id查询，并返回表单模板信息")
	@Override
	public APIResult<FormTemplatePo> get(@ApiParam(name = "formTemplateId", value = "表单模板id", required = true) @RequestParam(name = "formTemplateId", required = true) String formTemplateId) {
		APIResult<FormTemplatePo> result = new APIResult<FormTemplatePo>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.get()--->formTemplateId={}",StringUtil.isNotEmpty(formTemplateId)?formTemplateId:"");
			}
			// Unlike getContent, the whole stored record is returned as is, with no parsing of its
			// content.
			FormTemplatePo formTemplatePo = formTemplateRepository.get(formTemplateId);
			result.setData(formTemplatePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "保存", notes = "保存表单模板信息", hidden = true, extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "data", value = "表单模板数据", required = true) @RequestParam(name = "data", required = true) String data) {
		APIResult<Void> result = new APIResult<Void>();

		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.save()--->data: {}",data);
			}
			// The JSON string is turned into an entity before anything is persisted. A parse or
			// build failure therefore ends in the error result without calling save.
			FormTemplatePo formTemplatePo = JacksonFormTemplateBuilder.buildFormTemplate(data);
			formTemplate.save(formTemplatePo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormTemplateProvider.save"));
			// The id is read from the entity after save has run, so an id set during save is the
			// one returned under the variable "id".
			result.addVariable("id",formTemplatePo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "保存", notes = "保存表单模板信息", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	@Override
	public APIResult<Void> saveVo(@ApiParam(name = "dataTemplateRequestVo", value = "模板请求vo", required = true) @RequestBody(required = true) DataTemplateRequestVo dataTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();

		try {
			if(logger.isDebugEnabled()){
				// Same flow as save, except the JSON comes from the request object's data field
				// and a different message key is used.
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.save()--->data: {}",dataTemplateRequestVo.getData());
			}
			FormTemplatePo formTemplatePo = JacksonFormTemplateBuilder.buildFormTemplate(dataTemplateRequestVo.getData());
			formTemplate.save(formTemplatePo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormTemplateProvider.saveVo"));
			// As in save, the id is taken from the entity after it has been persisted.
			result.addVariable("id",formTemplatePo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}




	@ApiOperation(value = "删除(批量)", notes = "删除表单模板记录", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "formTemplateIds", value = "表单模板信息id数组", required = true) @RequestParam(name = "formTemplateIds", required = true) String[] formTemplateIds) {
		APIResult<Void> result = new APIResult<Void>();

		try {
			if(logger.isDebugEnabled()){
				// The ids are joined with Arrays.toString for the log, or logged as an empty
				// string when the array is empty.
				logger.debug("com.lc.ibps.form.provider.FormTemplateProvider.remove()--->formTemplateIds={}",BeanUtils.isNotEmpty(formTemplateIds)?Arrays.toString(formTemplateIds):"");
			}
			// The whole id array goes to the domain object in one call. The success message below
			// is set only if that call returns without an exception.
			formTemplate.deleteByIds(formTemplateIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormTemplateProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

}
