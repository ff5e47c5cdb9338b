package com.pridanor.together.api.model;

import java.io.Serializable;

/**
 * Common base of the list models; only makes them Serializable.
 */
public class BaseModel implements Serializable {
}
