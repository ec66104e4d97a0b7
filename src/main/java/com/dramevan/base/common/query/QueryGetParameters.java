/*
 * Declares an interface that exposes a map of string query parameters.
 */
package com.dramevan.base.common.query;

import java.util.Map;

public interface QueryGetParameters {
	public Map<String, String> getParameters();
}
