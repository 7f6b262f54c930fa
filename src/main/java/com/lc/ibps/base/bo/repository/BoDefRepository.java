package com.lc.ibps.base.bo.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * 业务对象定义仓库（只读）：定义由定义业务对象的人写入本服务的表。
 */
@Repository
public class BoDefRepository extends AbstractRepository<BoDefPo> {

	@Resource
	@Lazy
	private BoAttributeRepository boAttributeRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	public BoDefRepository() {
		super(BoDefPo.class, "IBPS_BO_DEF");
	}

	/** 按 id 取完整的定义；不存在时为 null。 */
	@Override
	public BoDefPo get(String id) {
		BoDefPo po = super.get(id);
		return po == null ? null : load(po);
	}

	/** 按编码、版本取完整的定义（属性、各级子定义），不存在时抛出 ERROR_FORM_BO_NOT_EXIST。 */
	public BoDefPo getByCode(String code, Integer version) {
		BoDefPo po = findOne("CODE_ = ? AND VERSION_ = ?", code, version);
		if (po == null) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), code + " v" + version));
		}
		return load(po);
	}

	/** 编码为 code 的各版本主定义（不含属性与子定义），按版本排列。 */
	public List<BoDefPo> findByCode(String code) {
		return find("CODE_ = ? AND PARENT_ID_ IS NULL ORDER BY VERSION_", code);
	}

	/** 表单 formId 绑定的完整定义；没有绑定时为 null。 */
	public BoDefPo getByFormId(String formId) {
		BoDefPo po = findOne("ID_ IN (SELECT BO_ID_ FROM IBPS_FORM_BO WHERE FORM_ID_ = ?)", formId);
		return po == null ? null : load(po);
	}

	private BoDefPo load(BoDefPo po) {
		po.setAttrList(boAttributeRepository.findByDefId(po.getId()));
		BoTablePo table = boTableRepository.getByDefId(po.getId());
		po.setDsAlias(table == null ? null : table.getDsAlias());
		po.setTblName(table == null ? null : table.getName());
		po.setSubDefList(find("PARENT_ID_ = ? ORDER BY ID_", po.getId()));
		po.getSubDefList().forEach(this::load);
		return po;
	}
}
