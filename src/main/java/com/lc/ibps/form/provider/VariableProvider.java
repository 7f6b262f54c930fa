/*
 * Exposes code-generator variable operations as a Spring service: save with a duplicate-key check,
 * user-scoped paged query, fetch by id, delete, refresh, and findByUserId. findByUserId assembles
 * named generation values such as the menu URL, developer, email and package path. Reads go to
 * VariableRepository and changes go through the Variable domain bean. Exceptions are caught and
 * recorded on the APIResult with the ERROR_CODEGEN_VARIABLE code. The paged query sets two
 * repository flags before reading and clears them in a finally block, so they apply only to that
 * call.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.components.codegen.domain.Variable;
import com.lc.ibps.components.codegen.persistence.entity.VariablePo;
import com.lc.ibps.components.codegen.repository.VariableRepository;
import com.lc.ibps.form.api.IVariableMgrService;
import com.lc.ibps.form.api.IVariableService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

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
 * <pre>
 * 描述：代码生成器变量 服务实现类
 * </pre>
 */
@Api(tags = "代码生成器变量", value = "代码生成器变量管理")
@Service
public class VariableProvider extends GenericProvider implements IVariableService, IVariableMgrService {
    /**
     * Handles lookups, the duplicate-key check, the self-scoped query and key-based reads. It also
     * holds the per-call build/skip flags that query sets and clears.
     */
    @Resource
    @Lazy
    private VariableRepository variableRepository;
    /**
     * Domain bean that performs save, delete and refresh.
     */
    @Resource
    @Lazy
    private Variable variable;

	/**
	 * <pre>
	 * 保存变量
	 * </pre>
	 *
	 * @param variablePo
	 * @return
	 */
    @ApiOperation(value = "保存变量", notes = "保存变量", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "variablePo", value = "变量po", required = true) @RequestBody(required = true) VariablePo variablePo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.VariableProvider.save()--->variablePo: {}", variablePo.toJsonString());
			}
			// Before saving, the key is checked against the id, key, type and creator of the
			// submitted variable. If a match is reported, nothing is saved.
			if (this.variableRepository.existKey(variablePo.getId(), variablePo.getKey(), variablePo.getType(), variablePo.getCreator())) {
				result.setState(StateEnum.ERROR_CODEGEN_VARIABLE.getCode());
				result.setMessage(StateEnum.ERROR_CODEGEN_VARIABLE.getText());
				// The offending key is substituted into the localized cause message so the caller
				// can see which key collided.
				result.setCause(I18nUtil.getMessage("com.lc.ibps.form.provider.VariableProvider.save.error", variablePo.getKey()));
				// The duplicate case returns normally with the error state set; it does not throw,
				// so the catch block is not involved.
				logger.error("/codegen/variable/save");
			} else {
				this.variable.save(variablePo);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
		}
		return result;
	}


    /**
	 * <pre>
	 * 查询变量列表(分页条件查询)数据
	 * </pre>
	 *
	 * @param request
	 * @return
	 */
    @ApiOperation(value = "查询变量列表(分页条件查询)数据", notes = "查询变量列表(分页条件查询)数据")
    @Override
    public APIResult<APIPageList<VariablePo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<APIPageList<VariablePo>> result = new APIResult<APIPageList<VariablePo>>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.VariableProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }
            QueryFilter queryFilter = getQueryFilter(request);
            List<VariablePo> list = null;

			// The two flags are set immediately before the read. The finally block removes them in
			// reverse order even if the query throws, so later calls on the repository do not
			// inherit them.
			this.variableRepository.setBuildInternal();
			this.variableRepository.setSkipInternal();
			try {
				// Super users query all variables. Every other user goes through querySelf, scoped
				// by the current user id.
				if(ContextUtil.isSuper()){
					list = this.variableRepository.query(queryFilter);
				}else{
					list = this.variableRepository.querySelf(queryFilter, ContextUtil.getCurrentUserId());
				}
			} finally {
				this.variableRepository.removeSkipInternal();
				this.variableRepository.removeBuildInternal();
			}
            // The list is assigned in one of the two branches above before it is wrapped into the
            // paged response.
            APIPageList<VariablePo> pageList = getAPIPageList(list);
            result.setData(pageList);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
        }
        return result;
    }

    /**
	 * <pre>
	 * 根据Id查询变量数据
	 * </pre>
	 *
	 * @param id
	 * @return
	 */
    @ApiOperation(value = "根据Id查询变量数据", notes = "根据Id查询变量数据数据")
    @Override
    public APIResult<VariablePo> get(@ApiParam(name = "id", value = "变量id", required = true) @RequestParam(name = "id", required = true) String id) {
        APIResult<VariablePo> result = new APIResult<VariablePo>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.VariableProvider.get()--->id={}", StringUtil.isNotEmpty(id) ? id : "");
            }
            VariablePo variable = this.variableRepository.get(id);
            result.setData(variable);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
        }
        return result;
    }

    /**
     * <pre>
	 * 删除变量数据
	 * </pre>
     *
     * @param ids
     * @return
     */
    @ApiOperation(value = "删除变量数据", notes = "删除变量数据数据", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
    @Override
    public APIResult<Void> remove(@ApiParam(name = "ids", value = "变量id", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.VariableProvider.remove()--->ids={}", BeanUtils.isNotEmpty(ids) ? Arrays.toString(ids) : "");
            }
            // All ids go to the domain bean in a single delete call.
            this.variable.delete(ids);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
        }
        return result;
    }

	/**
	 * <pre>
	 * 变量初始化
	 * </pre>
	 *
	 * @return
	 */
	@ApiOperation(value = "变量初始化", notes = "变量初始化", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Signature
	@Override
	public APIResult<Void> refresh(){
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.VariableProvider.refresh()");
			}
			// The refresh is keyed by the logged-in user's id from ContextUtil, not by any request
			// parameter.
			String cuser = ContextUtil.getCurrentUserId();
			this.variable.refresh(cuser);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
		}
		return result;
	}

	/**
	 * <pre>
	 * 根据用户ID查询变量
	 * </pre>
	 *
	 * @param userId
	 * @return
	 */
	@ApiOperation(value = "根据用户ID查询变量", notes = "根据用户ID查询变量")
	@Override
	public APIResult<Map<String, Object>> findByUserId(@ApiParam(name = "userId", value = "用户id", required = true) @RequestParam(name = "userId", required = true) String userId) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		// The map is built up key by key from the user's variables, and later steps read values
		// that earlier steps stored. It is attached to the result only if every lookup finishes
		// without an exception.
		Map<String,Object> varMap = new HashMap<String,Object>();
		VariablePo var = null;
		try{
			// 基本属性变量：
			// gatewayMapping 网关映射
			var = this.variableRepository.getByKey("gatewayMapping",userId);
			// A variable counts only if both the record and its value are non-empty. A missing or
			// blank variable leaves its map entry absent.
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("gatewayMapping",var.getValue());
			}
			// sys 系统代码，作为menuUrl的第一段
			var = this.variableRepository.getByKey("sys",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("sys",var.getValue());
				// sys starts menuUrl with a leading slash. For example, sys "oa" gives menuUrl
				// "/oa".
				varMap.put("menuUrl",StringUtil.build("/",var.getValue()));
			}
			// app 应用代码，以platform返回
			var = this.variableRepository.getByKey("app",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("platform",var.getValue());
			}
			// module 模块代码，追加到menuUrl
			var = this.variableRepository.getByKey("module",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("module",var.getValue());
				// module is appended to menuUrl with a slash. For example, sys "oa" and module
				// "leave" give "/oa/leave".
				varMap.put("menuUrl",StringUtil.build(varMap.get("menuUrl"),"/",var.getValue()));
			}
			// developer开发人员，如果variable表中未录入该变量,那么直接获取当前用户
			var = this.variableRepository.getByKey("developer",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("developer",var.getValue());
			}else{
				// The fallback uses the full name of the logged-in user from ContextUtil, not of
				// the userId parameter.
				varMap.put("developer",ContextUtil.getCurrentUser().getFullname());
			}
			// email 开发人员邮箱，如果variable表中未录入该变量，那么取当前用户的邮箱
			var = this.variableRepository.getByKey("email",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("email",var.getValue());
			}else{
				// As with developer, the fallback email comes from the logged-in user rather than
				// from the userId parameter.
				varMap.put("email",ContextUtil.getCurrentUser().getEmail());
			}
			// 拼接packageUrl
			// domain 包路径第一段
			var = this.variableRepository.getByKey("domain",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				varMap.put("packageUrl",var.getValue());
			}else{
				// With no domain variable, the package path starts as "com". Later segments are
				// appended to this value.
				varMap.put("packageUrl","com");
			}
			// cAlias 公司别名 第二段
			var = this.variableRepository.getByKey("cAlias",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				// cAlias becomes the second dot-separated segment. For example, "com" plus "demo"
				// gives "com.demo".
				varMap.put("packageUrl",StringUtil.build(varMap.get("packageUrl"),".",var.getValue()));
			}
			// cPlatform 应用平台 第三段，其后再接sys
			var = this.variableRepository.getByKey("cPlatform",userId);
			if(BeanUtils.isNotEmpty(var) && BeanUtils.isNotEmpty(var.getValue())){
				// cPlatform is appended, and then sys if it was found earlier. For example,
				// "com.demo" plus cPlatform "plat" and sys "oa" gives "com.demo.plat.oa". Without
				// cPlatform, sys is not added to the package path.
				varMap.put("packageUrl",StringUtil.build(varMap.get("packageUrl"),".",var.getValue(),varMap.containsKey("sys") ? StringUtil.build(".",varMap.get("sys")) : ""));
			}
			result.setData(varMap);
		}catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), StateEnum.ERROR_CODEGEN_VARIABLE.getText(), e);
		}
		return result;
	}


}
