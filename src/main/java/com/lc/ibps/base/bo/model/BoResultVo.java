/*
 * Immutable result of saving a data object: the definition used, the operation performed and the
 * main record's key, all set only in the constructor.
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 保存数据对象的结果：定义、操作（add/update）与主记录的主键。
 */
public class BoResultVo {

	private final BoDefPo boDef;
	private final String op;
	private final String resultId;

	public BoResultVo(BoDefPo boDef, String op, String resultId) {
		this.boDef = boDef;
		this.op = op;
		this.resultId = resultId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public String getOp() {
		return op;
	}

	public String getResultId() {
		return resultId;
	}
}
