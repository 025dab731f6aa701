/*
 * Contract for types that fill an object from a string-keyed map.
 */
package com.zalmerio.thirdparty;

import java.util.Map;

public interface BaseModel<T> {
	T createObject(Map<String, Object> param);
}
