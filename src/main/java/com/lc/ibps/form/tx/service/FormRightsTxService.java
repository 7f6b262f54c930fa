/*
 * Copies, replaces, resets and bulk-saves form permission rows tied to a flow key, reading through
 * FormRightsRepository and writing through the FormRights domain bean. Incoming permission JSON is
 * parsed into maps, and getRequestPoMap turns each map into a FormRightsPo that carries only the
 * key fields: form key, flow key, node id, parent flow key and rights type. That key object tells
 * FormRights which rows to mark deleted, reset or save. Every public write method except
 * saveFormRights wraps any exception in BaseException.
 */
package com.lc.ibps.form.tx.service;

import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.form.form.domain.FormRights;
import com.lc.ibps.form.form.helper.FormRightsCommonBuilder;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.form.repository.FormRightsRepository;
import com.lc.ibps.form.vo.PermissionVo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class FormRightsTxService {

    @Resource
    @Lazy
    private FormRightsRepository formRightsRepository;
    @Resource
    @Lazy
    private FormRights formRights;

    public FormRightsRepository getFormRightsRepository() {
        return formRightsRepository;
    }

    /**
     * Each permission row of the old flow key is duplicated as a new row under the new flow key;
     * the source rows are left as they are.
     */
    public void copyPermissionByFlowKey(BpmFormPermissionVo bpmFormPermissionVo) {
        try {
            // The for-update flag is set only for the lookup below and cleared right after it, also
            // when the lookup throws, so the later batch insert does not run under it.
            this.formRightsRepository.setForUpdate();

            // 查找需要复制的对象
            List<FormRightsPo> frList;
            try {
                frList = formRightsRepository.findByFlowKey(bpmFormPermissionVo.getOldFlowKey());
            } finally {
                this.formRightsRepository.removeForUpdate();
            }
            // When the old key has no rows, the method returns without writing anything.
            if (BeanUtils.isEmpty(frList)) {
                return;
            }
            // The fetched objects are changed in place and then inserted. Their ids are cleared so
            // the copies do not carry the source rows' ids.
            for (FormRightsPo fr : frList) {
                fr.setId(null);
                fr.setFlowKey(bpmFormPermissionVo.getNewFlowKey());
            }

            // 修改流程key为新值之后批量保存
            formRights.createBatch(frList);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * <pre>
     * 保存  流程权限信息 并且 删除老的权限数据
     * </pre>
     *
     * @param permissionVo
     */
    public void saveFlowPermissionMap(PermissionVo permissionVo) {
        // The old rows are marked deleted before the new ones are saved as active. The previous
        // permission is parsed with toMap and the new one with toMapRecursion.
        try {
            // 原数据
            Map<String, Object> primaryPermissionJson = JacksonUtil.toMap(permissionVo.getPrimaryPermission());
            FormRightsPo primaryPermissionPo = getRequestPoMap(primaryPermissionJson);

            // 新数据
            Map<String, Object> permissionJson = JacksonUtil.toMapRecursion(permissionVo.getPermission());
            FormRightsPo po = getRequestPoMap(permissionJson);
            // Only the nested "permission" entry is serialised back to a JSON string for saving.
            // The key fields come from the top-level map.
            String permissionStr = JacksonUtil.toJsonString(MapUtil.get(permissionJson, "permission"));

            // 更新权限,即删除流程权限
            if (StringUtil.isNotBlank(permissionVo.getPrimaryPermission())) {
                // Marks the rows matched by the old data's key fields with the DELETED status.
                formRights.resetFlowRights(DataStatus.DELETED.getValue(), primaryPermissionPo);
            }
            // 创建权限, 过滤null脏数据
            if (JacksonUtil.isJson(permissionStr)) {
                formRights.saveFlowRights(permissionStr, DataStatus.ACTIVED.getValue(), po);
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * <pre>
     * 重置流程权限
     * </pre>
     *
     * @param permissionVo
     */
    public void resetFlowPermission(PermissionVo permissionVo) {
        try {
            Map<String, Object> permissionJson = JacksonUtil.toMap(permissionVo.getPermission());
            FormRightsPo po = getRequestPoMap(permissionJson);

            // 恢复流程权限
            formRights.resetFlowRights(DataStatus.DEFAULT.getValue(), po);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Builds a key-only entity from a request map, for example
     * {"formKey":"f1","flowKey":"p1","nodeId":"n1","rightsScope":"flow"} gives formKey f1, flowKey
     * p1, nodeId n1 and rightsType flow. The id and all other fields stay unset.
     */
    private FormRightsPo getRequestPoMap(Map<String, Object> permissionJson) {
        String formKey = MapUtil.getString(permissionJson, "formKey");
        String flowKey = MapUtil.getString(permissionJson, "flowKey", null, true);
        String nodeId = MapUtil.getString(permissionJson, "nodeId", null, true);
        String parentFlowKey = MapUtil.getString(permissionJson, "parentFlowKey", null, true);
        // 权限适用范围
        String rightsType = MapUtil.getString(permissionJson, "rightsScope");

        FormRightsPo po = new FormRightsPo();
        po.setFormKey(formKey);
        po.setFlowKey(flowKey);
        po.setNodeId(nodeId);
        po.setParentFlowKey(parentFlowKey);
        po.setRightsType(rightsType);
        return po;
    }


    /**
     * <pre>
     * 根据流程key查询流程关联表单权限
     * </pre>
     *
     * @param flowKey
     * @return
     */
    public List<FormRightsPo> findByFlowKey(String flowKey) {
        // Matches rows whose FLOW_KEY_ column equals the given key. The page is set to null so
        // that no paging limit is attached to the filter.
        DefaultQueryFilter queryFilter = new DefaultQueryFilter();
        queryFilter.addFilterWithRealValue("FLOW_KEY_", "FLOW_KEY_", flowKey, flowKey, QueryOP.EQUAL);
        queryFilter.setPage(null);
        return formRightsRepository.query(queryFilter);
    }

    /**
     * For each entry, the rows matching its builder parameters are deleted first, and then the
     * whole list is inserted in one batch. Deleting before inserting keeps the new rows out of the
     * delete. Exceptions propagate unwrapped here.
     */
    public void saveFormRights(List<FormRightsPo> formRightsList) {
        for (FormRightsPo formRightsPo : formRightsList) {
            Map<String, Object> params = FormRightsCommonBuilder.builderParams(formRightsPo);
            formRights.delByRights(params);
        }
        formRights.createBatch(formRightsList);
    }
}
