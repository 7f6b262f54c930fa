/*
 * Rewrites stored container fields of type collapse or steps so that the fields nested inside
 * their JSON options become separate field rows linked by parent id. formatCollapse reads those
 * rows. For each one, the static handle methods walk the columns recursively, turn every nested
 * field map into a FormFieldPo in one shared list, and replace each column's fields with ids. That
 * list is then saved in three passes. First, top-level fields, tables and containers are saved
 * with no parent. Next, the children of each saved table or container are saved or re-parented
 * under the saved ids. Last, the column id lists in the saved options are rewritten through the
 * old-to-saved id maps.
 */
package com.lc.ibps.form.tx.service;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.form.domain.FormField;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;
import com.lc.ibps.form.form.repository.FormFieldRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class DataFormatService {
    protected static final Logger logger = LoggerFactory.getLogger(DataFormatService.class);


    /**
     * Used only for reads (query and get). The for-update switch is turned on right before each
     * read and off right after it.
     */
    @Resource
    @Lazy
    private FormFieldRepository formFieldRepository;
    /**
     * Writes rows: create for new fields and update for fields that already exist.
     */
    @Resource
    @Lazy
    private FormField formField;


    /**
     * The whole run is one transaction, so an unchecked failure partway through also rolls back
     * rows written for earlier containers.
     */
    @Transactional
    public void formatCollapse() {
        if (logger.isDebugEnabled()) {
            logger.debug("start===>");
        }

        DefaultQueryFilter queryFilter = new DefaultQueryFilter();
        // No page is set, so every matching row is read instead of one page.
        queryFilter.setPage(null);
        List<String> types = new ArrayList<String>();
        types.add("collapse");
        types.add("steps");
        // Only rows whose FIELD_TYPE_ is collapse or steps are picked up.
        queryFilter.addFilterWithRealValue("FIELD_TYPE_", types, types, QueryOP.IN);

        formFieldRepository.setForUpdate();
        List<FormFieldPo> fields = formFieldRepository.query(queryFilter);
        formFieldRepository.removeForUpdate();

        // Each container gets a fresh list, so one save pass covers only that container and the
        // fields nested beneath it.
        for (int i = 0; i < fields.size(); i++) {
            List<FormFieldPo> formFieldList = new ArrayList<>();
            FormFieldPo field = fields.get(i);
            String formId = field.getFormId();
            String fieldType = field.getFieldType();


            if (logger.isInfoEnabled()) {
                logger.info("{}==========================================================================>", field.getId());
                logger.info(field.getFieldOptions());
                logger.info("{}<==========================================================================", field.getId());
            }

            // Container types (grid, tabs, steps, collapse, fieldset, card) are compared ignoring
            // case. Their options JSON is parsed, and each column's nested field maps are replaced
            // by ids while the nested fields become rows in formFieldList.
            if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType) ||
                    FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType) ||
                    FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
                Map<String, Object> fieldOptionsJSON = JacksonUtil.toMapRecursion(field.getFieldOptions());
                List<Map<String, Object>> columns = (List<Map<String, Object>>) MapUtil.get(fieldOptionsJSON, "columns");

                List<Map<String, Object>> newColumns = handleGridAndTabs(formFieldList, columns, formId, field.getId());
                // The options are written back as a JSON string of id lists, which is what the
                // third save pass later parses to swap in the saved ids.
                fieldOptionsJSON.put("columns", newColumns);
                field.setFieldOptions(JacksonUtil.toJsonString(fieldOptionsJSON));
            } else if (FieldType.TABLE.key().equalsIgnoreCase(fieldType)) {
                Map<String, Object> fieldOptionsJSON = JacksonUtil.toMapRecursion(field.getFieldOptions());
                List<Map<String, Object>> columns = (List<Map<String, Object>>) MapUtil.get(fieldOptionsJSON, "columns");

                // A table's columns are field maps themselves, so they go through handleSubTable
                // instead.
                List<Map<String, Object>> newSubColumns = handleSubTable(formFieldList, columns, formId, field.getId());
                fieldOptionsJSON.put("columns", newSubColumns);
                field.setFieldOptions(JacksonUtil.toJsonString(fieldOptionsJSON));
            }

            // The container keeps its sn within its own form; only one without a stored sn is
            // numbered by its 1-based position in the query result.
            if (BeanUtils.isEmpty(field.getSn())) {
                field.setSn(i + 1);
            }
            // The container is appended after all of its nested fields. Its own parent id is
            // whatever it was read with.
            formFieldList.add(field);

            // Persists this container and everything collected beneath it.
            saveFormField(formId, field.getId(), formFieldList);
        }
    }

    /**
     * Turns grid-like columns into column summaries that hold child ids. Each nested field map
     * becomes a FormFieldPo whose parentId is the enclosing container and whose sn is its 1-based
     * position in its column. Nested containers and tables recurse with that child as the new
     * parent. Example: a column with fields [A, B] yields fields [idA, idB], with A at sn 1 and B
     * at sn 2. Null or empty columns are returned unchanged.
     */
    private static List<Map<String, Object>> handleGridAndTabs(List<FormFieldPo> formFieldList, List<Map<String, Object>> columns, String formId, String parentId) {
        if (BeanUtils.isEmpty(columns)) {
            return columns;
        }

        List<Map<String, Object>> columnAry = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            Map<String, Object> column = null;
            try {
                column = columns.get(i);
            } catch (Exception e) {
                logger.warn("handleGridAndTabs1========================>{},{}", columns.get(i), e);
            }
            // A column without fields still produces a summary, with an empty id list.
            List<Map<String, Object>> fields = (List<Map<String, Object>>) MapUtil.get(column, "fields");

            // Ids for this column, in the order of the original fields list.
            List<String> columnFieldList = new ArrayList<>();
            if (BeanUtils.isNotEmpty(fields)) {
                for (int j = 0; j < fields.size(); j++) {
                    Map<String, Object> field = null;
                    try {
                        field = fields.get(j);
                    } catch (Exception e) {
                        logger.warn("handleGridAndTabs2========================>{},{}", fields.get(j), e);
                        // An entry that is already a child id (a container formatted before) stays.
                        columnFieldList.add(String.valueOf(((List<?>) fields).get(j)));
                        continue;
                    }
                    // Creates the row and registers it in formFieldList. Its id is taken from the
                    // map or newly generated.
                    FormFieldPo fieldPo = getFormFieldPo(formFieldList, field, formId);
                    fieldPo.setParentId(parentId);
                    // Position within this column, 1-based, so numbering restarts in every column.
                    fieldPo.setSn(j + 1);
                    String fieldType = fieldPo.getFieldType();

                    if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType) ||
                            FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType) ||
                            FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
                        // Nested container: its own field_options map is read from the JSON,
                        // flattened with this child as parent, and stored back as its options
                        // string.
                        Map<String, Object> fieldOptions = (Map<String, Object>) MapUtil.get(field, "field_options");
                        List<Map<String, Object>> subColumns = (List<Map<String, Object>>) MapUtil.get(fieldOptions, "columns");
                        // A nested container without columns is registered as a field and its id is
                        // put into this column's list, with nothing nested to handle.
                        if (BeanUtils.isEmpty(subColumns)) {
                            columnFieldList.add(fieldPo.getId());
                            continue;
                        }
                        List<Map<String, Object>> newColumns = handleGridAndTabs(formFieldList, subColumns, formId, fieldPo.getId());
                        fieldOptions.put("columns", newColumns);
                        fieldPo.setFieldOptions(JacksonUtil.toJsonString(fieldOptions));

                    } else if (FieldType.TABLE.key().equalsIgnoreCase(fieldType)) {
                        // Nested table: its columns are field maps, so they are handled by
                        // handleSubTable, again with this child as parent.
                        Map<String, Object> fieldOptions = (Map<String, Object>) MapUtil.get(field, "field_options");
                        List<Map<String, Object>> subColumns = (List<Map<String, Object>>) MapUtil.get(fieldOptions, "columns");
                        if (BeanUtils.isEmpty(subColumns)) {
                            columnFieldList.add(fieldPo.getId());
                            continue;
                        }
                        List<Map<String, Object>> newColumns = handleSubTable(formFieldList, subColumns, formId, fieldPo.getId());
                        fieldOptions.put("columns", newColumns);
                        fieldPo.setFieldOptions(JacksonUtil.toJsonString(fieldOptions));
                    }

                    // Reached for plain fields and for nested containers or tables whose columns
                    // were flattened. The empty-columns cases added their id above.
                    columnFieldList.add(fieldPo.getId());
                }
            }
            // Only span, fields, name, label and, when present, checked are carried into the new
            // column. Any other keys of the original column are dropped.
            Map<String, Object> columnJson = new HashMap<String, Object>();
            columnJson.put("span", column.get("span"));
            columnJson.put("fields", columnFieldList);
            if (column.containsKey("checked")) {
                columnJson.put("checked", column.get("checked"));
            }
            columnJson.put("name", column.get("name"));
            columnJson.put("label", column.get("label"));
            columnAry.add(columnJson);
        }
        return columnAry;
    }

    /**
     * Registers each table column as a FormFieldPo child of the table, with sn set to its 1-based
     * index, and recurses into nested containers and tables. Every entry it returns carries the
     * column's span, name and label with an empty fields list. Example: columns [X, Y] give rows X
     * (sn 1) and Y (sn 2) and two summary entries.
     */
    private static List<Map<String, Object>> handleSubTable(List<FormFieldPo> formFieldList, List<Map<String, Object>> fields, String formId, String parentId) {
        if (BeanUtils.isEmpty(fields)) {
            return fields;
        }
        List<Map<String, Object>> columnAry = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            Map<String, Object> column = null;
            try {
                column = fields.get(i);
            } catch (Exception e) {
                logger.warn("handleSubTable========================>{},{}", fields.get(i), e);
            }

            List<Map<String, Object>> columnFieldList = new ArrayList<>();
            // The row is registered before its type is checked, so it is kept even when the
            // continue below skips its summary entry.
            FormFieldPo field = getFormFieldPo(formFieldList, column, formId);
            field.setParentId(parentId);
            field.setSn(i + 1);
            String fieldType = field.getFieldType();
            if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType) ||
                    FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType) ||
                    FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
                Map<String, Object> fieldOptions = (Map<String, Object>) MapUtil.get(column, "field_options");
                List<Map<String, Object>> subColumns = (List<Map<String, Object>>) MapUtil.get(fieldOptions, "columns");
                // A nested container or table without columns stays a row but gets no entry in the
                // returned list.
                if (BeanUtils.isEmpty(subColumns)) {
                    continue;
                }
                List<Map<String, Object>> newColumns = handleGridAndTabs(formFieldList, subColumns, formId, field.getId());
                fieldOptions.put("columns", newColumns);
                field.setFieldOptions(JacksonUtil.toJsonString(fieldOptions));

            } else if (FieldType.TABLE.key().equalsIgnoreCase(fieldType)) {
                Map<String, Object> fieldOptions = (Map<String, Object>) MapUtil.get(column, "field_options");
                List<Map<String, Object>> subColumns = (List<Map<String, Object>>) MapUtil.get(fieldOptions, "columns");
                if (BeanUtils.isEmpty(subColumns)) {
                    continue;
                }
                List<Map<String, Object>> newSubColumns = handleSubTable(formFieldList, subColumns, formId, field.getId());
                fieldOptions.put("columns", newSubColumns);
                field.setFieldOptions(JacksonUtil.toJsonString(fieldOptions));
            }

            Map<String, Object> columnJson = new HashMap<String, Object>();
            columnJson.put("span", column.get("span"));
            columnJson.put("fields", columnFieldList);
            columnJson.put("name", column.get("name"));
            columnJson.put("label", column.get("label"));
            columnAry.add(columnJson);
        }
        return columnAry;
    }


    /**
     * Builds a field row from a JSON field map and appends it to formFieldList at once, so a
     * parent always comes before its nested children in the list. The id is the map's id entry, or
     * a new unique id when that entry is missing or empty. parentId and sn are left for the caller
     * to set.
     */
    private static FormFieldPo getFormFieldPo(List<FormFieldPo> formFieldList, Map<String, Object> obj, String formId) {
        FormFieldPo field = new FormFieldPo();
        formFieldList.add(field);
        String objId = MapUtil.getString(obj, "id");
        String id = null;
        if (BeanUtils.isEmpty(objId)) {
            id = UniqueIdUtil.getId();
        } else {
            id = objId;
        }

        field.setId(id);
        field.setFormId(formId);
        field.setName(MapUtil.getString(obj, "name"));
        field.setLabel(MapUtil.getString(obj, "label"));
        field.setDesc(MapUtil.getString(obj, "desc"));
        field.setFieldType(MapUtil.getString(obj, "field_type"));
        field.setFieldOptions(MapUtil.getString(obj, "field_options"));

        return field;
    }


    /**
     * Persists one container's collected list for the given form.
     */
    private void saveFormField(String formId, String fieldId, List<FormFieldPo> formFieldList) {
        //保存
        saveFormFieldList(formFieldList, formId);
    }

    /**
     * The order of steps is required. Children can be attached only once the ids their parents got
     * in the database are known. Column id lists can be rewritten only once every child's saved id
     * is recorded. Example: a grid G with child F, neither stored yet, is created as G' in
     * saveField. F is then created under parent G' as F', and G' has its column changed from [F]
     * to [F'].
     */
    private void saveFormFieldList(List<FormFieldPo> formFieldList, String formId) {
        //Map<父id, 父id包含的子field list>，父id可能是 表、栅格、标签
        Map<String, List<FormFieldPo>> subMap = new LinkedHashMap<>();

        List<FormFieldPo> fieldList = new ArrayList<>();             //正常field
        List<FormFieldPo> subTableList = new ArrayList<>();          //表格字段
        List<FormFieldPo> tabsOrGridsList = new ArrayList<>();       //tabs,grid,steps,collapse,fieldset,card
        //将表单字段分为不同的类型
        transferSubTableOrTabsOrGridsOrSteps(formFieldList, subMap, fieldList, subTableList, tabsOrGridsList);

        Map<String, String> subTableMap = new HashMap<>();       // key: 老的subtable id,  value: 新的subtable id
        Map<String, String> tabsOrGridsOrStepsMap = new HashMap<>();       // key: 老的tab or grid or steps id,  value: 新的tab or grid id
        //表单字段直接保存
        saveField(formId, subMap, fieldList, subTableList, tabsOrGridsList, subTableMap, tabsOrGridsOrStepsMap);

        Map<String, String> tabsOrGridsOrStepsSubMap = new HashMap<>();       //Map<旧id, tab,grid内新id>
        Map<String, String> subTableSubMap = new HashMap<>();                 //Map<旧id, subtable子字段新id>
        //分别说明子字段 新旧id
        transferSubTableOrTabsOrGridsOrSteps(formId, subMap, subTableMap, subTableSubMap, tabsOrGridsOrStepsMap, tabsOrGridsOrStepsSubMap);

        if (logger.isDebugEnabled()) {
            logger.debug("tabsOrGridsOrStepsMap={}, tabsOrGridsOrStepsSubMap={}", tabsOrGridsOrStepsMap, tabsOrGridsOrStepsSubMap);
        }
        //更新字段中的子字段id
        updateSubTableOrTabsOrGridsOrSteps(tabsOrGridsOrStepsMap, tabsOrGridsOrStepsSubMap, subTableSubMap, false);

        if (logger.isDebugEnabled()) {
            logger.debug("subTableMap={}, subTableSubMap={}", subTableMap, subTableSubMap);
        }
        // Each rewrite pass takes the other sub map as a fallback. A nested table's pair lands in
        // subTableSubMap even when its parent is a grid, and a nested container's pair lands in
        // tabsOrGridsOrStepsSubMap even when its parent is a table. Tables run second with
        // removeColumns true, so their columns entry is dropped after the ids are swapped.
        updateSubTableOrTabsOrGridsOrSteps(subTableMap, subTableSubMap, tabsOrGridsOrStepsSubMap, true);
    }

    /**
     * Sorts the collected rows in one pass. A row with a parent id is grouped under that id in
     * subMap, which keeps parents in first-seen order. Nested tables and containers also go to
     * subTableList or tabsOrGridsList, so they are saved as rows first and re-parented later. A
     * row without a parent goes to exactly one of the three lists. Tables are matched
     * case-sensitively, containers ignoring case.
     */
    private void transferSubTableOrTabsOrGridsOrSteps(List<FormFieldPo> formFieldList, Map<String, List<FormFieldPo>> subMap, List<FormFieldPo> fieldList, List<FormFieldPo> subTableList, List<FormFieldPo> tabsOrGridsList) {
        for (FormFieldPo po : formFieldList) {
            String parentId = po.getParentId();
            String fieldType = po.getFieldType();
            if (StringUtil.isNotEmpty(parentId)) {
                List<FormFieldPo> list = subMap.get(parentId);
                if (BeanUtils.isEmpty(list)) {
                    list = new ArrayList<>();
                    subMap.put(parentId, list);
                }
                list.add(po);

                //当前为子字段，找出子表格，tabs,grid
                if (FieldType.TABLE.key().equals(fieldType)) {
                    subTableList.add(po);
                } else if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType) ||
                        FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType) ||
                        FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
                    tabsOrGridsList.add(po);
                }

            } else {
                //正常字段
                if (FieldType.TABLE.key().equals(po.getFieldType())) {
                    subTableList.add(po);   //子表格
                } else if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType) ||
                        FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.COLLAPSE.key().equalsIgnoreCase(fieldType) ||
                        FieldTypeNonInput.FIELDSET.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.CARD.key().equalsIgnoreCase(fieldType)) {
                    tabsOrGridsList.add(po);
                } else {
                    fieldList.add(po);
                }
            }
        }
    }

    /**
     * Upserts one row and returns the id it is stored under. If a row with the incoming id exists,
     * that row is merged with the incoming one and keeps its id. Otherwise a new row is created
     * under a freshly generated id, not the incoming one, which is why callers keep old-to-saved
     * id maps.
     */
    private String saveFormField(FormFieldPo formFieldPo, String formId, String parentId) {
        formFieldRepository.setForUpdate();
        FormFieldPo po = formFieldRepository.get(formFieldPo.getId());
        formFieldRepository.removeForUpdate();
        String id = null;
        if (BeanUtils.isNotEmpty(po)) {//编辑
            id = po.getId();
            BeanUtils.copyNotNullProperties(po, formFieldPo);
            po.setId(id);
            // parentId and formId come from the arguments, so a null parentId is set on the row as
            // well.
            po.setParentId(parentId);
            po.setFormId(formId);
            formField.update(po);
        } else { //新增

            po = new FormFieldPo();
            BeanUtils.copyNotNullProperties(po, formFieldPo);
            id = UniqueIdUtil.getId();
            po.setId(id);
            po.setFormId(formId);
            po.setParentId(parentId);

            formField.create(po);
        }
        return id;
    }

    /**
     * First pass, where everything is saved with a null parent: plain top-level fields, then all
     * tables and all containers, nested ones included. For tables and containers the old id and
     * saved id are recorded, so their children and column references can move to the saved id.
     */
    private void saveField(String formId, Map<String, List<FormFieldPo>> subMap, List<FormFieldPo> fieldList, List<FormFieldPo> subTableList, List<FormFieldPo> tabsOrGridsList, Map<String, String> subTableMap, Map<String, String> tabsOrGridsOrStepsMap) {
        for (FormFieldPo po : fieldList) {
            saveFormField(po, formId, null);
        }

        if (BeanUtils.isNotEmpty(subTableList)) {
            for (FormFieldPo po : subTableList) {
                String oldId = po.getId();
                String newId = saveFormField(po, formId, null);
                subTableMap.put(oldId, newId);
            }
        }
        if (BeanUtils.isNotEmpty(tabsOrGridsList)) {
            for (FormFieldPo po : tabsOrGridsList) {
                String oldId = po.getId();
                String newId = saveFormField(po, formId, null);
                tabsOrGridsOrStepsMap.put(oldId, newId);
            }
        }
    }

    /**
     * Second pass over subMap, parent by parent. When a parent was saved as a table, or as a
     * container, its children are handled under that parent's saved id. Plain children are
     * upserted here and their saved ids recorded. Nested tables and containers were already saved
     * in the first pass and are only re-parented.
     */
    private void transferSubTableOrTabsOrGridsOrSteps(String formId, Map<String, List<FormFieldPo>> subMap, Map<String, String> subTableMap, Map<String, String> subTableSubMap, Map<String, String> tabsOrGridsOrStepsMap, Map<String, String> tabsOrGridsOrStepsSubMap) {
        if (BeanUtils.isNotEmpty(subMap)) {
            for (Map.Entry<String, List<FormFieldPo>> entry : subMap.entrySet()) {
                //先更新subtable里的子字段
                String snewPid = subTableMap.get(entry.getKey());
                // A parent id found in neither map has no saved id, and its children are not saved
                // in this pass.
                if (StringUtil.isNotBlank(snewPid)) {
                    List<FormFieldPo> subFieldList = entry.getValue();
                    for (FormFieldPo po : subFieldList) {   //保存subtable子字段
                        String oldId = po.getId();
                        String newFieldId = saveSubField(formId, subMap, subTableMap, subTableSubMap, tabsOrGridsOrStepsMap, tabsOrGridsOrStepsSubMap, snewPid, po);
                        if (StringUtil.isNotBlank(newFieldId)) {
                            subTableSubMap.put(oldId, newFieldId);
                        }
                    }
                }

                //在更新tabs, grid ,steps 子字段
                String tgnewPid = tabsOrGridsOrStepsMap.get(entry.getKey());
                if (StringUtil.isNotBlank(tgnewPid)) {
                    List<FormFieldPo> subFieldList = entry.getValue();
                    for (FormFieldPo po : subFieldList) {   //保存tab or grid or steps子字段
                        String newFieldId = saveSubField(formId, subMap, subTableMap, subTableSubMap, tabsOrGridsOrStepsMap, tabsOrGridsOrStepsSubMap, tgnewPid, po);
                        if (StringUtil.isNotBlank(newFieldId)) {
                            tabsOrGridsOrStepsSubMap.put(po.getId(), newFieldId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存子字段
     *
     * @param formId
     * @param subMap
     * @param subTableMap
     * @param tabsOrGridsMap
     * @param snewPid
     * @param po
     */
    private String saveSubField(String formId, Map<String, List<FormFieldPo>> subMap, Map<String, String> subTableMap, Map<String, String> subTableSubMap, Map<String, String> tabsOrGridsMap, Map<String, String> tabsOrGridsOrStepsSubMap, String snewPid, FormFieldPo po) {
        //子字段中有子表格
        if (subTableMap.containsKey(po.getId())) {
            updateSubTableField(subMap, tabsOrGridsMap, subTableMap, subTableSubMap, po);
            // Returns null so the caller records nothing, because updateSubTableField has already
            // put the pair into subTableSubMap.
            return null;
        } else if (tabsOrGridsMap.containsKey(po.getId())) {
            updateTabsOrGridsOrStepsField(subMap, subTableMap, tabsOrGridsMap, tabsOrGridsOrStepsSubMap, po);
            return null;
        } else {
            // A plain child is upserted under the saved id of its parent.
            String newFieldId = saveFormField(po, formId, snewPid);
            return newFieldId;
        }
    }

    /**
     * Moves an already saved nested table under its parent's saved id. The parent is the first
     * subMap group holding this id, compared ignoring case, and its saved id is looked up among
     * tables first and then containers. Example: table T inside grid G, saved as T' and G', is
     * reloaded by T' and given parent G'.
     */
    private void updateSubTableField(Map<String, List<FormFieldPo>> subMap, Map<String, String> tabsOrGridsMap, Map<String, String> subTableMap, Map<String, String> subTableSubMap, FormFieldPo po) {
        subTableSubMap.put(po.getId(), subTableMap.get(po.getId()));     //先将subtable字段 <旧id, 新id>
        String oldParentId = "";
        // 找到第一个包含该字段的父id
        outer:
        for (Map.Entry<String, List<FormFieldPo>> subEntry : subMap.entrySet()) {
            List<FormFieldPo> subList = subEntry.getValue();
            for (FormFieldPo subPo : subList) {
                if (po.getId().equalsIgnoreCase(subPo.getId())) {
                    oldParentId = subEntry.getKey();
                    break outer;
                }
            }
        }
        String newParentId = subTableMap.get(oldParentId);              //其parentId更新后，是否在subtable内
        if (StringUtil.isBlank(newParentId)) {
            newParentId = tabsOrGridsMap.get(oldParentId);             //        是否在tabs,grid里
        }
        formFieldRepository.setForUpdate();
        // The row is reloaded by its saved id, since the first pass stored it without a parent.
        FormFieldPo dbSubPo = formFieldRepository.get(subTableMap.get(po.getId()));
        formFieldRepository.removeForUpdate();
        dbSubPo.setParentId(newParentId);
        formField.update(dbSubPo);
    }

    /**
     * Counterpart for a nested container. It records the container's old-to-saved pair in
     * tabsOrGridsOrStepsSubMap and sets the saved row's parent to the parent's saved id, looked up
     * among containers first and then tables.
     */
    private void updateTabsOrGridsOrStepsField(Map<String, List<FormFieldPo>> subMap, Map<String, String> subTableMap, Map<String, String> tabsOrGridsMap, Map<String, String> tabsOrGridsOrStepsSubMap, FormFieldPo po) {
        tabsOrGridsOrStepsSubMap.put(po.getId(), tabsOrGridsMap.get(po.getId()));
        String oldParentId = "";
        // 找到第一个包含该字段的父id
        outer:
        for (Map.Entry<String, List<FormFieldPo>> subEntry : subMap.entrySet()) {
            List<FormFieldPo> subList = subEntry.getValue();
            for (FormFieldPo subPo : subList) {
                if (po.getId().equalsIgnoreCase(subPo.getId())) {
                    oldParentId = subEntry.getKey();
                    break outer;
                }
            }
        }
        String newParentId = tabsOrGridsMap.get(oldParentId);          // 老parentId的新parentId
        if (StringUtil.isBlank(newParentId)) {
            newParentId = subTableMap.get(oldParentId);
        }
        formFieldRepository.setForUpdate();
        FormFieldPo dbSubPo = formFieldRepository.get(tabsOrGridsMap.get(po.getId()));
        formFieldRepository.removeForUpdate();
        dbSubPo.setParentId(newParentId);
        formField.update(dbSubPo);
    }

    /**
     * Third pass. Reloads each saved table or container by its saved id and replaces every child
     * id in its columns' fields lists with the child's saved id, looking in dataSubMap first and
     * otherDataSubMap second. Ids found in neither map stay as they are. Example: fields [F], with
     * F mapped to F', become [F'].
     */
    private void updateSubTableOrTabsOrGridsOrSteps(Map<String, String> dataMap, Map<String, String> dataSubMap, Map<String, String> otherDataSubMap, boolean removeColumns) {
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String newSubTableId = entry.getValue();
            formFieldRepository.setForUpdate();
            FormFieldPo po = formFieldRepository.get(newSubTableId);
            formFieldRepository.removeForUpdate();
            Map<String, Object> json = JacksonUtil.toMapRecursion(po.getFieldOptions());
            // Options without a columns key need no rewriting and are not saved again.
            if (!json.containsKey("columns")) {//没有columns
                continue;
            }
            List<Map<String, Object>> columns = (List<Map<String, Object>>) MapUtil.get(json, "columns");
            for (int i = 0, sz = columns.size(); i < sz; i++) {
                Map<String, Object> column = columns.get(i);
                List<String> fields = (List<String>) MapUtil.get(column, "fields");
                for (int j = 0, jsz = fields.size(); j < jsz; j++) {
                    String field = fields.get(j);
                    String fieldId = dataSubMap.get(field);
                    if (StringUtil.isBlank(fieldId)) {
                        fieldId = otherDataSubMap.get(field);
                    }
                    if (StringUtil.isNotBlank(fieldId)) {
                        // fields is the list held inside json, so replacing entries in place
                        // changes what is serialized below.
                        fields.set(j, fieldId);
                    }
                }
            }
            // Set for tables, whose summaries from handleSubTable carry no field ids, so their
            // columns entry is removed from the stored options.
            if (removeColumns) {
                json.remove("columns");
            }
            po.setFieldOptions(JacksonUtil.toJsonString(json));

            formField.update(po);
        }
    }

}
