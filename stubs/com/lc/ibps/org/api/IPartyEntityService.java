/*
 * Stand-in for the organisation service of the platform, a separate server: the interface that
 * this service calls. The stand-in is com.lc.ibps.org.standin.PartyEntityServiceStandIn.
 */
package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 组织参与者。
 */
public interface IPartyEntityService {

	/** 用户是否在各组权限之内，按组的顺序。 */
	APIResult<List<Boolean>> checkIfContain(PartyEntityCheckVo checkVo);
}
