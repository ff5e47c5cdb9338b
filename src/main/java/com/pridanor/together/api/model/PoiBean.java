/*
 * Serializable type with no fields or methods of its own.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class PoiBean implements Serializable {
}
