package ${packageUrl}.${module}.persistence.entity;

/**
 * ${comment}
 *
 * @author ${developer} (${email})
 */
public class ${className}Po {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
