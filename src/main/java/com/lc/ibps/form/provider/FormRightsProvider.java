/*
 * Exposes form permission operations as a Spring service in which each method wraps one call in an
 * APIResult. Reads go through the repository held by formRightsTxService, or through its find
 * method. Writes go either to the FormRights domain bean (reset, save, remove by flow key) or to
 * formRightsTxService (copy, flow permission save and reset, list save). Every method catches any
 * Exception and turns it into an error result with the ERROR_FORM_DESIGN code and text, so callers
 * get failures in the result rather than as thrown exceptions.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.api.IFormRightsService;
import com.lc.ibps.form.form.domain.FormRights;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.tx.service.FormRightsTxService;
import com.lc.ibps.form.vo.PermissionVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 表单权限服务
 * 
 * 
 */
@Api(tags = "表单权限管理", value = "表单权限管理")
@Service
public class FormRightsProvider extends GenericProvider 
	implements IFormRightsService,IFormRightsMgrService 
 {
	@Resource
	@Lazy
	private FormRightsTxService formRightsTxService;
	
	/**
	 * Domain bean that carries out the reset, save and remove-by-flow-key writes.
	 */
	@Resource
	@Lazy
	private FormRights formRights;

	/**
	 * Resolves the merged rights for the logged-in user and returns them as a JSON string;
	 * rightsScope defaults to "form" when the parameter is absent.
	 */
	@ApiOperation(value = "查询", notes = "根据传入id查询，并返回表单权限信息")
	@Override
	public APIResult<String> getPermissionByUserId(@ApiParam(name = "flowKey", value = "流程定义key", required = false) @RequestParam(name = "flowKey", required = false) String flowKey, @ApiParam(name = "formKey", value = "表单key", required = false) @RequestParam(name = "formKey", required = false) String formKey,@ApiParam(name = "rightsScope", value = "权限类型", required = false) @RequestParam(name = "rightsScope", required = false,  defaultValue="form")   String rightsScope) {
		APIResult<String> result = new APIResult<String>();
		try {
			// The guard skips building the log arguments when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormRightsProvider.getPermissionByUserId()--->flowKey={}, formKey={}, rightsScope={}", flowKey, formKey, rightsScope);
			}

			FormRightsPo po = new FormRightsPo();
			po.setFormKey(formKey);
			// Round-trips the scope string through RightsScope so the stored type is the enum's
			// own key rather than the raw request text.
			po.setRightsType(RightsScope.fromKey(rightsScope).key());
			// An empty flowKey is passed on as null, the same as when the parameter is absent.
			po.setFlowKey(BeanUtils.isNotEmpty(flowKey) ? flowKey : null);
			// The user comes from the request context here, whereas getPermission2 takes the user
			// id from its request body.
			Map<String, Map<String, Object>> map = formRightsTxService.getFormRightsRepository().getPermissionByUserId(po, ContextUtil.getCurrentUserId());
			// The nested map is serialized to a JSON string, so callers must parse the data
			// themselves.
			result.setData(JacksonUtil.toJsonString(map));
		} catch (Exception e) {
			// On failure the data stays unset and only the error code, text and exception are
			// recorded.
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		
		return result;
	}

	@Signature
	@ApiOperation(value = "初始化表单权限设置", notes = "初始化表单权限设置", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> resetRights(@ApiParam(name = "formRightsPo", value = "表单权限对象", required = true) @RequestBody(required = true) FormRightsPo formRightsPo) {
		// Returns no data on success, only a localized message and an "id" variable.
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				// formRightsPo.toString() runs only when debug is on; the body is required, so
				// Spring rejects a request that has none.
				logger.debug("com.lc.ibps.form.provider.FormRightsProvider.resetRights()--->formRightsPo={}", formRightsPo.toString());
			}

			formRights.resetRights(formRightsPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormRightsProvider.resetRights"));
			// Reads the id from the same object after resetRights returns, so the variable holds
			// whatever id the object carries at that point.
			result.addVariable("id", formRightsPo.getId());
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = " 获取表单权限信息", notes = " 获取表单权限信息")
	@Override
	public APIResult<Map<String,List<Map<String,Object>>>> getPermissionMap(@ApiParam(name = "formRightsPo", value = "表单权限对象", required = true) @RequestBody(required = true) FormRightsPo formRightsPo) {
		// Unlike the other reads, this returns the map as an object rather than as a JSON string.
		APIResult<Map<String,List<Map<String,Object>>>> result = new APIResult<Map<String,List<Map<String,Object>>>>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormRightsProvider.getPermission()--->formRightsPo={}", formRightsPo.toString());
			}

			Map<String,List<Map<String,Object>>> map = formRightsTxService.getFormRightsRepository().getPermissionMap(formRightsPo);
			result.setData(map);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}

	@Override
	@Signature
	@ApiOperation(value = " 保存表单权限信息", notes = " 保存表单权限信息", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> savePermission(@ApiParam(name = "formRightsPo", value = "表单权限对象", required = true) @RequestBody(required = true) FormRightsPo formRightsPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.FormRightsProvider.savePermission()--->formRightsPo={}", formRightsPo.toString());
			}
			
			// Passes the object's permission field and the object itself, so saveRights gets both
			// the permission payload and the keys it applies to.
			formRights.saveRights(formRightsPo.getPermission(), formRightsPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormRightsProvider.savePermission"));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}
	
	@Signature
	@ApiOperation(value = "根据流程定义标识删除表单权限", notes = "根据流程定义标识删除表单权限", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> removeByFlowKey(@ApiParam(name = "flowKey", value = "流程定义key", required = true) @RequestParam(name = "flowKey", required = true) String flowKey) {
		// No message is set here, so a successful call returns an empty result.
		APIResult<Void> result = new APIResult<Void>();
		try {
			formRights.removeByFlowKey(flowKey);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}
	
	@Override
	@ApiOperation(value = "根据权限对象获取表单权限", notes = "根据权限对象获取表单权限")
	public APIResult<String> getPermission2(@ApiParam(name = "formPermissionVo", value = "表单权限对象", required = true) @RequestBody(required = true) FormPermissionVo formPermissionVo) {
		// Looks up rights for a caller-named user, building the query from the scope and the
		// key/value pairs in the rights map.
		APIResult<String> result = new APIResult<String>();
		try {
			FormRightsPo po = new FormRightsPo();
			po.setFormKey(formPermissionVo.getFormKey());
			// The scope string is used as given, without the RightsScope normalization done in
			// getPermissionByUserId.
			po.setRightsType(formPermissionVo.getRightsScopeStr());
			// rightsMap must be non-null; a missing map fails on the first get and ends as an
			// error result.
			Map<String, String> rightsMap = formPermissionVo.getRightsMap();

			// NODE, FLOW and INST scopes read flowKey, nodeId and parentFlowKey from the map; any
			// other scope, including a null one, takes the else branch. For example, a scope equal
			// to RightsScope.FLOW.key() with map {flowKey: "f1"} sets flowKey "f1" and leaves
			// nodeId and parentFlowKey null.
			if (RightsScope.NODE.key().equals(po.getRightsType()) || RightsScope.FLOW.key().equals(po.getRightsType()) || RightsScope.INST.key().equals(po.getRightsType())) {
				po.setFlowKey(rightsMap.get("flowKey"));
				po.setNodeId(rightsMap.get("nodeId"));
				po.setParentFlowKey(rightsMap.get("parentFlowKey"));
			} else {
				po.setDataTemplateKey(rightsMap.get("dataTemplateKey"));
				// For the other scopes the map's "rightsKey" value is stored in the flowKey field,
				// so the repository receives it as the flow key.
				po.setFlowKey(rightsMap.get("rightsKey"));
			}
			
			// The user id comes from the request body, not the current context.
			Map<String, Map<String, Object>> map = formRightsTxService.getFormRightsRepository().getPermissionByUserId(po, formPermissionVo.getUserId());
			result.setData(JacksonUtil.toJsonString(map));
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		
		return result;
	}
	
	@Override
	@Signature
	@ApiOperation(value = "根据流程定义标识复制表单权限", notes = "根据流程定义标识复制表单权限", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> copyPermissionByFlowKey(@ApiParam(name = "bpmFormPermissionVo", value = "流程表单权限对象", required = true) @RequestBody(required = true) BpmFormPermissionVo bpmFormPermissionVo) {
		// Delegates the whole copy to the transactional service; nothing is returned on success.
		APIResult<Void> result = new APIResult<Void>();
		try {
			formRightsTxService.copyPermissionByFlowKey(bpmFormPermissionVo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}
	
	@Override
	@Signature
	@ApiOperation(value = "保存流程表单权限", notes = "保存流程表单权限", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> saveFlowPermission(@ApiParam(name = "permissionVo", value = "表单权限对象", required = true) @RequestBody(required = true) PermissionVo permissionVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The permission map is saved through the transactional service rather than the
			// FormRights domain bean used by savePermission.
			this.formRightsTxService.saveFlowPermissionMap(permissionVo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}
	
	@Override
	@Signature
	@ApiOperation(value = "重置流程表单权限", notes = "重置流程表单权限", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> resetFlowPermission(@ApiParam(name = "permissionVo", value = "表单权限对象", required = true) @RequestBody(required = true) PermissionVo permissionVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.formRightsTxService.resetFlowPermission(permissionVo);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "查询", notes = "根据传入flowKey查询，并返回表单权限信息")
	@Override
	public APIResult<List<FormRightsPo>> findByFlowKey(@ApiParam(name = "flowKey", value = "流程定义key", required = true) @RequestParam(name = "flowKey", required = true) String flowKey) {
		APIResult<List<FormRightsPo>> result = new APIResult<List<FormRightsPo>>();
		try {
			// Returns the records for the flow key as entity objects, not as a JSON string.
			List<FormRightsPo> data = formRightsTxService.findByFlowKey(flowKey);
			result.setData(data);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		
		return result;
	}

	@Override
	@Signature
	@ApiOperation(value = "重置流程表单权限", notes = "重置流程表单权限", extensions={@Extension(properties={
			@ExtensionProperty(name="submitCtrl",value="Y")
	})})
	public APIResult<Void> saveFormRights(@ApiParam(name = "formRights", value = "表单权限对象列表", required = true) @RequestBody(required = true) List<FormRightsPo> formRights) {
		// The parameter named formRights shadows the domain bean field, so inside this method the
		// bean can be reached only through this.formRights.
		APIResult<Void> result = new APIResult<Void>();
		try {
			this.formRightsTxService.saveFormRights(formRights);
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_FORM_DESIGN.getCode(), StateEnum.ERROR_FORM_DESIGN.getText(), e);
		}
		return result;
	}
}
