/*
 * Serves mobile data-template records. Reads (paged query, get by id, default lookup by template
 * key) call the repository directly, while save, delete and set-default go through the injected
 * domain object. Every method creates its own APIResult and runs its work in one try block. On any
 * exception it hands the result to setExceptionResult with the ERROR_FORM_DATATPL_APP code and
 * text instead of throwing, so callers must check the result state rather than catch. Write
 * operations put a localized success message, looked up by key through I18nUtil, on the result.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IDataTemplateAppService;
import com.lc.ibps.form.data.domain.DataTemplateApp;
import com.lc.ibps.form.data.helper.DataTemplateAppBuilder;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.form.data.repository.DataTemplateAppRepository;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 数据模板 移动端 Controller
 */
@Api(tags = { "数据模板-移动端管理" }, value = "数据模板-移动端数据")
@Service
public class DataTemplateAppProvider extends GenericProvider implements IDataTemplateAppService {

	/**
	 * 数据模板-移动端Repository(仓储)
	 */
	@Resource
	@Lazy
	private DataTemplateAppRepository dataTemplateAppRepository;
	/**
	 * 数据模板-移动端
	 */
	@Resource
	@Lazy
	private DataTemplateApp domain;

	// Converts the request into a QueryFilter, runs the repository query with it, and wraps the
	// returned list with getAPIPageList before setting it as the data.
	@ApiOperation(value = "数据模板-移动端列表(分页条件查询)数据", notes = "数据模板-移动端列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<DataTemplateAppPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<DataTemplateAppPo>> result = new APIResult<>();
		try {
			QueryFilter queryFilter = getQueryFilter(request);
			List<DataTemplateAppPo> data = dataTemplateAppRepository.query(queryFilter);
			APIPageList<DataTemplateAppPo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据id查询数据模板-移动端", notes = "根据id查询数据模板-移动端")
	@Override
	public APIResult<DataTemplateAppPo> get(@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<DataTemplateAppPo> result = new APIResult<>();
		try {
			// If no row has this id, the repository result is set as is, so the caller gets empty
			// data with no error state.
			DataTemplateAppPo dataTemplateAppPo = dataTemplateAppRepository.get(id);
			result.setData(dataTemplateAppPo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "保存", notes = "保存模板", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Override
	public APIResult<Void> save(
			@ApiParam(name = "dataTemplateAppPo", value = "数据模板-移动端对象", required = true) @RequestBody(required = true) DataTemplateAppPo dataTemplateAppPo
		) {
		APIResult<Void> result = new APIResult<>();
		try {
			// toString() is evaluated before the save, so a null argument fails here with a
			// NullPointerException, which the catch reports through the error result.
			logger.info(" com.lc.ibps.form.provider.DataTemplateAppProvider.save()--->dataTemplateAppPo: {}", dataTemplateAppPo.toString());
			domain.save(dataTemplateAppPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateAppProvider.save"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "删除", notes = "删除模板", extensions = { @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }) })
	@Override
	public APIResult<Void> remove(@ApiParam(name = "ids", value = "数据模板-移动端ID数组", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<>();
		try {
			// All ids go to the domain in one call; the success message is only set if that call
			// returns without throwing.
			domain.deleteByIds(ids);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateAppProvider.remove"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "设置默认", notes = "设置默认模板", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
	@Override
	public APIResult<Void> setDefault(@ApiParam(name = "id", value = "查询id", required = true) @RequestParam(name = "id", required = true) String id) {
		APIResult<Void> result = new APIResult<>();
		try {
			// The domain object does the work of making this record the default; this method only
			// reports success or the caught error.
			domain.setDefault(id);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.DataTemplateAppProvider.setDefault.success"));
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据数据模板key查询默认数据", notes = "根据数据模板key查询默认数据")
	@Override
	public APIResult<DataTemplateAppPo> getDefaultByTempalteKey(@ApiParam(name = "templateKey", value = "查询id", required = true) @RequestParam(name = "templateKey", required = true) String templateKey) {
		APIResult<DataTemplateAppPo> result = new APIResult<>();
		try {
			DataTemplateAppPo dataTemplateAppPo = null;
			// The lookup below is the only call made between setForUpdate and removeForUpdate, so
			// that repository setting applies to this query alone.
			dataTemplateAppRepository.setForUpdate();
			// Finds the records for this template key whose default flag is "Y".
			List<DataTemplateAppPo> apps = dataTemplateAppRepository.findByTemplateKeyDefault(templateKey,"Y");
			dataTemplateAppRepository.removeForUpdate();
			// If no default record exists, the data stays unset and the result carries no error.
			// If several records are flagged, only the first in the returned order is used.
			if(BeanUtils.isNotEmpty(apps)){
				dataTemplateAppPo = apps.get(0);
				// The value returned by handleData, given the current user's id and true, is what
				// the caller receives, not the fetched row.
				DataTemplateAppPo data = DataTemplateAppBuilder.handleData(dataTemplateAppPo, ContextUtil.getCurrentUserId(), true);
				result.setData(data);
			}
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_DATATPL_APP.getCode(), StateEnum.ERROR_FORM_DATATPL_APP.getText(), e);
		}
		return result;
	}

}
