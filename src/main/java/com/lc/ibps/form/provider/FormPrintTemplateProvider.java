/*
 * Serves form print templates: paged listing, lookup, two save variants, versioned deploy,
 * main-version switching, copy, print-range storage, deletion guarded by a usage check, and PDF
 * rendering streamed to the HTTP response. Reads go through the repositories, while writes go
 * through the injected domain objects formPrintTemplate and formPrintRange. The PDF endpoints
 * first resolve a template. They then build a data map through getData, which loads the form's BO
 * definition and may load and merge a stored instance. Finally they pass that map and the response
 * stream to the repository's preview. Most endpoints catch every exception and report it through
 * the inherited setExceptionResult with the ERROR_FORM state, so callers get a failed APIResult
 * instead of a thrown error.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.bpmn.api.IBpmDefinitionService;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.persistence.model.FlowHistoryVo;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormPrintTemplateMgrService;
import com.lc.ibps.form.api.IFormPrintTemplateService;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.form.domain.FormPrintRange;
import com.lc.ibps.form.form.domain.FormPrintTemplate;
import com.lc.ibps.form.form.helper.JacksonFormDefDataBuilder;
import com.lc.ibps.form.form.pdf.util.PdfExporter;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormPrintRangePo;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.form.repository.FormDefRepository;
import com.lc.ibps.form.form.repository.FormPrintRangeRepository;
import com.lc.ibps.form.form.repository.FormPrintTemplateRepository;
import com.lc.ibps.form.vo.FormPrintTemplatePdfRequestVo;
import com.lc.ibps.form.vo.FormPrintTemplateRequestVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Implements both the query-side and the management-side template interfaces, so one bean answers
 * reads, writes and PDF output; logger, getQueryFilter, getAPIPageList, getResponse and
 * setExceptionResult come from GenericProvider.
 */
@Api(tags = "表单打印模版管理", value = "表单打印模版管理")
@Service
public class FormPrintTemplateProvider extends GenericProvider implements IFormPrintTemplateService, IFormPrintTemplateMgrService {
	
	@Resource
	@Lazy
	private FormPrintRangeRepository formPrintRangeRepository;

	@Resource
	@Lazy
	private FormPrintTemplateRepository formPrintTemplateRepository;

	@Resource
	@Lazy
	private FormDefRepository formDefRepository;
	
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	
	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;

	/**
	 * Domain object through which every template write in this class flows: save, deploy,
	 * deleteByTemplateId and setMainVersion.
	 */
	@Resource
	@Lazy
	private FormPrintTemplate formPrintTemplate;
	
	/**
	 * Domain object used only by saveRange to persist a template's print range.
	 */
	@Resource
	@Lazy
	private FormPrintRange formPrintRange;

	@ApiOperation(value = "表单打印模版列表(分页条件查询)数据", notes = "表单打印模版列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<FormPrintTemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<FormPrintTemplatePo>> result = new APIResult<APIPageList<FormPrintTemplatePo>>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.query()--->params={}",(BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : ""));
			}

			// Turns the request's parameters and paging into a QueryFilter; the repository result
			// is then wrapped with the paging data by getAPIPageList.
			QueryFilter queryFilter = getQueryFilter(request);
			
			List<FormPrintTemplatePo> formPrintTemplatePos = formPrintTemplateRepository.query(queryFilter);
			APIPageList<FormPrintTemplatePo> pageList = getAPIPageList(formPrintTemplatePos);

			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}

	@ApiOperation(value = "根据传入id查询", notes = "根据传入id查询，并返回表单打印模版信息")
	@Override
	public APIResult<FormPrintTemplatePo> get(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId) {
		APIResult<FormPrintTemplatePo> result = new APIResult<FormPrintTemplatePo>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.get()--->formPrintTemplateId={}", formPrintTemplateId);
			}

			// The repository result is returned as is; no not-found error is raised here, so
			// callers must check the data themselves.
			FormPrintTemplatePo formPrintTemplatePo = formPrintTemplateRepository.get(formPrintTemplateId);
			
			result.setData(formPrintTemplatePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}

	@ApiOperation(value = "保存表单打印模版信息", notes = "保存表单打印模版信息", hidden = true, extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = false) @RequestParam(name = "formPrintTemplateId", required = false) String formPrintTemplateId, @ApiParam(name = "data", value = "业务数据模版信息", required = true) @RequestParam(name = "data", required = true) String data, @ApiParam(name = "formKey", value = "表单key", required = true) @RequestParam(name = "formKey", required = true) String formKey) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.save()--->formPrintTemplateId={}, data={}, formKey={}", formPrintTemplateId, data, formKey);
			}
			// When the lookup gives an empty result a new record is built, and formKey is applied
			// only in that case; an existing template keeps its stored formKey even if a different
			// one is passed.
			FormPrintTemplatePo po = formPrintTemplateRepository.get(formPrintTemplateId);
			if(BeanUtils.isEmpty(po)){
				po = new FormPrintTemplatePo();
				po.setFormKey(formKey);
			}
			Map<String, Object> jsonObject = JacksonUtil.toMap(data);
			// Content is read as a string value of the "content" key, unlike saveVo and deploy,
			// which re-serialize the content value to JSON.
			po.setContent(MapUtil.getString(jsonObject, "content"));
			// Falls back to the default placeholder name when "name" is missing, whereas saveVo
			// rejects a blank name.
			po.setName(MapUtil.getString(jsonObject, "name", "未命名模版"));

			formPrintTemplate.save(po);
			result.addVariable("id", po.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}

	@ApiOperation(value = "保存表单打印模版信息", notes = "保存表单打印模版信息", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> saveVo(@ApiParam(name = "formPrintTemplateRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplateRequestVo formPrintTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.save()--->formPrintTemplateId={}, data={}, formKey={}", formPrintTemplateRequestVo.getFormPrintTemplateId(), formPrintTemplateRequestVo.getData(), formPrintTemplateRequestVo.getFormKey());
			}
			String formPrintTemplateId = formPrintTemplateRequestVo.getFormPrintTemplateId();
			FormPrintTemplatePo po = null;
			// The repository is queried only when an id is supplied; without one, the check below
			// always creates a new record.
			if(BeanUtils.isNotEmpty(formPrintTemplateId)){
				// 根据id查到定义
				po = formPrintTemplateRepository.get(formPrintTemplateId);
			}
			if(BeanUtils.isEmpty(po)){
				po = new FormPrintTemplatePo();
				po.setFormKey(formPrintTemplateRequestVo.getFormKey());
			}
			Map<String, Object> jsonObject = JacksonUtil.toMap(formPrintTemplateRequestVo.getData());
			String name = MapUtil.getString(jsonObject, "name");
			// The thrown BaseException is caught below and reported with the ERROR_FORM state, so
			// the specific name error code does not reach the caller as the result state.
			if(StringUtil.isBlank(name)){
				throw new BaseException(StateEnum.ERROR_NOT_FORM_PRINT_TEMPLATE_NAME.getCode(),StateEnum.ERROR_NOT_FORM_PRINT_TEMPLATE_NAME.getText());
			}
			// The content value may be any JSON structure; for data {"name":"A","content":{"x":1}}
			// the stored content is the string {"x":1}.
			po.setContent(JacksonUtil.toJsonString(MapUtil.get(jsonObject, "content")));
			po.setName(name);
			// Keeps the caller's key when given; otherwise a newly generated id becomes the key,
			// and that key is what version lookups by key and formKey group on.
			po.setKey(StringUtil.isNotBlank(formPrintTemplateRequestVo.getKey())?formPrintTemplateRequestVo.getKey():UniqueIdUtil.getId());
			// isMain is overwritten only when a non-blank value is sent, so omitting it keeps the
			// stored flag of an existing record.
			if(StringUtil.isNotBlank(formPrintTemplateRequestVo.getIsMain())){
				po.setIsMain(formPrintTemplateRequestVo.getIsMain());
			}
			// A null or zero version means "keep the current version"; any other number replaces
			// it.
			if(null!=formPrintTemplateRequestVo.getVersion() && 0!=formPrintTemplateRequestVo.getVersion()){
				po.setVersion(formPrintTemplateRequestVo.getVersion());
			}
			
			formPrintTemplate.save(po);
			result.addVariable("id", po.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveVo"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}


	@ApiOperation(value = "pdf 打印输入输出文件", notes = "pdf 打印输入输出文件")
	@Override
	public void pdf(@ApiParam(name = "formPrintTemplatePdfRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplatePdfRequestVo vo) {
		// Never returned, because this method writes straight to the response; the result only
		// carries the cause and state for the error JSON written on failure.
		APIResult<Object> result = new APIResult<Object>();
		PdfExporter pdfExporter = null;
		OutputStream os = null;
		String formPrintTemplateId = vo.getFormPrintTemplateId();
		String formData = vo.getFormData();
		String pk = vo.getPk();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf()--->formPrintTemplateId={}, formData={}, pk={}", formPrintTemplateId, formData, pk);
			}

			FormPrintTemplatePo formPrintTemplatePo = formPrintTemplateRepository.get(formPrintTemplateId);
			// 存在主版本时，使用主版本
			FormPrintTemplatePo mainVersionPo = BeanUtils.isNotEmpty(formPrintTemplatePo) ? formPrintTemplateRepository.getMainByKeyFormKey(formPrintTemplatePo.getKey(), formPrintTemplatePo.getFormKey()) : null;
			if(BeanUtils.isNotEmpty(mainVersionPo)) {
				formPrintTemplatePo = mainVersionPo;
			}
			// With no template found, a 407 state and a localized cause are written to the
			// response as an error body; an IOException while writing it is ignored, since nothing
			// more can be sent.
			if (BeanUtils.isEmpty(formPrintTemplatePo)) {
				result.setCause(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf"));
				try {
	                result.setState(StateEnum.REQUEST_407.getCode());
	                RequestUtil.responseError(this.getResponse(), result);
				} catch (IOException e) {
				}
				return;
            }

			String formKey = formPrintTemplatePo.getFormKey();
			Map<String, Object> data = new HashMap<String, Object>();
			// Templates without a formKey print with an empty map, so only data from flow history,
			// if any, is available.
			if(BeanUtils.isNotEmpty(formKey)){
				data =  this.getData(formKey, pk, formData);
			}
			
			String taskId = vo.getTaskId();
			// Flow history is added when either a task id or an instance id is given;
			// ignoreInstIdNull lets a task id alone be enough.
			if(StringUtil.isNotBlank(taskId) || StringUtil.isNotBlank(vo.getInstanceId())) {
				IBpmInstService service = AppUtil.getBean(IBpmInstService.class);
				FlowHistoryVo flowHistoryVo = new FlowHistoryVo();
				flowHistoryVo.setTaskId(taskId);
				flowHistoryVo.setInstId(vo.getInstanceId());
				flowHistoryVo.setIgnoreInstIdNull(true);
				APIResult<Map<String, Object>> historyResult = service.flowHistoryAndOpinion(flowHistoryVo);
				if(historyResult.isSuccess() && BeanUtils.isNotEmpty(historyResult.getData())) {
					// putAll lets history entries overwrite form fields of the same name in the
					// map handed to the template.
					data.putAll(historyResult.getData());
				}
			}
			os = this.getResponse().getOutputStream();
			this.getResponse().setContentType("application/pdf");
			// The exporter writes the PDF into the response stream and is kept so the finally
			// block can close its document.
			pdfExporter = formPrintTemplateRepository.preview(formPrintTemplatePo, data, os);
		} catch (Exception e) {
			// The message is matched exactly so that this QR-code encoding failure gets a
			// localized explanation; every other failure passes its raw message as the cause.
			if("WriterException: Data too big for requested version".equals(e.getMessage())) {
				result.setCause(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.qr"));
			} else {
				result.setCause(e.getMessage());
			}
			try {
                result.setState(StateEnum.REQUEST_407.getCode());
                RequestUtil.responseError(this.getResponse(), result);
			} catch (IOException eio) {
			}
			// This return still runs the finally block, so the exporter and stream are closed on
			// the error path too.
			return;
		} finally {
			// The document is closed before the stream is flushed and closed, so whatever the
			// exporter still writes on close reaches the stream.
			if (pdfExporter != null) {
				pdfExporter.closeDocument();
			}
			try {
				if (os != null) {
					os.flush();
					os.close();
					os = null;
					this.getResponse().flushBuffer();
				}
			} catch (Exception ex) {
				logger.error("/form/print/template/pdf", ex);
			}
		}
	}
	
	@ApiOperation(value = "pdf 打印输入", notes = "pdf 打印输入")
	@Override
	public APIResult<Void> getPdf(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId, @ApiParam(name = "formData", value = "业务数据模版信息") @RequestParam(name = "formData") String formData, @ApiParam(name = "pk", value = "业务主键") @RequestParam(name = "pk") String pk) {
		// Unlike pdf, this variant does not switch to the main version and does not add flow
		// history, and a missing template is reported in the returned APIResult message rather
		// than as an error body.
		APIResult<Void> result = new APIResult<Void>();
		PdfExporter pdfExporter = null;
		OutputStream os = null;
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.pdf()--->formPrintTemplateId={}, formData={}, pk={}", formPrintTemplateId, formData, pk);
			}

			FormPrintTemplatePo formPrintTemplatePo = formPrintTemplateRepository.get(formPrintTemplateId);
			if (BeanUtils.isEmpty(formPrintTemplatePo)) {
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.getPdf"));
				return result;
            }

			String formKey = formPrintTemplatePo.getFormKey();
			Map<String, Object> data = new HashMap<String, Object>();
			if(BeanUtils.isNotEmpty(formKey)){
				data =  this.getData(formKey, pk, formData);
			}
			os = this.getResponse().getOutputStream();
			this.getResponse().setContentType("application/pdf");
			pdfExporter = formPrintTemplateRepository.preview(formPrintTemplatePo, data, os);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		} finally {
			if (pdfExporter != null) {
				pdfExporter.closeDocument();
			}

			try {
				if (os != null) {
					os.flush();
					os.close();
					os = null;
					this.getResponse().flushBuffer();
				}
			} catch (Exception ex) {
				logger.error("/form/print/template/pdf", ex);
			}
		}
		return result;
	}

	/**
	 * 表单打印模版范围。
	 * 
	 * @param formPrintTemplateId
	 * @return
	 */
	@ApiOperation(value = "表单打印模版范围", notes = "表单打印模版范围")
	@Override
	public APIResult<String> range(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId) {
		APIResult<String> result = new APIResult<String>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.range()--->formPrintTemplateId={}", formPrintTemplateId);
			}

			// Each stored range is joined with commas; for ranges "a" and "b" the buffer holds
			// "a,b," and the substring strips the trailing comma to give "a,b".
			List<FormPrintRangePo> list = formPrintRangeRepository.findByTemplateId(formPrintTemplateId);

			StringBuffer sb = new StringBuffer();
			String appendToken = ",";
			String range = "";
			// With no stored ranges the result is the empty string rather than null.
			if(BeanUtils.isNotEmpty(list)) {
				for(FormPrintRangePo formPrintRangePo : list) {
					sb.append(formPrintRangePo.getRange()).append(appendToken);
				}
				range = sb.substring(0, sb.length() - appendToken.length());
			}

			result.setData(range);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}
	
	/**
	 *  保存表单模版使用范围信息。
	 * 
	 * @param formPrintTemplateId
	 * @param range
	 * @return
	 */
	@ApiOperation(value = "保存表单模版使用范围信息", notes = "保存表单模版使用范围信息", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> saveRange(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId, @ApiParam(name = "range", value = "范围", required = true) @RequestParam(name = "range", required = true) String range) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveRange()--->formPrintTemplateId={}， range={}", formPrintTemplateId, range);
			}
			
			// The raw range string is handed as is to the domain object, which owns how it is
			// split and stored.
			formPrintRange.save(formPrintTemplateId, range);
			
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveRange"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}
	
	/**
	 * 批量删除记录
	 * 
	 * @param formPrintTemplateIds
	 * @return
	 */
	@ApiOperation(value = "删除表单打印模版记录", notes = "删除表单打印模版记录", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "formPrintTemplateIds", value = "表单打印模版id数组", required = true) @RequestParam(name = "formPrintTemplateIds", required = true) String[] formPrintTemplateIds){
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.remove()--->formPrintTemplateIds={}", BeanUtils.isNotEmpty(formPrintTemplateIds) ? Arrays.toString(formPrintTemplateIds) : "");
			}
			// Ids are checked and deleted one at a time, so when a later id is found in use, the
			// earlier ids have already been passed to deleteByTemplateId before the exception
			// stops the loop.
			for (String formPrintTemplateId:formPrintTemplateIds) {
				Boolean flag = checkUsed(formPrintTemplateId);
				if(flag){
		    		throw new BaseException(StateEnum.ERROR_FORM_FORMPRINTTEMPLATEID_IS_USED.getCode(),
		    				StateEnum.ERROR_FORM_FORMPRINTTEMPLATEID_IS_USED.getText());
		    	}
				formPrintTemplate.deleteByTemplateId(formPrintTemplateId);
			 }
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}
	
	/**
	 * 获取数据
	 * 
	 * @param formKey
	 * @param pk
	 * @param formData
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> getData(String formKey, String pk, String formData) throws Exception {
		// Uses the form definition's main version for the template's formKey.
		FormDefPo formDefPo = formDefRepository.getMainByFormKey(formKey, true);
		// A missing form, or a form bound to no business object, gives an empty map, so the
		// template prints without data.
		if(BeanUtils.isEmpty(formDefPo) || BeanUtils.isEmpty(formDefPo.getFormBo())){
			return new HashMap<String, Object>();
		}

		// The BO code and version from this definition identify which stored data object to load
		// or create.
		BoDefPo boDefPo = boDefRepository.get(formDefPo.getFormBo().getBoId());
		DataObjectModel dataObject = null;
		String code = boDefPo.getCode();
		// Data objects are always loaded with the "table" save type here.
		String saveType ="table";
		Integer version = boDefPo.getVersion();
		// With a pk, the stored instance is loaded. If formData is also given, it is merged into
		// that instance, or used to create a new object when none is stored. formData is then
		// replaced by the object's data, or by null if neither exists. Without a pk, formData
		// passes through unchanged.
		if(BeanUtils.isNotEmpty(pk)) {
			dataObject = boInstanceService.getDataObject(saveType, pk, code, version);
			if(BeanUtils.isNotEmpty(formData)){
				if(BeanUtils.isEmpty(dataObject)){
					dataObject = boInstanceService.createDataObject(code,version, formData);
				}else{
					boInstanceService.mergerDataObject(dataObject, formData);
				}
			}
			formData = BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null;
		}
		// Converts the JSON data into the map shape the print template expects, based on the form
		// definition.
		return JacksonFormDefDataBuilder.getFormData(formData, formDefPo, false);
	}
	
	/**
	 * 复制表单打印模版信息
	 * @param formPrintTemplateId 被复制的模板id
	 * @param formPrintTemplateName 新增模版的名称
	 * @return
	 */
	@ApiOperation(value = "复制表单打印模版信息", notes = "复制表单打印模版信息", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> copy(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId, @ApiParam(name = "formPrintTemplateName", value = "表单打印模版名称", required = true) @RequestParam(name = "formPrintTemplateName", required = true) String formPrintTemplateName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.copy()--->formPrintTemplateId={}, formPrintTemplateName={}", formPrintTemplateId, formPrintTemplateName);
			}
			FormPrintTemplatePo po = null;
			if(BeanUtils.isNotEmpty(formPrintTemplateId)){
				// 根据id查到定义
				po = formPrintTemplateRepository.get(formPrintTemplateId);
			}
			// A missing source template is not an error: the call succeeds with no id variable and
			// no message.
			if(BeanUtils.isNotEmpty(po)){
				// The copy gets the new name, a fresh generated key, version 1 and the main flag,
				// so it starts its own version chain instead of joining the source's key group.
				FormPrintTemplatePo newPo = FormPrintTemplatePo.createNewPo(po);
				newPo.setName(formPrintTemplateName);
				newPo.setKey(UniqueIdUtil.getId());
				newPo.setVersion(1);
				newPo.setIsMain("Y");
				formPrintTemplate.save(newPo);
				result.addVariable("id", newPo.getId());
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.saveVo"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}
	
	@ApiOperation(value = "发布新版", notes = "发布新版", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> deploy(@ApiParam(name = "formPrintTemplateRequestVo", value = "表单打印模板请求对象vo", required = true) @RequestBody(required = true) FormPrintTemplateRequestVo formPrintTemplateRequestVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.deploy()--->formPrintTemplateId={}, data={}, formKey={}", formPrintTemplateRequestVo.getFormPrintTemplateId(), formPrintTemplateRequestVo.getData(), formPrintTemplateRequestVo.getFormKey());
			}
			String formPrintTemplateId = formPrintTemplateRequestVo.getFormPrintTemplateId();
			// Both an id and an existing record are required, because the new version is derived
			// from that record.
			if(BeanUtils.isEmpty(formPrintTemplateId)){
				throw new BaseException(StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getCode(),StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getText());
			}
			FormPrintTemplatePo po = formPrintTemplateRepository.get(formPrintTemplateId);
			if(BeanUtils.isEmpty(po)){
				throw new BaseException(StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getCode(),StateEnum.ERROR_FORM_INVALID_FORMPRINTTEMPLATEID.getText());
			}
			// The new record starts from the existing one; formKey, content and name are then
			// taken from the request, with the same default name rule as save.
			FormPrintTemplatePo newPo = FormPrintTemplatePo.createNewPo(po);
			newPo.setFormKey(formPrintTemplateRequestVo.getFormKey());
			Map<String, Object> jsonObject = JacksonUtil.toMap(formPrintTemplateRequestVo.getData());
			newPo.setContent(JacksonUtil.toJsonString(MapUtil.get(jsonObject, "content")));
			newPo.setName(MapUtil.getString(jsonObject, "name", "未命名模版"));
			String key = formPrintTemplateRequestVo.getKey();
			// The key check runs after the content has been parsed, and a blank key aborts before
			// anything is persisted.
			if(StringUtil.isBlank(key)){
				throw new BaseException(StateEnum.ERROR_FORM_KEY_EMPTY.getCode(),StateEnum.ERROR_FORM_KEY_EMPTY.getText());
			}
			newPo.setKey(key);
			// Persisting the new version and any version numbering are left to the domain object's
			// deploy.
			formPrintTemplate.deploy(newPo);
			result.addVariable("id", newPo.getId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormPrintTemplateProvider.deploy"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}

		return result;
	}
	/**
	 * 设置主版本。
	 * 
	 * @param formPrintTemplateId
	 * @return
	 */
	@ApiOperation(value = "设置主版本", notes = "设置主版本", extensions = {
		@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
	})
	@Signature
	@Override
	public APIResult<Void> setMainVersion(@ApiParam(name = "formPrintTemplateId", value = "表单打印模版id", required = true) @RequestParam(name = "formPrintTemplateId", required = true) String formPrintTemplateId) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("com.lc.ibps.form.provider.FormPrintTemplateProvider.setMainVersion()--->formPrintTemplateId={}", formPrintTemplateId);
			}
			// Unlike the other write endpoints, no success message is set, so callers see only the
			// default result state.
			formPrintTemplate.setMainVersion(formPrintTemplateId);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	/**
	 * Reports whether any version of the template is referenced. All records sharing the
	 * template's key and formKey are collected, and their ids are checked as LIKE patterns against
	 * data templates and then against process definitions. A missing id makes po null and throws a
	 * NullPointerException, which remove's catch turns into an ERROR_FORM result.
	 */
	private Boolean checkUsed(String id) {
		FormPrintTemplatePo po = formPrintTemplateRepository.get(id);
		List<FormPrintTemplatePo> list = formPrintTemplateRepository.findByKeyFormKey(po.getKey(), po.getFormKey());
		if (BeanUtils.isEmpty(list)){
			return false;
		}
		List<String> ids = new ArrayList<String>(list.size());
		for(FormPrintTemplatePo formPrintTemplatePo:list){
             ids.add(formPrintTemplatePo.getId());
		}
		if (BeanUtils.isEmpty(ids)) {
			return false;
		}
		String[] printTemIds = new String[ids.size()];
		// 组装 LIKE 匹配用的 %id% 模式
		for (int i = 0;i<ids.size();i++){
			printTemIds[i] = StringUtil.build("%",ids.get(i),"%");
		}
		//查找数据模板是否使用
		DataTemplateRepository dataTemplateRepository = AppUtil.getBean(DataTemplateRepository.class);
		Boolean flag = dataTemplateRepository.checkPrintTempalteUsed(printTemIds);
		// A hit in data templates returns true at once, so the process definition service is not
		// called.
		if (flag){
			return true;
		}
		//查找流程设计器中是否使用
		IBpmDefinitionService bpmDefinitionService = AppUtil.getBean(IBpmDefinitionService.class);
		APIResult<Boolean> result=bpmDefinitionService.checkPrintTempalteUsed(printTemIds);
		// A failed service call counts as not used, so deletion goes ahead when the BPM check
		// cannot answer.
		if (result.isSuccess() && result.getData()){
			return true;
		}
		return false;
	}

}
