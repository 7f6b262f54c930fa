/*
 * Looks up and updates IBPS_DATASET rows by key or id. It also checks IBPS_DATA_TEMPLATE for
 * templates bound to a dataset's key. IN lists are built by marks, so every key or id is bound as
 * a parameter.
 */
package com.lc.ibps.form.data.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;

/**
 * 数据集仓库。
 */
@Repository
public class DatasetRepository extends AbstractRepository<DatasetPo> {

	public DatasetRepository() {
		super(DatasetPo.class, "IBPS_DATASET");
	}

	public DatasetPo getDatasetByKey(String key) {
		return findOne("KEY_ = ?", key);
	}

	/** 这些 key 的数据集。 */
	public List<DatasetPo> trans(List<String> keys) {
		// Returns early because marks(0) would produce the condition KEY_ IN (), which is not
		// valid SQL.
		if (keys.isEmpty()) {
			return new ArrayList<DatasetPo>();
		}
		return find("KEY_ IN (" + marks(keys.size()) + ")", keys.toArray());
	}

	/** 其他数据集（不算 id 自己）是否已用这个 key。 */
	public boolean isKeyExists(String key, String id) {
		// Null is replaced because comparing ID_ with NULL in SQL matches no row, which would make
		// every existing key look free.
		return count("KEY_ = ? AND ID_ <> ?", key, id == null ? "" : id) > 0;
	}

	/** 这些数据集中是否有被数据模版绑定（数据模版的 DATASET_KEY_）的。 */
	public boolean hasBindDataTemplate(String[] ids) {
		if (ids.length == 0) {
			return false;
		}
		// The subquery turns the given dataset ids into their keys, because data templates
		// reference datasets through DATASET_KEY_, not by id.
		Integer n = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE WHERE DATASET_KEY_ IN (SELECT KEY_ FROM "
				+ getTable() + " WHERE ID_ IN (" + marks(ids.length) + "))", Integer.class, (Object[]) ids);
		return n != null && n > 0;
	}

	public void updateTypeId(String typeId, List<String> ids) {
		// One UPDATE runs per id, so n ids cost n statements; an empty list does nothing.
		for (String id : ids) {
			jdbcTemplate.update("UPDATE " + getTable() + " SET TYPE_ID_ = ? WHERE ID_ = ?", typeId, id);
		}
	}

	/**
	 * Joins n question marks with commas; for example, n = 3 gives ?,?,?.
	 */
	private static String marks(int n) {
		return String.join(",", Collections.nCopies(n, "?"));
	}
}
