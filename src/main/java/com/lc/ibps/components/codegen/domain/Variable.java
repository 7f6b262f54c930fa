/*
 * Maintains a user's code generator variables and seeds missing defaults from
 * codegen/variables.json on the classpath. refresh reads the whole list before writing anything,
 * then saves each default whose key the user lacks, with the user as creator so save's
 * current-user fallback is skipped.
 */
package com.lc.ibps.components.codegen.domain;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.components.codegen.persistence.entity.VariablePo;
import com.lc.ibps.components.codegen.repository.VariableRepository;

/**
 * 代码生成器变量领域对象。
 */
@Service
@Scope("prototype")
public class Variable {

	@Resource
	private VariableRepository variableRepository;

	/** 没有 id 时新增（创建人缺省为当前用户），否则修改。 */
	public void save(VariablePo po) {
		if (BeanUtils.isEmpty(po.getId())) {
			if (BeanUtils.isEmpty(po.getCreator())) {
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			po.setCreateTime(new Date());
			variableRepository.create(po);
		} else {
			variableRepository.update(po);
		}
	}

	public void delete(String[] ids) {
		variableRepository.deleteByIds(ids);
	}

	/** 变量初始化：用户缺少的默认变量（codegen/variables.json）按默认值补上，已有的不动。 */
	public void refresh(String userId) {
		List<VariablePo> defaults;
		try {
			defaults = JacksonUtil.mapper().readValue(new ClassPathResource("codegen/variables.json").getInputStream(),
					JacksonUtil.mapper().getTypeFactory().constructCollectionType(List.class, VariablePo.class));
		} catch (java.io.IOException e) {
			// A read or parse failure aborts before any variable is saved.
			throw new BaseException(e);
		}
		for (VariablePo po : defaults) {
			// Matched by key and creator only, so a variable of the user with the same key under
			// another type also counts as present.
			if (variableRepository.getByKey(po.getKey(), userId) == null) {
				po.setCreator(userId);
				save(po);
			}
		}
	}
}
