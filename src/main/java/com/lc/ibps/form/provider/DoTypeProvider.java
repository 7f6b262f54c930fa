/*
 * Serves the code generator's generation types ("doType" records) and their related templates.
 * Writes (save, remove) go through the injected DoType domain object; reads call DoTypeRepository
 * and TemplateRepository. Results are shaped through DoTypeBuilder or TemplateBuilder. The subType
 * value selects the data source: "template" reads templates of a type id, and "doType" reads
 * generation types of that type id. Every method wraps its work in a try block and turns any
 * exception into an ERROR_CODEGEN result through setExceptionResult, so failures arrive as result
 * state and are never thrown.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.components.codegen.domain.DoType;
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;
import com.lc.ibps.components.codegen.repository.DoTypeRepository;
import com.lc.ibps.components.codegen.repository.TemplateRepository;
import com.lc.ibps.form.api.IDoTypeMgrService;
import com.lc.ibps.form.api.IDoTypeService;
import com.lc.ibps.form.builder.codegen.DoTypeBuilder;
import com.lc.ibps.form.builder.codegen.TemplateBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 代码生成器Controller
 */
@Api(value = "代码生成器生成类型", tags = { "代码生成器生成类型" })
@Service
public class DoTypeProvider extends GenericProvider implements IDoTypeService, IDoTypeMgrService {
	
	// Source for every generation-type read in this class.
	@Resource
	@Lazy
	private DoTypeRepository doTypeRepository;
	// Used only to list templates by type id.
	@Resource
	@Lazy
	private TemplateRepository templateRepository;
	// Domain object that performs save and delete by id.
	@Resource
	@Lazy
	private DoType doType;

	@Signature
	@ApiOperation(value = "保存数据", notes = "保存数据",extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Override
	public APIResult<Void> save(@ApiParam(name = "variablePo", value = "生成类型po", required = true) @RequestBody(required = true) DoTypePo doTypePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				// The JSON form is only built when debug logging is on. save sets no message, so a
				// successful result carries only the APIResult defaults.
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.save()--->{}".concat(doTypePo.toJsonString()));
			}
			doType.save(doTypePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}
	
	// Paged query: the request becomes a QueryFilter, and the rows pass through
	// DoTypeBuilder.build before being wrapped as an APIPageList.
	@ApiOperation(value = "获取生成类型列表", notes = "获取生成类型列表")
	@Override
	public APIResult<APIPageList<DoTypePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<DoTypePo>> result = new APIResult<APIPageList<DoTypePo>>();
		try {
			QueryFilter queryFilter = getQueryFilter(request);
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.query()--->requeset={}", queryFilter.toJsonString());
			}
			List<DoTypePo> doTypeList = doTypeRepository.query(queryFilter);
			DoTypeBuilder.build(doTypeList);
			APIPageList<DoTypePo> pageList = getAPIPageList(doTypeList);
			result.setData(pageList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}

	// Returns flat maps built from all generation types whose KEY_ contains key. An optional
	// subType filter narrows them further.
	@ApiOperation(value = "获取生成类型列表", notes = "获取生成类型列表")
	@Override
	public APIResult<List<Map<String, String>>> doTypeList(
			@ApiParam(name = "key", value = "模板key", required = true) @RequestParam(required = true) String key,
			@ApiParam(name = "keys", value = "模板keys", required = true) @RequestParam(required = true) String keys,
			@ApiParam(name = "subType", value = "子分类", required = false) @RequestParam(required = false) String subType) {
		APIResult<List<Map<String, String>>> result = new APIResult<List<Map<String, String>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.doTypeList()--->key={},keys={},subType={}", key, keys, subType);
			}
			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			// A null page is set, so the query is not limited to a single page of rows.
			queryFilter.setPage(null);
			if (StringUtil.isNotEmpty(subType)) {
				queryFilter.addFilterWithRealValue("SUB_TYPE_", subType, subType, QueryOP.EQUAL);
			}
			// The key is wrapped for a LIKE match: key "user" becomes the pattern "%user%", which
			// matches any KEY_ containing "user". The raw key is passed as the real value.
			queryFilter.addFilterWithRealValue("KEY_", StringUtil.build("%", key, "%"), key, QueryOP.LIKE);
			List<DoTypePo> doTypeList = doTypeRepository.query(queryFilter);
			List<Map<String, String>> rs = DoTypeBuilder.build(doTypeList,keys,key);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}

	// Builds one combined list. Generation-type entries built under "DoTypeKeys" come first,
	// followed by template-subtype entries built under "DoType". Both queries match KEY_ against
	// "%key%".
	@ApiOperation(value = "获取生成类型列表", notes = "获取生成类型列表")
	@Override
	public APIResult<List<Map<String, Object>>> doTypeGroupList(
			@ApiParam(name = "key", value = "模板key", required = true) @RequestParam(required = true) String key,
			@ApiParam(name = "keys", value = "传入查询请求json字符串", required = true) @RequestParam(required = true) String keys) {
		APIResult<List<Map<String, Object>>> result = new APIResult<List<Map<String, Object>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.doTypeGroupList()--->key={},keys={}", key, keys);
			}
			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			queryFilter.setPage(null);
			queryFilter.addFilterWithRealValue("SUB_TYPE_", "doType", "doType", QueryOP.EQUAL);
			queryFilter.addFilterWithRealValue("KEY_", StringUtil.build("%", key, "%"), key, QueryOP.LIKE);
			List<DoTypePo> doTypeList = doTypeRepository.query(queryFilter);
			List<Map<String, Object>> rs = DoTypeBuilder.build("DoTypeKeys",doTypeList,keys,key);
			// The filter built for the first query is reused, with the template sub-type condition
			// added, for the second query.
			queryFilter.addFilterWithRealValue("SUB_TYPE_", "template", "template", QueryOP.EQUAL);
			List<DoTypePo> doTypeTemplateList = doTypeRepository.query(queryFilter);
			List<Map<String, Object>> rsTemplate = DoTypeBuilder.build("DoType",doTypeTemplateList,keys,key);
			// addAll appends, so the template entries follow the doType entries in the returned
			// list.
			rs.addAll(rsTemplate);
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}

	// Missing parameters default to empty strings rather than null before they reach findByTypeID.
	@ApiOperation(value = "获取生成类型列表json", notes = "获取生成类型列表json")
	@Override
	public APIResult<List<DoTypePo>> doTypeListJson(
			@ApiParam(name = "typeId", value = "分类id", required = false)@RequestParam(required = false, defaultValue="") String typeId,
			@ApiParam(name = "subType", value = "子分类", required = false) @RequestParam(required = false, defaultValue="") String subType){
		APIResult<List<DoTypePo>> result = new APIResult<List<DoTypePo>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.doTypeListJson()--->typeId={},subType={}", typeId, subType);
			}
			List<DoTypePo> doTypeList = doTypeRepository.findByTypeID(typeId,subType);
			result.setData(doTypeList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}
	
	// Two modes. With an empty id, it returns a new unsaved record stamped with the current user
	// and time, plus the templates from findByTypeID(null). With an id, it loads the record and,
	// depending on its subType, attaches either the templates or the other generation types of the
	// same type id.
	@ApiOperation(value = "获取生成类型信息", notes = "获取生成类型信息")
	@Override
	public APIResult<DoTypePo> get(@ApiParam(name = "id", value = "生成类型id", required = true) @RequestParam(required = true) String id) {
		APIResult<DoTypePo> result = new APIResult<DoTypePo>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.get()--->id={}", id);
			}
			DoTypePo doType = null;
			List<TemplatePo> templateList = null;
			List<DoTypePo> doTypeList = null;
			if (StringUtil.isNotEmpty(id)) {
				doType = doTypeRepository.get(id);
				if(BeanUtils.isNotEmpty(doType) && "template".equals(doType.getSubType())){
					templateList = templateRepository.findByTypeID(doType.getTypeId());
				}else if(BeanUtils.isNotEmpty(doType) && "doType".equals(doType.getSubType())){
					doTypeList = doTypeRepository.findByTypeID(doType.getTypeId(), null);
					// Removes the record itself from its sibling list. The match is made through
					// DoTypePo.equals, because the list holds separately loaded instances.
					doTypeList.remove(doType);
				}
				DoTypeBuilder.build(doType);
			} else {
				doType = new DoTypePo();
				doType.setCreator(ContextUtil.getCurrentUserId());
				doType.setCreateTime(new Date());
				templateList = templateRepository.findByTypeID(null);
			}
			result.setData(doType);
			// Both variables are always added; the list not chosen by the subType stays null.
			result.addVariable("templateList", templateList);
			result.addVariable("doTypeList", doTypeList);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}

	// The subType selects the source: "template" returns templates of typeId, and "doType" returns
	// generation types of typeId with the doTypeId record removed. Any other value returns an
	// empty list. Example: subType "doType", typeId "t1", doTypeId "a" gives the maps of type t1's
	// generation types, excluding "a".
	@ApiOperation(value = "获取生成类型/模板列表", notes = "获取生成类型/模板列表")
	@Override
	public APIResult<List<Map<String, Object>>> doTypeOrTemplateListJson(
			@ApiParam(name = "doTypeId", value = "生成类型id", required = false) @RequestParam(required = false) String doTypeId,
			@ApiParam(name = "typeId", value = "分类id", required = false) @RequestParam(required = false, defaultValue="") String typeId,
			@ApiParam(name = "subType", value = "生成类型id", required = true) @RequestParam(required = true) String subType) {
		APIResult<List<Map<String, Object>>> result = new APIResult<List<Map<String, Object>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.doTypeOrTemplateListJson()--->doTypeId={},typeId={},subType={}",doTypeId, typeId, subType);
			}
			List<TemplatePo> templateList = null;
			List<DoTypePo> doTypeList = null;
			DoTypePo doType = null;
			if (StringUtil.isNotEmpty(doTypeId)) {
				// When no doTypeId is given, doType stays null, and the remove below only drops an
				// element that equals null.
				doType = doTypeRepository.get(doTypeId);
			}
			List<Map<String, Object>> rs = null;
			if("template".equals(subType)){
				templateList = templateRepository.findByTypeID(typeId);
				rs = TemplateBuilder.buildMapList(templateList);
			}else if("doType".equals(subType)){
				doTypeList = doTypeRepository.findByTypeID(typeId, null);
				doTypeList.remove(doType);
				rs = DoTypeBuilder.buildMapList(doTypeList);
			}else{
				// Collections.emptyList() is immutable, so callers must not add to this result.
				rs = Collections.emptyList();
			}
			result.setData(rs);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
		
	}
	
	// Deletion is delegated to the domain object in one call. Like save, it sets no success
	// message.
	@Signature
	@ApiOperation(value = "刪除数据", notes = "刪除数据",extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "生成类型id", required = true) @RequestParam(required = true) String[] ids) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				// Null or empty ids are logged as an empty string, so the debug line cannot fail
				// on them.
				logger.debug("com.lc.ibps.codegen.provider.DoTypeProvider.remove()--->key={}", BeanUtils.isNotEmpty(ids) ? Arrays.toString(ids) : "");
			}
			doType.deleteByIds(ids);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN.getCode(), StateEnum.ERROR_CODEGEN.getText(), e);
		}
		return result;
	}
}
