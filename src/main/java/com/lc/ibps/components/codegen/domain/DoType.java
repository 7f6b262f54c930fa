/*
 * Prototype-scoped service for DoTypePo. Saving creates the record when it has no id, filling the
 * creator and create time, and updates it otherwise; deletion by ids goes straight to the
 * repository.
 */
package com.lc.ibps.components.codegen.domain;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;
import com.lc.ibps.components.codegen.repository.DoTypeRepository;

/**
 * 代码生成器生成类型领域对象。
 */
@Service
@Scope("prototype")
public class DoType {

	@Resource
	private DoTypeRepository doTypeRepository;

	/** 没有 id 时新增（创建人缺省为当前用户），否则修改。 */
	public void save(DoTypePo po) {
		// An empty id selects create; on create the create time is always overwritten, even if the
		// caller set one.
		if (BeanUtils.isEmpty(po.getId())) {
			if (BeanUtils.isEmpty(po.getCreator())) {
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			po.setCreateTime(new Date());
			doTypeRepository.create(po);
		} else {
			doTypeRepository.update(po);
		}
	}

	public void deleteByIds(String[] ids) {
		doTypeRepository.deleteByIds(ids);
	}
}
