/*
 * Exposes one call that returns all data for a custom query looked up by alias, delegating to
 * CustomQueryService and wrapping the list in an APIResult. On exception the result is filled by
 * setExceptionResult using the ERROR_FORM code together with the ERROR_FORM_BO text.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.service.CustomQueryService;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.ICustomQueryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 
 * 自定义查询服务提供者
 *
 */
@Api(tags="自定义查询",value="自定义查询")
@Service
public class CustomQueryProvider extends GenericProvider implements ICustomQueryService{
	/**
	 * Lazily injected, so Spring resolves the service on first call.
	 */
	@Resource
	@Lazy
	private CustomQueryService customQueryService;
	
	@ApiOperation(value = "根据自定义对话框别名获取数据", notes = "根据自定义对话框别名获取数据")
	@Override
	public APIResult<List<Object>> getAllDataByAlias(@ApiParam(name="alias", value = "自定义对话框别名", required = true) @RequestParam(name = "alias", required = true) String alias){
		APIResult<List<Object>> result=new APIResult<List<Object>>();
		try {
			// The list is passed back as returned, with its elements typed only as Object.
			List<Object> data = customQueryService.getAllDataByAlias(alias);
			result.setData(data);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
}
