/*
 * Stand-in for the organisation service of the platform, a separate server that knows users,
 * organisations, positions and roles. This plain stand-in knows no organisation: it decides on the
 * rights themselves. Type "all" takes in every user, "none" nobody, "employee" the users whose ids
 * are listed in rightsId (comma-separated); any other type (org, position, role, ...) is unknown
 * here and takes in nobody. An empty set of rights restricts nobody.
 */
package com.lc.ibps.org.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 组织服务的替身：只认 all、none 与 employee（用户 id 列表）三类权限。
 */
@Service
public class PartyEntityServiceStandIn implements IPartyEntityService {

	/** 一组权限中有一项包含用户即为真；空的一组不限制任何人。 */
	@Override
	public APIResult<List<Boolean>> checkIfContain(PartyEntityCheckVo checkVo) {
		List<Boolean> contains = new ArrayList<Boolean>();
		for (Map<String, String> rights : checkVo.getSource()) {
			boolean contain = rights.isEmpty();
			for (Map.Entry<String, String> e : rights.entrySet()) {
				contain |= "all".equals(e.getKey())
						|| "employee".equals(e.getKey()) && e.getValue() != null && Arrays.asList(e.getValue().split("\\s*,\\s*")).contains(checkVo.getUserId());
			}
			contains.add(contain);
		}
		APIResult<List<Boolean>> result = new APIResult<List<Boolean>>();
		result.setData(contains);
		return result;
	}
}
