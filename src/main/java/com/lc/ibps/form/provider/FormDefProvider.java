/*
 * Serves form definitions as a Spring service. Each public method builds an APIResult and
 * delegates to repositories, to the FormDef and FormField domain beans, or to an
 * IFormbuilderStrategy chosen by the form's mode. Any exception becomes an error state on the
 * result rather than escaping to the caller. getFormData assembles a runtime payload from four
 * sources: the form JSON, business-object data loaded by primary key, the current user's
 * permissions, and process opinion attributes when the key belongs to a process instance. Export
 * methods write files under the temp directory, zip them, stream the zip, and delete both in
 * finally blocks. Several repository flags are set before a query and removed in a finally so they
 * never outlive that call.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.exception.HandlingDataException;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.common.cat.constants.CategoryConstants;
import com.lc.ibps.api.common.cat.model.IDictionary;
import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.constants.FormType;
import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.api.form.vo.TableTreeVo;
import com.lc.ibps.api.form.vo.TableVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.bpmn.api.IBpmFormService;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.vo.FormInstDataVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.common.api.IDictionaryService;
import com.lc.ibps.common.api.ITypeService;
import com.lc.ibps.common.cat.persistence.entity.DictionaryPo;
import com.lc.ibps.common.cat.persistence.entity.TypePo;
import com.lc.ibps.components.codegen.model.TableModel;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.components.codegen.service.ITableModelService;
import com.lc.ibps.form.api.IFormDefMgrService;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.data.helper.TableDataBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.data.vo.TableTemplateVo;
import com.lc.ibps.form.form.domain.FormDef;
import com.lc.ibps.form.form.domain.FormField;
import com.lc.ibps.form.form.helper.JacksonFormDefBuilder;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.helper.JacksonFormTemplateBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.form.repository.FormFieldRepository;
import com.lc.ibps.form.form.repository.FormRightsRepository;
import com.lc.ibps.form.form.strategy.form.FormbuilderStrategyFactory;
import com.lc.ibps.form.vo.FormDefRequestVo;
import com.lc.ibps.form.vo.PkVo;
import com.lc.ibps.form.vo.ScritpRequestVo;
import com.lc.ibps.form.vo.TypeVo;
import com.lc.ibps.form.vo.VueVo;
import com.lc.ibps.form.vo.VuesVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * 表单定义 Controller
 */
@Api(tags = "表单定义管理", value = "表单定义管理")
@Service
public class FormDefProvider extends GenericProvider implements IFormDefService, IFormDefMgrService {

	@Resource
	@Lazy
	private FormDefRepository formDefRepository;
	@Resource
	@Lazy
	private FormFieldRepository formFieldRepository;
	/**
	 * Table metadata source; only getTableList uses it, to look up tables whose name matches the
	 * request.
	 */
	@Resource
	@Lazy
	private ITableMeta tableMeta;
	/**
	 * Only genTemplate uses this, to load a TableModel either by BO id or by table name, depending
	 * on the mode.
	 */
	@Resource
	@Lazy
	private ITableModelService tableModelService;
	/**
	 * Supplies BO definitions: the version when loading data by pk, the siblings returned by
	 * preCopy, and the BO details shown by query4FormKit.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	/**
	 * Source of the template dictionaries listed by buildTemplate; its results are checked for
	 * success before use.
	 */
	@Autowired
	@Lazy
	private IDictionaryService dictionaryService;
	/**
	 * Loads a DataObjectModel for a pk and runs control transfer on it; readFormData and
	 * readWithoutFormData use it.
	 */
	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;
	/**
	 * Resolves the per-user permission map that getPermission serializes to JSON.
	 */
	@Resource
	@Lazy
	private FormRightsRepository formRightsRepository;
	/**
	 * Finds the process instance whose business key equals the requested pk, so that opinion data
	 * can be attached.
	 */
	@Autowired
	@Lazy
	private IBpmInstService bpmInstService;
	/**
	 * Supplies opinion data and instance form data for a process instance; both calls return
	 * APIResult and are checked for failure.
	 */
	@Autowired
	@Lazy
	private IBpmFormService bpmFormService;
	/**
	 * Used by query4FormKit to describe forms in code-generation mode through their table
	 * configuration.
	 */
	@Autowired
	@Lazy
	private TableConfigRepository tableConfigRepository;
	/**
	 * Used by readDataSet to find a data template by key; the template then names the dataset to
	 * use.
	 */
	@Autowired
	@Lazy
	private DataTemplateRepository dataTemplateRepository;
	/**
	 * Used by readDataSet to load the dataset named by the template, whose external flag picks the
	 * datasource.
	 */
	@Autowired
	@Lazy
	private DatasetRepository datasetRepository;

	/**
	 * Domain bean that performs every write in this class: save, copy, delete, import, category
	 * update and the form-type repair.
	 */
	@Resource
	@Lazy
	private FormDef formDef;

	/**
	 * Used only by aliasIsUseByAutoNumber, to check whether any form field references an
	 * auto-number alias.
	 */
	@Resource
	@Lazy
	private FormField formField;

	/**
	 * Delegates the repair of rows whose form type is empty to the domain bean. A failure is
	 * reported as ERROR_FORM on the result and is not rethrown.
	 */
	@ApiOperation(value="表单数据修复，将formType为空的数据修改为form", notes="表单数据修复，将formType为空的数据修改为form",
			extensions=@Extension(properties={@ExtensionProperty(name="submitCtrl",value="Y")}))
	public APIResult<Void> updateNullFormTypeToForm() {
		APIResult<Void> result = new APIResult<>();
		try {
			formDef.updateNullFormTypeToForm();
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return  result;
	}

	/**
	 * Paged list of form definitions. The optional "mode" and "boCode" request values become extra
	 * query parameters only when they are non-blank, so a blank value does not narrow the list.
	 */
	@ApiOperation(value="表单管理列表(分页条件查询)数据", notes="表单管理列表(分页条件查询)数据")
	public APIResult<APIPageList<FormDefPo>> query(@ApiParam(name="request",value="传入查询请求json字符串",required=true)@RequestBody(required = true) APIRequest request){
		APIResult<APIPageList<FormDefPo>> result = new APIResult<APIPageList<FormDefPo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters())? request.getParameters().toString():"");
			}
			String mode=RequestUtil.getString(request,"mode");
			QueryFilter queryFilter =this.getQueryFilter(request);
			if(StringUtil.isNotBlank(mode)){
				queryFilter.addParamsFilter("mode",mode);
			}
			String boCode=RequestUtil.getString(request,"boCode");
			if(StringUtil.isNotBlank(boCode)){
				queryFilter.addParamsFilter("boCode",boCode);
			}
			// The skip flag is on only around the query. The finally clears it even when the query
			// throws, so the flag cannot leak into a later call on the same repository.
			formDefRepository.setSkipInternal();
			List<FormDefPo> formDefPos;
			try {
				formDefPos = formDefRepository.query(queryFilter);
			} finally {
				formDefRepository.removeSkipInternal();
			}
			// showType defaults to "view". Only the exact value "list" triggers buildInternal on
			// the fetched rows, and that call is bracketed by its own set/remove pair.
			String showType = RequestUtil.getString(request,"showType","view");
			if("list".equals(showType)){
				formDefRepository.setBuildInternal();
				try {
					formDefRepository.buildInternal(formDefPos);
				} finally {
					formDefRepository.removeBuildInternal();
				}
			}
			APIPageList<FormDefPo> pageList = this.getAPIPageList(formDefPos);
			result.setData(pageList);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Same flow as query, with one added filter that keeps only forms of the detail type.
	 */
	@ApiOperation(value="详情表单管理列表(分页条件查询)数据", notes="详情表单管理列表(分页条件查询)数据")
	public APIResult<APIPageList<FormDefPo>> query4Detail(@ApiParam(name="request",value="传入查询请求json字符串",required=true)@RequestBody(required = true) APIRequest request){
		APIResult<APIPageList<FormDefPo>> result = new APIResult<APIPageList<FormDefPo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters())? request.getParameters().toString():"");
			}
			String mode=RequestUtil.getString(request,"mode");
			QueryFilter queryFilter =this.getQueryFilter(request);
			if(StringUtil.isNotBlank(mode)){
				queryFilter.addParamsFilter("mode",mode);
			}
			String boCode=RequestUtil.getString(request,"boCode");
			if(StringUtil.isNotBlank(boCode)){
				queryFilter.addParamsFilter("boCode",boCode);
			}
			// Adds an equality filter on FORM_TYPE_ using the DETAIL key, in addition to the
			// optional mode and boCode parameters.
			queryFilter.addFilterWithRealValue("FORM_TYPE_",FormType.DETAIL.key(),FormType.DETAIL.key(), QueryOP.EQUAL);
			formDefRepository.setSkipInternal();
			List<FormDefPo> formDefPos;
			try {
				formDefPos = formDefRepository.query(queryFilter);
			} finally {
				formDefRepository.removeSkipInternal();
			}
			String showType = RequestUtil.getString(request,"showType","view");
			if("list".equals(showType)){
				formDefRepository.setBuildInternal();
				try {
					formDefRepository.buildInternal(formDefPos);
				} finally {
					formDefRepository.removeBuildInternal();
				}
			}
			APIPageList<FormDefPo> pageList = this.getAPIPageList(formDefPos);
			result.setData(pageList);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Checks whether a form key is already taken. formDefId is optional and is passed to the
	 * repository together with the key; saveVo makes the same call with the form's own id before
	 * saving.
	 */
	@ApiOperation(value="判断key是否存在", notes="判断key是否存在")
	public APIResult<Boolean> isFormKeyExists(@ApiParam(name="formKey",value="表单key",required=true)@RequestParam(name="formKey",required=true) String formKey,
			@ApiParam(name="formDefId",value="表单实体id",required=false)@RequestParam(name="formDefId",required=false) String formDefId){
		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.isFormKeyExists()--->formKey={}, formDefId={}", formKey, formDefId);
			}
			boolean isExists=formDefRepository.isFormKeyExists(formKey, formDefId);
			result.setData(isExists);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * isCascade true calls the two-argument repository overload; false uses the single-argument
	 * lookup. Either way, the record found is returned as the result data.
	 */
	@ApiOperation(value="根据表单key获取表单对象数据。", notes="根据表单key获取表单对象数据。")
	public APIResult<FormDefPo> getMainByFormKey(@ApiParam(name="formKey",value="表单key",required=true)@RequestParam(name="formKey",required=true) String formKey,
		@ApiParam(name="isCascade",value="是否级联查询",required=false)@RequestParam(name="isCascade",required=false,defaultValue="false") boolean isCascade){
		APIResult<FormDefPo> result = new APIResult<FormDefPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getMainByFormKey()--->formKey={}, isCascade={}", formKey,isCascade);
			}
			FormDefPo formDefPo = null;
			if(isCascade) {
				formDefPo = formDefRepository.getMainByFormKey(formKey, isCascade);
			}else {
				formDefPo = formDefRepository.getMainByFormKey(formKey);
			}
			result.setData(formDefPo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Returns the form-to-BO binding record found for a form key.
	 */
	@ApiOperation(value="通过表单key获取表单和bo信息", notes="通过表单key获取表单和bo信息")
	public APIResult<FormBoPo> getFormBoByFormKey(@ApiParam(name="formKey",value="表单key",required=true)@RequestParam(name="formKey",required=true) String formKey){
		APIResult<FormBoPo> result = new APIResult<FormBoPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getFormBoByFormKey()--->formKey={}", formKey);
			}
			FormBoPo formBo = formDefRepository.getFormBoByFormKey(formKey);
			result.setData(formBo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Same as getFormBoByFormKey, but looks the binding up by the form definition id.
	 */
	@ApiOperation(value="根据传入表单Id查询，并返回关联数据", notes="根据传入表单Id查询，并返回关联数据")
	public APIResult<FormBoPo> getFormBoByFormId(@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId){
		APIResult<FormBoPo> result = new APIResult<FormBoPo>();
		try {
			FormBoPo formBo = formDefRepository.getFormBoByFormId(formDefId);
			result.setData(formBo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * The strategy chosen by mode computes the primary-key field name from boCode and boDefId;
	 * mode accepts the values shown in the parameter example.
	 */
	@ApiOperation(value="根据传入bo信息查询，并返回bo字段名", notes="根据传入bo信息查询，并返回bo字段名")
	public APIResult<String> getPk(@ApiParam(name="boCode",value="bo定义CODE",required=true)@RequestParam(name="boCode",required=true) String boCode,
		@ApiParam(name="boDefId",value="bo定义ID",required=true)@RequestParam(name="boDefId",required=true) String boDefId,
		@ApiParam(name="mode",value="设计模式",required=true,example="bo/table/codeGen")@RequestParam(name="mode",required=true) String mode){
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getPk()--->boCode={}, boDefId={}, mode={}",boCode,boDefId, mode);
			}
			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
			String pk=formbuilderStrategy.getPk(boCode,boDefId);
			result.setData(pk);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Chooses where the designer JSON comes from. An existing formDefId wins, and the stored
	 * form's mode replaces the request's mode. Otherwise buildMode "template" or "table" with a
	 * non-blank template builds the JSON from that template. Anything still blank falls back to
	 * the strategy's getData. Example: no formDefId, buildMode "table", template "" → neither
	 * branch runs, data stays "", and the fallback fills it.
	 */
	@ApiOperation(value="表单定义设计数据", notes="表单定义设计数据")
    public APIResult<String> design(
    	@ApiParam(name="formDefId",value="表单实体id",required=false)@RequestParam(name="formDefId",required=false) String formDefId,
    	@ApiParam(name="boCode",value="bo定义CODE",required=false)@RequestParam(name="boCode",required=false,defaultValue="") String boCode,
    	@ApiParam(name="buildMode",value="表单构建模式",required=false)@RequestParam(name="buildMode",required=false) String buildMode,
    	@ApiParam(name="mode",value="设计模式",required=false)@RequestParam(name="mode",required=false,defaultValue="bo") String mode,
    	@ApiParam(name="template",value="模板信息",required=false)@RequestParam(name="template",required=false,defaultValue="") String template){
		APIResult<String> result = new APIResult<String>();
		String data = "";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.design()--->formDefId={}, boCode={}, buildMode={}, mode={}", formDefId,boCode,buildMode, mode);
			}
			if(StringUtil.isNotEmpty(formDefId)){
				// mode is overwritten from the stored record, so for an existing form the mode
				// request parameter has no effect.
				FormDefPo po = formDefRepository.get(formDefId);
				mode = po.getMode();
				IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
				data = FormbuilderStrategyFactory.getData(formbuilderStrategy, boCode, formDefId);
			}else{
				if(StringUtil.isNotBlank(buildMode)){
					// buildMode is compared case-insensitively; a buildMode that matches neither
					// "template" nor "table" leaves data blank for the fallback below.
					if("template".equalsIgnoreCase(buildMode) && StringUtil.isNotBlank(template)){
						data = JacksonFormTemplateBuilder.getData(template);
					}else if("table".equalsIgnoreCase(buildMode) && StringUtil.isNotBlank(template)){
						IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
						// The template arrives URL-encoded as UTF-8 JSON. It is decoded first,
						// then flattened to a String map; a non-string value fails the cast in
						// getTemplateMap and the call ends as ERROR_FORM.
						Map<String, String> templateMap = this.getTemplateMap(URLDecoder.decode(template,"UTF-8"));
						data = formbuilderStrategy.getDefaultData(boCode, templateMap);
					}
				}
				// This fallback also runs when a template branch produced an empty string, not
				// only when buildMode was blank.
				if(StringUtil.isBlank(data)){
					IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
					data = formbuilderStrategy.getData(boCode, formDefId);
				}
			}
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Builds form JSON for a saved form. boCode is passed as null, so the strategy works from
	 * formDefId alone; mode defaults to "bo".
	 */
	@ApiOperation(value="构建表单数据JSON", notes="根据传入id查询和设计模式构建表单数据JSON")
    public APIResult<String> getBuildFormData(
    	@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId,
    	@ApiParam(name="mode",value="设计模式",required=false)@RequestParam(name="mode",required=false,defaultValue="bo") String mode){
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getbuildFormData()--->formDefId={}, mode={}", formDefId, mode);
			}
			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
			String data = FormbuilderStrategyFactory.getData(formbuilderStrategy, null,formDefId);
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Plain lookup by id; the record found is placed on the result as is.
	 */
	@ApiOperation(value="根据传入id查询表单数据", notes="根据传入id查询表单数据")
	public APIResult<FormDefPo> get(@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId){
		APIResult<FormDefPo> result = new APIResult<FormDefPo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.get()--->formDefId={}", formDefId);
			}

		FormDefPo po = formDefRepository.get(formDefId);
			result.setData(po);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Returns the stored form data for one form definition id, taken directly from the repository.
	 */
	@ApiOperation(value="获取表单数据", notes="获取表单数据")
	public APIResult<String> getFormDataByFormDefId(@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId) {
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getFormData()--->formDefId={}", formDefId);
			}
			String data = formDefRepository.getFormData(formDefId);
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Batch version of getFormDataByFormDefId, returning a map from id to form data. A null or
	 * empty id list yields an empty map, and duplicate ids collapse into one entry.
	 */
	@ApiOperation(value="批量获取表单数据", notes="批量获取表单数据")
	public APIResult<Map<String, Object>> getFormDataByFormDefIds(@ApiParam(name="formDefIds",value="表单实体ids",required=true)@RequestBody(required=true) List<String> formDefIds) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			if(BeanUtils.isNotEmpty(formDefIds)) {
				// The cap comes from the property com.lc.ibps.form.get.data.maximum, defaulting to
				// 10. Example: 11 ids under the default → BaseException naming the limit → caught,
				// and no data is returned.
				Integer maximum = AppUtil.getProperty("com.lc.ibps.form.get.data.maximum", Integer.class,10);
				if(formDefIds.size()>maximum) {
					throw new BaseException(StateEnum.ERROR_FORM_OVERSTEP_GET_DATA_NUM.getCode(), String.format(StateEnum.ERROR_FORM_OVERSTEP_GET_DATA_NUM.getText(), maximum), maximum);
				}
				for(String formDefId : formDefIds) {
					String formData = formDefRepository.getFormData(formDefId);
					data.put(formDefId, formData);
				}
			}
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Resolves the form by key, finds its BO binding, and builds the JSON with the strategy for
	 * the form's stored mode.
	 */
	@ApiOperation(value="获取表单数据", notes="获取表单数据")
	public APIResult<String> getFormDataByFormKey(@ApiParam(name="formKey",value="表单",required=true)@RequestParam(name="formKey",required=true) String formKey) {
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getFormDataByFormKey()--->formKey={}", formKey);
			}

			FormDefPo formDefPo = formDefRepository.getMainByFormKey(formKey);
			// An unknown key throws ERROR_FORM_FORMKEY_NOT_EXIST; the catch below turns that into
			// an error result.
			if(BeanUtils.isEmpty(formDefPo)) {
				throw new BaseException(StateEnum.ERROR_FORM_FORMKEY_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_FORMKEY_NOT_EXIST.getText(), formKey),formKey);
			}
			FormBoPo formBo = formDefRepository.getFormBoByFormId(formDefPo.getId());
			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(formDefPo.getMode());
			// A form without a BO binding passes a null boCode to the strategy instead of failing.
			String data = FormbuilderStrategyFactory.getData(formbuilderStrategy, BeanUtils.isEmpty(formBo) ? null : formBo.getBoCode(),formDefPo.getId());
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Evaluates a Groovy script with variables merged from two inputs. varsStr is parsed as JSON
	 * first; if that gives no entries, the vars object is used as it is. Otherwise vars entries
	 * are copied over the parsed ones, so vars wins on duplicate keys. Example: varsStr {"a":1}
	 * and vars {"a":2,"b":3} → a=2, b=3.
	 */
	@ApiOperation(value="获取脚本的值", notes="获取脚本的值")
	public APIResult<Object> getScriptValue(@ApiParam(name="scritpRequestVo",value="脚本请求vo",required=true)@RequestBody(required=true) ScritpRequestVo scritpRequestVo) {
		APIResult<Object> result = new APIResult<Object>();
		Map<String, Object> vars = null;
		// Parsing happens before the try block, so a malformed varsStr propagates as an exception
		// instead of becoming an error result.
		if(StringUtil.isNotBlank(scritpRequestVo.getVarsStr())) {
			vars = JacksonUtil.toMap(scritpRequestVo.getVarsStr());
		}
		if(BeanUtils.isEmpty(vars)) {
			vars = scritpRequestVo.getVars();
		}else {
			vars.putAll(Optional.ofNullable(scritpRequestVo.getVars()).orElse(new HashMap<String, Object>()));
		}
		String script = scritpRequestVo.getScript();
		Object value = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getScriptValue()--->script={}", script);
			}

			// The engine is fetched from the application context on each call instead of being
			// injected.
			GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
			value = groovyScriptEngine.executeObject(script, vars);
			result.setData(value);
		} catch (Exception e) {
			// The exception itself is formatted into the ERROR_FORM_GROOVY_SCRIPT message
			// template, so the caller sees the script error text.
			this.setExceptionResult(result, StateEnum.ERROR_FORM_GROOVY_SCRIPT.getCode(),String.format(StateEnum.ERROR_FORM_GROOVY_SCRIPT.getText(),e), e);
		}
		return result;
	}

	/**
	 * Returns the server clock as epoch milliseconds, letting clients use server time instead of
	 * their own clock.
	 */
	@ApiOperation(value="获取当前时间戳", notes="获取当前时间戳")
	public APIResult<Long> getSystemTimestamp(){
		APIResult<Long> result = new APIResult<Long>();
		Calendar cal = Calendar.getInstance();
		result.setData(cal.getTimeInMillis());
        return result;
	}

	/**
	 * Looks up tables by name and turns the resulting name map into a list of row maps for the
	 * client.
	 */
	@ApiOperation(value="获取表列表", notes="获取表列表")
	public APIResult<List<Map<String, String>>> getTableList(@ApiParam(name="tableName",value="表名",required=true)@RequestParam(name="tableName",required=true) String tableName) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getTableList()--->tableName={}", tableName);
			}
			Map<String, String> tableMap = tableMeta.getTablesByName(tableName);
			List<Map<String, String>> rs = TableDataBuilder.buildTable(tableMap);
			result.setData(rs);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * The field list is serialized to a JSON string, so the result data is text rather than a
	 * structured list.
	 */
	@ApiOperation(value="获取表单字段", notes="获取表单字段")
	public APIResult<String> getFields(@ApiParam(name="formKey",value="表单key",required=true)@RequestParam(name="formKey",required=true) String formKey) {
		APIResult<String> result = new APIResult<String>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.getFields()--->formKey={}", formKey);
			}
			List<Object> fields = formDefRepository.findFields(formKey);
			result.setData(JacksonUtil.toJsonString(fields));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(),
				e);
		}
		return result;
	}

	/**
	 * The strategy chosen by mode builds the main-table and sub-table tree for the given BO code
	 * and optional BO definition id.
	 */
	@ApiOperation(value="构建树", notes="构建树")
	public APIResult<List<TableTreeVo>> buildTree(
		@ApiParam(name="boCode",value="bo定义code",required=true)@RequestParam(name="boCode",required=true) String boCode,
		@ApiParam(name="mode",value="设计模式",required=false)@RequestParam(name="mode",required=false,defaultValue="bo") String mode,
		@ApiParam(name="boDefId",value="bo定义Id",required=false)@RequestParam(name="boDefId",required=false) String boDefId){
		APIResult<List<TableTreeVo>> result = new APIResult<List<TableTreeVo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.buildTree()--->boCode={}, mode={}, boDefId={}", boCode,mode,boDefId);
			}
			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
			List<TableTreeVo> tableTrees =  formbuilderStrategy.buildTableTree(boCode, boDefId);
			result.setData(tableTrees);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}

	/**
	 * Renders HTML for a saved form. The table model feeds the strategy together with the form
	 * JSON, and containHeader is always true.
	 */
	@ApiOperation(value="生成模版", notes="生成模版")
	public APIResult<String> genTemplate(
		@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId,
		@ApiParam(name="mode",value="设计模式",required=false)@RequestParam(name="mode",required=false,defaultValue="bo") String mode){
		APIResult<String> result = new APIResult<String>();
		String html="";
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.genTemplate()--->formDefId={}, mode={}", formDefId,mode);
			}
			FormBoPo formBoPo = formDefRepository.getFormBoByFormId(formDefId);
			TableModel tableModel;
			// mode "bo" (any letter case) loads the model by the binding's BO id with the flag
			// true; every other mode treats the binding's boCode as a table name.
			if ("bo".equalsIgnoreCase(mode)){
				tableModel = tableModelService.getByBoId(formBoPo.getBoId(), true);
			} else{
				tableModel = tableModelService.getByTableName(formBoPo.getBoCode());
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tableModel", tableModel);
			params.put("containHeader", true);

			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
			String data = FormbuilderStrategyFactory.getData(formbuilderStrategy, null,formDefId);;
			html = formbuilderStrategy.buildFormTemplate(data, params);
			result.setData(html);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Gathers what the table-template picker needs: the main TableVo, its sub-tables, and two
	 * dictionary lists keyed "layerTemplate" and "subTemplate".
	 */
	@ApiOperation(value="选择表模版", notes="选择表模版")
	public APIResult<Map<String, Object>> selectTableTemplate(
		@ApiParam(name="boCode",value="bo定义code",required=true)@RequestParam(name="boCode",required=true) String boCode,
		@ApiParam(name="mode",value="设计模式",required=false)@RequestParam(name="mode",required=false,defaultValue="bo") String mode){
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.selectTableTemplate()--->boCode={}, mode={}", boCode,mode);
			}

			Map<String, Object> map = new HashMap<String, Object>();
			IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);
			TableVo tableVo = formbuilderStrategy.getTableVo(boCode);
			map.put("tableVo", tableVo);

			List<TableVo> subTables = tableVo.getSubTableList();
			map.put("subTables", subTables);

			List<TableTemplateVo> mainTableTemplates =this.buildTemplate("layerTemplate");
			map.put("mainTableTemplates", mainTableTemplates);

			List<TableTemplateVo> subTableTemplates =this.buildTemplate("subTemplate");
			map.put("subTableTemplates", subTableTemplates);

			result.setData(map);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Turns a dictionary type into name/key template pairs. A failed dictionary call throws with
	 * the remote state and cause; a null or empty list gives an empty result.
	 */
	private List<TableTemplateVo> buildTemplate(String typeKey){
		List<TableTemplateVo> tableTemplates=new ArrayList<TableTemplateVo>();

		List<DictionaryPo> list=null;
		APIResult<List<DictionaryPo>> dicResult = dictionaryService.findByTypeKey(typeKey);
		if(dicResult.isSuccess()){
			list = dicResult.getData();
		}else{
			throw new NotRequiredI18nException(dicResult.getState(),dicResult.getCause());
		}

		if(BeanUtils.isEmpty(list)){
			return tableTemplates;
		}
		for(IDictionary dictionary:list){
			// The loop variable is typed as the interface, so each entry is cast back to
			// DictionaryPo to read its name and key.
			DictionaryPo dictionaryPo=(DictionaryPo)dictionary;
			tableTemplates.add(new TableTemplateVo(dictionaryPo.getName(),dictionaryPo.getKey()));
		}
		return tableTemplates;
	}


	/**
	 * Saves a form definition built from the request JSON. The steps are: create a uniqueness
	 * validator, validate it for updates only (non-blank id), reject a key already used, save, and
	 * return the id. The finally always hands the validator to processAfterInvoke, even when an
	 * earlier step threw.
	 */
	@ApiOperation(value="保存表单数据", notes="保存表单数据",
			extensions=@Extension(properties={@ExtensionProperty(name="submitCtrl",value="Y")}))
	@Signature
	public APIResult<Void> saveVo(
		@ApiParam(name="formDefRequestVo",value="数据模板请求vo",required=true)@RequestBody(required=true) FormDefRequestVo formDefRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		String message = "";
		IHandlerValidator<UniqueHandlerValidation> validator = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.save()--->data={}", formDefRequestVo.getData());
			}
			// The request data string is parsed into a FormDefPo; a blank id here means a new
			// form.
			FormDefPo formDefPo = JacksonFormDefBuilder.buildFormDef(formDefRequestVo.getData());
			validator = this.validationForCount(formDefPo);

			if(StringUtil.isNotBlank(formDefPo.getId())){
				validation(validator, formDefPo.getId());
			}
			// Passes the form's own id so the key check concerns other forms; on a clash the i18n
			// error message becomes the failure cause.
			boolean isExists=formDefRepository.isFormKeyExists(formDefPo.getKey(), formDefPo.getId());
			if(isExists){
				message=I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.error.key");
				throw new BaseException(message);
			}

			formDef.save(formDefPo);

			message=I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.saveVo");
			// The id is read after save, so a newly created form reports the id it was saved with
			// in the "id" variable.
			result.addVariable("id", formDefPo.getId());
			result.setMessage(message);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}finally {
			HandlerValidationUtil.processAfterInvoke(validator);
		}
		return result;
	}

	/**
	 * 唯一验证
	 * @param formDefPo
	 * @return
	 */
	private IHandlerValidator<UniqueHandlerValidation> validationForCount(FormDefPo formDefPo){
		// Maps an id to a label for validation messages: a blank id gives "", a missing record
		// falls back to the id itself, and otherwise the form's name is used.
		Function<String, String> executionForMessage = (id) -> {
			if(StringUtil.isBlank(id)){
				return "";
			}
			FormDefPo tempFormDefPo=formDefRepository.get(id);
			return BeanUtils.isNotEmpty(tempFormDefPo) ? tempFormDefPo.getName() : id ;
		};

		// "form.def" and "save" identify the uniqueness check this validator belongs to; the
		// lambda above supplies the display text.
		IHandlerValidator<UniqueHandlerValidation> validator = HandlerValidationUtil.createUniqueHandlerValidator("form.def", "save", null, executionForMessage);

		return validator;
	}

	/**
	 * 验证
	 * @param validator
	 * @param ids
	 */
	private void validation(IHandlerValidator<UniqueHandlerValidation> validator, String ... ids){
		// Any reported error becomes a NotRequiredI18nException carrying the validator's state and
		// the errors' text, which aborts the save.
		HandlerValidationErrors errors = validator.validate(ids);
		if(null != errors && errors.hasError()){
			throw new NotRequiredI18nException(errors.getState(), errors.toString());
		}
	}

	/**
	 * Deletes every listed form through the domain bean and returns a localized success message.
	 */
	@ApiOperation(value="删除(批量)", notes="删除表单定义数据",
			extensions=@Extension(properties={@ExtensionProperty(name="submitCtrl",value="Y")}))
	@Signature
	public APIResult<Void> remove(@ApiParam(name="formDefIds",value="表单定义id数组",required=true)@RequestParam(name="formDefIds",required=true) String[] formDefIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.remove()--->formDefIds={}",Arrays.toString(formDefIds));
			}
			formDef.deleteByIds(formDefIds);

			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.remove"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Streams a zip straight to the HTTP response, so it returns nothing. The working directory is
	 * temp/formDef_<id>, holding formDef_<id>.xml. Zipping that directory yields formDef_<id>.zip
	 * beside it in the temp root, which is what gets downloaded. Both are removed in the finally.
	 */
	@ApiOperation(value="导出表单", notes="导出表单")
	public void exportForm(@ApiParam(name="formDefIds",value="业务数据模板id数组",required=true)@RequestParam(name="formDefIds",required=true) String[] formDefIds) {
		APIResult<Void> result=new APIResult<Void>();
		String realFilePath = null;
		String zipFilePath = null;
		try{
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.exportForm()--->formDefIds={}",Arrays.toString(formDefIds));
			}
			String rootRealPath = AppFileUtil.getRealPath(StringUtil.build("/",AppFileUtil.TEMP_PATH));

			String uuid = UniqueIdUtil.getId();
			String fileName =StringUtil.build("formDef_",uuid);

			realFilePath=StringUtil.build(rootRealPath,File.separator,fileName);

			// Every export section flag is true, so the XML always contains all five sections.
			Map<String, Boolean> map = this.getDefaultExportMap();

			String strXml=formDefRepository.exportForm(formDefIds,map);

			FileUtil.writeFile(StringUtil.build(realFilePath,File.separator,fileName,".xml"), strXml);

			// The zip file path is built next from the same root and name, matching where the zip
			// call writes it.
			ZipUtil.zip(realFilePath,true);

			String zipFileName =StringUtil.build(fileName,".zip");
			zipFilePath = StringUtil.build(rootRealPath,File.separator,zipFileName);
			com.lc.ibps.base.web.util.RequestUtil.downLoadFile(super.getRequest(), super.getResponse(), zipFilePath, zipFileName);
		} catch (Exception e) {
			// Because the method returns void, errors are written to the response by responseError
			// instead of being returned.
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
			try {
				// An IOException while writing the error response is dropped, so cleanup in the
				// finally still runs.
				com.lc.ibps.base.web.util.RequestUtil.responseError(super.getResponse(), result);
			} catch (IOException eio) {
			}
		}finally {
			// Cleanup covers both the working directory and the zip, each only when its path was
			// assigned and the file exists.
			if(realFilePath!=null){
				File dir=new File(realFilePath);
				if(dir.exists()){
					FileUtil.deleteDir(dir);
				}
			}
			if(zipFilePath!=null){
				File zip=new File(zipFilePath);
				if(zip.exists()){
					FileUtil.deleteFile(zipFilePath);
				}
			}
		}
	}


	/**
	 * Extracts the uploaded zip and imports it through the domain bean, optionally filed under
	 * typeId. HandlingDataException is reported as ERROR_HANDLING_DATA and anything else as
	 * ERROR_FORM.
	 */
	@ApiOperation(value="导入表单", notes="导入表单",
			extensions=@Extension(properties={@ExtensionProperty(name="submitCtrl",value="Y")}))
	@Signature
	public APIResult<Void> importForm(
		@ApiParam(name="file",value="文件",required=true)@RequestParam(name="file",required=true) MultipartFile file,
		@ApiParam(name="typeId",value="分类类型Id",required=false)@RequestParam(name="typeId",required=false) String typeId) {
		APIResult<Void> result = new APIResult<Void>();
		String unZipFilePath=null;
		try{
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.importForm()--->file.size={}",BeanUtils.isEmpty(file) ? 0 : file.getSize());
			}
			unZipFilePath=AppFileUtil.unZipFile(file);
			formDef.importForm(unZipFilePath,typeId);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.importForm"));
		}catch(HandlingDataException e){
			this.setExceptionResult(result, StateEnum.ERROR_HANDLING_DATA.getCode(), StateEnum.ERROR_HANDLING_DATA.getText(),e);
		}catch(Exception e){
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(),e);
		}finally {
			// Removes the extraction directory; any exception during cleanup is swallowed,
			// including when extraction failed before the path was set.
			try{
				File dir=new File(unZipFilePath);
				if(dir.exists()){
					FileUtil.deleteDir(dir);
				}
			}catch(Exception ex){

			}
		}
		return result;
	}

	/**
	 * Returns the form, plus a "bos" variable listing every BO definition that shares the code of
	 * the form's BO. The variable is null if either the form or its BO is not found.
	 */
	@ApiOperation(value="复制前数据请求", notes="复制前数据请求")
	public APIResult<FormDefPo> preCopy(
		@ApiParam(name="formDefId",value="表单实体id",required=true)@RequestParam(name="formDefId",required=true) String formDefId){
		APIResult<FormDefPo> result = new APIResult<FormDefPo>();
		try {

			FormDefPo po = formDefRepository.get(formDefId);

			List<BoDefPo> bos=null;

			if(BeanUtils.isNotEmpty(po)){
				BoDefPo bo = formDefRepository.getBoDefByFormKey(po.getKey());
				if(BeanUtils.isNotEmpty(bo)){
					bos=boDefRepository.findByCode(bo.getCode());
				}
			}

			result.setData(po);
			result.addVariable("bos", bos);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}
	/**
	 * Saves a copy through the domain bean; the id variable is read from the passed object after
	 * saveCopy runs.
	 */
	@ApiOperation(value="保存复制表单定义信息", notes="保存复制表单定义信息",
			extensions=@Extension(properties={@ExtensionProperty(name="submitCtrl",value="Y")}))
	@Signature
	public APIResult<Void> copy(
		@ApiParam(name="formDefPo",value="表单定义对象",required=true)@RequestBody(required=true) FormDefPo formDefPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.copy()--->formDefPo={}", formDefPo.toString());
			}
			formDef.saveCopy(formDefPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.copy"));
			result.addVariable("id", formDefPo.getId());
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}


	/**
	 * Flags for each part of a form export; exportForm always passes this full set.
	 */
	private Map<String, Boolean> getDefaultExportMap(){
		Map<String, Boolean> map=new HashMap<String, Boolean>();
		boolean b=true;
		map.put("formDef",b);
		map.put("formField",b);
		map.put("formBo",b);
		map.put("formRights",b);
		map.put("formPrintTemplate",b);
		return map;
	}

	/**
	 * Flattens a JSON object into a String map by casting each top-level value; nested objects or
	 * numbers fail the cast.
	 */
	private Map<String,String> getTemplateMap(String template){
		Map<String,String> templateMap = new HashMap<String, String>();
		Map<String, Object> jsonObject = JacksonUtil.toMap(template);
		Iterator<String> iter=jsonObject.keySet().iterator();

		while(iter.hasNext()){
			String key =iter.next();
			templateMap.put(key, (String)jsonObject.get(key));
		}

		return templateMap;
	}

	/**
	 * Both parameters are optional; note the repository takes the key first and the id second.
	 */
	@ApiOperation(value="查询bo是否绑定表单", notes="查询bo是否绑定表单")
	public APIResult<Boolean> isBindForm(
		@ApiParam(name="boId",value="业务对象id",required=false) @RequestParam(required = false) String boId,
		@ApiParam(name="boKey",value="业务对象标识",required=false) @RequestParam(required  = false) String boKey){

		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormDefProvider.isBindForm()--->boId={}， boKey={}", boId, boKey);
			}
			boolean isBindForm = formDefRepository.isBindForm(boKey,boId);
			result.setData(isBindForm);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}


	/**
	 * Lists forms of any type bound to one BO code (formType null) and then drops kit forms.
	 * Removal goes through the iterator, which avoids ConcurrentModificationException while
	 * looping.
	 */
	@ApiOperation(value="获取与BO关联的所有表单", notes="获取与BO关联的所有表单")
	public APIResult<List<FormDefPo>> findFormJsonByBo(
		@ApiParam(name="boCode",value="boCode",required=true)@RequestParam(name="boCode",required=true) String boCode){

		APIResult<List<FormDefPo>> result = new APIResult<List<FormDefPo>>();
		try {
			List<String> codes=new ArrayList<String>();
			codes.add(boCode);
			List<FormDefPo> list=formDefRepository.findByBoCodesFormType(codes, null);
			Iterator<FormDefPo> iterator=list.iterator();
			while(iterator.hasNext()){
				FormDefPo formDefPo=iterator.next();
				if(FormType.KIT.key().equals(formDefPo.getFormType())){
					iterator.remove();
				}
			}
			result.setData(list);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}


	/**
	 * Builds opinion data from the posted form object and the data string it carries.
	 */
	@ApiOperation(value="根据表单对象获取表单意见数据", notes="根据表单对象获取表单意见数据", hidden = true)
	public APIResult<String> buildFormOptionData(@ApiParam(name="formDefPo",value="表单对象",required=true)@RequestBody(required=true) FormDefPo formDefPo){

		APIResult<String> result = new APIResult<String>();
		try {
			String formData=JacksonFormDefDataBuilder.buildFormOptionData(formDefPo,formDefPo.getData());
			result.setData(formData);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Returns every field of the process-history type. Page and sort are cleared so all matching
	 * rows come back in one list.
	 */
	@ApiOperation(value="查询流程历史字段", notes="查询流程历史字段", hidden = true)
	public APIResult<List<FormFieldPo>>  findBpmInstHisField(){
		APIResult<List<FormFieldPo>> result = new APIResult<List<FormFieldPo>>();
		try {
			DefaultQueryFilter queryFilter=new DefaultQueryFilter();
			queryFilter.addFilterWithRealValue("FIELD_TYPE_", FieldType.BPM_INST_HIS.key(), FieldType.BPM_INST_HIS.key(), QueryOP.EQUAL);
			queryFilter.setPage(null);
			queryFilter.setFieldSortList(null);

			List<FormFieldPo> list=formFieldRepository.query(queryFilter);
			result.setData(list);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Returns the opinion fields of the form with the given key, straight from the repository.
	 */
	@ApiOperation(value="获取表单流程意见字段", notes="获取表单流程意见字段")
	public APIResult<List<FormFieldPo>> findFormOptionField(@ApiParam(name="formKey",value="formKey",required=true)@RequestParam(name="formKey",required=true) String formKey) {
		APIResult<List<FormFieldPo>> result = new APIResult<List<FormFieldPo>>();
		try {
			List<FormFieldPo> list=formDefRepository.getOpinionFields(formKey);
			result.setData(list);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Runtime form payload. A templateKey first selects a dataset and whether it is external.
	 * needFormDefData then picks the full path (form JSON and permissions) or the light one. A
	 * helper returns true when it has already written result, either an early success or an error,
	 * and the method then returns it unchanged. Example: needFormDefData=false and a blank pk →
	 * boData null, version 0.
	 */
	@ApiOperation(value="获取表单数据", notes="获取表单数据")
	public APIResult<Map<String, Object>> getFormData(
			@ApiParam(name="formKey",value="formKey",required=false)@RequestParam(name="formKey",required=false) String formKey,
			@ApiParam(name="pk",value="pk",required=false)@RequestParam(name="pk",required=false) String pk,
			@ApiParam(name="templateKey",value="templateKey",required=false)@RequestParam(name="templateKey",required=false) String templateKey,
			@ApiParam(name="rightsScope",value="rightsScope",required=false)@RequestParam(name="rightsScope",required=false,defaultValue="form") String rightsScope,
			@ApiParam(name="needFormDefData",value="是否需要表单定义数据",required=false,defaultValue="true")@RequestParam(name="needFormDefData",required=false,defaultValue="true") boolean needFormDefData) {

		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();

		Map<String, Object> map = new HashMap<>();
		// A fresh id keys this call's stopwatch, so concurrent calls keep separate timings; the
		// finally stops and prints it.
		String localId = UniqueIdUtil.getId();
		String step = "stop watch getFormData";
		try {

			DatasetPo datasetPo = null;
			Boolean isExternal = false;
			if(StringUtil.isNotBlank(templateKey)) {
				Pair<Boolean,DatasetPo> pair = this.readDataSet(templateKey);
				isExternal = pair.getFirst();
				datasetPo = pair.getSecond();
			}

			if(needFormDefData) {
				boolean rtn = this.readFormData(localId,step,formKey,map,result,isExternal,pk,datasetPo,templateKey,rightsScope);
				if(rtn){
					return result;
				}
			}else {
				boolean rtn = this.readWithoutFormData(localId,step,formKey,map,result,isExternal,pk,datasetPo,templateKey,rightsScope);
				if(rtn){
					return result;
				}
			}

			result.setData(map);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}finally {
			StopWatchUtil.stopAndPrintLocal(localId, step);
		}
		return result;
	}

	/**
	 * Light path: no form JSON and no permissions in the map. The form must be bound to a BO with
	 * an id, or ERROR_FORM_UNBINDING_BO_OBJECTS is thrown. The BO code comes from the binding, not
	 * from form JSON.
	 */
	private boolean readWithoutFormData(String localId, String step, String formKey, Map<String, Object> map, APIResult<Map<String, Object>> result, boolean isExternal, String pk, DatasetPo datasetPo, String templateKey, String rightsScope) {
		StopWatchUtil.stopAndStartNewLocal(localId, step, "getCode");

		DataObjectModel dataObject=null;

		StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormBoByFormKey");
		FormBoPo formBo=formDefRepository.getFormBoByFormKey(formKey);
		if(BeanUtils.isEmpty(formBo)|| BeanUtils.isEmpty(formBo.getBoId())){
			throw new BaseException(StateEnum.ERROR_FORM_UNBINDING_BO_OBJECTS.getCode(), StateEnum.ERROR_FORM_UNBINDING_BO_OBJECTS.getText());
		}

		String code=formBo.getBoCode();

		// 获取当前表单关联的BO以及相应的权限设计
		StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "getFormData");

		// Data is loaded only for a non-blank pk, using the BO definition's version; with no pk,
		// dataObject stays null.
		if(StringUtil.isNotBlank(pk)){
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getBo");
			BoDefPo boDefPo=boDefRepository.get(formBo.getBoId());
			//获取数据模型
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getDataObjectModel");
			if(isExternal) {
				// For an external dataset the dataset alias is passed, so the model is read from
				// that datasource.
				dataObject=boInstanceRepository.getDataObjectModel("table",pk, code, boDefPo.getVersion(), datasetPo.getDsAlias());
			}else {
				dataObject=boInstanceRepository.getDataObjectModel("table",pk, code, boDefPo.getVersion());
			}
		}

		// A missing data object still yields the keys: boData null and version 0.
		map.put("boData", BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null);
		map.put("version", BeanUtils.isNotEmpty(dataObject) ? dataObject.getVersion() : 0);

		if(BeanUtils.isNotEmpty(pk)) {
			//获取意见信息
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getByDefKeyBizKey");
			// pk is used as the business key of a process instance. A failed lookup copies state
			// and cause into result and returns true so getFormData returns without data.
			APIResult<IBpmProcInst> instResult= bpmInstService.getByDefKeyBizKey(null, pk);
			if(instResult.isFailed()){
				result.setState(instResult.getState());
				result.setCause(instResult.getCause());
				return true;
			}

			IBpmProcInst inst=instResult.getData();
			// No instance for this pk simply leaves "attributes" out of the map.
			if(BeanUtils.isNotEmpty(inst)){
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormOpinion");
				APIResult<Map<String, Object>> attributesResult=bpmFormService.getFormOpinion(inst.getProcDefId(), inst.getId(), ContextUtil.getCurrentUserId());
				if(attributesResult.isFailed()){
					result.setState(attributesResult.getState());
					result.setCause(attributesResult.getCause());
					return true;
				}
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormInstData");
				// The form JSON is loaded only here, because getFormInstData needs it together
				// with the opinion map.
				String formData = this.getFormData(formKey, null);
				attributesResult=bpmFormService.getFormInstData(new FormInstDataVo(null, inst.getId(), ContextUtil.getCurrentUserId(), formData, attributesResult.getData()));
				if(attributesResult.isFailed()){
					result.setState(attributesResult.getState());
					result.setCause(attributesResult.getCause());
					return true;
				}
				map.put("attributes", attributesResult.getData());
			}

		}
		return false;
	}

	/**
	 * Full path: the form JSON, BO data, permissions and process attributes all go into the map.
	 * Combination forms have no BO, so they return right after the form JSON.
	 */
	private boolean readFormData(String localId, String step, String formKey, Map<String, Object> map, APIResult<Map<String, Object>> result, boolean isExternal, String pk, DatasetPo datasetPo, String templateKey, String rightsScope) {
		// 获取当前表单关联的BO以及相应的权限设计
		StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "getFormData");

		String formData = this.getFormData(formKey, null);
		map.put("form", formData.toString());

		// 组合表单不存在BO，那么只需要返回表单数据即可
		if (FormType.COMBINATION.key().equals(JacksonUtil.getString(formData, "formType"))) {
			// Data is set here because returning true makes getFormData skip its own setData.
			result.setData(map);
			return true;
		}

		StopWatchUtil.stopAndStartNewLocal(localId, step, "getCode");
		// The data code is read from the form JSON's "code" entry and used as the code when
		// loading the data model.
		String code = getCode(formData);

		DataObjectModel dataObject=null;

		StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormBoByFormKey");
		FormBoPo formBo=formDefRepository.getFormBoByFormKey(formKey);
		// The binding must exist and have a non-blank BO id; otherwise
		// ERROR_FORM_UNBINDING_BO_OBJECTS is thrown.
		if(BeanUtils.isEmpty(formBo)||StringUtil.isBlank(formBo.getBoId())){
			throw new BaseException(StateEnum.ERROR_FORM_UNBINDING_BO_OBJECTS.getCode(), StateEnum.ERROR_FORM_UNBINDING_BO_OBJECTS.getText());
		}

		if(StringUtil.isNotBlank(pk)){
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getBo");
			BoDefPo boDefPo=boDefRepository.get(formBo.getBoId());
			//获取数据模型
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getDataObjectModel");
			if(isExternal) {
				dataObject=boInstanceRepository.getDataObjectModel("table",pk, code, boDefPo.getVersion(), datasetPo.getDsAlias());
			}else {
				// Unlike the light path, the loaded model then receives the form JSON as its
				// options and goes through control transfer.
				dataObject=boInstanceRepository.getDataObjectModel("table",pk, code, boDefPo.getVersion());
			}

			//设置表单设计数据
			dataObject.setFormOptions(formData);
			//执行控制转换
			boInstanceRepository.executeControlTransfer(dataObject);
		}

		//获取权限
		Map<String, String> rightsMap = new HashMap<String, String>();
		// Only dataTemplateKey is put here. getPermission reads it for the data scope alone; flow
		// and node keys stay null for the other scopes.
		rightsMap.put("dataTemplateKey", StringUtil.isNotBlank(templateKey)? templateKey : null);

		StopWatchUtil.stopAndStartNewLocal(localId, step, "getPermission");
		// rightsScope is resolved by key, defaulting to "form" from the request, and combined with
		// the current user and form key.
		String permissions = getPermission(new FormPermissionVo(RightsScope.fromKey(rightsScope), ContextUtil.getCurrentUserId(), formKey, rightsMap));

		map.put("boData", BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null);
		map.put("version", BeanUtils.isNotEmpty(dataObject) ? dataObject.getVersion() : 0);
		map.put("permissions", permissions);

		if(BeanUtils.isNotEmpty(pk)) {
			//获取意见信息
			StopWatchUtil.stopAndStartNewLocal(localId, step, "getByDefKeyBizKey");
			// Same opinion flow as the light path, but the form JSON loaded above is reused
			// instead of fetched again.
			APIResult<IBpmProcInst> instResult= bpmInstService.getByDefKeyBizKey(null, pk);
			if(instResult.isFailed()){
				result.setState(instResult.getState());
				result.setCause(instResult.getCause());
				return true;
			}

			IBpmProcInst inst=instResult.getData();
			if(BeanUtils.isNotEmpty(inst)){
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormOpinion");
				APIResult<Map<String, Object>> attributesResult=bpmFormService.getFormOpinion(inst.getProcDefId(), inst.getId(), ContextUtil.getCurrentUserId());
				if(attributesResult.isFailed()){
					result.setState(attributesResult.getState());
					result.setCause(attributesResult.getCause());
					return true;
				}
				StopWatchUtil.stopAndStartNewLocal(localId, step, "getFormInstData");
				attributesResult=bpmFormService.getFormInstData(new FormInstDataVo(null, inst.getId(), ContextUtil.getCurrentUserId(), formData, attributesResult.getData()));
				if(attributesResult.isFailed()){
					result.setState(attributesResult.getState());
					result.setCause(attributesResult.getCause());
					return true;
				}
				map.put("attributes", attributesResult.getData());
			}

		}
		return false;
	}

	/**
	 * Resolves a data template key to its dataset. A missing template throws
	 * ERROR_DATA_TEMPLATE_DATA_NO_FOUND. The dataset counts as external only when its external
	 * flag equals "Y"; any other value leaves it internal.
	 */
	private Pair<Boolean,DatasetPo> readDataSet(String templateKey) {
		DatasetPo datasetPo = null;
		Boolean isExternal = false;
		try {
			dataTemplateRepository.setSkipInternal();
			DataTemplatePo dataTemplatePo = dataTemplateRepository.getByKey(templateKey);
			if(BeanUtils.isEmpty(dataTemplatePo)) {
				throw new BaseException(StateEnum.ERROR_DATA_TEMPLATE_DATA_NO_FOUND.getCode(),StateEnum.ERROR_DATA_TEMPLATE_DATA_NO_FOUND.getText());
			}
			String datasetKey = dataTemplatePo.getDatasetKey();
			datasetPo = datasetRepository.getDatasetByKey(datasetKey);
			if(datasetPo.getExternal().equals("Y")) {
				isExternal=true;
			}
		}catch(Exception e) {
			// The exception is rethrown unchanged; the block exists so the finally runs.
			throw e;
		}finally {
			// The finally calls removeSkipCache on the template repository whether or not the
			// lookup succeeded.
			dataTemplateRepository.removeSkipCache();
		}
		return Pair.of(isExternal, datasetPo);
	}

	/**
	 * Builds form JSON for a key using the stored form's mode and, if bound, its BO code. A
	 * missing form throws ERROR_FORM_BOUND_DATA_TEMPLATE_DOES_NOT_EXIST. When a PkVo is given, it
	 * receives the strategy's primary-key name.
	 */
	private String getFormData(String formKey, PkVo pkVo) {
		FormDefPo formDefPo=formDefRepository.getMainByFormKey(formKey);
		if(BeanUtils.isEmpty(formDefPo)){
			throw new BaseException(StateEnum.ERROR_FORM_BOUND_DATA_TEMPLATE_DOES_NOT_EXIST.getCode(),StateEnum.ERROR_FORM_BOUND_DATA_TEMPLATE_DOES_NOT_EXIST.getText());
		}

		FormBoPo formBo = formDefRepository.getFormBoByFormId(formDefPo.getId());

		String boCode = null;
		if (BeanUtils.isNotEmpty(formBo)) {
			boCode = formBo.getBoCode();
		}
		IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(formDefPo.getMode());
		if(BeanUtils.isNotEmpty(pkVo)) {
			pkVo.setPk(formbuilderStrategy.getPk(boCode, formBo.getBoId()));
		}
		return FormbuilderStrategyFactory.getData(formbuilderStrategy, boCode,formDefPo.getId());
	}

	private String getCode(String formData){
		// Parses the form JSON and returns its top-level "code" value as a string.
		Map<String, Object> jsonObject = JacksonUtil.toMap(formData);
		return MapUtil.getString(jsonObject, "code");
	}

	/**
	 * 获取权限
	 *
	 * @param vo
	 *
	 * @return
	 */
	private String getPermission(FormPermissionVo vo) {
		// Builds the rights query from scope and form key. The node, flow and instance scopes copy
		// flowKey, nodeId and parentFlowKey from the map; the data scope copies dataTemplateKey.
		// Other scopes, such as form, use only key and type.
		FormRightsPo po = new FormRightsPo();
		po.setFormKey(vo.getFormKey());
		po.setRightsType(vo.getRightsScope().key());

		Map<String, String> rightsMap = vo.getRightsMap();

		if (RightsScope.NODE.key().equals(po.getRightsType()) || RightsScope.FLOW.key().equals(po.getRightsType())
				|| RightsScope.INST.key().equals(po.getRightsType())) {// 节点、流程、实例
			po.setFlowKey(rightsMap.get("flowKey"));
			po.setNodeId(rightsMap.get("nodeId"));
			po.setParentFlowKey(rightsMap.get("parentFlowKey"));
		} else if (RightsScope.DATA.key().equals(po.getRightsType())) {
			po.setDataTemplateKey(rightsMap.get("dataTemplateKey"));
		}

		// The per-user permission map is serialized to a JSON string for the payload.
		Map<String, Map<String, Object>> map = formRightsRepository.getPermissionByUserId(po, vo.getUserId());
		return JacksonUtil.toJsonString(map);
	}

	/**
	 * Unlike findFormJsonByBo, the type is passed to the repository, defaulting to "form", and kit
	 * forms are not removed.
	 */
	@ApiOperation(value="获取与BO关联的所有某类型表单", notes="获取与BO关联的所有某类型表单")
	public APIResult<List<FormDefPo>> findFormByBoFormType(@ApiParam(name="boCode",value="boCode",required=true)@RequestParam(name="boCode",required=true) String boCode,
														@ApiParam(name="formType",value="formType",required=true)@RequestParam(name="formType",required=false,defaultValue="form") String formType){

		APIResult<List<FormDefPo>> result = new APIResult<List<FormDefPo>>();
		try {
			List<String> codes=new ArrayList<String>();
			codes.add(boCode);
			List<FormDefPo> list=formDefRepository.findByBoCodesFormType(codes, formType);
			result.setData(list);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Returns whether any form field uses the given auto-number alias.
	 */
	@ApiOperation(value="查询自动编号是否被应用", notes="查询自动编号是否被应用")
	public APIResult<Boolean> aliasIsUseByAutoNumber(@ApiParam(name="alias",value="alias",required=true)@RequestParam(name="alias",required=true) String alias) {

		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			result.setData(formField.checkAutoNumber(alias));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}


	/**
	 * Moves every listed form into the given category through the domain bean.
	 */
	@ApiOperation(value="设置分类", notes="设置分类")
	public APIResult<Void> setCategory(
			@ApiParam(name="typeId",value="typeId",required=true)@RequestParam(name="typeId",required=true) String typeId,
			@ApiParam(name="formIds",value="formIds",required=true)@RequestParam(name="formIds",required=true) String[] formIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			formDef.updateType(typeId, formIds);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.setCategory.success"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(),e);
		}
		return result;
	}

	/**
	 * A non-empty "message" from canDelete means some forms are linked. The result then carries
	 * data true, WARN state, the message as cause, and the deletable ids in canDeleteFormIds;
	 * otherwise data is false.
	 */
	@ApiOperation(value="查看表单是否被关联", notes="查看表单是否被关联")
	public APIResult<Boolean> isLinked(
			@ApiParam(name="formIds",value="formIds",required=true)@RequestParam(name="formIds",required=true)String[] formIds) {
		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			Map<String, String> map = formDef.canDelete(formIds);
			if (StringUtil.isNotEmpty(map.get("message"))) {
				result.setData(true);
				result.setState(StateEnum.WARN.getCode());
				result.addVariable("canDeleteFormIds",map.get("canDeleteFormIds"));
				result.setCause(map.get("message").toString());
			} else {
				result.setData(false);
			}
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),
					StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Groups the current user's kit forms by category. The list starts with a pseudo category id
	 * "-1" at sn 0 for forms without a type, followed by each kit category type. The list is set
	 * on the result before it is filled, so a failed type lookup still returns an empty list.
	 */
	@ApiOperation(value="查找分类好的套件类型表单", notes="查找分类好的套件类型表单")
	public APIResult<List<TypeVo>> findKits() {
		APIResult<List<TypeVo>> result =new APIResult<List<TypeVo>>();
		try {
			List<TypeVo> typeList=new ArrayList<TypeVo>();

			result.setData(typeList);
			ITypeService typeService = AppUtil.getBean(ITypeService.class);
			APIResult<List<TypePo>> typeResult=typeService.findByCategoryKey(CategoryConstants.CAT_FORM_KIT.key());
			if(typeResult.isSuccess()){
				List<TypePo> data=typeResult.getData();
				TypeVo groupLess=new TypeVo();
				groupLess.setName("未设置分类");
				groupLess.setId("-1");
				groupLess.setSn(0);
				groupLess.setCategoryKey(CategoryConstants.CAT_FORM_KIT.key());
				typeList.add(groupLess);
				for(TypePo typePo:data){
					TypeVo vo=new TypeVo();
					BeanUtils.copyNotNullProperties(vo, typePo);
					typeList.add(vo);
				}
			}

			// Forms are keyed by typeId, with a blank id mapped to "-1". Example: forms typed
			// null, "t1" and "t9", with only t1 listed → the first goes under "-1", the second
			// under t1, and the t9 form appears nowhere.
			List<FormDefPo> formdefList=formDefRepository.findByFormTypeCrreator(FormType.KIT.key(), ContextUtil.getCurrentUserId());
			Map<String,List<FormDefPo>> map= new HashMap<String,List<FormDefPo>>();
			//数据列表按类型Id封装到Map里
			for(FormDefPo formDefPo:formdefList){
				String typeId="-1";
				if(StringUtil.isNotEmpty(formDefPo.getTypeId())){
					typeId=formDefPo.getTypeId();
				}
				List<FormDefPo> list = map.get(typeId);
				if(BeanUtils.isEmpty(list)){
					list=new ArrayList<FormDefPo>();
				}
				list.add(formDefPo);
				map.put(typeId, list);
			}
			//分类列表与数据匹配
			for(TypeVo typeVo:typeList){
				List<FormDefPo> formDefs=map.get(typeVo.getId());
				if(BeanUtils.isNotEmpty(formDefs)){
					typeVo.setFormDefList(formDefs);
				}
			}
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}


	/**
	 * Paged kit forms of the current user, filtered by an optional typeId and name. Each row gets
	 * a "bo" map describing its data source.
	 */
	@ApiOperation(value="表单套件管理列表(分页条件查询)数据", notes="表单套件管理列表(分页条件查询)数据")
	public APIResult<APIPageList<FormDefPo>> query4FormKit(@ApiParam(name="request",value="传入查询请求json字符串",required=true)@RequestBody(required = true) APIRequest request){
		APIResult<APIPageList<FormDefPo>> result = new APIResult<APIPageList<FormDefPo>>();
		try {
			QueryFilter queryFilter =this.getQueryFilter(request);
			String name=RequestUtil.getString(request, "name");
			String typeId=RequestUtil.getString(request, "typeId");
			queryFilter.addParamsFilter("typeId", typeId);
			queryFilter.addParamsFilter("userId", ContextUtil.getCurrentUserId());
			// The name becomes a LIKE pattern: "abc" → "%abc%". An empty name becomes null.
			queryFilter.addParamsFilter("name", StringUtil.isEmpty(name) ? null : StringUtil.build("%",name,"%"));
			queryFilter.addParamsFilter("formType", FormType.KIT.key());
			formDefRepository.setSkipInternal();
			List<FormDefPo> formDefPos;
			try {
				formDefPos = formDefRepository.query4FormKit(queryFilter);
			} finally {
				formDefRepository.removeSkipInternal();
			}
			for(FormDefPo formDefPo:formDefPos){
				Map<String, Object> boMsg = new HashMap<String, Object>();
				// BO mode takes the name and table from the BO definition; code-gen mode uses the
				// table name for both keys. Other modes get an empty map.
				if(FormMode.BO.key().equals(formDefPo.getMode())){
					BoDefPo boDefPo = boDefRepository.getByFormId(formDefPo.getId());
					if(BeanUtils.isNotEmpty(boDefPo)){
						boMsg.put("boName",boDefPo.getName());
						boMsg.put("tblName",boDefPo.getTblName());
					}
				}else if(FormMode.CODE_GEN.key().equals(formDefPo.getMode())){
					TableConfigPo tableConfigPo = tableConfigRepository.getByFormId(formDefPo.getId());
					if(BeanUtils.isNotEmpty(tableConfigPo)){
						boMsg.put("boName",tableConfigPo.getTableName());
						boMsg.put("tblName",tableConfigPo.getTableName());
					}
				}
				formDefPo.setBo(boMsg);
			}
			APIPageList<FormDefPo> pageList = this.getAPIPageList(formDefPos);
			result.setData(pageList);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Copies the four url settings from the form's extend attributes. Detail forms get the same
	 * keys prefixed with the detail key and "_". Other types give an empty map, and an unknown key
	 * leaves data unset.
	 */
	@ApiOperation(value="根据表单key获取表单扩展属性配置", notes="根据表单key获取表单扩展属性配置")
	@Override
	public APIResult<Map<String, Object>> getExtendAttrs(
			@ApiParam(name = "formKey", value = "formKey", required = true) @RequestParam(name = "formKey", required = true) String formKey) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			FormDefPo formDefPo = formDefRepository.getMainByFormKey(formKey);
			if (BeanUtils.isNotEmpty(formDefPo)) {
				if (FormType.FORM.key().equals(formDefPo.getFormType())) {
					Map<String, Object> extendAttr = JacksonUtil.toMapRecursion(formDefPo.getExtendAttr());
					data.put("urlForm", extendAttr.get("urlForm"));
					data.put("urlFormType", extendAttr.get("urlFormType"));
					data.put("urlFormFileType", extendAttr.get("urlFormFileType"));
					data.put("urlFormValue", extendAttr.get("urlFormValue"));
				}
				if (FormType.DETAIL.key().equals(formDefPo.getFormType())) {
					Map<String, Object> extendAttr = JacksonUtil.toMapRecursion(formDefPo.getExtendAttr());
					String prefix = StringUtil.build(FormType.DETAIL.key(),"_");
					data.put(StringUtil.build(prefix,"urlForm"), extendAttr.get("urlForm"));
					data.put(StringUtil.build(prefix,"urlFormType"), extendAttr.get("urlFormType"));
					data.put(StringUtil.build(prefix,"urlFormFileType"), extendAttr.get("urlFormFileType"));
					data.put(StringUtil.build(prefix,"urlFormValue"), extendAttr.get("urlFormValue"));
				}
				result.setData(data);
			}
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(),
					e);
		}
		return result;
	}

	/**
	 * Writes the posted vue files under temp/<project>, zips that directory, streams the zip, and
	 * removes both afterwards. Errors are returned on the result rather than written to the
	 * response.
	 */
	@ApiOperation(value = "前端表单vue文件生成压缩包接口", notes="前端表单vue文件生成压缩包接口")
	public APIResult<Void> exportVues(
			@ApiParam(name="vuesVo",value="表单生成代码文件vo",required=true)@RequestBody(required = true) VuesVo vuesVo) {
		APIResult<Void> result=new APIResult<Void>();
		String realFilePath = null;
		String zipFilePath = null;
		try{
			String rootRealPath = AppFileUtil.getRealPath(StringUtil.build("/",AppFileUtil.TEMP_PATH));
			String fileName = vuesVo.getProject();
			String projectPath = StringUtil.build(rootRealPath,File.separator,fileName);
			// The project directory must resolve strictly inside the temp root. Example: project
			// "../x" resolves outside the root and is rejected with the localized path message.
			if(!isInFolder(rootRealPath, projectPath)) {
				throw new BaseException(StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.exportVues.path", projectPath));
			}
			realFilePath=projectPath;
			List<VueVo> vues = vuesVo.getVues();
			if(BeanUtils.isNotEmpty(vues)) {
				for (VueVo vue : vues) {
					// Each file path is dir/fileName under the project directory, after stripping
					// any trailing separator from it, and must also resolve strictly inside it.
					String vueFileName = StringUtil.build(StringUtil.trimSuffix(realFilePath, File.separator),
							File.separator, vue.getDir(), File.separator, vue.getFileName());
					if(!isInFolder(realFilePath, vueFileName)) {
						throw new BaseException(StateEnum.ERROR_FORM.getCode(), I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.exportVues.path", vueFileName));
					}
					File file = new File(vueFileName);
					// The file is written at its canonical path, and its content is trimmed of
					// leading and trailing whitespace.
					FileUtil.writeFile(file.getCanonicalPath(), vue.getContent().trim());
				}
			}
			ZipUtil.zip(realFilePath,true);
			String zipFileName =StringUtil.build(fileName,".zip");
			zipFilePath = StringUtil.build(rootRealPath,File.separator,zipFileName);
			com.lc.ibps.base.web.util.RequestUtil.downLoadFile(super.getRequest(), super.getResponse(), zipFilePath, zipFileName);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM.getCode(),StateEnum.ERROR_FORM.getText(), e);
		}finally {
			if(realFilePath!=null){
				File dir=new File(realFilePath);
				if(dir.exists()){
					FileUtil.deleteDir(dir);
				}
			}
			if(zipFilePath!=null){
				File zip=new File(zipFilePath);
				if(zip.exists()){
					FileUtil.deleteFile(zipFilePath);
				}
			}
		}
		return result;
	}

	/** path 是否在目录 folder 之内（不是 folder 本身）。 */
	private static boolean isInFolder(String folder, String path) throws IOException {
		// Canonical paths resolve "." and ".." and symbolic links before the comparison.
		// Path.startsWith compares whole name elements, so /tmp/ab is not inside /tmp/a, and a
		// target equal to the root is rejected.
		Path root = new File(folder).getCanonicalFile().toPath();
		Path target = new File(path).getCanonicalFile().toPath();
		return !target.equals(root) && target.startsWith(root);
	}
}
