/*
 * Declares a serializable service call that turns an input map into an output map.
 */
package com.lorvaren.xuanr_preschooledu_leader.server;

import java.io.Serializable;
import java.util.Map;

public interface UserLogAPI extends Serializable
{
    public Map<String, Object> invokeService(Map<String, Object> inputMap) ;
}
