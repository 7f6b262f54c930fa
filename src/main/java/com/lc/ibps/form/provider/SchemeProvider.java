/*
 * Exposes code-generation schemes as service endpoints, and hands all persistence, generation,
 * deployment, copying and deletion to the injected Scheme domain object. Reads go straight to the
 * repositories: query pages SchemePo rows, get loads one scheme and fills its display fields
 * through setLabel, and findForm picks a form-lookup strategy from the table's configuration.
 * Every endpoint wraps its work in a try block and turns any exception into an APIResult carrying
 * the ERROR_CODEGEN_SCHEME code, so callers learn of failure from the result, not from a thrown
 * exception. Endpoints that take an id string split it on commas, so they accept several schemes
 * at once.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.api.form.service.IFormDefService;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.api.ITypeService;
import com.lc.ibps.common.cat.persistence.entity.TypePo;
import com.lc.ibps.components.codegen.domain.Scheme;
import com.lc.ibps.components.codegen.persistence.entity.SchemePo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.DoTypeRepository;
import com.lc.ibps.components.codegen.repository.SchemeRepository;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.components.codegen.repository.VariableRepository;
import com.lc.ibps.form.api.ISchemeMgrService;
import com.lc.ibps.form.api.ISchemeService;
import com.lc.ibps.form.builder.codegen.SchemeBuilder;
import com.lc.ibps.form.form.strategy.form.FormbuilderStrategyFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 【生成方案】接口实现类
 */
@Api(tags = "生成方案", value = "生成方案")
@Service()
public class SchemeProvider extends GenericProvider implements ISchemeService, ISchemeMgrService {
	/**
	 * Source for the paged list in query and for the full scheme loaded in get.
	 */
	@Resource
	@Lazy
	private SchemeRepository schemeRepository;
	@Resource
	@Lazy
	private VariableRepository variableRepository;
	@Resource
	@Lazy
	private TableConfigRepository tableConfigRepository;
	/**
	 * Used only by findForm, to turn the BO id stored on a table configuration into that BO's
	 * code.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private DoTypeRepository doTypeRepository;
	/**
	 * Returns an APIResult rather than the entity, so setLabel checks isSuccess before it reads
	 * the data.
	 */
	@Autowired
	@Lazy
	private ITypeService typeService;

	/**
	 * Single domain bean behind every write and generation call here; the provider adds only the
	 * current user id and the async switch.
	 */
	@Resource
	@Lazy
	private Scheme scheme;

	@ApiOperation(value = "保存【生成方案】", notes = "保存【生成方案】", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Void> save(@ApiParam(name = "schemePo", value = "生成方案po", required = true) @RequestBody(required = true) SchemePo schemePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The guard keeps toJsonString from serializing the whole scheme when debug logging is
			// off.
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.save()--->schemePo={}", schemePo.toJsonString());
			}

			// The submitted scheme goes to saveCascade as received; on success only a localized
			// message is set, and the result carries no data.
			scheme.saveCascade(schemePo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.save"));
		} catch (Exception e) {
			// Any failure, including one raised inside saveCascade, is recorded on the result with
			// the scheme error code and is not rethrown.
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "保存【生成方案】并下载代码", notes = "保存【生成方案】并下载代码", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Map<String, String>> saveGen(@ApiParam(name = "schemePo", value = "生成方案po", required = true) @RequestBody(required = true) SchemePo schemePo) {
		APIResult<Map<String, String>> result = new APIResult<Map<String, String>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.saveGen()--->schemePo={}", schemePo.toJsonString());
			}
			// The switch is read from configuration on every call and defaults to false, so
			// generation runs synchronously unless the property is set.
			boolean async = AppUtil.getProperty("com.lc.ibps.async.scheme.enabled", Boolean.class, false);
			// The flag is also returned to the caller, because in async mode the result holds no
			// data and the client needs to know it should not expect the generated map.
			result.addVariable("async", async);
			if (async) {
				// In async mode only the start of generation is reported; the message key differs
				// from the synchronous one so the client can show a pending notice.
				scheme.genAsync(schemePo, ContextUtil.getCurrentUserId());
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.saveGen.async"));
			} else {
				// Synchronous path: the map returned by gen is passed back unchanged as the result
				// data.
				Map<String, String> rsMap = scheme.gen(schemePo, ContextUtil.getCurrentUserId());
				result.setData(rsMap);
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.saveGen"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "保存【生成方案】并生成代码到工作目录", notes = "保存【生成方案】并生成代码到工作目录", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Void> saveGenWorkspace(@ApiParam(name = "schemePo", value = "生成方案po", required = true) @RequestBody(required = true) SchemePo schemePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.saveGenWorkspace()--->schemePo={}", schemePo.toJsonString());
			}
			// Writes output to the workspace and returns no data; only the success message tells
			// the caller it finished.
			scheme.genWorkspace(schemePo, ContextUtil.getCurrentUserId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.saveGenWorkspace"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "查询方案列表(分页条件查询)数据", notes = "查询方案列表(分页条件查询)数据")
	public APIResult<APIPageList<SchemePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<SchemePo>> result = new APIResult<APIPageList<SchemePo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			}
			// The filter, paging included, comes from the request parameters; getAPIPageList then
			// wraps the returned list with its paging details.
			QueryFilter queryFilter = this.getQueryFilter(request);
			List<SchemePo> list = schemeRepository.query(queryFilter);
			APIPageList<SchemePo> pageList = this.getAPIPageList(list);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "查询方案列表(分页条件查询)数据", notes = "查询方案列表(分页条件查询)数据")
	public APIResult<List<Map<String, String>>> findForm(@ApiParam(name = "tableName", value = "表名称", required = true) @RequestParam(name = "tableName", required = true) String tableName, @ApiParam(name = "formName", value = "表单名称", required = false) @RequestParam(name = "formName", required = false, defaultValue = "") String formName) {

		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.formList()--->tableName={}, formName={}", tableName, formName);
			}
			// The mode starts as code generation, meaning forms are looked up by the table name
			// itself.
			String mode = FormMode.CODE_GEN.key();
			TableConfigPo tableConfigPo = tableConfigRepository.getByTableName(tableName);
			// A table configuration with a non-empty BoId switches the lookup to BO mode, keyed by
			// the BO code instead of the table name. For example, table t_order whose
			// configuration points at a BO coded orderBo is searched as orderBo in BO mode.
			if (BeanUtils.isNotEmpty(tableConfigPo) && StringUtils.isNotEmpty(tableConfigPo.getBoId())) {
				BoDefPo bindBoDefPo = boDefRepository.get(tableConfigPo.getBoId());
				mode = FormMode.BO.key();
				// If the configured BO no longer exists, the code becomes an empty string, but the
				// mode stays BO.
				if (BeanUtils.isEmpty(bindBoDefPo)) {
					tableName = "";
				} else {
					tableName = bindBoDefPo.getCode();
				}
			}
			// The factory returns the strategy for the chosen mode, and that strategy runs
			// findByCode with the possibly rewritten name.
			List<IFormDef> formDefs = FormbuilderStrategyFactory.get(mode).findByCode(tableName);

			// formName defaults to an empty string when the parameter is absent, and SchemeBuilder
			// receives it together with the found forms to build the rows returned to the caller.
			List<Map<String, String>> rs = SchemeBuilder.build(formDefs, formName);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据Id查询方案", notes = "根据Id查询方案")
	public APIResult<SchemePo> get(@ApiParam(name = "id", value = "方案id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<SchemePo> result = new APIResult<SchemePo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.formList()--->id={}", id);
			}
			// This local variable hides the injected Scheme field inside this method; everything
			// below works on the loaded SchemePo.
			SchemePo scheme = schemeRepository.loadCascade(id);
			// Fills the display-only fields before the scheme is returned; an exception thrown
			// here lands in the catch below like a load failure.
			setLabel(scheme);
			result.setData(scheme);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	/**
	 * Each of the three steps runs only when the scheme and its own source field are non-empty, so
	 * a null scheme passes through untouched. A lookup that finds nothing leaves its field unset,
	 * and only a failed type service call stops the method.
	 */
	private void setLabel(SchemePo scheme) {
		// 设置表单名称
		if (BeanUtils.isNotEmpty(scheme) && BeanUtils.isNotEmpty(scheme.getFormIdentity())) {
			// The form service is fetched from the application context on each call rather than
			// injected as a field.
			IFormDefService formService = AppUtil.getBean(IFormDefService.class);
			IFormDef formDef = formService.getById(scheme.getFormIdentity());
			if (BeanUtils.isNotEmpty(formDef)) {
				scheme.setFormLabel(formDef.getName());
			}
		}
		if (BeanUtils.isNotEmpty(scheme) && BeanUtils.isNotEmpty(scheme.getTableName())) {
			TableConfigPo tableConfigPo = tableConfigRepository.getByTableName(scheme.getTableName());
			if (BeanUtils.isNotEmpty(tableConfigPo)) {
				// The class variable is the configured class name with its first letter lowered,
				// e.g. OrderInfo becomes orderInfo.
				scheme.setClassVar(StringUtil.lowerFirst(tableConfigPo.getClassName()));
			}
		}
		if (BeanUtils.isNotEmpty(scheme) && BeanUtils.isNotEmpty(scheme.getTypeId())) {
			APIResult<TypePo> typeResult = typeService.get(scheme.getTypeId());
			// A failed type request throws, which aborts get with an error result even though the
			// scheme itself loaded.
			if (!typeResult.isSuccess()) {
				throw new BaseException(StateEnum.ERROR_SERVICE_REQUEST_SERVICE_TYPE.getCode(), StateEnum.ERROR_SERVICE_REQUEST_SERVICE_TYPE.getText());
			}
			TypePo typePo = typeResult.getData();
			if (BeanUtils.isNotEmpty(typePo)) {
				scheme.setTypeName(typePo.getName());
			}
		}
	}


	@ApiOperation(value = "生成并下载代码", notes = "生成并下载代码")
	public APIResult<Map<String, String>> gen(@ApiParam(name = "id", value = "方案id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<Map<String, String>> result = new APIResult<Map<String, String>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.gen()--->id={}", id);
			}
			// Comma-separated ids select several schemes: "a,b" gives ["a", "b"]. Trailing empty
			// parts are dropped by split, but an empty part between commas is kept.
			String[] ids = id.split(",");
			// Same configuration switch and same result contract as saveGen, applied to stored
			// schemes instead of a submitted one.
			boolean async = AppUtil.getProperty("com.lc.ibps.async.scheme.enabled", Boolean.class, false);
			result.addVariable("async", async);
			if (async) {
				scheme.genAsync(ids, ContextUtil.getCurrentUserId());
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.saveGen.async"));
			} else {
				Map<String, String> rsMap = scheme.gen(ids, ContextUtil.getCurrentUserId());
				result.setData(rsMap);
				result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.saveGen"));
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "发布代码到工作已启动容器", notes = "发布代码到工作已启动容器", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Void> deploy(@ApiParam(name = "id", value = "方案id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.deploy()--->id={}", id);
			}
			String[] ids = id.split(",");
			// No message is set on success, so the caller gets an empty result unless an error was
			// recorded.
			scheme.deploy(ids, ContextUtil.getCurrentUserId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "生成代码到工作目录", notes = "生成代码到工作目录")
	public APIResult<Void> genWorkspace(@ApiParam(name = "id", value = "方案id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.genWorkspace()--->id={}", id);
			}
			String[] ids = id.split(",");
			// Generates into the workspace for every listed id, and reports only a message.
			scheme.genWorkspace(ids, ContextUtil.getCurrentUserId());
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.SchemeProvider.genWorkspace"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "复制【生成方案】", notes = "复制【生成方案】", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Void> copy(@ApiParam(name = "id", value = "方案id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.copy()--->id={}", id);
			}
			String[] ids = id.split(",");
			// Copies are made under the current user's id; the result carries no data and no
			// success message.
			scheme.copy(ids, ContextUtil.getCurrentUserId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "刪除【生成方案】", notes = "刪除【生成代码】", extensions = {@Extension(properties = {
			@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "方案id数组", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.SchemeProvider.remove()--->ids={}", BeanUtils.isNotEmpty(ids) ? Arrays.toString(ids) : "");
			}
			// Ids arrive as a request array, not a comma string like the other endpoints, and the
			// whole array goes to deleteByIdsCascade in one call.
			scheme.deleteByIdsCascade(ids);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_SCHEME.getCode(), StateEnum.ERROR_CODEGEN_SCHEME.getText(), e);
		}
		return result;
	}

}
