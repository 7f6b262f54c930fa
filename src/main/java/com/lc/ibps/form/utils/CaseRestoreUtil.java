/*
 * Schedules a one-off background job that rewrites stored column names to the letter case the
 * business database expects. It covers data templates, template schemes, template fields and the
 * link settings in form field options. autoRestore reads the auto.restore.case.open property,
 * which defaults to true, and passes the job to ScheduledUtil under the name auto-restore-case.
 * For template records, the case comes from the data source alias of the template's dataset,
 * resolved by getBusinessTableUpperOrLower. Form fields use the single default business-table
 * case. Each record is updated and then its repository cache entry is evicted.
 */
package com.lc.ibps.form.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.cloud.utils.ScheduledUtil;
import com.lc.ibps.form.data.domain.DataTemplate;
import com.lc.ibps.form.data.domain.DataTemplateField;
import com.lc.ibps.form.data.domain.DataTemplateTpl;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.repository.DataTemplateFieldRepository;
import com.lc.ibps.form.data.repository.DataTemplateRepository;
import com.lc.ibps.form.data.repository.DataTemplateTplRepository;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.form.domain.FormField;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.repository.FormFieldRepository;
import com.lc.ibps.form.util.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class CaseRestoreUtil {
    private final static Logger LOGGER = LoggerFactory.getLogger(CaseRestoreUtil.class);
    public static void autoRestore(Environment env){

        boolean isOpen=EnvUtil.getProperty(env, "auto.restore.case.open", Boolean.class, true);
        //可通过配置中心来关闭
        if (isOpen){
            // The job is wrapped as a Function so ScheduledUtil can run it. It always returns
            // null.
            Function<Void,Void> execution=new Function<Void, Void>() {
                @Override
                public Void apply(Void aVoid) {
                    IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator =null;
                    try {
                        String key="business.auto.restore.case";
                        // A unique handler validator is built for the key
                        // business.auto.restore.case. If validating that key reports an error, the
                        // job returns before touching any data, and the finally block still runs.
                        uniqueHandlerValidator= HandlerValidationUtil.createUniqueHandlerValidator(key,"restore",null,null);
                        HandlerValidationErrors errors= uniqueHandlerValidator.validate(key);
                        if (null!=errors&&errors.hasError()) return null;
                        LogUtil.debug(LOGGER,"Restoring case ...");
                        /**数据模板设置*/
                        DataTemplateRepository dataTemplateRepository= AppUtil.getBean(DataTemplateRepository.class);
                        DataTemplate dataTemplate= AppUtil.getBean(DataTemplate.class);
                        List<DataTemplatePo> allDataTemplates = dataTemplateRepository.findAll();
                        if (BeanUtils.isNotEmpty(allDataTemplates)){
                            for (DataTemplatePo dataTemplatePo : allDataTemplates) {
                                String datasetKey=dataTemplatePo.getDatasetKey();
                                // A template without a dataset key gets a null case, and that null
                                // is passed on to the name conversion.
                                String upperOrLower=getBusinessTableUpperOrLower(datasetKey);
                                String unique=dataTemplatePo.getUnique();
                                unique=DbUtil.fieldNameUpperOrLowerCase(upperOrLower,unique);
                                dataTemplatePo.setUnique(unique);
                                dataTemplate.update(dataTemplatePo);
                                // The cached entry for this template id is dropped after the
                                // write.
                                dataTemplateRepository.evict(dataTemplatePo.getId());

                            }

                        }

                        /**数据模板方案设置*/
                        DataTemplateTplRepository dataTemplateTplRepository= AppUtil.getBean(DataTemplateTplRepository.class);
                        DataTemplateTpl dataTemplateTpl= AppUtil.getBean(DataTemplateTpl.class);
                        List<DataTemplateTplPo> allDataTemplateTpls = dataTemplateTplRepository.findAll();
                        if (BeanUtils.isNotEmpty(allDataTemplateTpls)){
                            for (DataTemplateTplPo dataTemplateTplPo : allDataTemplateTpls) {
                                // Each scheme takes its case from the dataset of the template it
                                // belongs to.
                                DataTemplatePo dataTemplatePo=dataTemplateRepository.get(dataTemplateTplPo.getTemplateId());
                                String upperOrLower=getBusinessTableUpperOrLower(dataTemplatePo.getDatasetKey());
                                // The same convert and write-back is applied to all six column
                                // settings (a list, or an object such as the export columns); a
                                // setting left out here keeps its old case.
                                dataTemplateTplPo.setQueryColumns(DataUtil.handleValueCase(dataTemplateTplPo.getQueryColumns(),upperOrLower));
                                dataTemplateTplPo.setDisplayColumns(DataUtil.handleValueCase(dataTemplateTplPo.getDisplayColumns(),upperOrLower));
                                dataTemplateTplPo.setFilterConditions(DataUtil.handleValueCase(dataTemplateTplPo.getFilterConditions(),upperOrLower));
                                dataTemplateTplPo.setSortColumns(DataUtil.handleValueCase(dataTemplateTplPo.getSortColumns(),upperOrLower));
                                dataTemplateTplPo.setResultColumns(DataUtil.handleValueCase(dataTemplateTplPo.getResultColumns(),upperOrLower));
                                dataTemplateTplPo.setExportColumns(DataUtil.handleValueCase(dataTemplateTplPo.getExportColumns(),upperOrLower));

                                dataTemplateTpl.update(dataTemplateTplPo);
                                dataTemplateTplRepository.evict(dataTemplateTplPo.getId());
                            }
                        }
                        /**数据模板字段设置*/
                        DataTemplateFieldRepository dataTemplateFieldRepository= AppUtil.getBean(DataTemplateFieldRepository.class);
                        DataTemplateField dataTemplateField= AppUtil.getBean(DataTemplateField.class);
                        List<DataTemplateFieldPo> allDataTemplateFields = dataTemplateFieldRepository.findAll();
                        if (BeanUtils.isNotEmpty(allDataTemplateFields)){
                            for (DataTemplateFieldPo dataTemplateFieldPo : allDataTemplateFields) {
                                // The field's name, object name and label are all converted with
                                // the case of the field's template.
                                DataTemplatePo dataTemplatePo=dataTemplateRepository.get(dataTemplateFieldPo.getTemplateId());
                                String upperOrLower=getBusinessTableUpperOrLower(dataTemplatePo.getDatasetKey());
                                String name=dataTemplateFieldPo.getName();
                                name=DbUtil.fieldNameUpperOrLowerCase(upperOrLower,name);
                                dataTemplateFieldPo.setName(name);
                                String objName=dataTemplateFieldPo.getObjName();
                                objName=DbUtil.fieldNameUpperOrLowerCase(upperOrLower,objName);
                                dataTemplateFieldPo.setObjName(objName);
                                String label=dataTemplateFieldPo.getLabel();
                                label=DbUtil.fieldNameUpperOrLowerCase(upperOrLower,label);
                                dataTemplateFieldPo.setLabel(label);
                                dataTemplateField.update(dataTemplateFieldPo);
                                dataTemplateFieldRepository.evict(dataTemplateFieldPo.getTemplateId());
                            }
                        }

                        FormFieldRepository formFieldRepository = AppUtil.getBean(FormFieldRepository.class);
                        FormField formField = AppUtil.getBean(FormField.class);

                        List<FormFieldPo> allFields = formFieldRepository.findAll();
                        if (BeanUtils.isNotEmpty(allFields)) {
                            // All form fields share one case, taken from the default
                            // business-table setting. It is computed once, outside the loop, and
                            // only when fields exist.
                            String upperOrLower = DbUtil.getBusinessTableUpperOrLower();
                            for (FormFieldPo formFieldPo : allFields) {
                                Map<String, Object> fieldOptions = JacksonUtil.toMap(formFieldPo.getFieldOptions());
                                // A field whose options are empty is skipped entirely and is not
                                // updated.
                                if (BeanUtils.isNotEmpty(fieldOptions)) {
                                    // link_config holds a single map, so it is wrapped in a
                                    // one-element list to fit handleValueCase. The return value is
                                    // ignored and the same map is put back, so the conversion only
                                    // takes effect through changes made to the map in place.
                                    Map link_config = MapUtil.get(fieldOptions, "link_config", Map.class, null);
                                    if (BeanUtils.isNotEmpty(link_config)) {
                                        List<Map> linkConfig = new ArrayList<Map>();
                                        linkConfig.add(link_config);
                                        DataUtil.handleValueCase(linkConfig, upperOrLower);
                                        fieldOptions.put("link_config", link_config);
                                    }
                                    // link_condition, link_linkage and link_attr are handled the
                                    // same way. An absent entry passes null to handleValueCase,
                                    // and that null is stored back under its key.
                                    List<Map> linkCondition = MapUtil.get(fieldOptions, "link_condition", List.class, null);
                                    DataUtil.handleValueCase(linkCondition, upperOrLower);
                                    fieldOptions.put("link_condition", linkCondition);

                                    List<Map> linkLinkage = MapUtil.get(fieldOptions, "link_linkage", List.class, null);
                                    DataUtil.handleValueCase(linkLinkage, upperOrLower);
                                    fieldOptions.put("link_linkage", linkLinkage);

                                    List<Map> linkAttr = MapUtil.get(fieldOptions, "link_attr", List.class, null);
                                    DataUtil.handleValueCase(linkAttr, upperOrLower);
                                    fieldOptions.put("link_attr", linkAttr);
                                    // Every field with non-empty options is re-serialised and
                                    // written, even when nothing in it changed.
                                    formFieldPo.setFieldOptions(JacksonUtil.toJsonString(fieldOptions));

                                    formField.update(formFieldPo);
                                    formFieldRepository.evict(formFieldPo.getId());
                                }
                            }
                        }
                        LogUtil.debug(LOGGER,"Restore case successful by portal");
                    } catch (Exception e) {
                        // Any exception in any pass is logged as a warning and ends the remaining
                        // passes. Updates already written are not undone here.
                        LOGGER.warn(e.getMessage(),e);
                    }finally {
                        // Runs after a finished job, a skipped job or a failed one.
                        HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
                    }
                    return null;
                }
            };
            ScheduledUtil.createAndRunningOnceThreadPoolExecutor(1,"auto-restore-case",1L,TimeUnit.MINUTES,execution);
        }
    }
    /**
     * A blank dataset key gives null. Otherwise the dataset is looked up by key, and the case is
     * derived from its data source alias.
     */
    private static String getBusinessTableUpperOrLower(String datasetKey){
        if(StringUtil.isBlank(datasetKey)) return null;
        DatasetRepository dataSetRepository= AppUtil.getBean(DatasetRepository.class);
        DatasetPo datasetPo=dataSetRepository.getDatasetByKey(datasetKey);
        return DbUtil.getBusinessTableUpperOrLowerByAlias(datasetPo.getDsAlias());
    }

}
