/*
 * Exposes business-object instance operations as a service, each method delegating to either the
 * instance repository or the default instance service and wrapping the outcome in an APIResult.
 * Every method has the same shape: build an empty result, make one backend call inside a try, set
 * the returned data, and on any Exception hand the result to setExceptionResult with the
 * ERROR_FORM_BO code and text. Failures therefore come back inside the result rather than as
 * thrown exceptions. save is the one method with extra steps: it brackets the save with the
 * unique-validation before and after calls and, when update logging is on, reads the stored data
 * before and after saving to publish a change event.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.form.api.IBoInstanceService;
import com.lc.ibps.form.helper.BoDataLogHelper;
import com.lc.ibps.form.tx.service.BoInstanceTxService;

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

/***
 * 
 *  业务对象实例
 *
 */
@Api(tags = "业务对象实例", value = "业务对象实例")
@Service
public class BoInstanceProvider extends GenericProvider implements IBoInstanceService {
	@Resource
	@Lazy
	private BoInstanceTxService boInstanceTxService;
	/**
	 * Used by save and removeDataObject, including the log-related reads around save; the other
	 * methods go through the repository.
	 */
	@Resource
	@Lazy
	private DefaultBoInstanceService boInstanceService;
	@Resource
	@Lazy
	private BoInstanceRepository boInstanceRepository;
	
	@ApiOperation(value = "根据业务对象编码版本创建数据对象", notes = "根据业务对象编码版本创建数据对象")
	@Override
	public APIResult<DataObjectModel> createDataObject(@ApiParam(name="boCode", value = "业务对象定义编码", required = true) @RequestParam(name = "boCode", required = true) String boCode,
			@ApiParam(name="boVersion", value = "业务对象定义版本", required = true) @RequestParam(name = "boVersion", required = true) Integer boVersion) {
		APIResult<DataObjectModel> result = new APIResult<>();
		try {
			// This overload forwards only code and version, with no data argument, unlike the
			// request-body overload below.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModelByCode(boCode, boVersion);
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "根据业务对象编码版本及数据创建数据对象", notes = "根据业务对象编码版本及数据创建数据对象")
	@Override
	public APIResult<DataObjectModel> createDataObject(@ApiParam(name="dataObjectVo", value = "数据对象参数对象", required = true) @RequestBody(required = true) DataObjectVo dataObjectVo) {
		APIResult<DataObjectModel> result = new APIResult<>();
		try {
			// Code, version and data all come from the request body; a missing body would raise a
			// NullPointerException here, which the catch turns into an ERROR_FORM_BO result.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModelByCode(dataObjectVo.getCode(), dataObjectVo.getVersion(), dataObjectVo.getData());
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "保存数据对象", notes = "保存数据对象",extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	@Override
	public APIResult<BoResultVo> save(@ApiParam(name="dataObject", value = "数据对象", required = true) @RequestBody(required = true) DataObjectModel dataObject) {
		APIResult<BoResultVo> result=new APIResult<BoResultVo>();
		// Declared outside the try so the finally block can pass it to uniqueAfter; it stays null
		// if reading the options itself fails.
		String formOptios = null;
		try {
			formOptios = dataObject.getFormOptions();
			// uniqueBefore runs before anything is read or saved and is paired with uniqueAfter in
			// the finally block, so the pair holds whether the save succeeds, fails, or returns
			// early from the catch.
			JacksonValidateUtils.uniqueBefore(formOptios, dataObject.getData());
			String oldData = null;
			// 开启了业务日志收集
			if (boInstanceService.isUpdateLogOpenning()) {
				// The stored state is read by the incoming id and the definition's code and
				// version before the save overwrites it; if nothing is stored, oldData stays null.
				DataObjectModel oldDataObject = boInstanceService.getDataObject(
						dataObject.getSaveMode(), 
						dataObject.getId(), 
						dataObject.getBoDef().getCode(), 
						dataObject.getBoDef().getVersion()
				);
				oldData = BeanUtils.isEmpty(oldDataObject) ? null : oldDataObject.getData();
			}
			
			// The save mode is taken from the model itself and passed alongside it; the returned
			// BoResultVo supplies the result id, definition and operation used by the log step.
			BoResultVo resultVo = boInstanceService.save(dataObject.getSaveMode(), dataObject, true);
			
			// 开启了业务日志收集
			if (boInstanceService.isUpdateLogOpenning()) {
				// The new state is looked up by the id that save reports rather than the id sent
				// in, so the read follows whatever record the save produced.
				DataObjectModel newDataObject = boInstanceService.getDataObject(dataObject.getSaveMode(), resultVo.getResultId(), dataObject.getBoDef().getCode(), dataObject.getBoDef().getVersion());
				String newData =  BeanUtils.isEmpty(newDataObject) ? null : newDataObject.getData();
				// Old and new data strings, either possibly null, are handed with the definition
				// and operation to BoDataLogHelper to publish the change event.
				BoDataLogHelper.publishEvent(boInstanceService, resultVo.getBoDef(), resultVo.getOp(), oldData, newData);
			}
			
			result.setData(resultVo);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
			// Returning from the catch still runs the finally block first, so uniqueAfter also
			// runs on failure.
			return result;
		} finally {
			JacksonValidateUtils.uniqueAfter(formOptios, dataObject.getData());
		}		
		return result;
	}
	
	@ApiOperation(value = "合并数据对象", notes = "合并数据对象")
	@Override
	public APIResult<DataObjectModel> mergeDataObject(@ApiParam(name="dataObject", value = "数据对象", required = true) @RequestBody(required = true) DataObjectModel dataObject) {
		APIResult<DataObjectModel> result=new APIResult<DataObjectModel>();
		try {
			// The new data carried inside the model is merged into that same model; the response
			// returns the request object itself, not a value from the repository.
			boInstanceRepository.mergeDataObjectModel(dataObject, dataObject.getNewData());
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "读取数据对象", notes = "读取数据对象")
	@Override
	public APIResult<DataObjectModel> getDataObject(@ApiParam(name="saveMode", value = "业务对象保存模式", required = true) @RequestParam(name = "saveMode", required = true) String saveMode,
			@ApiParam(name="bizId", value = "业务对象数据ID", required = true) @RequestParam(name = "bizId", required = true) String bizId,
			@ApiParam(name="boCode", value = "业务对象定义编码", required = true) @RequestParam(name = "boCode", required = true) String boCode,
			@ApiParam(name="boVersion", value = "业务对象定义版本", required = true) @RequestParam(name = "boVersion", required = true) Integer boVersion) {
		APIResult<DataObjectModel> result = new APIResult<>();
		try {
			// Reads one stored instance by save mode, business id and definition code and version,
			// going through the repository rather than the service used by save.
			DataObjectModel dataObject = boInstanceRepository.getDataObjectModel(saveMode, bizId, boCode, boVersion);
			result.setData(dataObject);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}

	@ApiOperation(value = "删除数据对象", notes = "删除数据对象",extensions = @Extension(properties = { @ExtensionProperty(name = "submitCtrl", value = "Y") }))
	@Signature
	@Override
	public APIResult<Void> removeDataObject(@ApiParam(name="saveMode", value = "业务对象保存模式", required = true) @RequestParam(name = "saveMode", required = true) String saveMode,
			@ApiParam(name="boCode", value = "业务对象定义编码", required = true) @RequestParam(name = "boCode", required = true) String boCode,
			@ApiParam(name="boVersion", value = "业务对象定义版本", required = true) @RequestParam(name = "boVersion", required = true) Integer boVersion,
			@ApiParam(name="ids", value = "业务对象数据ID集合", required = true) @RequestParam(name = "ids", required = true) String[] ids) {
		APIResult<Void> result = new APIResult<>();
		try {
			// The whole ids array is passed in one call; on success the result carries no data, so
			// callers learn the outcome only from the result state.
			boInstanceService.removeDataObject(saveMode, boCode, boVersion, ids);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取指定标识的模型", notes = "获取指定标识的模型")
	@Override
	public APIResult<DataObjectModel> getDataObjectModel(@ApiParam(name="model", value = "数据对象", required = true) @RequestBody(required = true) DataObjectModel model) {
		APIResult<DataObjectModel> result=new APIResult<DataObjectModel>();
		try {
			// The key is read from the same model that is passed in, so the request body must
			// carry it.
			DataObjectModel modelResult = boInstanceRepository.getDataObjectModel(model, model.getKey());
			result.setData(modelResult);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取指定标识的模型集合", notes = "获取指定标识的模型集合")
	@Override
	public APIResult<List<DataObjectModel>> getDataObjectModels(@ApiParam(name="model", value = "数据对象", required = true) @RequestBody(required = true) DataObjectModel model) {
		APIResult<List<DataObjectModel>> result = new APIResult<List<DataObjectModel>>();
		try {
			// Same lookup as getDataObjectModel but returns the list of matching models for the
			// key.
			List<DataObjectModel> models = boInstanceRepository.getDataObjectModels(model, model.getKey());
			result.setData(models);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "创建子业务对象数据对象", notes = "创建子业务对象数据对象")
	@Override
	public APIResult<DataObjectModel> createSubDataObjectModel(@ApiParam(name="subBoDef", value = "数据对象", required = true) @RequestBody(required = true) BoDefPo subBoDef) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// The sub-definition and its own data both come from the single request body.
			DataObjectModel model = boInstanceRepository.createSubDataObjectModel(subBoDef, subBoDef.getData());
			result.setData(model);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
	
	@ApiOperation(value = "添加数据对象", notes = "添加数据对象")
	@Override
	public APIResult<DataObjectModel> putDataObjectModel(@ApiParam(name="model", value = "数据对象", required = true) @RequestBody(required = true) DataObjectModel model) {
		APIResult<DataObjectModel> result = new APIResult<DataObjectModel>();
		try {
			// Key and item are both read from the posted model, and the response again returns
			// that posted model.
			boInstanceRepository.putDataObjectModel(model, model.getKey(), model.getItem());
			result.setData(model);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText(), e);
		}
		return result;
	}
}
