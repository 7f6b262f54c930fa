package ${packageUrl}.${module}.repository;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import ${packageUrl}.${module}.persistence.entity.${className}Po;

/**
 * ${comment}仓库，表 ${tableName}。
 *
 * @author ${developer} (${email})
 */
@Repository
public class ${className}Repository {

	private final JdbcTemplate jdbcTemplate;

	public ${className}Repository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public ${className}Po get(String id) {
		List<${className}Po> list = jdbcTemplate.query("SELECT ID_ AS id FROM ${tableName} WHERE ID_ = ?",
				new BeanPropertyRowMapper<${className}Po>(${className}Po.class), id);
		return list.isEmpty() ? null : list.get(0);
	}
}
