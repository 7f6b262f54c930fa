/*
 * Serves form-definition history records as service operations: paged query, lookup by id, design
 * and build data, saving and batch deletion. Reads go through the history repository, while save
 * and delete go through the injected history domain object. Each operation runs its work in a try
 * block and turns any Exception into an error result with the form error state code, so callers
 * get a result object instead of a thrown exception. Saving builds a form definition from the
 * request JSON, converts it to a history record and checks it with a uniqueness handler validator,
 * whose after-invoke processing runs in a finally block on success and failure alike.
 */
package com.lc.ibps.form.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.form.api.IFormDefHisService;
import com.lc.ibps.form.form.domain.FormDefHis;
import com.lc.ibps.form.form.helper.JacksonFormDefBuilder;
import com.lc.ibps.form.form.persistence.entity.FormBoHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.repository.FormDefHisRepository;
import com.lc.ibps.form.form.strategy.form.FormbuilderStrategyFactory;
import com.lc.ibps.form.util.FormUtil;
import com.lc.ibps.form.vo.FormDefRequestVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = {"表单定义历史管理"}, value = "表单定义历史管理")
@Service
public class FormDefHisProvider extends GenericProvider implements IFormDefHisService {

    // Injected lazily, so Spring resolves the repository on first use rather than at construction.
    @Resource
    @Lazy
    private FormDefHisRepository formDefHisRepository;

    // Domain object used by the write operations: saveVo saves through it and remove deletes
    // through it.
    @Resource
    @Lazy
    private FormDefHis formDefHis;


    // Pages history rows with the filter built from the request; an optional "mode" parameter
    // narrows the filter, and showType "list" also runs buildInternal over the fetched rows before
    // they are wrapped in a page list.
    @Override
    @ApiOperation(value = "表单历史管理列表(分页条件查询)数据", notes = "表单历史管理列表(分页条件查询)数据")
    public APIResult<APIPageList<FormDefHisPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
        APIResult<APIPageList<FormDefHisPo>> result = new APIResult<APIPageList<FormDefHisPo>>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefHisProvider.query()--->params={}", BeanUtils.isNotEmpty(request.getParameters()) ? request.getParameters().toString() : "");
            }

            // A blank or missing mode adds no filter entry, so the query is not narrowed by mode.
            String mode = RequestUtil.getString(request, "mode");
            QueryFilter queryFilter = getQueryFilter(request);
            if (StringUtil.isNotBlank(mode)) {
                queryFilter.addParamsFilter("mode", mode);
            }

            // Internal-row skipping is switched on only around this query and switched off right
            // after, also when the query throws.
            formDefHisRepository.setSkipInternal();
            List<FormDefHisPo> formDefHisPos;
            try {
                formDefHisPos = formDefHisRepository.query(queryFilter);
            } finally {
                formDefHisRepository.removeSkipInternal();
            }

            // showType defaults to "view"; the match below is exact and case-sensitive, so "List"
            // or the default skips the build step.
            String showType = RequestUtil.getString(request, "showType", "view");
            if ("list".equals(showType)) {
                // The build flag brackets buildInternal the same way the skip flag brackets the
                // query.
                formDefHisRepository.setBuildInternal();
                try {
                    this.formDefHisRepository.buildInternal(formDefHisPos);
                } finally {
                    this.formDefHisRepository.removeBuildInternal();
                }
            }

            // The page list wraps the rows as fetched, after any in-place building done above.
            APIPageList<FormDefHisPo> pageList = this.getAPIPageList(formDefHisPos);
            result.setData(pageList);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Hands back whatever the repository returns for the id as the result data, with no existence
    // check here.
    @Override
    @ApiOperation(value = "根据传入表单Id查询，并返回关联数据", notes = "根据传入表单Id查询，并返回关联数据")
    public APIResult<FormBoHisPo> getFormBoByFormId(@ApiParam(name = "formDefId", value = "表单实体id", required = true) @RequestParam(name = "formDefId", required = true) String formDefId) {
        APIResult<FormBoHisPo> result = new APIResult<FormBoHisPo>();
        try {
            FormBoHisPo formBo = formDefHisRepository.getFormBoByFormId(formDefId);
            result.setData(formBo);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Only formDefId drives the result: when present, the stored record's mode replaces the mode
    // parameter and picks the builder strategy, and boCode is passed through to the history data
    // lookup.
    @Override
    @ApiOperation(value = "表单定义设计数据", notes = "表单定义设计数据")
    public APIResult<String> design(@ApiParam(name = "formDefId", value = "表单实体id", required = false) @RequestParam(name = "formDefId", required = false) String formDefId,
                                    @ApiParam(name = "boCode", value = "bo定义CODE", required = false) @RequestParam(name = "boCode", required = false, defaultValue = "") String boCode,
                                    @ApiParam(name = "buildMode", value = "表单构建模式", required = false) @RequestParam(name = "buildMode", required = false) String buildMode,
                                    @ApiParam(name = "mode", value = "设计模式", required = false) @RequestParam(name = "mode", required = false, defaultValue = "bo") String mode,
                                    @ApiParam(name = "template", value = "模板信息", required = false) @RequestParam(name = "template", required = false, defaultValue = "") String template) {
        APIResult<String> result = new APIResult<String>();
        // With a null or empty formDefId the lookup is skipped and this initial value is returned
        // as a successful result.
        String data = "";
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.design()--->formDefId={}, boCode={}, buildMode={}, mode={}",
                        formDefId, boCode, buildMode, mode);
            }
            if(StringUtil.isNotEmpty(formDefId)){
                // If get returns null for the id, getMode throws and the catch below turns that
                // into an error result.
                FormDefHisPo po = formDefHisRepository.get(formDefId);
                mode = po.getMode();
                IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);

                data = FormbuilderStrategyFactory.getHisData(formbuilderStrategy, boCode, formDefId);
            }
            result.setData(data);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Unlike design, the strategy comes from the request's mode (default "bo") rather than from
    // the stored record, and no boCode is passed, only null.
    @Override
    @ApiOperation(value = "构建表单数据JSON", notes = "根据传入id查询和设计模式构建表单数据JSON")
    public APIResult<String> getBuildFormData(@ApiParam(name = "formDefId", value = "表单实体id", required = true) @RequestParam(name = "formDefId", required = true) String formDefId,
                                              @ApiParam(name = "mode", value = "设计模式", required = false) @RequestParam(name = "mode", required = false, defaultValue = "bo") String mode) {
        APIResult<String> result = new APIResult<String>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.getbuildFormData()--->formDefId={}, mode={}", formDefId, mode);
            }
            IFormbuilderStrategy formbuilderStrategy = FormbuilderStrategyFactory.get(mode);

            String data = FormbuilderStrategyFactory.getHisData(formbuilderStrategy,null,formDefId);

            result.setData(data);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Plain lookup by id; a missing record is returned as null data, not as an error.
    @Override
    @ApiOperation(value = "根据传入id查询表单数据", notes = "根据传入id查询表单数据")
    public APIResult<FormDefHisPo> get(@ApiParam(name = "formDefId", value = "表单实体id", required = true) @RequestParam(name = "formDefId", required = true) String formDefId) {
        APIResult<FormDefHisPo> result = new APIResult<FormDefHisPo>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.get()--->formDefId={}", formDefId);
            }
            FormDefHisPo po = formDefHisRepository.get(formDefId);
            result.setData(po);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Returns the form data string the repository builds for the history record id.
    @Override
    @ApiOperation(value = "获取表单数据", notes = "获取表单数据")
    public APIResult<String> getFormDataByFormDefId(@ApiParam(name = "formDefId", value = "表单实体id", required = true) @RequestParam(name = "formDefId", required = true) String formDefId) {

        APIResult<String> result = new APIResult<String>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.getFormData()--->formDefId={}", formDefId);
            }
            String data = formDefHisRepository.getFormData(formDefId);
            result.setData(data);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

    // Steps run in order: build a form definition from the request JSON, convert it to a history
    // record, set the request's parentId on it, create the validator, validate only if the record
    // has an id, then save. The "id" variable added to the result is the parentId, not the history
    // record's own id.
    @Signature
    @ApiOperation(value = "保存表单数据", notes = "保存表单数据", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
    @Override
    public APIResult<Void> saveVo(@ApiParam(name = "formDefRequestVo", value = "数据模板请求vo", required = true) @RequestBody(required = true) FormDefRequestVo formDefRequestVo) {
        APIResult<Void> result = new APIResult<Void>();
        String message = "";
        IHandlerValidator<UniqueHandlerValidation> validator = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.save()--->data={}", (formDefRequestVo.getData()));
            }
            // A failure here leaves validator null, and the finally block still passes that null
            // to processAfterInvoke.
            FormDefPo formDefPo = JacksonFormDefBuilder.buildFormDef(formDefRequestVo.getData());
            String parentId = formDefRequestVo.getParentId();
            FormDefHisPo formDefHisPo = FormUtil.toFormDefHisPo(formDefPo);
            // Set after conversion, so the request's parentId replaces whatever the conversion put
            // there, null included.
            formDefHisPo.setParentId(parentId);

            validator = validationForCount(formDefHisPo);

            // A record with no id skips the uniqueness check and goes straight to save.
            if (StringUtil.isNotBlank(formDefHisPo.getId())) {
                this.validation(validator, formDefHisPo.getId());
            }

            // The second argument tells save whether to deploy as well as save.
            formDefHis.save(formDefHisPo,formDefRequestVo.isSaveAndDeploy());
            message = I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.saveVo");
            result.addVariable("id", formDefHisPo.getParentId());
            result.setMessage(message);
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        } finally {
            // Runs on both success and failure so the validator's post-processing always follows
            // the save attempt.
            HandlerValidationUtil.processAfterInvoke(validator);
        }
        return result;
    }

    // Creates a uniqueness validator for key "form.def.his" and action "save". Its message
    // function turns an id into a readable label: a blank id gives an empty label, an id with a
    // stored record gives that record's name, and an id with no record gives the id itself.
    private IHandlerValidator<UniqueHandlerValidation> validationForCount(FormDefHisPo formDefHisPo) {
        Function<String, String> executionForMessage = (id) -> {
            if (StringUtil.isBlank(id)) {
                return "";
            }
            FormDefHisPo tempFormDefHisPo = formDefHisRepository.get(id);
            return BeanUtils.isNotEmpty(tempFormDefHisPo) ? tempFormDefHisPo.getName() : id;
        };

        IHandlerValidator<UniqueHandlerValidation> validator = HandlerValidationUtil.createUniqueHandlerValidator("form.def.his","save", null, executionForMessage);

        return validator;
    }

    // Turns validator errors into a NotRequiredI18nException carrying the error state and the
    // errors' text; a null errors object or one without errors passes silently.
    private void validation(IHandlerValidator<UniqueHandlerValidation> validator, String... ids) {
        HandlerValidationErrors errors = validator.validate(ids);
        if (null != errors && errors.hasError()) {
            throw new NotRequiredI18nException(errors.getState(), errors.toString());
        }
    }

    // Passes the whole id array to deleteByIds in one call; an exception from it becomes a single
    // error result for the batch.
    @Signature
    @ApiOperation(value = "删除(批量)", notes = "删除表单定义数据", extensions = {@Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})})
    @Override
    public APIResult<Void> remove(@ApiParam(name = "formDefIds", value = "表单定义id数组", required = true) @RequestParam(name = "formDefIds", required = true) String[] formDefIds) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("com.lc.ibps.form.provider.FormDefProvider.remove()--->formDefIds={}", Arrays.toString(formDefIds));
            }
            formDefHis.deleteByIds(formDefIds);
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.form.provider.FormDefProvider.remove"));
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_FORM.getCode(), StateEnum.ERROR_FORM.getText(), e);
        }
        return result;
    }

}
