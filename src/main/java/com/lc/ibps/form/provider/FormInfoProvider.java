/*
 * Answers read-only constant and setting lookups for forms: the dataset type list, the business
 * table name case for a data source, and whether data templates export asynchronously. Each method
 * wraps its call and converts any Exception into an error result instead of throwing.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IFormInfoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = {"常量信息"}, value = "常量信息")
@Service
public class FormInfoProvider extends GenericProvider implements IFormInfoService {

	@ApiOperation(value = "获取数据集类型列表", notes = "获取数据集类型列表")
	@Override
	public APIResult<DatasetType[]> findDatasetTypes() {
		APIResult<DatasetType[]> result = new APIResult<DatasetType[]>();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("com.lc.ibps.form.provider.InfoProvider.findDatasetTypes()");
			}
			// values() gives every DatasetType constant in declaration order, in a new array on
			// each call.
			DatasetType[] datasetTypes = DatasetType.values();
			result.setData(datasetTypes);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATASET.getCode(), StateEnum.ERROR_FORM_DATASET.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取业务表名称大小写属性", notes = "获取业务表名称大小写属性")
	@Override
	public APIResult<String> getBusinessTableCase(
			@ApiParam(name = "dsAlias", value = "数据源别名", required = false) @RequestParam(name = "dsAlias", required = false) String dsAlias) {
		APIResult<String> result = new APIResult<String>();
		try {
			// The alias is optional and is passed on as given, null included.
			result.setData(DbUtil.getBusinessTableUpperOrLowerByAlias(dsAlias));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "获取数据模版是否异步导出", notes = "获取数据模版是否异步导出")
	@Override
	public APIResult<Boolean> dataTemplateAsyncEnabled() {

		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			// When the property is absent the default false applies, so asynchronous export stays
			// off unless configured.
			boolean async = AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
			result.setData(async);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
		}
		return result;
	}
	
}
