/*
 * Exposes two lookups over business-object table metadata, each delegating to one repository: the
 * table definition by definition code and version, and the attribute-to-column mapping by
 * definition id and attribute code. Each call wraps the repository's return value in an APIResult.
 * Any exception is caught and passed to setExceptionResult with the ERROR_FORM_BO code and text,
 * so errors arrive in the result rather than as thrown exceptions.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IBoTableService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * BO数据库表定义相关API
 *
 */
@Api(tags="业务对象表定义",value="业务对象表定义管理")
@Service
public class BoTableProvider extends GenericProvider implements IBoTableService{
	/**
	 * Both repositories are lazily injected proxies that Spring resolves on first use.
	 */
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;
	
	@ApiOperation(value = "根据编码查询业务对象表定义信息", notes = "根据传入编码查询，并返回业务对象定义表信息")
	@Override
	public APIResult<BoTablePo> getByDefCodeVersion(@ApiParam(name="boCode", value="业务对象定义编码", required = true) @RequestParam(name = "boCode", required = true) String boCode,
			@ApiParam(name="boVersion", value = "业务对象定义版本", required = true) @RequestParam(name = "boVersion", required = true) Integer boVersion) {
		APIResult<BoTablePo> result=new APIResult<BoTablePo>();
		try {
			// Code and version are both forwarded; whatever the repository returns, including
			// null, is set as the result data unchanged.
			BoTablePo boTablePo = boTableRepository.getByDefCode(boCode, boVersion);
			result.setData(boTablePo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据业务对象定义字段名查询关联信息", notes = "根据业务对象定义字段名查询关联信息")
	@Override
	public APIResult<BoAttrColumnPo> getByDefIdAttrCode(@ApiParam(name="defId", value = "业务对象定义ID", required = true) @RequestParam(name = "defId", required = true) String defId,
			@ApiParam(name="attrCode", value = "字段名", required = true) @RequestParam(name = "attrCode", required = true) String attrCode) {
		APIResult<BoAttrColumnPo> result=new APIResult<BoAttrColumnPo>();
		try {
			// The lookup is keyed by the definition's id, not its code, together with the
			// attribute code.
			BoAttrColumnPo boAttrColumnPo = boAttrColumnRepository.getByDefIdAttrCode(defId, attrCode);
			result.setData(boAttrColumnPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
}
