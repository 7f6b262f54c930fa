/*
 * Exposes code-generator template operations as a Spring service: paged query, fetch by id,
 * delete, initialise, list by key, list by type, re-categorise and save. Reads go to
 * TemplateRepository, and changes go through the Template domain bean. Each method follows the
 * same shape: create an APIResult, log the inputs at debug level, delegate, and return the result.
 * Any exception is caught and recorded on the result with the ERROR_CODEGEN_TEMPLATE code, so
 * callers get a result object back instead of an exception. Both collaborators are injected
 * lazily, so each one is resolved on first use rather than at startup.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.components.codegen.domain.Template;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;
import com.lc.ibps.components.codegen.repository.TemplateRepository;
import com.lc.ibps.form.api.ITemplateMgrService;
import com.lc.ibps.form.api.ITemplateService;
import com.lc.ibps.form.builder.codegen.TemplateBuilder;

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
 * 描述：代码生成器模板 服务实现类
 * </pre>
 */
@Api(tags = "代码生成器模板", value = "代码生成器模板管理")
@Service
public class TemplateProvider extends GenericProvider implements ITemplateService, ITemplateMgrService {
	/**
	 * Read side: paged queries, lookup by id, key-filtered listing and lookup by type all go
	 * through this repository.
	 */
	@Resource
	@Lazy
	private TemplateRepository templateRepository;
	/**
	 * Write side: deletion, initialisation, type reassignment and saving are delegated to this
	 * domain bean rather than to the repository.
	 */
	@Resource
	@Lazy
	private Template template;
	/**
	 * <pre>
	 * 查询代码模板列表(分页条件查询)数据
	 * </pre>
	 *
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "查询代码模板列表(分页条件查询)数据", notes = "查询代码模板列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<TemplatePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		// The result starts empty. It is filled with data only if the query succeeds; otherwise
		// the catch block fills it with the error state.
		APIResult<APIPageList<TemplatePo>> result = new APIResult<APIPageList<TemplatePo>>();
		try {
			if (logger.isDebugEnabled()) {
				// The isDebugEnabled guard skips building the parameter string when debug logging
				// is off. Empty parameters are logged as an empty string.
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
			}
			// getQueryFilter, inherited from GenericProvider, turns the request parameters into
			// the filter that holds the criteria and paging for the repository.
			QueryFilter queryFilter = getQueryFilter(request);
			List<TemplatePo> list = this.templateRepository.query(queryFilter);
			// getAPIPageList wraps the queried rows into the paged response shape that is returned
			// to the caller.
			APIPageList<TemplatePo> pageList = getAPIPageList(list);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 根据Id查询代码模板数据
	 * </pre>
	 *
	 * @param id
	 * @return
	 */
	@ApiOperation(value = "根据Id查询代码模板数据", notes = "根据Id查询代码模板数据数据")
	@Override
	public APIResult<TemplatePo> get(@ApiParam(name = "id", value = "代码模板id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<TemplatePo> result = new APIResult<TemplatePo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.get()--->params={}", StringUtil.isNotEmpty(id) ? id : "");
			}
			// The id is passed to the repository unchanged.
			TemplatePo templatePo = this.templateRepository.get(id);
			result.setData(templatePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 删除代码模板数据
	 * </pre>
	 *
	 * @param ids
	 * @return
	 */
	@ApiOperation(value = "删除代码模板数据", notes = "删除代码模板数据", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "代码模板id", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.remove()--->params={}", BeanUtils.isNotEmpty(ids) ? Arrays.toString(ids) : "");
			}
			// All requested ids go to the domain bean in one call. A failure part-way is reported
			// through the catch block, not per id.
			this.template.deleteByIds(ids);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 初始化代码模板
	 * </pre>
	 *
	 * @return
	 */
	@ApiOperation(value = "初始化代码模板", notes = "初始化代码模板", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> init() {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The current user's id is taken from ContextUtil and passed to initTemplate. The
			// endpoint therefore needs an established user context.
			this.template.initTemplate(ContextUtil.getCurrentUserId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 获取模板列表
	 * </pre>
	 *
	 * @param key
	 * @param keys
	 * @return
	 */
	@ApiOperation(value = "获取模板列表", notes = "获取模板列表")
	@Override
	public APIResult<List<Map<String, String>>> templateList(@ApiParam(name = "key", value = "代码模板id", required = true) @RequestParam(name = "key", required = true) String key, @ApiParam(name = "keys", value = "代码模板id", required = true) @RequestParam(name = "keys", required = true) String keys) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.templateList()--->key: {},keys: {}", key, keys);
			}
			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			// Setting the page to null clears paging, so every template whose key matches is
			// loaded, not just one page.
			queryFilter.setPage(null);
			// This matches column KEY_ with a LIKE pattern that wraps key in wildcards, and the
			// raw key is also supplied as the real value. For example, key "form" becomes "%form%"
			// and matches keys such as "form" and "userform_list".
			queryFilter.addFilterWithRealValue("KEY_", StringUtil.build("%", key, "%"), key, QueryOP.LIKE);
			List<TemplatePo> templateList = this.templateRepository.query(queryFilter);
			// TemplateBuilder shapes the matched templates, together with keys and key, into the
			// list of string maps returned to the caller.
			List<Map<String, String>> rs = TemplateBuilder.build(templateList, keys, key);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 获取模板列表
	 * </pre>
	 *
	 * @param typeId
	 * @return
	 */
	@ApiOperation(value = "获取模板列表", notes = "获取模板列表")
	@Override
	public APIResult<List<TemplatePo>> templateByTypeListJson(@ApiParam(name = "typeId", value = "代码模板id", required = true) @RequestParam(name = "typeId", required = true) String typeId) {
		APIResult<List<TemplatePo>> result = new APIResult<List<TemplatePo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.templateByTypeListJson()--->typeId: {}", typeId);
			}
			// The type id is passed straight to findByTypeID, and the matching templates are
			// returned without paging.
			List<TemplatePo> templateList = this.templateRepository.findByTypeID(typeId);
			result.setData(templateList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 设置分类
	 * </pre>
	 *
	 * @param typeId
	 * @param templateIds
	 * @return
	 */
	@ApiOperation(value = "设置分类", notes = "设置分类", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> setCategory(@ApiParam(name = "typeId", value = "分类id", required = true) @RequestParam(name = "typeId", required = true) String typeId, @ApiParam(name = "templateIds", value = "代码模板id", required = true) @RequestParam(name = "templateIds", required = true) String[] templateIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.setCategory()--->typeId: {}, templateIds: {}", typeId, Arrays.toString(templateIds));
			}
			// Arrays.asList gives a fixed-size list view backed by the request array, which is
			// enough for passing ids to updateType.
			List<String> templateIdList = Arrays.asList(templateIds);
			this.template.updateType(typeId, templateIdList);

		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 保存模板
	 * </pre>
	 *
	 * @param templatePo
	 * @return
	 */
	@ApiOperation(value = "保存模板", notes = "保存模板", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "templatePo", value = "模板po", required = true) @RequestBody(required = true) TemplatePo templatePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.TemplateProvider.save()--->templatePo: {}", templatePo.toJsonString());
			}
			this.template.save(templatePo);
			// The localized success message is set only after save returns normally. If save
			// throws, the catch block reports the error instead.
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.codegen.provider.TemplateProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_TEMPLATE.getCode(), StateEnum.ERROR_CODEGEN_TEMPLATE.getText(), e);
		}
		return result;
	}
}
